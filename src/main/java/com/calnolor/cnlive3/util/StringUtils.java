/*
 * Small string helpers: two emptiness checks and date formatting in the default locale.
 */
package com.calnolor.cnlive3.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {

	public static boolean isEmptyOrNull(String str) {
		// Also treats the literal text "null" as empty, unlike isEmpty.
		return (null == str || str.length() == 0 || "null".equals(str));
	}
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
	public static String formatDate(Date date, String format) {
		SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
		return sdf.format(date);
	}
}
