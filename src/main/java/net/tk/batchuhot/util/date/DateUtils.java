/*
 * Each call parses with a new SimpleDateFormat set to the US locale, so month and day names parse
 * the same way on every device.
 */
package net.tk.batchuhot.util.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date parsing with a SimpleDateFormat pattern.
 */
public class DateUtils {

	/**
	 * Returns null when the text does not match the pattern.
	 */
	public static Date parse(String text, String pattern) {
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}
}
