/*
 * ECG record with insert date, result and analysis flag, all strings with getters only.
 */
package com.tortenix.common.bean;

public class ECGBean {

    private String insertDate, result, isAnalyze;

    public String getInsertDate() { return insertDate; }
    public String getResult() { return result; }
    public String getIsAnalyze() { return isAnalyze; }
}
