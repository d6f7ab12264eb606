/*
 * Implements greenDAO's row mapping once for the two tables that share the program layout, keyed
 * by the text ID column. Subclasses give the table name and newEntity. bindValues and readEntity
 * both walk the six columns in the order createTable declares them. That order, the order of the
 * getters and the factory's parameters must therefore stay in step.
 */
package com.calnolor.cnlive3.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO part that FAVORITE and HISTORY share: columns ID (text key), MEDIA_ID, TITLE, IMG, DESC,
 * TYPE.
 */
public abstract class ProgramRowDao<T extends ProgramRow> extends AbstractDao<T, String> {

    protected ProgramRowDao(DaoConfig config) {
        super(config);
    }

    /**
     * The table name is spliced into the SQL as given; the shown callers pass only the fixed
     * TABLENAME constants.
     */
    static void createTable(SQLiteDatabase db, String tablename) {
        db.execSQL("CREATE TABLE IF NOT EXISTS \"" + tablename + "\" (\"ID\" TEXT PRIMARY KEY NOT NULL,"
                + "\"MEDIA_ID\" TEXT,\"TITLE\" TEXT,\"IMG\" TEXT,\"DESC\" TEXT,\"TYPE\" TEXT);");
    }

    protected abstract T newEntity(String id, String mediaId, String title, String img, String desc, String type);

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        stmt.clearBindings();
        // Null values stay unbound, so after clearBindings they are written as SQL NULL; index i +
        // 1 puts values[0], the id, at column 1.
        String[] values = {entity.getId(), entity.getMediaId(), entity.getTitle(), entity.getImg(),
                entity.getDesc(), entity.getType()};
        for (int i = 0; i < values.length; i++) {
            if (values[i] != null) {
                stmt.bindString(i + 1, values[i]);
            }
        }
    }

    @Override
    protected String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getString(offset);
    }

    @Override
    protected T readEntity(Cursor cursor, int offset) {
        String[] v = new String[6];
        for (int i = 0; i < v.length; i++) {
            v[i] = cursor.isNull(offset + i) ? null : cursor.getString(offset + i);
        }
        return newEntity(v[0], v[1], v[2], v[3], v[4], v[5]);
    }

    @Override
    protected void readEntity(Cursor cursor, T entity, int offset) {
        throw new UnsupportedOperationException("rows are read whole");
    }

    @Override
    protected String updateKeyAfterInsert(T entity, long rowId) {
        // The row id SQLite returns is ignored, because the key is the entity's own text id, which
        // is already set.
        return entity.getId();
    }

    @Override
    protected String getKey(T entity) {
        return entity == null ? null : entity.getId();
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
