/*
 * Converts the locally stored patients into server-style PatientForDocBean objects, keyed by chat
 * account. Each field is copied into a JsonObject under the server's names, and Gson then maps
 * that object onto the bean.
 */
package com.tortenix.zrqdoctor.app.util;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.tortenix.common.bean.PatientForDocBean;
import com.tortenix.dao.doctor.Patient;
import com.tortenix.zrqdoctor.app.AppContext;

import java.util.HashMap;
import java.util.Map;

public class PatientUtils {

    /** The patients of doctor.db keyed by chat account, as server beans (built through Gson). */
    public static Map<String, PatientForDocBean> getContactList() {
        Map<String, PatientForDocBean> contacts = new HashMap<>();
        Gson gson = new Gson();
        for (Patient p : PatientDBHelper.getInstance(AppContext.context()).findAll()) {
            // Building JSON lets Gson fill the bean by field name, without setters. A null value
            // is added as JSON null, and Gson leaves that field null.
            JsonObject o = new JsonObject();
            o.addProperty("id", p.getPid());
            o.addProperty("drid", p.getDrid());
            o.addProperty("groupID", p.getGroupId());
            o.addProperty("groupName", p.getGroupName());
            o.addProperty("nickname", p.getNickname());
            o.addProperty("patientAccount", p.getPatientAccount());
            o.addProperty("patientID", p.getPatientId());
            o.addProperty("picturePath", p.getPicturePath());
            o.addProperty("remark", p.getRemark());
            o.addProperty("status", p.getStatus());
            // Keyed by chat account, so when two patients share one account the later one replaces
            // the earlier. A HashMap keeps no order.
            contacts.put(p.getPatientAccount(), gson.fromJson(o, PatientForDocBean.class));
        }
        return contacts;
    }
}
