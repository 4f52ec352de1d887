/*
 * Shows a message as a short-duration Toast in the given context.
 */
package net.tk.batchuhot.c.log;

import android.content.Context;
import android.widget.Toast;

public class ToastHelper {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

}
