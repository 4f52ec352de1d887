/*
 * Starts the app through the shared test launcher and checks that the home fragment is current and
 * that a known text is visible. It also saves a rendered image of the window for inspection.
 */
package net.tk.batchuhot;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.fragments.HomeFragment;

/**
 * The README's start command: the app as its host starts it, run past the splash. Writes
 * target/screen.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

	@Test
	public void startsOnTheHomeScreen() throws Exception {
		MainActivity activity = Apps.start();
		assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
		// The path is relative to the working directory, and FileOutputStream fails if the target
		// directory does not exist.
		List<String> texts = screen(activity, new File("target/screen.png"));
		System.out.println("Texts on the screen: " + texts);
		assertTrue(texts.contains("Chơi ngay"));
	}

	/** Draws the window into a PNG file and returns the visible texts on it. */
	static List<String> screen(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// The decor view must already be laid out, because a zero width or height makes
		// createBitmap throw IllegalArgumentException.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 does not change the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		List<String> texts = new ArrayList<>();
		collect(decor, texts);
		return texts;
	}

	private static void collect(View view, List<String> texts) {
		// Returning on a non-visible view also skips its whole subtree, so texts inside hidden
		// containers are never collected.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
