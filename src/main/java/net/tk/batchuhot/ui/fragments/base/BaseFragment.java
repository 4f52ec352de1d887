/*
 * Base class for the app's fragments: onCreate caches the hosting MainActivity, its Resources and
 * the screen size, so subclasses may use these fields only from onCreate onward. Subclasses set
 * rootView themselves. It also offers helpers to write the current user's record to Firebase under
 * users/ANDROID_ID, show simple yes/no and OK dialogs, and load asset images through
 * BitmapDecryptor.
 */
package net.tk.batchuhot.ui.fragments.base;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.io.IOException;
import java.io.InputStream;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.facebook.FacebookSession;
import net.tk.batchuhot.c.crypto.BitmapDecryptor;
import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.ui.model.UserInfo;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.util.ScreenSize;

public abstract class BaseFragment extends Fragment {

	protected MainActivity activity;
	protected Resources resources;
	protected View rootView;
	public int screenWidth;
	public int screenHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The cast throws ClassCastException if the fragment is hosted by any activity other than
		// MainActivity.
		activity = (MainActivity) getActivity();
		resources = activity.getResources();

		Logger.debug("BaseFragment - onCreate");

		screenHeight = ScreenSize.getHeight(activity);
		screenWidth = ScreenSize.getWidth(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Logger.debug("BaseFragment - onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * The key is always the device ANDROID_ID, so a Facebook record overwrites the anonymous
	 * record from the same device. The stored question number is the current one plus one: 4 is
	 * written as 5.
	 */
	protected void saveUserToDatabase(){
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		DatabaseReference database = FirebaseDatabase.getInstance().getReference();

		FacebookSession session = (FacebookSession) SessionPrefs.getFbUserObject();
		UserInfo user;

		// With no Facebook session, an anonymous record is written only when isOnlyFbUser is
		// false; otherwise nothing is written.
		if(session == null){
			if(!SessionPrefs.isOnlyFbUser()){
				/** Save an anonymous user **/
				user = new UserInfo(androidId, androidId, "", "",
						SessionPrefs.getCurrentNumberQuestion() + 1, SessionPrefs.isVip());
				database.child("users").child(androidId).setValue(user);
			}
		}else{
			/** Save the Facebook user **/
			user = new UserInfo(androidId, session.getUserId(), session.getUserName(), session.getAvatarUrl(),
					SessionPrefs.getCurrentNumberQuestion() + 1, SessionPrefs.isVip());
			database.child("users").child(androidId).setValue(user);
		}
	}

	/**
	 * Only the Yes button runs the given listener; No does nothing except close the dialog.
	 */
	public void showConfirmDialog(String message, DialogInterface.OnClickListener listener) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton("Yes", listener)
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				})
				.show();
	}

	public void showMessage(String message) {
		new AlertDialog.Builder(activity)
				.setMessage(message)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				}).show();
	}

	/**
	 * The asset stream is handed to BitmapDecryptor with a fixed key string and is closed in
	 * finally, whether decryption succeeds or fails.
	 */
	protected Bitmap loadAssetBitmap(Context context, String file){
		AssetManager assetManager = context.getAssets();
		InputStream is = null;
		Bitmap bitmap = null;
		try{
			/** Get input stream for asset file and load bitmap **/
			is = assetManager.open(file);
			bitmap = BitmapDecryptor.decryptBitmap("8838007150108660", is);
		}
		catch(IOException ignore){}
		finally{
			/** Close the asset stream, on success or error **/
			if(is != null){
				try{ is.close(); } catch(IOException ignore){}
			}
		}

		// Returns null when the asset cannot be opened or read, so callers must check for null.
		return bitmap;
	}
}
