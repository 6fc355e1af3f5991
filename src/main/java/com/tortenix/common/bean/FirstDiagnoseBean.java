/*
 * First diagnosis record held as read-only strings: id, diagnosis, illness, irritability and two
 * record numbers, filled only through reflection.
 */
package com.tortenix.common.bean;

public class FirstDiagnoseBean {

    private String id, diagnose, ill, irritability, diagnoseNo, inHospitalNo;

    public String getId() { return id; }
    public String getDiagnose() { return diagnose; }
    public String getIll() { return ill; }
    public String getIrritability() { return irritability; }
    public String getDiagnoseNo() { return diagnoseNo; }
    public String getInHospitalNo() { return inHospitalNo; }
}
