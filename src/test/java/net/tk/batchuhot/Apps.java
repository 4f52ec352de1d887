/*
 * Drives MainActivity through Robolectric's activity setup. It then alternates short real sleeps
 * with main-looper runs until the activity's background work has produced its items and its music
 * player. Finally it runs the looper long enough to pass the splash. The looper helper and the
 * server-record lookup are reused by the other tests.
 */
package net.tk.batchuhot;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.model.UserInfo;

/** Starts the app as its host does and runs the main looper, for the tests. */
public class Apps {

	/** MainActivity from the manifest, run past the 4-second splash to the home screen. */
	public static MainActivity start() {
		return startController().get();
	}

	/**
	 * As start(), but keeps the controller. First waits, as a device's splash does, for the
	 * app's background tasks on real threads: the question list and the music player.
	 */
	public static ActivityController<MainActivity> startController() {
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		// Waits at most 10 seconds. If the deadline passes first, the loop simply ends, and the
		// returned activity may still lack items or music.
		long end = System.currentTimeMillis() + 10_000;
		while ((controller.get().getItems() == null || musicPlayer(controller.get()) == null)
				&& System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			// Running the looper for zero time delivers results posted by the background threads
			// without advancing the clock.
			idle(0);
		}
		idle(5000);
		return controller;
	}

	/** The background music's player, null until its task has made it. */
	public static MediaPlayer musicPlayer(MainActivity activity) {
		try {
			// Reads the private field player by reflection, so renaming that field turns this call
			// into an IllegalStateException.
			Field field = activity.backgroundMusic.getClass().getDeclaredField("player");
			field.setAccessible(true);
			return (MediaPlayer) field.get(activity.backgroundMusic);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The player's record on the server, under the host's device id; null when there is none. */
	public static UserInfo playerRecord() {
		UserInfo[] user = new UserInfo[1];
		FirebaseDatabase.getInstance().getReference().child("users").child("device-0001")
				.addListenerForSingleValueEvent(new ValueEventListener() {
					@Override
					public void onDataChange(DataSnapshot snapshot) {
						user[0] = snapshot.getValue(UserInfo.class);
					}

					@Override
					public void onCancelled(DatabaseError error) {
					}
				});
		// The callback fills user[0] only while the looper runs. When no record exists, the
		// snapshot maps to null.
		idle(100);
		return user[0];
	}
}
