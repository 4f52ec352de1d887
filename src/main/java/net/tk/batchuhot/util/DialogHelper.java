/*
 * Builds themed two-button dialogs, offers an exit prompt whose texts and actions depend on stored
 * promo data, and loads images from assets through BitmapDecryptor. showExitDialog picks the texts
 * and callbacks, then delegates to showDialog, which sends the positive button to
 * DialogCallback.onConfirm and the negative button to onCancel. loadBitmap opens an asset,
 * decrypts and decodes it, then closes the stream; scaleBitmap resizes a Bitmap to exact
 * dimensions.
 */
package net.tk.batchuhot.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import java.io.IOException;
import java.io.InputStream;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.model.PromoInfo;
import net.tk.batchuhot.c.crypto.BitmapDecryptor;

public class DialogHelper {

	/**
	 * showDialog calls onConfirm when the positive button is pressed and onCancel when the
	 * negative button is pressed.
	 */
	public static interface DialogCallback {
		public void onConfirm();

		public void onCancel();
	}

	public static void showExitDialog(final Activity activity) {
		// When promo data exists and isShow is true, the positive button still finishes the
		// activity, but the negative button opens the promo URL instead of only closing the
		// dialog.
		final PromoInfo pr = SessionPrefs.getAdsObject();
		if (pr != null && pr.isShow()) {
			showDialog(activity, "Thoát", "Chơi", pr.getTitle(),
					pr.getMessage(), new DialogCallback() {

						@Override
						public void onConfirm() {
							activity.finish();
						}

						@Override
						public void onCancel() {
							// If starting the viewer throws, for example when no app can handle
							// the link, the exception is swallowed and the dialog simply closes.
							try {
								activity.startActivity(new Intent(
										Intent.ACTION_VIEW, Uri.parse(pr
												.getUrl_link())));
							} catch (Exception e) {
							}
						}
					});
		} else {
			showDialog(activity, "Yes", "No", "Confirm exit!",
					"Do you want to exit app?", new DialogCallback() {

						@Override
						public void onConfirm() {
							activity.finish();
						}

						@Override
						public void onCancel() {

						}
					});
		}

	}

	public static void showDialog(Context context, String btnPos, String btnNeg,
			String title, String message, final DialogCallback callback) {
		ContextThemeWrapper contextThemeWrapper = null;
		// Uses the Holo dialog theme on API 11 and later, and the plain light theme on older
		// versions.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			contextThemeWrapper = new ContextThemeWrapper(context,
					android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		} else {
			contextThemeWrapper = new ContextThemeWrapper(context,
					android.R.style.Theme_Light_NoTitleBar);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(contextThemeWrapper);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(message);
		// A null or empty title leaves the dialog without a title line.
		if (!TextUtils.isEmpty(title)) {
			builder.setTitle(title);
		}
		builder.setPositiveButton(btnPos, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onConfirm();
			}
		});
		builder.setNegativeButton(btnNeg, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				callback.onCancel();
			}
		});
		builder.show();
	}


	/**
	 * Returns null when the asset cannot be opened, or when decryption or decoding fails. Once the
	 * stream is opened, it is closed in every case.
	 */
	public static Bitmap loadBitmap(Context c, String name) {
		AssetManager asm = c.getAssets();
		Bitmap btm = null;
		String key = "AES_KEY_16_BYTES";
		InputStream is = null;

		try {
			is = asm.open(name);
			btm = BitmapDecryptor.decryptBitmap(key, is);
		} catch (IOException e) {

		} finally {
			if (is != null) {
				try { is.close(); } catch (IOException e) { }
			}
		}

		return btm;
	}

	/**
	 * Stretches to exactly new_w by new_h. For example, 200x100 to 100x100 scales by 0.5 and 1.0.
	 * The original is recycled unless it is what comes back, so callers must use only the result.
	 */
	public static Bitmap scaleBitmap(Bitmap original, int new_w, int new_h) {
		int w = original.getWidth();
		int h = original.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale((float) new_w / w, (float) new_h / h);

		Bitmap scaled = Bitmap.createBitmap(original, 0, 0, w, h, matrix, false);
		// createBitmap can return the same object when no scaling is needed, so recycling is
		// skipped in that case to keep the returned bitmap usable.
		if (scaled != original) {
			original.recycle();
		}

		return scaled;
	}

}
