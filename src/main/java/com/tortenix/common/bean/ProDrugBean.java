/*
 * Serializable drug line whose name, times, dose and period are settable. The id can only be read,
 * so an entry built in code keeps a null id.
 */
package com.tortenix.common.bean;

import java.io.Serializable;

public class ProDrugBean implements Serializable {

    private String id, drugName, times, dose, period;

    public String getId() { return id; }
    public String getDrugName() { return drugName; }
    public String getTimes() { return times; }
    public String getDose() { return dose; }
    public String getPeriod() { return period; }
    public void setDrugName(String drugName) { this.drugName = drugName; }
    public void setTimes(String times) { this.times = times; }
    public void setDose(String dose) { this.dose = dose; }
    public void setPeriod(String period) { this.period = period; }
}
