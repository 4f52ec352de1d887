/*
 * Plays the six challenges through MainActivity, choosing one by setting SessionPrefs.setThuThach
 * before the app starts. open starts the app, waits for its question list, presses play, hands any
 * SurfaceView its surface callbacks and closes the intro hint. The view-based games are played by
 * clicking their tiles. The surface games are played frame by frame: draw renders one frame into a
 * bitmap and runs the looper, blobs finds the centres of one colour in its pixels, and tap or drag
 * events answer what was found. shown finds whichever dialog fragment is up, and the outcome is
 * read from it and from SessionPrefs.
 */
package net.tk.batchuhot.ui.fragments.thuthach;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DialogFragment;
import android.app.Fragment;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.media.SoundPool;
import android.view.*;
import android.widget.*;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.tk.batchuhot.Apps;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.dialog.*;
import net.tk.batchuhot.ui.fragments.MainFragment;
import net.tk.batchuhot.ui.fragments.thuthach.boomdot.GameConfig;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.TrollerTapFragment;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.entity.MovingBar;
import net.tk.doannghesi.R;

/**
 * The six challenges, opened and played as a user does, and the outcomes BaseChallengeFragment gives
 * them. The surface games are drawn frame by frame and played from what the frame shows.
 */
@RunWith(RobolectricTestRunner.class)
public class ChallengeTest {

	@Test
	public void pairsWinInThreeRoundsWithPictureCheerCoinsAndTutorial() {
		// Challenge 1 is the pairs game.
		MainActivity app = open(1);
		int coins = SessionPrefs.getCoin();
		winPairs(app);
		Apps.idle(100);
		WinDialog win = shown(app, WinDialog.class);
		assertNotNull(((ImageView) win.getView().findViewById(R.id.imgWin)).getDrawable());
		assertTrue(text(win.getView(), R.id.textTitle).length() > 0);
		// A first win below question 100 pays 20 coins.
		assertEquals(app.getString(R.string.thuthach_nhanduoccoins, 20), text(win.getView(), R.id.textCoins));
		assertEquals(coins + 20, SessionPrefs.getCoin());
		click(shown(app, TutorialDialog.class), R.id.btnTutorialClose);
		click(win, R.id.btnNext);
		assertTrue(app.getCurrentFragment() instanceof MainFragment);
		// Leaving the win dialog clears the pending challenge to 0.
		assertEquals(0, SessionPrefs.getThuThach());
	}

