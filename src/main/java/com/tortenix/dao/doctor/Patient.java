/*
 * A plain entity for one PATIENT row: a nullable numeric row id and ten text fields, each of which
 * may be null. The patient carries its own group id and group name columns; the schema declares no
 * foreign key to PATIENT_GROUP, and PatientDao reads and writes every field independently.
 */
package com.tortenix.dao.doctor;

// Entity in the form greenDAO's generator gives.
public class Patient {

    /**
     * Null until the row is inserted; PatientDao then sets it to the SQLite row id.
     */
    private Long id;
    /**
     * pid and patientId map to separate columns, PID and PATIENT_ID, and nothing in this code
     * keeps them in sync.
     */
    private String pid;
    private String drid;
    /**
     * The group id and name stay whatever was last set; renaming a Group does not update patients.
     */
    private String groupId;
    private String groupName;
    private String nickname;
    private String patientAccount;
    private String patientId;
    private String picturePath;
    private String remark;
    private String status;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public String getDrid() {
        return drid;
    }

    public void setDrid(String drid) {
        this.drid = drid;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPatientAccount() {
        return patientAccount;
    }

    public void setPatientAccount(String patientAccount) {
        this.patientAccount = patientAccount;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getPicturePath() {
        return picturePath;
    }

    public void setPicturePath(String picturePath) {
        this.picturePath = picturePath;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
