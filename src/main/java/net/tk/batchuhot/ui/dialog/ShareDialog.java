/*
 * Offers a single image that closes the dialog when tapped and then shares the app's store page
 * through the activity's FacebookManager. If SessionPrefs holds no Facebook session, it logs in
 * first, saves the returned session and then shares. A failed login only shows a toast. All
 * Facebook calls go through the MainActivity reference, which onCreateView refreshes from the host
 * activity.
 */
package net.tk.batchuhot.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import net.tk.batchuhot.facebook.FacebookManager;
import net.tk.batchuhot.facebook.FacebookSession;
import net.tk.batchuhot.c.log.ToastHelper;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.doannghesi.R;

public class ShareDialog extends FullscreenDialogFragment {
	private MainActivity mainActivity;
	public static ShareDialog newInstance(MainActivity mainActivity) {
		ShareDialog shareDialog = new ShareDialog();
		shareDialog.setActivity(mainActivity);
		return shareDialog;
	}

	public void setActivity(MainActivity activity) {
		mainActivity = activity;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A dialog restored after the activity was recreated gets no setActivity call.
		mainActivity = (MainActivity) getActivity();
		View rootView = inflater.inflate(R.layout.dialog_fragment_share, container, false);
		ImageView imgKhickLe = (ImageView) rootView.findViewById(R.id.imgKhickLe);
		imgKhickLe.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismissed before sharing, so the login or share flow runs after the dialog is
				// gone; mainActivity stays set on the fragment.
				dismiss();
				shareOnFacebook();
			}
		});
		return rootView;
	}
	private void shareOnFacebook() {
		FacebookSession facebookSession = (FacebookSession) SessionPrefs.getFbUserObject();

		if (facebookSession != null) {
			shareStoreLink();
		} else {
			mainActivity.getFacebookManager().login(new FacebookManager.LoginCallback() {
				@Override
				public void onLoginResult(FacebookSession session) {
					// A null session means the login did not succeed.
					if (session != null) {
						SessionPrefs.setFbUserObject(session);
						ToastHelper.showToast(mainActivity, "Success Logged Facebook");
						shareStoreLink();
					} else {
						mainActivity.showToast("Cann't login Facebook", true);
					}
				}
			});
		}
	}

	private void shareStoreLink() {
		String link = "https://play.google.com/store/apps/details?id=net.tk.doannghesi";
		// Title and description are passed empty, so only the store link carries content.
		String title = "";
		String description = "";
		mainActivity.getFacebookManager().share(link, title, description);
	}
}
