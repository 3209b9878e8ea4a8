/*
 * Maps ProfileBean objects to the twelve columns of PROFILE_BEAN for greenDAO. Unlike the city and
 * country DAOs, the key is a primitive long, so every entity has one and it is always bound; the
 * table's rowid is exactly the profile id that was set. Flags and counts are ints stored in NOT
 * NULL columns, and the text fields may be NULL. Property ordinals 0 to 11, bind indexes 1 to 12
 * and cursor offsets offset to offset+11 share one column order.
 */
package com.ixrovio.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.ixrovio.library.model.ProfileBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for {@link ProfileBean}, table "PROFILE_BEAN", written in the form greenDAO's generator
 * gives. It keeps what lists and chat show of other members: _id (profile id), NAME, MAIN_PHOTO,
 * GENDER, AGE, STATUS, GOLD, CLIENT and the like/block flags.
 */
public class ProfileBeanDao extends AbstractDao<ProfileBean, Long> {

    public static final String TABLENAME = "PROFILE_BEAN";

    public static class Properties {
        /**
         * A primitive key is never null. A profile whose id was never set is written under _id 0,
         * and a second such insert conflicts with it on the primary key.
         */
        public final static Property Id = new Property(0, long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property MainPhoto = new Property(2, String.class, "mainPhoto", false, "MAIN_PHOTO");
        public final static Property Gender = new Property(3, String.class, "gender", false, "GENDER");
        /**
         * int fields map to INTEGER NOT NULL columns; an unset value is stored and read back as 0.
         */
        public final static Property Age = new Property(4, int.class, "age", false, "AGE");
        public final static Property Status = new Property(5, int.class, "status", false, "STATUS");
        public final static Property Gold = new Property(6, int.class, "gold", false, "GOLD");
        public final static Property Client = new Property(7, String.class, "client", false, "CLIENT");
        public final static Property BlockedByMe = new Property(8, int.class, "blockedByMe", false, "BLOCKED_BY_ME");
        public final static Property BlockedMe = new Property(9, int.class, "blockedMe", false, "BLOCKED_ME");
        public final static Property LikedByMe = new Property(10, int.class, "likedByMe", false, "LIKED_BY_ME");
        public final static Property LikedMe = new Property(11, int.class, "likedMe", false, "LIKED_ME");
    }

    public ProfileBeanDao(DaoConfig config) {
        super(config);
    }

    public ProfileBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // _id is declared NOT NULL as well as primary key, matching the primitive id that is
        // always bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PROFILE_BEAN\" (" +
                "\"_id\" INTEGER PRIMARY KEY NOT NULL ," +
                "\"NAME\" TEXT," +
                "\"MAIN_PHOTO\" TEXT," +
                "\"GENDER\" TEXT," +
                "\"AGE\" INTEGER NOT NULL ," +
                "\"STATUS\" INTEGER NOT NULL ," +
                "\"GOLD\" INTEGER NOT NULL ," +
                "\"CLIENT\" TEXT," +
                "\"BLOCKED_BY_ME\" INTEGER NOT NULL ," +
                "\"BLOCKED_ME\" INTEGER NOT NULL ," +
                "\"LIKED_BY_ME\" INTEGER NOT NULL ," +
                "\"LIKED_ME\" INTEGER NOT NULL );");
    }

    public static void dropTable(Database db, boolean ifExists) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PROFILE_BEAN\"");
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ProfileBean entity) {
        // Clears the previous entity's values from the reused statement, so text slots skipped
        // below become NULL.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        // bindText leaves a null string unbound, which after clearBindings means NULL in the row.
        bindText(stmt, 2, entity.getName());
        bindText(stmt, 3, entity.getMainPhoto());
        bindText(stmt, 4, entity.getGender());
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getGold());
        bindText(stmt, 8, entity.getClient());
        stmt.bindLong(9, entity.getBlockedByMe());
        stmt.bindLong(10, entity.getBlockedMe());
        stmt.bindLong(11, entity.getLikedByMe());
        stmt.bindLong(12, entity.getLikedMe());
    }

    /**
     * Binds in the same order as the DatabaseStatement version, with the null checks written
     * inline. A new column has to be added to both methods.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ProfileBean entity) {
        stmt.clearBindings();
        stmt.bindLong(1, entity.getId());
        if (entity.getName() != null) {
            stmt.bindString(2, entity.getName());
        }
        if (entity.getMainPhoto() != null) {
            stmt.bindString(3, entity.getMainPhoto());
        }
        if (entity.getGender() != null) {
            stmt.bindString(4, entity.getGender());
        }
        stmt.bindLong(5, entity.getAge());
        stmt.bindLong(6, entity.getStatus());
        stmt.bindLong(7, entity.getGold());
        if (entity.getClient() != null) {
            stmt.bindString(8, entity.getClient());
        }
        stmt.bindLong(9, entity.getBlockedByMe());
        stmt.bindLong(10, entity.getBlockedMe());
        stmt.bindLong(11, entity.getLikedByMe());
        stmt.bindLong(12, entity.getLikedMe());
    }

    /**
     * Used only by the DatabaseStatement binder; it skips binding when the value is null.
     */
    private static void bindText(DatabaseStatement stmt, int index, String value) {
        if (value != null) {
            stmt.bindString(index, value);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // No isNull check is needed: _id is NOT NULL, so the value is always present.
        return cursor.getLong(offset);
    }

    @Override
    public ProfileBean readEntity(Cursor cursor, int offset) {
        ProfileBean entity = new ProfileBean();
        readEntity(cursor, entity, offset);
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, ProfileBean entity, int offset) {
        // With offset 0, _id is column 0, NAME is 1, AGE is 4, CLIENT is 7 and LIKED_ME is 11.
        entity.setId(cursor.getLong(offset));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setMainPhoto(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGender(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAge(cursor.getInt(offset + 4));
        entity.setStatus(cursor.getInt(offset + 5));
        entity.setGold(cursor.getInt(offset + 6));
        entity.setClient(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBlockedByMe(cursor.getInt(offset + 8));
        entity.setBlockedMe(cursor.getInt(offset + 9));
        entity.setLikedByMe(cursor.getInt(offset + 10));
        entity.setLikedMe(cursor.getInt(offset + 11));
    }

    @Override
    protected final Long updateKeyAfterInsert(ProfileBean entity, long rowId) {
        // For an INTEGER PRIMARY KEY the rowid equals the bound id. Inserting id 5012 returns
        // 5012, so this line writes back the same value.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(ProfileBean entity) {
        // Boxes the primitive id; only a null entity yields a null key.
        return entity != null ? entity.getId() : null;
    }

    @Override
    public boolean hasKey(ProfileBean entity) {
        // Every call throws UnsupportedOperationException; a primitive key has no absent state to
        // report.
        throw new UnsupportedOperationException("Unsupported for entities with a non-null key");
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
}