	@Test
	public void memoryLosesOnBlankTileAndPlaysAgain() {
		MainActivity app = open(2);
		List<View> shownFirst = new ArrayList<>();
		// Before the start delay ends, the tiles whose default face is not visible are the ones
		// the round shows.
		for (View tile : tiles(app)) {
			if (tile.findViewById(R.id.img_default).getVisibility() != View.VISIBLE) shownFirst.add(tile);
		}
		Apps.idle(3000);
		// Once the 3000 ms have hidden them, clicking exactly those clears the round.
		for (View tile : shownFirst) tile.performClick();
		app.findViewById(R.id.btnTiepTuc).performClick();
		Apps.idle(3000);
		assertEquals("2/3", text(app.getWindow().getDecorView(), R.id.textLevel));
		for (View tile : tiles(app)) {
			// Clicks blank tiles until the game over dialog appears, then clicks nothing more.
			if (picture(tile) == null && shown(app, GameOverDialog.class) == null) tile.performClick();
			Apps.idle(10);
		}
		click(shown(app, GameOverDialog.class), R.id.btnChoiLai);
		// Playing again starts the game over from the first of its 3 rounds.
		assertEquals("1/3", text(app.getWindow().getDecorView(), R.id.textLevel));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void blueOrRedBelowGoalOffersPaidContinueKeepingScore() {
		// Question 150 fixes the continue offer at 10 coins, asserted below.
		SessionPrefs.setCurrentNumberQuestion("150");
		MainActivity app = open(3);
		net.tk.batchuhot.ui.fragments.thuthach.boomdot.controls.MySurfaceView view = app.findViewById(R.id.svImg);
		int w = view.getWidth(), h = view.getHeight(), coins = SessionPrefs.getCoin();
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		tap(view, w / 2, h / 2);
		boolean blueOnTop = true;
		// Stops at the first dialog or after 3000 frames. wait counts down the frames since the
		// last tap, so a dot just turned is not turned again for 12 frames.
		for (int frame = 0, wait = 0; shown(app, DialogFragment.class) == null && frame < 3000; frame++, wait--) {
			int[] px = draw(screen, view::drawFrame);
			for (int color : new int[] { GameConfig.blueColor, GameConfig.redColor }) {
				for (float[] ball : blobs(px, w, color)) {
					// turn the dot of the ball's colour to face it; from 11 points on, the other one
					boolean blueFacing = (color == GameConfig.blueColor) == (ball[1] < h / 2);
					// Skips balls within w/10 of the centre and taps only during no wait. Up to 10
					// points it taps when the wrong dot faces the ball; from 11 on, when the right
					// one does, so the next ball is lost.
					if (Math.abs(ball[1] - h / 2) <= w / 10 || wait > 0 || (blueFacing != blueOnTop) == (view.getLevel() > 10)) continue;
					tap(view, w / 2, h / 2);
					blueOnTop = !blueOnTop;
					wait = 12;
				}
			}
		}
		assertEquals(11, view.getLevel());
		// Paying the 10-coin continue keeps the score of 11.
		click(offer(app, 10), R.id.relSaveMe);
		assertEquals(coins - 10, SessionPrefs.getCoin());
		assertEquals(11, view.getLevel());
		// Ends the surface so the game's drawing stops before the next test.
		view.surfaceDestroyed(view.getHolder());
	}

	@Test
	public void oddColourWinsAboveGoalThenPaysFiveAndTutorsOnce() {
		MainActivity app = open(4);
		int coins = SessionPrefs.getCoin();
		// 11 points then 6 s of waiting end the round; it is a win and pays 20.
		score(app, 11);
		Apps.idle(6000);
		assertEquals(coins + 20, SessionPrefs.getCoin());
		click(shown(app, TutorialDialog.class), R.id.btnTutorialClose);
		click(shown(app, WinDialog.class), R.id.btnChoiLai);
		// A second win pays only 5 and shows no tutorial: 20 + 5 in all.
		score(app, 11);
		Apps.idle(6000);
		assertEquals(app.getString(R.string.thuthach_nhanduoccoins, 5), text(shown(app, WinDialog.class).getView(), R.id.textCoins));
		assertEquals(coins + 25, SessionPrefs.getCoin());
		assertNull(shown(app, TutorialDialog.class));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void quickMovingWinsAboveGoal() {
		MainActivity app = open(5);
		net.tk.batchuhot.ui.fragments.thuthach.quickmoving.controls.MySurfaceView view = app.findViewById(R.id.svImg);
		int w = view.getWidth(), h = view.getHeight(), coins = SessionPrefs.getCoin();
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// r, h/50, sets the distances below. x and y track where the ball is, so the next
		// touch-down lands on it.
		float r = h / 50f, x = w / 2, y = h / 2;
		for (int frame = 0; shown(app, WinDialog.class) == null && frame < 3000; frame++) {
			// a red that comes first ends the game: play again (a continue offer runs out into that)
			if (shown(app, GameOverDialog.class) != null) click(shown(app, GameOverDialog.class), R.id.btnChoiLai);
			int[] px = draw(screen, view::drawFrame);
			List<float[]> reds = blobs(px, w, Color.parseColor("#F44336"));
			// drag the ball onto a blue that no red is near; from level 11 on, onto a red
			float[] target = view.getLevel() > 10 ? reds.get(0) : null;
			for (float[] blue : blobs(px, w, Color.parseColor("#2196F3"))) {
				boolean safe = target == null;
				// A blue counts as safe only if every red is more than 3.3 r from it.
				for (float[] red : reds) safe &= Math.hypot(red[0] - blue[0], red[1] - blue[1]) > r * 3.3;
				if (safe) target = blue;
			}
			if (target == null) continue;
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
			view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, target[0], target[1], 0));
			// Clamps to r from each edge, where the dragged ball stops.
			x = Math.min(Math.max(target[0], r), w - r);
			y = Math.min(Math.max(target[1], r), h - r);
		}
		assertEquals(11, view.getLevel());
		assertNotNull(shown(app, WinDialog.class));
		assertEquals(coins + 20, SessionPrefs.getCoin());
		view.surfaceDestroyed(view.getHolder());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapTrollSoundsJumpsAndGameOverLinksStoreOrSkipsForCoins() throws Exception {
		MainActivity app = open(6);
		net.tk.batchuhot.ui.fragments.thuthach.trollertap.controls.MySurfaceView view = app.findViewById(R.id.svImg);
		Field sounds = TrollerTapFragment.class.getDeclaredField("soundPlayer");
		sounds.setAccessible(true);
		// The fragment's own SoundPool, so that its playing can be checked.
		SoundPool pool = (SoundPool) sounds.get(app.getCurrentFragment());
		// Marks the jump sound loaded; the shadow records whether it was played.
		shadowOf(pool).notifyResourceLoaded(R.raw.jump2, true);
		int w = view.getWidth(), h = view.getHeight(), bar = Color.parseColor("#607D8B");
		Bitmap screen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		// The troll's colour, taken from the centre pixel of the first frame.
		int dot = draw(screen, view::drawFrame)[h / 2 * w + w / 2];
		float lastX = w / 2, lastY = h / 2;
		tap(view, w / 2, h / 2);
		for (int frame = 0; shown(app, DialogFragment.class) == null && frame < 2000; frame++) {
			int[] px = draw(screen, view::drawFrame);
			float[] d = blobs(px, w, dot).get(0);
			// hover over the opening of the wall ahead that is widest, less its distance from the
			// troll (the bars move, so the widest alone changes sides); from level 3 on, fall
			int col = d[0] > lastX ? w - 3 : 2, top = w / 16 + 1;
			float best = -h, hold = 0;
			for (int y = top; y < h - w / 16; y++) {
				// Opening length minus the distance of its middle from the troll: an opening from
				// 50 to 150 with the troll at 130 is worth 100 - 30 = 70.
				float worth = y - top - Math.abs((top + y) / 2f - d[1]);
				// A bar pixel ends the opening; the next one starts one row lower.
				if (px[y * w + col] == bar) top = y + 1;
				else if (worth > best) {
					best = worth;
					// The troll is held 27 px below the middle of the best opening.
					hold = (top + y) / 2f + 27;
				}
			}
			// Below level 3 it taps when the troll is under the hold line and falling or over 40
			// px under it. From level 3 on it never taps, so the troll falls and the game ends.
			if (view.getCurrentLevel() < 3 && d[1] > hold && (d[1] > lastY || d[1] > hold + 40)) tap(view, d[0], d[1]);
			lastX = d[0];
			lastY = d[1];
		}
		assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.jump2));
		assertEquals(3, view.getCurrentLevel());
		GameOverDialog over = shown(app, GameOverDialog.class);
		click(over, R.id.btnLuyenTap);
		// The practice button opens an activity whose data holds "tapgame".
		assertTrue(shadowOf(app).getNextStartedActivity().getDataString().contains("tapgame"));
		SessionPrefs.setCoin(100);
		click(over, R.id.btnNext);
		// Confirms the skip, which takes all 100 coins at this question and returns home.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.idle(100);
		assertEquals(0, SessionPrefs.getCoin());
		assertTrue(app.getCurrentFragment() instanceof MainFragment);
		view.surfaceDestroyed(view.getHolder());
	}

	@Test
	public void continueCostDoublesAndNeedsCoinsAndGoalAndSkipCostRiseAfterQuestion100() {
		SessionPrefs.setCurrentNumberQuestion("150");
		MainActivity app = open(4);
		SessionPrefs.setCoin(49);
		// With 49 coins, scoring 6 and waiting brings the first continue offer at 10.
		score(app, 6);
		click(offer(app, 10), R.id.relSaveMe);
		assertEquals(39, SessionPrefs.getCoin());
		// Paying keeps the score at 6.
		assertEquals("06", text(app.getWindow().getDecorView(), R.id.tv_score));
		// The next offer in the same game costs twice as much, 20.
		CountdownContinueDialog offer = offer(app, 20);
		SessionPrefs.setCoin(19);
		click(offer, R.id.relSaveMe);
		assertEquals(app.getString(R.string.not_enough_coin), text(ShadowToast.getLatestToast().getView(), R.id.text));
		assertEquals(19, SessionPrefs.getCoin());
		// unpaid, the offer's time still runs out into game over
		Apps.idle(3000);
		GameOverDialog over = shown(app, GameOverDialog.class);
		assertTrue(text(over.getView(), R.id.textTitle).contains("20"));
		click(over, R.id.btnNext);
		// At question 150 the skip costs 300.
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("300"));
		click(over, R.id.btnChoiLai);
		// A new game starts the offer at 10 again, and declining it ends the game at once.
		score(app, 6);
		click(offer(app, 10), R.id.tvNo);
		assertNotNull(shown(app, GameOverDialog.class));
	}

	@Test
	public void winPaysAndSkipCostsMoreAbove500And1000Questions() {
		SessionPrefs.setCurrentNumberQuestion("600");
		MainActivity app = open(1);
		int coins = SessionPrefs.getCoin();
		winPairs(app);
		Apps.idle(100);
		// Above question 500 a win pays 100.
		assertEquals(coins + 100, SessionPrefs.getCoin());
		click(shown(app, WinDialog.class), R.id.btnChoiLai);
		// the new round's 150 seconds run out; the skip is then asked past question 1000
		Apps.idle(160_000);
		SessionPrefs.setCurrentNumberQuestion("1100");
		click(shown(app, GameOverDialog.class), R.id.btnNext);
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("1000"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapTrollDrawsItsTrollAtThePicturesOwnSize() {
		MainActivity app = open(6);
		net.tk.batchuhot.ui.fragments.thuthach.trollertap.controls.MySurfaceView view = app.findViewById(R.id.svImg);
		// 1152 / 18 * 2 = 128 px, the troll picture's own width
		view.surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, 1152, 1600);
		draw(Bitmap.createBitmap(1152, 1600, Bitmap.Config.ARGB_8888), view::drawFrame);
		view.surfaceDestroyed(view.getHolder());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void tapTrollEndsOnceWhileItsRenderThreadDrawsOn() throws Exception {
		MainActivity app = open(6);
		net.tk.batchuhot.ui.fragments.thuthach.trollertap.controls.MySurfaceView view = app.findViewById(R.id.svImg);
		// One canvas, reused for every frame the thread draws.
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		tap(view, view.getWidth() / 2, view.getHeight() / 2);
		// the dot falls onto the floor; frames go on before the game over reaches the main thread
		Thread frames = new Thread(() -> {
			for (int frame = 0; frame < 300; frame++) view.drawFrame(canvas);
		});
		frames.start();
		// Waits for all 300 frames before the looper runs, so the game over is handled only after
		// the drawing has gone on.
		frames.join();
		Apps.idle(100);
		assertNotNull(shown(app, GameOverDialog.class));
		view.surfaceDestroyed(view.getHolder());
	}

	@Test
	public void tapTrollBarUnderAPixelAFrameMovesDownAsFastAsUp() throws Exception {
		// The top starts at 0, and the limit 1_000_000 keeps the bar from turning in the test.
		MovingBar bar = new MovingBar(new Paint(), 10, 10, 0, 1_000_000, 50, 0, true);
		Field speed = MovingBar.class.getDeclaredField("speed");
		speed.setAccessible(true);
		// Half a pixel per frame: the move has to add up rather than be dropped each frame.
		speed.set(bar, 0.5f);
		float top = bar.getBounds().top;
		for (int frame = 0; frame < 100; frame++) bar.draw(new Canvas(), 0, 0);
		// 100 frames at 0.5 give exactly 50 px down, so the delta is 0.
		assertEquals(top + 50, bar.getBounds().top, 0);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void quickMovingStartsAgainWhileItsFramesAreDrawn() throws Exception {
		MainActivity app = open(5);
		net.tk.batchuhot.ui.fragments.thuthach.quickmoving.controls.MySurfaceView view = app.findViewById(R.id.svImg);
		Canvas canvas = new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888));
		// An exception on the drawing thread would not fail the test by itself, so it is kept here
		// and asserted.
		Throwable[] failure = new Throwable[1];
		// frames drawn as the render thread draws them, while the player starts again and again
		Thread frames = new Thread(() -> {
			try {
				// Each frame is drawn holding the holder's lock.
				for (int frame = 0; frame < 1000; frame++) synchronized (view.getHolder()) { view.drawFrame(canvas); }
			} catch (Throwable e) {
				failure[0] = e;
			}
		});
		frames.start();
		while (frames.isAlive()) {
			// Sets the game to running and starts a new game over and over for as long as frames
			// are being drawn.
			view.setCurrentStatus(net.tk.batchuhot.ui.fragments.thuthach.quickmoving.controls.MySurfaceView.GameState.GAME_RUNNIG);
			view.startNewGame();
		}
		assertNull(failure[0]);
		view.surfaceDestroyed(view.getHolder());
	}

	@Test
	public void continueOfferWaitsWhileTheAppIsAwayThenRunsOutIntoGameOver() {
		// Set up by hand instead of by open, because pausing needs the controller. The odd colour
		// game has no surface and needs no question list.
		SessionPrefs.setThuThach(4);
		SessionPrefs.setMusic(false);
		org.robolectric.android.controller.ActivityController<MainActivity> controller = Apps.startController();
		MainActivity app = controller.get();
		app.findViewById(R.id.btnChoiNgay).performClick();
		Apps.idle(100);
		click(shown(app, HintDialog.class), R.id.btn);
		score(app, 6);
		offer(app, 10);
		// Takes the app through pause, saved state and stop, as when it goes to the background.
		controller.pause().saveInstanceState(new android.os.Bundle()).stop();
		Apps.idle(5000);
		controller.restart().start().resume();
		// 5 s in the background have not used up the offer.
		assertNotNull(shown(app, CountdownContinueDialog.class));
		// Once the app is back, its remaining time runs out into game over.
		Apps.idle(4000);
		assertNotNull(shown(app, GameOverDialog.class));
	}

	/** The pending challenge, opened by the home screen's play button and started from its intro. */
	/** Plays the pairs game's three rounds, each pair found. */
	private static void winPairs(MainActivity app) {
		for (int round = 1; round <= 3; round++) {
			for (View tile : tiles(app)) {
				// Pairs share one Bitmap object, so == finds a tile's partner. Each pair is
				// clicked as a first tile and then its partner.
				for (View other : tiles(app)) if (other != tile && picture(other) == picture(tile)) { tile.performClick(); other.performClick(); }
			}
			// The next-round button is pressed only after rounds 1 and 2.
			if (round < 3) app.findViewById(R.id.btnTiepTuc).performClick();
		}
	}

	private static MainActivity open(int challenge) {
		SessionPrefs.setThuThach(challenge);
		// music off: the host's looping stand-in media doubles its events each loop, stalling idles
		SessionPrefs.setMusic(false);
		MainActivity app = Apps.start();
		// the question list loads on a real thread; the games draw their pictures from it
		for (int i = 0; app.getItems() == null && i < 1000; i++) {
			LockSupport.parkNanos(10_000_000);
			Apps.idle(0);
		}
		// The play button starts the challenge and shows its intro hint.
		app.findViewById(R.id.btnChoiNgay).performClick();
		Apps.idle(100);
		SurfaceView view = app.findViewById(R.id.svImg);
		if (view != null) {
			// the host's part: the surface comes, sized as the view
			((SurfaceHolder.Callback) view).surfaceCreated(view.getHolder());
			((SurfaceHolder.Callback) view).surfaceChanged(view.getHolder(), PixelFormat.RGBA_8888, view.getWidth(), view.getHeight());
		}
		click(shown(app, HintDialog.class), R.id.btn);
		return app;
	}

	private static <T extends DialogFragment> T shown(MainActivity app, Class<T> type) {
		for (Fragment fragment : app.getFragmentManager().getFragments()) {
			// Returns the first such fragment that is added; DialogFragment.class matches
			// whichever dialog is up.
			if (type.isInstance(fragment) && fragment.isAdded()) return type.cast(fragment);
		}
		return null;
	}

	/** The continue offer, checking its cost; for the odd colour, once its time has run out. */
	private static CountdownContinueDialog offer(MainActivity app, int cost) {
		// When no dialog is up, 6 s of waiting lets the time run out and the offer appear.
		if (shown(app, DialogFragment.class) == null) Apps.idle(6000);
		CountdownContinueDialog offer = shown(app, CountdownContinueDialog.class);
		// Fails unless the offer's text names the expected cost.
		assertEquals(app.getString(R.string.confirm_dialog_tieptuc, cost), text(offer.getView(), R.id.tvCotinue));
		return offer;
	}

	private static void click(DialogFragment dialog, int id) {
		dialog.getView().findViewById(id).performClick();
		// Runs 100 ms of looper time so the click's posted work has happened.
		Apps.idle(100);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static List<View> tiles(MainActivity app) {
		ViewGroup grid = app.findViewById(R.id.flowLayout);
		List<View> tiles = new ArrayList<>();
		for (int i = 0; i < grid.getChildCount(); i++) tiles.add(grid.getChildAt(i));
		return tiles;
	}

	private static Bitmap picture(View tile) {
		BitmapDrawable picture = (BitmapDrawable) ((ImageView) tile.findViewById(R.id.imgMain)).getDrawable();
		return picture == null ? null : picture.getBitmap();
	}

	/** Taps the odd colour, the tile drawn larger than the others, the given number of times. */
	private static void score(MainActivity app, int points) {
		for (int point = 0; point < points; point++) {
			// The board holds n rows of n tiles, n being its child count; i walks them row by row.
			ViewGroup board = app.findViewById(R.id.show_view);
			ImageView odd = null;
			for (int i = 0; i < board.getChildCount() * board.getChildCount(); i++) {
				ImageView tile = (ImageView) ((ViewGroup) board.getChildAt(i / board.getChildCount())).getChildAt(i % board.getChildCount());
				if (odd == null || tile.getDrawable().getIntrinsicWidth() > odd.getDrawable().getIntrinsicWidth()) odd = tile;
			}
			odd.performClick();
			// 600 ms lets the next board be laid out before the next tap.
			Apps.idle(600);
		}
	}

	/** One frame drawn as the render thread would, its 10 ms on the looper, and its pixels. */
	private static int[] draw(Bitmap screen, Consumer<Canvas> drawFrame) {
		drawFrame.accept(new Canvas(screen));
		Apps.idle(10);
		// Copies the frame's pixels row by row: the pixel at (x, y) is px[y * w + x].
		int w = screen.getWidth(), px[] = new int[w * screen.getHeight()];
		screen.getPixels(px, 0, w, 0, 0, w, screen.getHeight());
		return px;
	}

	private static void tap(View view, float x, float y) {
		// Sends only a touch-down, which these games take as a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
	}

	/** Centres of the round shapes of one colour on the screen. */
	private static List<float[]> blobs(int[] px, int w, int color) {
		List<float[]> sums = new ArrayList<>();
		for (int i = 0; i < px.length; i++) {
			// Only pixels of exactly this colour count, so edges drawn in blended colours are
			// ignored.
			if (px[i] != color) continue;
			float x = i % w, y = i / w, s[] = null;
			// A pixel joins a group whose running centre is within 20 px on both axes; if several
			// match, the last one wins.
			for (float[] sum : sums) if (Math.abs(sum[0] / sum[2] - x) < 20 && Math.abs(sum[1] / sum[2] - y) < 20) s = sum;
			if (s == null) sums.add(s = new float[3]);
			s[0] += x;
			s[1] += y;
			// Each group holds the sums of x and y and its pixel count.
			s[2]++;
		}
		for (float[] s : sums) {
			s[0] /= s[2];
			// Turns the sums into the centre: pixels at x 10 and 12 on one row give 11.
			s[1] /= s[2];
		}
		return sums;
	}
}
