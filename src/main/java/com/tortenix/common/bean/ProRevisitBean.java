/*
 * Serializable revisit entry: visit time and remark are settable, and the id is read-only and
 * stays null unless reflection fills it.
 */
package com.tortenix.common.bean;

import java.io.Serializable;

public class ProRevisitBean implements Serializable {

    private String id, visitTime, remark;

    public String getId() { return id; }
    public String getVisitTime() { return visitTime; }
    public String getRemark() { return remark; }
    public void setVisitTime(String visitTime) { this.visitTime = visitTime; }
    public void setRemark(String remark) { this.remark = remark; }
}
