/*
 * Holds one PatientDao and one GroupDao for a single session. It registers them by entity class so
 * that the session's generic entity calls can find them. Each DAO gets a clone of the master's
 * config, so the identity scope set here belongs to this session alone.
 */
package com.tortenix.dao.doctor;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

// Session over the doctor schema, in the form greenDAO's generator gives.
public class DaoSession extends AbstractDaoSession {

    private final PatientDao patientDao;
    private final GroupDao groupDao;

    public DaoSession(SQLiteDatabase db, IdentityScopeType type,
                      Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> daoConfigMap) {
        super(db);
        // The get fails if the master has not registered PatientDao, so the map has to come from
        // DaoMaster.
        DaoConfig patientDaoConfig = daoConfigMap.get(PatientDao.class).clone();
        patientDaoConfig.initIdentityScope(type);
        DaoConfig groupDaoConfig = daoConfigMap.get(GroupDao.class).clone();
        groupDaoConfig.initIdentityScope(type);
        patientDao = new PatientDao(patientDaoConfig, this);
        groupDao = new GroupDao(groupDaoConfig, this);
        registerDao(Patient.class, patientDao);
        registerDao(Group.class, groupDao);
    }

    public PatientDao getPatientDao() {
        return patientDao;
    }

    public GroupDao getGroupDao() {
        return groupDao;
    }
}
