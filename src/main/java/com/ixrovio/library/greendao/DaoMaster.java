/*
 * Defines the greenDAO entry point for a schema of four entity DAOs: city, country, profile and
 * state. A DaoMaster wraps an open Database and registers each DAO class so the inherited config
 * map knows about it. It then hands out DaoSession objects that share that database. The nested
 * helpers open the file at SCHEMA_VERSION and create every table on first open; the development
 * variant drops and rebuilds all tables when the stored version is older.
 */
package com.ixrovio.library.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

public class DaoMaster extends AbstractDaoMaster {
    /**
     * The open helpers store this as the database version, so raising it makes an existing file
     * run onUpgrade the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 6;

    /**
     * With ifNotExists true each CREATE TABLE is guarded, so calling this on a database that
     * already has the tables leaves them and their rows as they are.
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        CityBeanDao.createTable(db, ifNotExists);
        CountryBeanDao.createTable(db, ifNotExists);
        ProfileBeanDao.createTable(db, ifNotExists);
        StateBeanDao.createTable(db, ifNotExists);
    }

    public static void dropAllTables(Database db, boolean ifExists) {
        CityBeanDao.dropTable(db, ifExists);
        CountryBeanDao.dropTable(db, ifExists);
        ProfileBeanDao.dropTable(db, ifExists);
        StateBeanDao.dropTable(db, ifExists);
    }

    /**
     * Opens the named file through DevOpenHelper, so on this path a schema version bump drops
     * every table and its rows before recreating them.
     */
    public static DaoSession newDevSession(Context context, String name) {
        Database db = new DaoMaster.DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }

    public DaoMaster(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    /**
     * Registering each DAO class fills the inherited daoConfigMap, which both newSession overloads
     * pass on to every session.
     */
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(CityBeanDao.class);
        registerDaoClass(CountryBeanDao.class);
        registerDaoClass(ProfileBeanDao.class);
        registerDaoClass(StateBeanDao.class);
    }

    /**
     * Uses the Session identity scope, so within one session a row loaded twice comes back as the
     * same cached object until the session is cleared.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link #onCreate(Database)}.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Passes false because onCreate runs only for a freshly created database file, which
            // has no tables yet.
            createAllTables(db, false);
        }
    }

    /**
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // The drop runs before onCreate so the recreated tables match the current entity
            // definitions; every stored row is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

}
