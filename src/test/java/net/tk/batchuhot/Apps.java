package net.tk.batchuhot;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

import net.tk.batchuhot.ui.activities.MainActivity;

/** Starts the app as its host does and runs the main looper, for the tests. */
public class Apps {

	/** MainActivity from the manifest, run past the 4-second splash to the home screen. */
	public static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle(5000);
		return activity;
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
