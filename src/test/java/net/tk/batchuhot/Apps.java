package net.tk.batchuhot;

import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import net.tk.batchuhot.ui.activities.MainActivity;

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
		long end = System.currentTimeMillis() + 10_000;
		while ((controller.get().getItems() == null || musicPlayer(controller.get()) == null)
				&& System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
			idle(0);
		}
		idle(5000);
		return controller;
	}

	/** The background music's player, null until its task has made it. */
	public static MediaPlayer musicPlayer(MainActivity activity) {
		try {
			Field field = activity.dataTask.getClass().getDeclaredField("player");
			field.setAccessible(true);
			return (MediaPlayer) field.get(activity.dataTask);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}
}
