/*
 * Serializable examination entry: type and times are settable strings, and the id is read-only,
 * null unless filled reflectively.
 */
package com.tortenix.common.bean;

import java.io.Serializable;

public class ProExamineBean implements Serializable {

    private String id, examineType, times;

    public String getId() { return id; }
    public String getExamineType() { return examineType; }
    public String getTimes() { return times; }
    public void setExamineType(String examineType) { this.examineType = examineType; }
    public void setTimes(String times) { this.times = times; }
}
