/*
 * Tells whether a date falls on today or yesterday by formatting it and a reference date with the
 * same day-level pattern and comparing the two strings. Two times on the same calendar day give
 * equal strings, so the time of day does not matter.
 */
package com.quanotra.mih.Utilities;

import com.quanotra.mih.Models.CommonDefine;

import java.util.Calendar;
import java.util.Date;

public class DateUtils {
	public static boolean isToday(Date queryDate) {
		boolean isToday = false;
		
		Calendar cal = Calendar.getInstance();
		Date curDate = cal.getTime();
		
		String queryDateString = CommonDefine.getDateStringByFormate(queryDate, "yyyy-MM-dd 23:59:59");
		String curDateString = CommonDefine.getDateStringByFormate(curDate, "yyyy-MM-dd 23:59:59");
		
		if(queryDateString.equals(curDateString)) {
			isToday = true;
		}
		
		return isToday;
	}
	
	public static boolean isYesterday(Date queryDate) {
		boolean isYesterday = false;
		
		Calendar cal = Calendar.getInstance();
		// DAY_OF_YEAR -1 rolls across month and year bounds, so on January 1 the reference date
		// becomes December 31 of the previous year.
		cal.add(Calendar.DAY_OF_YEAR, -1);
		
		Date yesterdayDate = cal.getTime();
		
		String queryDateString = CommonDefine.getDateStringByFormate(queryDate, "yyyy-MM-dd 23:59:59");
		String yesterdayDateString = CommonDefine.getDateStringByFormate(yesterdayDate, "yyyy-MM-dd 23:59:59");
		
		if(queryDateString.equals(yesterdayDateString)) {
			isYesterday = true;
		}
		
		return isYesterday;
	}

}
