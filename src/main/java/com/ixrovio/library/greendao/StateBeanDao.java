/*
 * Maps StateBean objects to rows of the STATE_BEAN table for greenDAO's AbstractDao. createTable
 * and dropTable manage the schema, bindValues writes an entity into a prepared statement's
 * parameters 1 to 3, and readEntity fills an entity from cursor columns starting at an offset. All
 * of these follow the same column order (id, country id, name). The _id column is the key, and
 * after an insert the new row id is written back into the entity.
 */
package com.ixrovio.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrovio.library.model.StateBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for {@link StateBean}, table "STATE_BEAN" (_id geo-name id, COUNTRY_ID, NAME), written in the
 * form greenDAO's generator gives.
 */
public class StateBeanDao extends AbstractDao<StateBean, Long> {

    public static final String TABLENAME = "STATE_BEAN";

    public static class Properties {
        /**
         * The ordinals 0 to 2 must match the column order in createTable, the 1-based bind indexes
         * and the readEntity offsets; Id is the only primary-key property.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property CountryId = new Property(1, long.class, "countryId", false, "COUNTRY_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }

    public StateBeanDao(DaoConfig config) {
        super(config);
    }

    public StateBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // An INTEGER PRIMARY KEY column is SQLite's rowid, so inserting an entity whose id is null
        // lets SQLite choose the id.
        db.execSQL("CREATE TABLE " + constraint + "\"STATE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"COUNTRY_ID\" INTEGER NOT NULL ," +
                "\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STATE_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, StateBean entity) {
        // The statement is reused between entities, so old bindings are cleared first; a null id
        // or name then leaves its parameter unbound, which SQLite treats as NULL.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // countryId is a primitive long and its column is NOT NULL, so it is bound in every case.
        stmt.bindLong(2, entity.getCountryId());
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, StateBean entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getCountryId());
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public StateBean readEntity(Cursor cursor, int offset) {
        StateBean entity = new StateBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, StateBean entity, int offset) {
        // The offset is the first column of this entity in the cursor: with offset 0, id is read
        // from column 0, country id from 1 and name from 2.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setCountryId(cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(StateBean entity, long rowId) {
        // The rowid SQLite returns is the _id value, because _id is declared INTEGER PRIMARY KEY.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(StateBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(StateBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
