/*
 * Stores reminders in LIVE_ALERT through greenDAO, keyed by an autoincrement long. bindValues
 * writes an entity's fields into the insert or update statement by column position, and readEntity
 * rebuilds a whole LiveAlert from a cursor. Both therefore have to follow the column order that
 * createTable lays down. Partial reads into an existing entity are refused.
 */
package com.calnolor.cnlive3.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.Date;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table LIVE_ALERT.
 */
public class LiveAlertDao extends AbstractDao<LiveAlert, Long> {

    public static final String TABLENAME = "LIVE_ALERT";

    /**
     * Properties of entity LiveAlert.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DocId = new Property(1, String.class, "docId", false, "DOC_ID");
        public final static Property MediaId = new Property(2, String.class, "mediaId", false, "MEDIA_ID");
        public final static Property Date = new Property(3, String.class, "date", false, "DATE");
        public final static Property Title = new Property(4, String.class, "title", false, "TITLE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Alert_time = new Property(6, java.util.Date.class, "alert_time", false, "ALERT_TIME");
    }

    public LiveAlertDao(DaoConfig config) {
        super(config);
    }

    /**
     * The open helper's onCreate calls this; IF NOT EXISTS makes a repeat call leave an existing
     * table alone.
     */
    static void createTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"LIVE_ALERT\" (\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "\"DOC_ID\" TEXT,\"MEDIA_ID\" TEXT,\"DATE\" TEXT,\"TITLE\" TEXT,\"NAME\" TEXT,\"ALERT_TIME\" INTEGER);");
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, LiveAlert entity) {
        // Clearing comes first because null fields are skipped below, and a reused statement would
        // otherwise keep the previous row's values in those slots.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // Positions 2 to 6 take these five text columns in order: values[0], docId, goes to 2
        // (DOC_ID) and values[4], name, to 6 (NAME).
        String[] values = {entity.getDocId(), entity.getMediaId(), entity.getDate(), entity.getTitle(), entity.getName()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 2, values[i]);
            }
        }
        if (entity.getAlert_time() != null) {
            // The date is stored as its millisecond value in the INTEGER column, and readEntity
            // turns it back into a Date.
            stmt.bindLong(7, entity.getAlert_time().getTime());
        }
    }

    @Override
    protected Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    protected LiveAlert readEntity(Cursor cursor, int offset) {
        return new LiveAlert(readKey(cursor, offset), text(cursor, offset + 1), text(cursor, offset + 2),
                text(cursor, offset + 3), text(cursor, offset + 4), text(cursor, offset + 5),
                cursor.isNull(offset + 6) ? null : new Date(cursor.getLong(offset + 6)));
    }

    private static String text(Cursor cursor, int index) {
        return cursor.isNull(index) ? null : cursor.getString(index);
    }

    @Override
    protected void readEntity(Cursor cursor, LiveAlert entity, int offset) {
        throw new UnsupportedOperationException("rows are read whole");
    }

    @Override
    protected Long updateKeyAfterInsert(LiveAlert entity, long rowId) {
        // Copies the row id the database assigned into the entity, so an alert inserted with a
        // null id carries its new key afterwards.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    protected Long getKey(LiveAlert entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
