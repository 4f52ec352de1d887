package net.tk.batchuhot.util;

import android.content.Context;

/**
 * Despite their names, both methods give the display's size in pixels: the fragments use the
 * "primary colour" as the display width and the "accent colour" as its height.
 */
public class Preferences {

	/**
	 * The display width in pixels.
	 */
	public static int getPrimaryColor(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The display height in pixels.
	 */
	public static int getAccentColor(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
