/*
 * One blood sugar reading: value, period, abnormal flag and date, all strings and settable only
 * through reflection.
 */
package com.tortenix.common.bean;

public class BloodSugarBean {

    private String val, period, abnormal, createDate;

    public String getVal() { return val; }
    public String getPeriod() { return period; }
    public String getAbnormal() { return abnormal; }
    public String getCreateDate() { return createDate; }
}
