/*
 * Opens the app's single database and builds one DAO for each of its three tables, keeping them
 * all in one instance for the whole process. init creates that instance once from the application
 * context, and later calls do nothing. getInstance then gives every caller the same object and
 * DAOs. The nested SQLiteOpenHelper creates all three tables on first open and, when the version
 * number rises, drops and recreates them.
 */
package com.example.lwyread.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Holds the app database and its greenDAO DAOs. Call init(Context) (any number of times) before
 * getInstance().
 */
public class DBHelper {

    private static final String DB_NAME = "lwyread.db";
    /**
     * Raising this runs onUpgrade on existing databases, which drops every table, so stored
     * history and download state are lost.
     */
    private static final int SCHEMA_VERSION = 1;

    /**
     * Read and written only inside the two synchronized static methods, so a value set in init is
     * seen by getInstance on other threads.
     */
    private static DBHelper sInstance;

    private final HistoryDao mHistoryDao;
    private final DLInfoDao mDLInfoDao;
    private final DLInfoDaoNew mDLInfoDaoNew;

    private DBHelper(Context context) {
        // getWritableDatabase opens or creates the file and runs onCreate or onUpgrade first, so
        // the tables exist before any DAO is built; all three DAOs share this one connection.
        Database db = new StandardDatabase(new OpenHelper(context).getWritableDatabase());
        mHistoryDao = new HistoryDao(config(db, HistoryDao.class));
        mDLInfoDao = new DLInfoDao(config(db, DLInfoDao.class));
        mDLInfoDaoNew = new DLInfoDaoNew(config(db, DLInfoDaoNew.class));
    }

    public static synchronized void init(Context context) {
        if (sInstance == null) {
            // The application context lives as long as the process, so this long-lived instance
            // does not keep an Activity alive.
            sInstance = new DBHelper(context.getApplicationContext());
        }
    }

    public static synchronized DBHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("DBHelper.init(Context) has not been called");
        }
        return sInstance;
    }

    public HistoryDao getHistoryDao() {
        return mHistoryDao;
    }

    public DLInfoDao getDLInfoDao() {
        return mDLInfoDao;
    }

    public DLInfoDaoNew getmDLInfoDaoNew() {
        return mDLInfoDaoNew;
    }

    private static DaoConfig config(Database db, Class<? extends AbstractDao<?, ?>> daoClass) {
        DaoConfig config = new DaoConfig(db, daoClass);
        // None turns off greenDAO's entity cache, so each load builds new objects and two loads of
        // the same key give separate instances.
        config.initIdentityScope(IdentityScopeType.None);
        return config;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DB_NAME, null, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase sqLiteDatabase) {
            Database db = new StandardDatabase(sqLiteDatabase);
            // false omits IF NOT EXISTS, as onCreate runs only when the tables are absent: on a
            // new file, or after onUpgrade has dropped them.
            HistoryDao.createTable(db, false);
            DLInfoDao.createTable(db, false);
            DLInfoDaoNew.createTable(db, false);
        }

        @Override
        public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
            Database db = new StandardDatabase(sqLiteDatabase);
            // true adds IF EXISTS, so a table that was never created does not stop the upgrade.
            HistoryDao.dropTable(db, true);
            DLInfoDao.dropTable(db, true);
            DLInfoDaoNew.dropTable(db, true);
            // Reusing onCreate keeps the new-install path and the upgrade path building identical
            // tables.
            onCreate(sqLiteDatabase);
        }
    }

}
