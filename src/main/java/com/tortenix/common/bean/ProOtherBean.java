/*
 * Serializable free-form entry with a settable time and remark and a read-only id.
 */
package com.tortenix.common.bean;

import java.io.Serializable;

public class ProOtherBean implements Serializable {

    private String id, dtime, remark;

    public String getId() { return id; }
    public String getDtime() { return dtime; }
    public String getRemark() { return remark; }
    public void setDtime(String dtime) { this.dtime = dtime; }
    public void setRemark(String remark) { this.remark = remark; }
}
