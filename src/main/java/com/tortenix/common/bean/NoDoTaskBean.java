/*
 * Serializable, read-only record of a patient's id, nickname and unfinished tasks, the tasks kept
 * as one string.
 */
package com.tortenix.common.bean;

import java.io.Serializable;

public class NoDoTaskBean implements Serializable {

    private String patientID, nickname, noDoTasks;

    public String getPatientID() { return patientID; }
    public String getNickname() { return nickname; }
    public String getNoDoTasks() { return noDoTasks; }
}
