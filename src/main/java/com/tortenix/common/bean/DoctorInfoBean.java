/*
 * Doctor profile held as strings. Only sex and birthday have setters, so the other fields change
 * only through reflection such as Gson deserialization, which matches keys against these
 * capitalized field names.
 */
package com.tortenix.common.bean;

public class DoctorInfoBean {

    private String DrID, DrName, Email, ExpertPicture, ExpertTitle, ExpertDepartment, ExpertGoodAt, ExpertProfile, OrgName, DrSex, Birthday;

    public String getDrID() { return DrID; }
    public String getDrName() { return DrName; }
    public String getEmail() { return Email; }
    public String getExpertPicture() { return ExpertPicture; }
    public String getExpertTitle() { return ExpertTitle; }
    public String getExpertDepartment() { return ExpertDepartment; }
    public String getExpertGoodAt() { return ExpertGoodAt; }
    public String getExpertProfile() { return ExpertProfile; }
    public String getOrgName() { return OrgName; }
    public String getDrSex() { return DrSex; }
    public String getBirthday() { return Birthday; }
    public void setDrSex(String DrSex) { this.DrSex = DrSex; }
    public void setBirthday(String Birthday) { this.Birthday = Birthday; }
}
