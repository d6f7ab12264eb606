/*
 * Opens the SQLite database cnlive3-db, creating the FAVORITE, HISTORY and LIVE_ALERT tables when
 * the file is first created, and wraps its one writable connection in three DAOs. Callers go
 * through getInstance, which keeps a single helper per application context and builds a new one
 * when a different application context asks.
 */
package com.calnolor.cnlive3.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.internal.DaoConfig;

/**
 * Opens the app's database once and hands out its DAOs.
 */
public class GreenDaoHelper {
    private static GreenDaoHelper instance;

    private final Context application;
    private final FavoriteDao favoriteDao;
    private final HistoryDao historyDao;
    private final LiveAlertDao liveAlertDao;

    private GreenDaoHelper(Context context) {
        application = context.getApplicationContext();
        // getWritableDatabase calls onCreate when the database does not exist yet, so all three
        // tables are there before any DAO below is built.
        SQLiteDatabase db = new SQLiteOpenHelper(application, "cnlive3-db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                ProgramRowDao.createTable(db, FavoriteDao.TABLENAME);
                ProgramRowDao.createTable(db, HistoryDao.TABLENAME);
                LiveAlertDao.createTable(db);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
        favoriteDao = new FavoriteDao(new DaoConfig(db, FavoriteDao.class));
        historyDao = new HistoryDao(new DaoConfig(db, HistoryDao.class));
        liveAlertDao = new LiveAlertDao(new DaoConfig(db, LiveAlertDao.class));
    }

    /**
     * Synchronized so that two threads asking at the same moment cannot open the database twice.
     */
    public static synchronized GreenDaoHelper getInstance(Context context) {
        // One database per application object: a new one (a new process) opens it afresh.
        if (instance == null || instance.application != context.getApplicationContext()) {
            instance = new GreenDaoHelper(context);
        }
        return instance;
    }

    public FavoriteDao getFavoriteDao() {
        return favoriteDao;
    }

    public HistoryDao getHistoryDao() {
        return historyDao;
    }

    public LiveAlertDao getLiveAlertDao() {
        return liveAlertDao;
    }
}
