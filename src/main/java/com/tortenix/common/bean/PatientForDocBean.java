/*
 * Patient entry as seen from a doctor's list: ids, group, nickname, account, picture path, remark
 * and status, all strings with getters only. With no setters or constructor, these fields stay
 * null unless reflection fills them.
 */
package com.tortenix.common.bean;

public class PatientForDocBean {

    private String id, drid, groupID, groupName, nickname, patientAccount, patientID, picturePath, remark, status;

    public String getId() { return id; }
    public String getDrid() { return drid; }
    public String getGroupID() { return groupID; }
    public String getGroupName() { return groupName; }
    public String getNickname() { return nickname; }
    public String getPatientAccount() { return patientAccount; }
    public String getPatientID() { return patientID; }
    public String getPicturePath() { return picturePath; }
    public String getRemark() { return remark; }
    public String getStatus() { return status; }
}
