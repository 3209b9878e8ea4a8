/*
 * Keeps one lazily built greenDAO session for the signed-in user. The session is backed by a
 * database file named after that user's profile id, so each account's data lives in its own file.
 * destroyInstance resets the singleton and clearLastUser releases its resources; getInstance must
 * then be called again to get a session for the current profile.
 */
package com.ixrovio.library.greendao.helper;

import android.database.sqlite.SQLiteDatabase;

import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.DaoMaster;
import com.ixrovio.library.greendao.DaoSession;
import com.ixrovio.library.greendao.LibrarySQLiteOpenHelper;
import com.ixrovio.library.model.ProfileBean;

public class CurrentUserDBManager {
    private DaoSession mDaoSession;

    private LibrarySQLiteOpenHelper mHelper;
    private SQLiteDatabase db;
    private DaoMaster mDaoMaster;

    /**
     * volatile is needed for the double-checked locking in getInstance, so other threads never see
     * a partly constructed instance.
     */
    private volatile static CurrentUserDBManager mInstance;

    /**
     * With no profile the fields stay null, and getDaoSession returns null for this instance until
     * destroyInstance is called.
     */
    private CurrentUserDBManager() {
        ProfileBean bean = BaseApp.getInstance().getMyProfile();
        if (bean == null) {
            return;
        }
        String name = bean.getId() + "";
        mHelper = new LibrarySQLiteOpenHelper(BaseApp.getInstance(), name, null);
        db = mHelper.getWritableDatabase();
        mDaoMaster = new DaoMaster(db);
        mDaoSession = mDaoMaster.newSession();
        // Tables are created with ifNotExists true, so reopening an existing user's file keeps its
        // rows.
        DaoMaster.createAllTables(mDaoMaster.getDatabase(), true);
    }

    public static CurrentUserDBManager getInstance() {
        if (mInstance == null) {
            synchronized (CurrentUserDBManager.class) {
                if (mInstance == null) {
                    mInstance = new CurrentUserDBManager();
                }
            }
        }
        return mInstance;
    }

    public DaoSession getDaoSession() {
        return mDaoSession;
    }

    public static void destroyInstance() {
        mInstance = null;
    }

    public void clearLastUser() {
        // The session cache is cleared before the database closes; afterwards getDaoSession
        // returns null.
        mDaoSession.clear();
        mDaoSession = null;
        db.close();
        db = null;
        mDaoMaster = null;
        mHelper.close();
        mHelper = null;
    }
}
