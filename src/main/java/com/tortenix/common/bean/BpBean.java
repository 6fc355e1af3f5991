/*
 * Blood pressure reading with a date, two pressures and an abnormal flag, all strings settable
 * only through reflection.
 */
package com.tortenix.common.bean;

public class BpBean {

    private String CreateDate, InPressure, OutPressure, Abnormal;

    public String getCreateDate() { return CreateDate; }
    public String getInPressure() { return InPressure; }
    public String getOutPressure() { return OutPressure; }
    public String getAbnormal() { return Abnormal; }
}
