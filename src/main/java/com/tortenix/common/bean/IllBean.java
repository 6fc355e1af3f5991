/*
 * Illness name and diagnosis date as read-only strings.
 */
package com.tortenix.common.bean;

public class IllBean {

    private String illName, diagnoseDate;

    public String getIllName() { return illName; }
    public String getDiagnoseDate() { return diagnoseDate; }
}
