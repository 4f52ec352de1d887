/*
 * Plays the main game screen that the home play button opens: question tiles, the scratch-off
 * cover, answering, power-ups, the online gift timer, moving to a new batch, challenge screens,
 * FlowLayout tile rows and cursor closing. Each test starts with a reset database and no
 * animations left from nineoldandroids. It opens the game through open and advances the looper and
 * clock with Apps.idle; paused freezes the Choreographer, so animation frames come only from those
 * idles. A hint tile that has been tapped into an answer slot is hidden, so letters and answer
 * only look at visible tiles.
 */
package net.tk.batchuhot.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.StrictMode;
import android.os.strictmode.SqliteObjectLeakedViolation;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.nineoldandroids.animation.ValueAnimator;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import net.tk.batchuhot.Apps;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.controls.FlowLayout;
import net.tk.batchuhot.ui.model.ImageItem;
import net.tk.batchuhot.util.DurationFormat;
import net.tk.doannghesi.R;

/** The main game, from the home screen's play button. */
@RunWith(RobolectricTestRunner.class)
public class MainFragmentTest {

	@Before
	public void setUp() {
		FirebaseDatabase.reset();
		// Earlier tests' background animations would keep new ones from getting frames.
		ValueAnimator.clearAllAnimations();
	}

	/**
	 * ImageItem 0 gives the answer length and the wrong_answer letters shown as hints. Tile
	 * letters are compared as sorted strings, so their order on screen doesn't matter.
	 */
	@Test
	public void playOpensTheFirstQuestionWithItsPictureTilesAndCyclingBackground() {
		MainActivity activity = open(paused(Apps.start()));
		ImageItem item = activity.getItem(0);
		assertEquals("1", text(activity, R.id.textCurrentQuestion));
		assertNotNull(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.img)).getDrawable()).getBitmap());
		ViewGroup answer = (ViewGroup) activity.findViewById(R.id.textAnswer);
		ViewGroup hints = (ViewGroup) activity.findViewById(R.id.textHint);
		assertEquals(item.getAnswer().length(), answer.getChildCount());
		assertEquals(sorted(item.getWrong_answer()), letters(hints));
		// Tiles are sized from the display width so that eight fit on a row.
		for (ViewGroup row : new ViewGroup[] { answer, hints }) {
			// Each row needs at least nine tiles, or getChildAt(8) is null.
			assertEquals(row.getChildAt(0).getTop(), row.getChildAt(7).getTop());
			assertTrue(row.getChildAt(8).getTop() > row.getChildAt(0).getTop());
		}
		View root = activity.getCurrentFragment().getView();
		int[] palette = activity.getResources().getIntArray(R.array.bg_color);
		// Polls up to 200 times at 500 ms each (100 s of clock) until the background colour
		// matches none of the bg_color entries. That shows it blends between palette colours
		// rather than jumping from one to the next.
		boolean between = false;
		for (int i = 0; i < 200 && !between; i++) {
			Apps.idle(500);
			int colour = ((ColorDrawable) root.getBackground()).getColor();
			between = Arrays.stream(palette).noneMatch(c -> c == colour);
		}
		assertTrue(between);
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xxhdpi")
	public void scratchingIsCappedByTheStoredLimitKeptOverARestartAndTheNextQuestionIsCovered() throws Exception {
		// At a 1% reveal limit, a short scratch shows a percentage strictly between 0 and 1, and a
		// longer one stops at 1.00%. After that the cover refuses a new touch. Once the activity
		// is destroyed and started again, 1.00% comes back. After the question is answered and the
		// player moves on, the new cover takes touches again, and the same first scratch gives the
		// same percentage.
		SessionPrefs.setRevealPercentLimit(1);
		ActivityController<MainActivity> controller = Apps.startController();
		MainActivity activity = open(controller.get());
		View cover = activity.findViewById(R.id.myView);
		scratch(cover, 10, 300);
		String part = text(activity, R.id.textPercent);
		assertNotEquals("0.00%", part);
		assertNotEquals("1.00%", part);
		scratch(cover, 300, 900);
		assertEquals("1.00%", text(activity, R.id.textPercent));
		assertFalse(scratch(cover, 10, 20));

		controller.pause().stop().destroy();
		activity = open(Apps.start());
		// The restored percentage is shown by a background task, so await polls for it.
		assertEquals("1.00%", await(activity, R.id.textPercent, "1.00%"));
		cover = activity.findViewById(R.id.myView);
		answer(activity, activity.getItem(0).getAnswer());
		tap(activity, R.id.btnNext);
		assertTrue(scratch(cover, 10, 300));
		assertEquals(part, text(activity, R.id.textPercent));
	}

	@Test
	public void answerTilesFillInOrderComeBackOnATapAndARightAnswerPaysFiveCoins() throws Exception {
		MainActivity activity = open(paused(Apps.start()));
		// Each sound is marked loaded on the fragment's private soundPlayer, reached through
		// reflection, so wasResourcePlayed can later prove that it played.
		Field field = MainFragment.class.getDeclaredField("soundPlayer");
		field.setAccessible(true);
		ShadowSoundPool sounds = shadowOf((SoundPool) field.get(activity.getCurrentFragment()));
		for (int sound : new int[] { R.raw.clickhint, R.raw.clickanswer, R.raw.wronganswer, R.raw.correct }) {
			sounds.notifyResourceLoaded(sound, true);
		}
		ImageItem item = activity.getItem(0);
		ViewGroup answer = (ViewGroup) activity.findViewById(R.id.textAnswer);
		ViewGroup hints = (ViewGroup) activity.findViewById(R.id.textHint);

		// Filling every slot with the answer reversed shows the wrong-answer text, and midway
		// through, slot 0 is displaced sideways.
		answer(activity, new StringBuilder(item.getAnswer()).reverse().toString());
		assertEquals(activity.getString(R.string.tra_loi_sai), text(activity, R.id.text_tra_loi_dung_or_sai));
		midway();
		assertNotEquals(0f, answer.getChildAt(0).getTranslationX(), 0f);
		// With every slot filled, hint taps wait until a slot is cleared.
		String spare = letters(hints);
		answer(activity, spare);
		assertEquals(spare, letters(hints));
		// Tapping each filled slot empties it and returns its letter, after which the visible
		// hints match wrong_answer again.
		for (int i = 0; i < answer.getChildCount(); i++) {
			answer.getChildAt(i).findViewById(R.id.relItem).performClick();
			assertEquals("", ((TextView) answer.getChildAt(i).findViewById(R.id.tvContent)).getText().toString());
		}
		assertEquals(sorted(item.getWrong_answer()), letters(hints));

		// A right answer shows the correct text and the artist's name, adds 5 to the shown coins
		// (50 to 55) and moves the stored question index to 1.
		answer(activity, item.getAnswer());
		assertEquals(activity.getString(R.string.tra_loi_dung), text(activity, R.id.text_tra_loi_dung_or_sai));
		assertEquals(item.getName(), text(activity, R.id.text_tenNgheSi));
		assertEquals("55", text(activity, R.id.coin));
		assertEquals(1, SessionPrefs.getCurrentNumberQuestion());
		midway();
		// Midway, slot 0's scale is not 1, so the right-answer animation is running.
		assertNotEquals(1f, answer.getChildAt(0).getScaleX(), 0f);
		assertTrue(sounds.wasResourcePlayed(R.raw.clickhint) && sounds.wasResourcePlayed(R.raw.wronganswer)
				&& sounds.wasResourcePlayed(R.raw.clickanswer) && sounds.wasResourcePlayed(R.raw.correct));
	}

	@Test
	public void powerUpsAskThenChargeTheirCostsWhileTheShownCoinsCoverThem() {
		// 169 stored coins show as 170. Each power-up's question names its cost, and Yes takes it:
		// 5, 5, 60, then 100, leaving 0 shown. After Next, the confirmed power-up doesn't ask
		// again; with too few coins it only shows a toast, and -1 stays stored.
		SessionPrefs.setCoin(169);
		MainActivity activity = open(Apps.start());
		ImageItem item = activity.getItem(0);
		assertEquals(activity.getString(R.string.text_cao_lai, 5), confirm(activity, R.id.imgCaolai));
		assertEquals("165", text(activity, R.id.coin));
		assertEquals(activity.getString(R.string.text_note_clicked, 5), confirm(activity, R.id.imgMoMotO));
		assertEquals("160", text(activity, R.id.coin));
		// Opening one square puts the answer's first letter into slot 0.
		View slot = ((ViewGroup) activity.findViewById(R.id.textAnswer)).getChildAt(0);
		assertEquals(item.getAnswer().substring(0, 1), ((TextView) slot.findViewById(R.id.tvContent)).getText().toString());
		assertEquals(activity.getString(R.string.text_huong_dan, 60), confirm(activity, R.id.imgHuongDan));
		// After Yes, a second dialog shows the item's note.
		assertEquals(item.getNote(), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("100", text(activity, R.id.coin));
		// 100 shown coins pay for the next question exactly.
		assertEquals(activity.getString(R.string.text_next_question, 100), confirm(activity, R.id.imgNextQuestion));
		assertEquals("0", text(activity, R.id.coin));
		assertEquals(1, SessionPrefs.getCurrentNumberQuestion());
		tap(activity, R.id.btnNext);
		// Confirmed once, a power-up no longer asks; with too few coins it only says so.
		tap(activity, R.id.imgCaolai);
		assertEquals(activity.getString(R.string.not_enough_coin), ShadowToast.getTextOfLatestToast());
		assertEquals(-1, SessionPrefs.getCoin());
	}

	@Test
	public void onlineGiftShowsItsTimeAndPaysForTheIntervalThatEnded() {
		// The first interval ends within 120 s, which hides the timer, and a tap on the gift then
		// pays 5 (50 to 55 shown).
		MainActivity activity = open(Apps.start());
		View time = activity.findViewById(R.id.textTimeGiftOnline);
		tap(activity, R.id.gift_online);
		assertEquals(View.VISIBLE, time.getVisibility());
		assertEquals(DurationFormat.formatDuration(activity.secondsLeft), text(activity, R.id.textTimeGiftOnline));
		Apps.idle(120_000);
		assertEquals(View.GONE, time.getVisibility());
		tap(activity, R.id.gift_online);
		assertEquals("55", text(activity, R.id.coin));

		// The last interval, two hours, pays its own amount and the cycle starts over.
		activity.intervalIndex = 4;
		// intervalIndex 4 with one second left: after 2 s the interval ends, a tap pays 800 (55 to
		// 855) and the index wraps to 0.
		activity.secondsLeft = 1;
		Apps.idle(2_000);
		tap(activity, R.id.gift_online);
		assertEquals("855", text(activity, R.id.coin));
		assertEquals(0, activity.intervalIndex);

		// With no active network, secondsLeft stays the same through 5 s, so the countdown only
		// runs while online.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		int left = activity.secondsLeft;
		Apps.idle(5_000);
		assertEquals(left, activity.secondsLeft);
		// Leaving the game stores the coins that the gift added.
		tap(activity, R.id.back);
		assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
		// 854 stored against 855 shown is the usual one-coin gap between stored and shown counts.
		assertEquals(854, SessionPrefs.getCoin());
	}

	@Test
	public void afterTheBatchsLastQuestionANewShuffledBatchGoesOnAndSurvivesARestart() throws Exception {
		// Starting at the batch's last index, answering and pressing Next shows the number last+2.
		// SessionPrefs then holds a question list whose image names are not in sorted order. After
		// destroy and a fresh start, the number and the 55 shown coins come back, and the first
		// stored question's answer is accepted.
		ActivityController<MainActivity> controller = Apps.startController();
		MainActivity activity = controller.get();
		int last = activity.getItems().size() - 1;
		SessionPrefs.setCurrentNumberQuestion("" + last);
		open(activity);
		answer(activity, activity.getItem(last).getAnswer());
		tap(activity, R.id.btnNext);
		assertEquals("" + (last + 2), await(activity, R.id.textCurrentQuestion, "" + (last + 2)));
		List<String> names = SessionPrefs.getQuestions().stream().map(ImageItem::getImg_name).collect(Collectors.toList());
		assertNotEquals(names.stream().sorted().collect(Collectors.toList()), names);

		controller.pause().stop().destroy();
		activity = open(Apps.start());
		ImageItem first = SessionPrefs.getQuestions().get(0);
		assertEquals("" + (last + 2), text(activity, R.id.textCurrentQuestion));
		assertEquals("55", text(activity, R.id.coin));
		answer(activity, first.getAnswer());
		assertEquals(first.getName(), text(activity, R.id.text_tenNgheSi));
	}

	@Test
	public void everyTenthQuestionFromIndex5OpensAChallengeInTurn() {
		// Stored questions 4, 15 and 75 are skipped with imgNextQuestion, then Next opens
		// MainFragment, MemoriesFragment and FindSamePicFragment, with ThuThach afterwards at 0, 2
		// and 1. Each round resets ThuThach and stores 500 coins, so the 100-coin skip is always
		// affordable.
		int[] levels = { 4, 15, 75 };
		String[] opened = { "MainFragment", "MemoriesFragment", "FindSamePicFragment" };
		int[] stored = { 0, 2, 1 };
		for (int i = 0; i < levels.length; i++) {
			SessionPrefs.setThuThach(0);
			SessionPrefs.setCoin(500);
			SessionPrefs.setCurrentNumberQuestion("" + levels[i]);
			MainActivity activity = open(Apps.start());
			confirm(activity, R.id.imgNextQuestion);
			tap(activity, R.id.btnNext);
			assertEquals(opened[i], activity.getCurrentFragment().getClass().getSimpleName());
			assertEquals(stored[i], SessionPrefs.getThuThach());
		}
	}

	@Test
	public void loadingTheQuestionsLeavesNoCursorOpen() {
		List<String> leaks = new ArrayList<>();
		// A VM policy listener collects only SQLite leak violations. Forcing GC and finalization
		// up to ten times gives an unclosed cursor the chance to report, and the policy is set
		// back to LAX so later tests are unaffected.
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyListener(Runnable::run, v -> {
			if (v instanceof SqliteObjectLeakedViolation) leaks.add(v.getMessage());
		}).build());
		Apps.start();
		// An unclosed cursor is reported when it is finalized.
		for (int i = 0; i < 10 && leaks.isEmpty(); i++) {
			System.gc();
			System.runFinalization();
		}
		StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
		assertEquals("[]", leaks.toString());
	}

	@Test
	public void tileRowsWrapWithinTheirPaddingAndKeepTheWidthAsked() {
		MainActivity activity = Apps.start();
		FlowLayout row = new FlowLayout(activity);
		// Padding of 20 on each side leaves 300 of the 340 px. The view without params takes a
		// whole 300 px line, which here has no height. Three 80 px tiles (240) share the next line
		// at top 0, and the fourth wraps to left 20 and top 50, for a total height of 100.
		row.setPadding(20, 0, 20, 0);
		// Without params a tile fills a line of its own; then four 80 px tiles, three to a line.
		row.addView(new View(activity));
		for (int i = 0; i < 4; i++) {
			row.addView(new View(activity), new FlowLayout.LayoutParams(80, 50));
		}
		row.measure(View.MeasureSpec.makeMeasureSpec(340, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		row.layout(0, 0, 340, row.getMeasuredHeight());
		assertEquals(340, row.getMeasuredWidth());
		assertEquals(100, row.getMeasuredHeight());
		assertEquals(300, row.getChildAt(0).getWidth());
		assertEquals(20, row.getChildAt(4).getLeft());
		assertEquals(50, row.getChildAt(4).getTop());
	}

	/** Frames come only as the clock runs, so animations show midway (reset after each test). */
	private static MainActivity paused(MainActivity activity) {
		ShadowChoreographer.setPaused(true);
		return activity;
	}

	/** Two frames, 100 ms into an animation. */
	private static void midway() {
		Apps.idle(50);
		Apps.idle(50);
	}

	/** Taps the play button on the home screen. */
	private static MainActivity open(MainActivity activity) {
		tap(activity, R.id.btnChoiNgay);
		Apps.idle(1_000);
		return activity;
	}

	private static void tap(MainActivity activity, int id) {
		activity.findViewById(id).performClick();
		// A 100 ms idle lets click handlers and short posts finish.
		Apps.idle(100);
	}

	private static String text(MainActivity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the game's background task to show the text. */
	private static String await(MainActivity activity, int id, String expected) throws InterruptedException {
		// Runs up to 100 rounds of a real 100 ms sleep, which lets the background thread work,
		// plus a 10 ms idle, which delivers the UI update it posted. It returns whatever is shown
		// at the end, so callers assert on that.
		for (int i = 0; i < 100 && !text(activity, id).equals(expected); i++) {
			Thread.sleep(100);
			Apps.idle(10);
		}
		return text(activity, id);
	}

	private static String sorted(String text) {
		// Sorting the characters lets sets of tile letters be compared whatever their layout
		// order.
		char[] chars = text.toCharArray();
		Arrays.sort(chars);
		return new String(chars);
	}

	/** The letters of the visible tiles, sorted. */
	private static String letters(ViewGroup tiles) {
		StringBuilder letters = new StringBuilder();
		for (int i = 0; i < tiles.getChildCount(); i++) {
			if (tiles.getChildAt(i).getVisibility() == View.VISIBLE) {
				letters.append(((TextView) tiles.getChildAt(i).findViewById(R.id.tvContent)).getText());
			}
		}
		return sorted(letters.toString());
	}

	/** Taps, for each letter, a hint tile still showing it. */
	private static void answer(MainActivity activity, String answer) {
		ViewGroup hints = (ViewGroup) activity.findViewById(R.id.textHint);
		for (char letter : answer.toCharArray()) {
			for (int i = 0; i < hints.getChildCount(); i++) {
				View tile = hints.getChildAt(i);
				if (tile.getVisibility() == View.VISIBLE
						&& ((TextView) tile.findViewById(R.id.tvContent)).getText().toString().equals("" + letter)) {
					tile.findViewById(R.id.relItem).performClick();
					break;
				}
			}
		}
	}

	/** Taps the power-up and Yes on its question; returns the question. */
	private static String confirm(MainActivity activity, int id) {
		tap(activity, id);
		// This must be the power-up's question dialog. Its message is read from the shadow after
		// Yes.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.idle(10);
		return shadowOf(dialog).getMessage().toString();
	}

	/** A finger along the cover, a frame drawn after each move; true if the cover took it. */
	private static boolean scratch(View cover, int fromX, int toX) {
		// A 1x1 canvas is enough to run the cover's drawing code after every move, as frames would
		// on a device.
		Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
		// Only the DOWN event's return value is reported; a cover that refuses DOWN gets none of
		// the gesture.
		boolean taken = cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 10, 0));
		// Moves at y 10 every 10 px from fromX up to and including toX.
		for (int x = fromX; x <= toX; x += 10) {
			cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
			cover.draw(frame);
		}
		cover.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, toX, 10, 0));
		return taken;
	}
}
