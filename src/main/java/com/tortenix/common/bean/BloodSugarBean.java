package com.tortenix.common.bean;

public class BloodSugarBean {

    private String val, period, abnormal, createDate, remarks;

    public String getVal() { return val; }
    public String getPeriod() { return period; }
    public String getAbnormal() { return abnormal; }
    public String getCreateDate() { return createDate; }
    public String getRemarks() { return remarks; }
}
