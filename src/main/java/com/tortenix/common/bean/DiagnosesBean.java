/*
 * Serializable diagnosis record, so it can travel in an Intent or Bundle. It has setters to fill
 * it and a comparator for ordering.
 */
package com.tortenix.common.bean;

import java.io.Serializable;
import java.util.Comparator;

public class DiagnosesBean implements Serializable {

    private String drid, patientId, remark, insert_date, filePath;

    //新的在前，同一年的记录相邻
    public static Comparator<DiagnosesBean> comparator = new Comparator<DiagnosesBean>() {
        @Override
        public int compare(DiagnosesBean a, DiagnosesBean b) {
            // Comparing b to a gives descending string order, which matches date order only for
            // fixed-width dates: "2016-03-05" sorts before "2015-12-01". String.valueOf turns a
            // null date into "null", which sorts ahead of digit-led dates.
            return String.valueOf(b.insert_date).compareTo(String.valueOf(a.insert_date));
        }
    };

    public String getRemark() { return remark; }
    public String getInsert_date() { return insert_date; }
    public String getFilePath() { return filePath; }
    public void setDrid(String drid) { this.drid = drid; }
    public void setPatientId(String patientId) { this.patientId = patientId; }
    public void setRemark(String remark) { this.remark = remark; }
    public void setInsert_date(String insert_date) { this.insert_date = insert_date; }
    public void setFilePath(String filePath) { this.filePath = filePath; }
}
