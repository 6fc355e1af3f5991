/*
 * Serializable patient profile, so it can be passed through Intent extras. ECGApkUtil.showECG
 * reads its patient id, user id and name. Only sex and birthday have setters; the other fields are
 * filled only through reflection.
 */
package com.tortenix.common.bean;

import java.io.Serializable;

public class PatientInfoBean implements Serializable {

    private String PatientID, UserID, PatientName, Mobile, BornPlace, PicturePath, CredNO, Job, PatientSex, Birthday;

    public String getPatientID() { return PatientID; }
    public String getUserID() { return UserID; }
    public String getPatientName() { return PatientName; }
    public String getMobile() { return Mobile; }
    public String getBornPlace() { return BornPlace; }
    public String getPicturePath() { return PicturePath; }
    public String getCredNO() { return CredNO; }
    public String getJob() { return Job; }
    public String getPatientSex() { return PatientSex; }
    public String getBirthday() { return Birthday; }
    public void setPatientSex(String PatientSex) { this.PatientSex = PatientSex; }
    public void setBirthday(String Birthday) { this.Birthday = Birthday; }
}
