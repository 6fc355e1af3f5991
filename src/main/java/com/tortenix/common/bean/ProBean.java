/*
 * Serializable plan record with ids, name, insert date and history, plus a comparator for listing.
 */
package com.tortenix.common.bean;

import java.io.Serializable;
import java.util.Comparator;

public class ProBean implements Serializable {

    private String id, drid, patientID, proName, insertDate, history;

    //新的在前
    public static Comparator<ProBean> comparator = new Comparator<ProBean>() {
        @Override
        public int compare(ProBean a, ProBean b) {
            // Sorts in descending string order of insertDate. A null date becomes "null" and sorts
            // ahead of digit-led dates.
            return String.valueOf(b.insertDate).compareTo(String.valueOf(a.insertDate));
        }
    };

    public String getId() { return id; }
    public String getDrid() { return drid; }
    public String getPatientID() { return patientID; }
    public String getProName() { return proName; }
    public String getInsertDate() { return insertDate; }
    public String getHistory() { return history; }
}
