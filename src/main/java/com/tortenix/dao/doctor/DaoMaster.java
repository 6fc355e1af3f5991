/*
 * The entry point to the local doctor database, which holds the patient and group tables.
 * DevOpenHelper creates both tables when the database file is first made. The master registers the
 * two DAO classes over an open database. Each newSession call builds a DaoSession from those
 * registered configs, by default with a per-session identity scope.
 */
package com.tortenix.dao.doctor;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

// Master of the doctor schema (version 1), after the form greenDAO's generator gives.
public class DaoMaster extends AbstractDaoMaster {
    public static final int SCHEMA_VERSION = 1;

    public static class DevOpenHelper extends SQLiteOpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            PatientDao.createTable(db);
            GroupDao.createTable(db);
        }

        // There is one schema version only.
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * Registration stores a config for each DAO, and DaoSession later looks up and clones these
     * configs.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(PatientDao.class);
        registerDaoClass(GroupDao.class);
    }

    public DaoSession newSession() {
        // With the session scope, a row loaded twice in one session comes back as the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }
}
