/*
 * Maps CountryBean objects to COUNTRY_BEAN rows for greenDAO: an optional Long key plus two
 * nullable text columns, ISO_CODE and NAME. Property ordinals 0 to 2, bind indexes 1 to 3 and
 * cursor offsets offset to offset+2 all follow the column order of CREATE TABLE, so a new column
 * has to be added in every one of them. An insert with a null id gets its key from SQLite through
 * updateKeyAfterInsert.
 */
package com.ixrovio.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrovio.library.model.CountryBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for {@link CountryBean}, table "COUNTRY_BEAN" (_id geo-name id, ISO_CODE, NAME), written in
 * the form greenDAO's generator gives.
 */
public class CountryBeanDao extends AbstractDao<CountryBean, Long> {

    public static final String TABLENAME = "COUNTRY_BEAN";

    public static class Properties {
        /**
         * Nullable Long key. hasKey() returns false while it is null, and greenDAO's save() treats
         * that as a new row.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property IsoCode = new Property(1, String.class, "isoCode", false, "ISO_CODE");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
    }

    public CountryBeanDao(DaoConfig config) {
        super(config);
    }

    public CountryBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"COUNTRY_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY ," +
                "\"ISO_CODE\" TEXT," +
                "\"NAME\" TEXT);");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COUNTRY_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CountryBean entity) {
        // Every slot in this table is optional, so clearing makes each slot skipped below bind
        // NULL rather than an earlier value.
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        // A null ISO code or name is stored as NULL and read back as null by readEntity.
        if (entity.getIsoCode() != null) {
            stmt.bindString(2, entity.getIsoCode());
        }
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
    }

    /**
     * Platform-statement twin of the method above; keep the indexes identical.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CountryBean entity) {
        stmt.clearBindings();
        if (entity.getId() != null) {
            stmt.bindLong(1, entity.getId());
        }
        if (entity.getIsoCode() != null) {
            stmt.bindString(2, entity.getIsoCode());
        }
        if (entity.getName() != null) {
            stmt.bindString(3, entity.getName());
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at _id within the row; a NULL there gives a null key.
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    @Override
    public CountryBean readEntity(Cursor cursor, int offset) {
        CountryBean entity = new CountryBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CountryBean entity, int offset) {
        // Offsets +1 and +2 follow the CREATE TABLE order: ISO_CODE first, then NAME.
        entity.setId(cursor.isNull(offset) ? null : cursor.getLong(offset));
        entity.setIsoCode(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
    }

    @Override
    protected final Long updateKeyAfterInsert(CountryBean entity, long rowId) {
        // Writes the SQLite rowid into the entity and returns it as the key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(CountryBean entity) {
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(CountryBean entity) {
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
