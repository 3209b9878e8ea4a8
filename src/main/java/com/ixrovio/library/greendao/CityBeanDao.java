/*
 * Maps CityBean objects to rows of CITY_BEAN for greenDAO. A single column order ties everything
 * together: Property ordinals 0 to 3, the CREATE TABLE columns, bind indexes 1 to 4 and cursor
 * offsets offset to offset+3 must all agree. The id is a nullable Long, so a city inserted without
 * one gets a rowid from SQLite, which updateKeyAfterInsert writes back into the entity.
 */
package com.ixrovio.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrovio.library.model.CityBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for {@link CityBean}, table "CITY_BEAN" (_id geo-name id, STATE_ID, COUNTRY_ID, NAME),
 * written in the form greenDAO's generator gives.
 */
public class CityBeanDao extends AbstractDao<CityBean, Long> {

    public static final String TABLENAME = "CITY_BEAN";

    public static class Properties {
        /**
         * Ordinal 0 and the nullable Long type make _id optional on insert. Changing any ordinal
         * means changing the binds and the reads as well.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StateId = new Property(1, long.class, "stateId", false, "STATE_ID");
        public final static Property CountryId = new Property(2, long.class, "countryId", false, "COUNTRY_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
    }

    public CityBeanDao(DaoConfig config) {
        super(config);
    }

    public CityBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        // With true, the statement does nothing on a database that already has the table.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"CITY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"STATE_ID\" INTEGER NOT NULL ," +
                "\"COUNTRY_ID\" INTEGER NOT NULL ," +
                "\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CITY_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CityBean entity) {
        // The statement is reused across entities, so clearing it first turns every slot skipped
        // below into NULL instead of the previous entity's value.
        stmt.clearBindings();
        if (entity.getId() != null) {
            // Skipped for a null id, which leaves _id NULL so SQLite picks a rowid, usually one
            // above the largest present: 41 becomes 42.
            stmt.bindLong(1, entity.getId());
        }
        // Primitive fields are always bound, which matches the NOT NULL columns.
        stmt.bindLong(2, entity.getStateId());
        stmt.bindLong(3, entity.getCountryId());
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
    }

    /**
     * Same binding for the platform statement type; both overloads must stay in step.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CityBean entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        stmt.bindLong(2, entity.getStateId());
        stmt.bindLong(3, entity.getCountryId());
        if (entity.getName() != null) {
            stmt.bindString(4, entity.getName());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public CityBean readEntity(Cursor cursor, int offset) {
        CityBean entity = new CityBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CityBean entity, int offset) {
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        // Read without an isNull check because the column is NOT NULL.
        entity.setStateId(cursor.getLong(offset + 1));
        entity.setCountryId(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
    }

    @Override
    protected final Long updateKeyAfterInsert(CityBean entity, long rowId) {
        // Stores the rowid SQLite assigned, so later updates and deletes of this object find its
        // row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CityBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CityBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
