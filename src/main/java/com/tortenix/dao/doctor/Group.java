/*
 * A plain entity for one PATIENT_GROUP row: a nullable row id that GroupDao fills in after an
 * insert, plus a group id and a group name stored as text.
 */
package com.tortenix.dao.doctor;

// Entity in the form greenDAO's generator gives.
public class Group {

    private Long id;
    private String groupId;
    private String groupName;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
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
}
