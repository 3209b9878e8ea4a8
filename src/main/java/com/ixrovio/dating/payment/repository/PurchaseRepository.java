/*
 * Keeps purchases awaiting server verification in a small SQLite table. PaymentManagerImp stores
 * one row per Play order before posting the receipt, deletes it by row id once verified, and reads
 * a user's unconfirmed rows to post them again. All access goes through one lazily created helper,
 * and every read becomes PurchaseDbBean objects through the shared query method.
 */
package com.ixrovio.dating.payment.repository;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.ixrovio.dating.payment.model.PurchaseDbBean;
import com.ixrovio.library.app.BaseApp;

import java.util.ArrayList;
import java.util.List;

/**
 * Local table of purchases waiting for server verification, one row per Play order id.
 */
public class PurchaseRepository {
    private static final String DB_NAME = "payment_purchases.db";
    private static final String TABLE = "purchase";
    private static final String COL_ID = "_id";
    private static final String COL_ORDER_ID = "order_id";
    private static final String COL_USER_ID = "user_id";
    private static final String COL_ORIGINAL_JSON = "original_json";
    private static final String COL_CONFIRMED = "confirmed";

    /**
     * Created on the first getDb call from the application instance; getDb is synchronized so two
     * threads cannot both create it.
     */
    private static DbHelper mHelper;

    private static synchronized SQLiteDatabase getDb() {
        if (mHelper == null) {
            mHelper = new DbHelper(BaseApp.getInstance());
        }
        return mHelper.getWritableDatabase();
    }

    /**
     * The row of the given order, or null when there is none.
     */
    public static PurchaseDbBean getByOrderId(String orderId) {
        // A null or empty order id finds nothing, so insertOrUpdate then inserts a new row.
        if (TextUtils.isEmpty(orderId)) {
            return null;
        }
        List<PurchaseDbBean> list = query(COL_ORDER_ID + "=?", new String[]{orderId});
        // Rows come ordered by _id, so if an order ever has more than one row, the oldest is
        // returned.
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * The rows of one user that the server has not confirmed yet.
     */
    public static List<PurchaseDbBean> getUnconfirmed(long userId) {
        // Selection arguments are strings, so the user id goes in as text (42 becomes "42"); rows
        // saved with confirmed false hold 0 and match.
        return query(COL_USER_ID + "=? AND " + COL_CONFIRMED + "=0", new String[]{userId + ""});
    }

    /**
     * Saves the bean (a bean with an id, or with the order id of a stored row, updates that row)
     * and returns the row id.
     */
    public static synchronized long insertOrUpdate(PurchaseDbBean bean) {
        // The method is synchronized so that looking up an existing order and inserting happen as
        // one step; otherwise two calls for the same order could both find no row and both insert.
        Long id = bean.getId();
        if (id == null) {
            PurchaseDbBean stored = getByOrderId(bean.getMOrderId());
            if (stored != null) {
                id = stored.getId();
            }
        }
        ContentValues values = new ContentValues();
        values.put(COL_ORDER_ID, bean.getMOrderId());
        values.put(COL_USER_ID, bean.getUserId());
        values.put(COL_ORIGINAL_JSON, bean.getMOriginalJson());
        values.put(COL_CONFIRMED, bean.getConfirmed() ? 1 : 0);
        if (id != null) {
            getDb().update(TABLE, values, COL_ID + "=?", new String[]{id + ""});
        } else {
            // SQLiteDatabase.insert returns the new row id, or -1 when the insert fails, and that
            // value is stored in the bean and returned as is.
            id = getDb().insert(TABLE, null, values);
        }
        bean.setId(id);
        return id;
    }

    public static void deleteById(long id) {
        getDb().delete(TABLE, COL_ID + "=?", new String[]{id + ""});
    }

    private static List<PurchaseDbBean> query(String selection, String[] args) {
        List<PurchaseDbBean> list = new ArrayList<>();
        Cursor cursor = getDb().query(TABLE, null, selection, args, null, null, COL_ID);
        try {
            while (cursor.moveToNext()) {
                PurchaseDbBean bean = new PurchaseDbBean();
                bean.setId(cursor.getLong(cursor.getColumnIndexOrThrow(COL_ID)));
                bean.setMOrderId(cursor.getString(cursor.getColumnIndexOrThrow(COL_ORDER_ID)));
                bean.setUserId(cursor.getLong(cursor.getColumnIndexOrThrow(COL_USER_ID)));
                bean.setMOriginalJson(cursor.getString(cursor.getColumnIndexOrThrow(COL_ORIGINAL_JSON)));
                bean.setConfirmed(cursor.getInt(cursor.getColumnIndexOrThrow(COL_CONFIRMED)) == 1);
                list.add(bean);
            }
        } finally {
            // Closing in finally releases the cursor even when a column lookup throws.
            cursor.close();
        }
        return list;
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // AUTOINCREMENT keeps row ids from being reused after deletes, so an id held by a
            // pending verification never points to a newer row.
            db.execSQL("CREATE TABLE " + TABLE + " (" + COL_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COL_ORDER_ID + " TEXT, " + COL_USER_ID + " INTEGER, "
                    + COL_ORIGINAL_JSON + " TEXT, " + COL_CONFIRMED + " INTEGER DEFAULT 0)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
