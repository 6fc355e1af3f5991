/*
 * Uses the same singleton pattern for patients, holding a PatientDao taken once from the app's
 * DaoSession. Lookups by patient id or by account return an empty new Patient instead of null when
 * nothing matches, so callers must inspect fields rather than test for null.
 */
package com.tortenix.zrqdoctor.app.util;

import android.content.Context;

import com.tortenix.dao.doctor.DaoSession;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.dao.doctor.PatientDao;
import com.tortenix.zrqdoctor.app.AppContext;

import java.util.List;

public class PatientDBHelper {
	private static PatientDBHelper instance;
	private static Context mContext;
	private PatientDao patientDao;

	private PatientDBHelper() {
	}

	public static PatientDBHelper getInstance(Context context) {
		if (instance == null) {
			instance = new PatientDBHelper();
			if (mContext == null) {
				mContext = context;
			}
			DaoSession daoSession = AppContext.getDaoSession(mContext);
			instance.patientDao = daoSession.getPatientDao();
		}
		return instance;
	}

	public void insertPatient(Patient patient) {
		patientDao.insert(patient);
	}

	public void insertAll(List<Patient> patients) {
		patientDao.insertInTx(patients);
	}

	public List<Patient> findAll() {
		return patientDao.loadAll();
	}

	public Patient findByPatientId(String patientId) {
		Patient p = patientDao.queryBuilder()
				.where(PatientDao.Properties.PatientId.eq(patientId)).unique();
		if (p == null) {
			return new Patient();
		}
		return p;
	}

	public Patient findByPatientAccout(String patientAccount) {
		Patient p = patientDao.queryBuilder()
				.where(PatientDao.Properties.PatientAccount.eq(patientAccount))
				.unique();
		if (p == null) {
			return new Patient();
		}
		return p;
	}

	public void removeAll() {
		patientDao.deleteAll();
	}

	/**
	 * greenDAO matches the row to update by the entity's primary key.
	 */
	public void update(Patient patient) {
		patientDao.update(patient);
	}
}
