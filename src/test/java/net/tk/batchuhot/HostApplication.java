/*
 * Prepares the device state the app reads at start, then hands over to MyApplication. Every
 * setting comes before super.onCreate so that the app's own start already sees it.
 */
package net.tk.batchuhot;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;

import timeserver.TimeServer;

/**
 * The host's part of the start (see ANDROID.md): what a device gives the app before MyApplication
 * runs. A signing certificate, a device id, a connected network, media that MediaPlayer knows, and the time
 * server reached through the JVM's proxy setting.
 */
public class HostApplication extends MyApplication {

	@Override
	public void onCreate() {
		shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
				new Signature[] { new Signature("30820122") };
		Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");
		shadowOf((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
						ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Every media source reports a duration of 600000 ms, which is ten minutes, and no
		// preparation delay, so players prepare at once.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
		System.setProperty("http.proxyHost", "127.0.0.1");
		// TimeServer.start returns the port it listens on. Plain HTTP requests made through the
		// JVM's default stack then go to that local server.
		System.setProperty("http.proxyPort", String.valueOf(TimeServer.start()));
		super.onCreate();
	}
}
