/*
 * Formats dates as text with a new SimpleDateFormat in Locale.CHINA for each call, so calls share
 * no formatter state. A null date yields null.
 */
package net.zenviza.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	public static String formatDefault(Date date) {
		return date == null ? null : format(date, "yyyy-MM-dd HH:mm:ss");
	}

	public static String format(Date date, String pattern) {
		if (date == null || StringUtils.isEmpty(pattern)) {
			return null;
		}

		SimpleDateFormat formatter = new SimpleDateFormat(pattern, Locale.CHINA);
		return formatter.format(date);
	}

}
