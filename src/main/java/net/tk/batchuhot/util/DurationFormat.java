/*
 * Formats a count of seconds as "Ns" below one minute, "MM:SSs" below one hour and "HH:MM:SSs"
 * otherwise, padding each colon-separated field to at least two digits.
 */
package net.tk.batchuhot.util;

import android.annotation.SuppressLint;

@SuppressLint("SimpleDateFormat")
public class DurationFormat {

	public static String formatDuration( int duration )
	{
		String time;

		// For example, 45 gives 45s, 125 gives 02:05s and 3725 gives 01:02:05s. Negative values
		// fall into this first branch, so -5 gives -5s.
		if (duration < 60)
			time = duration + "s";
		else if (duration < 60 * 60)
			time = (duration / 60 < 10 ? "0" : "") 
					+ (duration / 60) + 
					":" + (duration % 60 < 10 ? "0" : "")
					+ (duration % 60) + "s";
		else
			time = (duration / 3600 < 10 ? "0" : "") 
					+ (duration / 3600) + ":" 
					+ (duration % 3600 / 60 < 10 ? "0" : "") 
					+ (duration % 3600 / 60) + ":" 
					+ (duration % 3600 % 60 < 10 ? "0" : "") 
					+ (duration % 3600 % 60) + "s";

        return time;
	}
}
