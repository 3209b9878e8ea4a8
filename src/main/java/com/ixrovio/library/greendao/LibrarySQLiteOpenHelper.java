package com.ixrovio.library.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import org.greenrobot.greendao.database.Database;

/**
 * Open helper of the library's databases. Unlike DaoMaster.DevOpenHelper it keeps the stored rows
 * on a schema upgrade and only adds the tables that are missing.
 */
public class LibrarySQLiteOpenHelper extends DaoMaster.OpenHelper {

    public LibrarySQLiteOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
        super(context, name, factory);
    }

    @Override
    public void onUpgrade(Database db, int oldVersion, int newVersion) {
        DaoMaster.createAllTables(db, true);
    }
}
