/*
 * Each call reads the display metrics afresh from the context's resources, so the result follows
 * the configuration in effect at that moment.
 */
package net.tk.batchuhot.util;

import android.content.Context;

/**
 * The display's size in pixels.
 */
public class ScreenSize {

	/**
	 * The display width in pixels.
	 */
	public static int getWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The display height in pixels.
	 */
	public static int getHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}
}
