/*
 * Collects one day's values and abnormal flags by slot, converting the 1-based slot to an array
 * index.
 */
package com.tortenix.common.bean;

/**
 * 一天的血糖，8个时段（1..8）各一个值
 */
public class BloodSugarStaBean {

    private final String createDate;
    private final String[] v = new String[8], abnormal = new String[8];

    public BloodSugarStaBean(String createDate) {
        this.createDate = createDate;
    }

    /**
     * Slot must be 1 to 8; 0 or 9 throws ArrayIndexOutOfBoundsException. Unset slots read back as
     * null.
     */
    public void set(int slot, String v, String abnormal) {
        this.v[slot - 1] = v;
        this.abnormal[slot - 1] = abnormal;
    }

    public String getCreateDate() { return createDate; }
    public String getV(int slot) { return v[slot - 1]; }
    public String getAbnormal(int slot) { return abnormal[slot - 1]; }
}
