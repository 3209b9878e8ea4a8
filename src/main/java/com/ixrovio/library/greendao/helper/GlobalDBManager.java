/*
 * Sets up two databases at startup. A background task copies a bundled city database from raw
 * resources into the app files directory. Separately, a greenDAO database named after the package
 * is opened and all entity tables are created in it. The DaoSession works on that package-named
 * database, while getDatabase exposes the copied city file only after the copy task reports
 * success on the main thread. A cache flag plus a file-existence check keep the copy from
 * repeating on later launches.
 */
package com.ixrovio.library.greendao.helper;

import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.ixrovio.library.R;
import com.ixrovio.library.afinal.ACache;
import com.ixrovio.library.app.BaseApp;
import com.ixrovio.library.greendao.DaoMaster;
import com.ixrovio.library.greendao.DaoSession;
import com.ixrovio.library.greendao.LibrarySQLiteOpenHelper;
import com.ixrovio.library.utils.PackageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class GlobalDBManager {

    /**
     * Created eagerly when the class initializes, so the copy task starts and the package database
     * opens on the first call to getInstance.
     */
    private static GlobalDBManager instance = new GlobalDBManager();
    private static final String DB_NAME = "goe_global_cities.sqlite";

    private static final String CACHE_KEY_DB_INSTALLED = "db_installed";

    /**
     * Stays null until onPostExecute sees "ok", so callers of getDatabase get null while the copy
     * is running or after it failed.
     */
    private SQLiteDatabase mDatabase = null;
    private DaoSession daoSession;

    public static GlobalDBManager getInstance() {
        return instance;
    }

    private GlobalDBManager() {
        DataBaseSyncTask dataBaseSyncTask = new DataBaseSyncTask(getDefaultDBInstallDir(), DB_NAME);
        dataBaseSyncTask.execute(0);
        LibrarySQLiteOpenHelper openHelper = new LibrarySQLiteOpenHelper(
                BaseApp.getInstance(),
                PackageUtils.getPackageName().replace(".", "_") + ".db", null);
        DaoMaster master = new DaoMaster(openHelper.getWritableDb());
        DaoMaster.createAllTables(master.getDatabase(), true);
        daoSession = master.newSession();
    }

    private String getDefaultDBInstallDir() {
        return BaseApp.getInstance()
                .getFilesDir()
                .getAbsolutePath();
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public SQLiteDatabase getDatabase() {
        return mDatabase;
    }


    /**
     * 异步将内置的城市数据库复制到应用文件目录
     */
    public class DataBaseSyncTask extends AsyncTask<Integer, Integer, String> {
        private String dbDir;
        private String dbName;

        public DataBaseSyncTask(String dbDir, String dbName) {
            this.dbDir = dbDir;
            this.dbName = dbName;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {
            try {
                return copyBundledDb(dbDir, dbName);
            } catch (Exception e) {
                return "-1";
            }
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(String s) {
            if ("ok".equals(s)) {
                mDatabase = SQLiteDatabase.openOrCreateDatabase(getDefaultDBInstallDir() + File.separator + DB_NAME, null);
            }
        }

        /**
         * Returns "ok" when the copy happened earlier or has just finished, and "failed" when
         * reading or writing throws.
         */
        private synchronized String copyBundledDb(String dbDir, String dbName) {

            File file = new File(dbDir, dbName);
            InputStream inputStream = null;
            FileOutputStream outputStream = null;
            String result = "failed";
            try {
                ACache cache = ACache.get(BaseApp.getInstance());
                String dbInstalled = cache.getAsString(CACHE_KEY_DB_INSTALLED);
                // A copy is made unless the cache flag reads exactly "true" and the file is
                // present, so a deleted file is copied again even when the flag is set.
                if (dbInstalled == null || !"true".equals(dbInstalled) || !file.exists()) {
                    // do nothing
                } else {
                    result = "ok";
                    return result;
                }

                inputStream = BaseApp.getInstance().getResources().openRawResource(R.raw.goe_global_cities);
                outputStream = new FileOutputStream(file);

                int len;
                // Copies in 512-byte chunks; read returns -1 at the end of the stream, and the
                // loop also stops on a zero-length read.
                byte[] buf = new byte[512];
                while ((len = inputStream.read(buf)) > 0) {
                    outputStream.write(buf, 0, len);
                }

                outputStream.flush();
                outputStream.close();
                inputStream.close();
                // The flag is stored only after both streams are flushed and closed, so a copy cut
                // short by an exception leaves it unset and the copy is retried on the next
                // launch.
                cache.put(CACHE_KEY_DB_INSTALLED, "true");
                result = "ok";
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Releases the streams when the copy throws midway; on the success path they are
                // closed a second time here.
                try {
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return result;
        }
    }
}
