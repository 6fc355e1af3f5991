/*
 * Serializable schedule item with titles, times, types and account as strings, plus a comparator
 * that lists items by due time.
 */
package com.tortenix.common.bean;

import java.io.Serializable;
import java.util.Comparator;

public class ScheduleBean implements Serializable {

    private String id, sourceID, title, remark, shouldDoTime, remindTime, checkType, proType, patientAccount;

    //按应做时间先后
    public static Comparator<ScheduleBean> comparator = new Comparator<ScheduleBean>() {
        @Override
        public int compare(ScheduleBean a, ScheduleBean b) {
            // Sorts in ascending string order, which follows time order only when all times share
            // one format, such as "2016-03-05 09:00:00". A null time becomes "null", whose letter
            // sorts after any digit, so such items go last.
            return String.valueOf(a.shouldDoTime).compareTo(String.valueOf(b.shouldDoTime));
        }
    };

    public String getId() { return id; }
    public String getSourceID() { return sourceID; }
    public String getTitle() { return title; }
    public String getRemark() { return remark; }
    public String getShouldDoTime() { return shouldDoTime; }
    public String getRemindTime() { return remindTime; }
    public String getCheckType() { return checkType; }
    public String getProType() { return proType; }
    public String getPatientAccount() { return patientAccount; }
}
