/*
 * Any type other than "year" returns the current month, so March gives 2.
 */
package com.zbar.lib.tools;

import java.util.Calendar;

public class MyUtil {

	/**
	 * "year": 当前年份；"month": 当前月份（从0起）
	 */
	public static int getData(String type) {
		Calendar c = Calendar.getInstance();
		return type.equals("year") ? c.get(Calendar.YEAR) : c.get(Calendar.MONTH);
	}
}
