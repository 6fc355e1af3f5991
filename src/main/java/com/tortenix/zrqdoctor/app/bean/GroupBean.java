package com.tortenix.zrqdoctor.app.bean;

/**
 * A patient group as the server sends it, and the SavePatientgroup request.
 */
public class GroupBean {
    private String id;
    private String groupName;
    private String drid;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public void setDrid(String drid) {
        this.drid = drid;
    }
}
