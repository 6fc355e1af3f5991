/*
 * Builds .jpg names for uploaded pictures. The avatar and case-material names join a millisecond
 * timestamp with the stored doctor id, which is "0" when none is saved. The ECG name uses the
 * patient id and DateUtil's date string instead.
 */
package com.tortenix.zrqdoctor.app.util;

import com.tortenix.common.utils.DateUtil;
import com.tortenix.zrqdoctor.app.AppContext;

public class FileNameUtil {
	/**
	 * 获取图片名
	 */
	public static String getPortName() {
		return "avatar_d_" + System.currentTimeMillis() + "_"
				+ AppContext.get("key_doctor_id", "0") + ".jpg";
	}

	/**
	 * 获取病例资料名
	 * 
	 * @param id
	 */
	public static String getDiagnoseName(int id) {
		// With id 5 the result looks like diagnose_<millis>_i5_<doctorId>.jpg.
		return "diagnose" + "_" + System.currentTimeMillis() + "_i" + id + "_"
				+ AppContext.get("key_doctor_id", "0") + ".jpg";
	}

	/**
	 * 获取心电图图片名称
	 * 
	 * @param patientId
	 */
	public static String getElectrocardiogramName(String patientId) {
		return patientId + "_" + DateUtil.getDateJonit() + ".jpg";
	}
}
