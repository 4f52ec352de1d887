/*
 * Drives the whole app under Robolectric through Apps.start, then checks the home screen's music
 * and sound toggles, the exit and update dialogs, and which full-screen or banner ad the app
 * shows. Each test stores server values in FirebaseDatabase and local values in SessionPrefs
 * before it starts an activity, because MainActivity reads them at startup. Dialogs are reached
 * through latest and click, which both run the main looper with Apps.idle(0), so work posted by
 * the last click has finished before anything is asserted. StartAppAd.showCount is the only ad
 * counter checked, and setUp zeroes it along with the database.
 */
package net.tk.batchuhot.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.startapp.android.publish.StartAppAd;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import net.tk.batchuhot.Apps;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.fragments.HomeFragment;
import net.tk.batchuhot.ui.fragments.MainFragment;
import net.tk.doannghesi.R;

/** Home screen toggles, exit and update prompts, and the app's choice of ads. */
@RunWith(RobolectricTestRunner.class)
public class HomeAndAdsTest {

	/**
	 * Both the database and showCount are reached statically and would otherwise carry values from
	 * one test into the next.
	 */
	@Before
	public void setUp() {
		FirebaseDatabase.reset();
		StartAppAd.showCount = 0;
	}

	/**
	 * The first activity's clicks turn music and sound off. A second start must read both back
	 * from SessionPrefs, show the off icons and keep the music stopped until the music icon is
	 * clicked again.
	 */
	@Test
	public void musicAndSoundTogglesSurviveARestartWithTheirIcons() throws Exception {
		MainActivity first = Apps.start();
		assertTrue(Apps.musicPlayer(first).isPlaying());
		first.findViewById(R.id.imgMusic).performClick();
		first.findViewById(R.id.imgSound).performClick();
		assertFalse(Apps.musicPlayer(first).isPlaying());
		assertFalse(SessionPrefs.isSound());

		// Prefs are not cleared between the two starts, so the off icons can only come from the
		// stored toggles.
		MainActivity second = Apps.start();
		assertEquals(R.drawable.music_off, icon(second, R.id.imgMusic));
		assertEquals(R.drawable.speaker_off, icon(second, R.id.imgSound));
		assertFalse(Apps.musicPlayer(second).isPlaying());
		second.findViewById(R.id.imgMusic).performClick();
		assertTrue(Apps.musicPlayer(second).isPlaying());
		assertEquals(R.drawable.music_on, icon(second, R.id.imgMusic));
	}

	/**
	 * Without the server flag, the exit button and Back both ask a plain yes/no question: No keeps
	 * the activity and Yes finishes it. With ads/show set to true, Back first brings the promo
	 * dialog, whose negative button opens the promo link and leaves the activity running. The exit
	 * button followed by the positive button still finishes it.
	 */
	@Test
	public void exitButtonAndBackAskBeforeClosingOrShowTheServersPromo() {
		MainActivity plain = Apps.start();
		plain.findViewById(R.id.btnExit).performClick();
		assertEquals("Do you want to exit app?", shadowOf(latest()).getMessage());
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(plain.isFinishing());
		plain.onBackPressed();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(plain.isFinishing());

		// This is written before the second start, so the startup read picks it up.
		FirebaseDatabase.getInstance().getReference().child("ads").child("show").setValue(true);
		MainActivity promo = Apps.start();
		promo.onBackPressed();
		assertEquals("Trò chơi mới", shadowOf(latest()).getTitle());
		click(latest(), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("https://example.com/tro-choi-moi",
				shadowOf(promo).getNextStartedActivity().getDataString());
		assertFalse(promo.isFinishing());
		promo.findViewById(R.id.btnExit).performClick();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertTrue(promo.isFinishing());
	}

	/**
	 * The first start, with no version_code on the server, shows no dialog at all. Once 24 is
	 * stored, the prompt appears and can't be cancelled, and its positive button starts an
	 * activity for the app's market page.
	 */
	@Test
	public void updatePromptShowsOnlyWhenTheServersVersionIsNot23() {
		Apps.start();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		FirebaseDatabase.getInstance().getReference().child("version_code").setValue(24);
		MainActivity activity = Apps.start();
		AlertDialog prompt = latest();
		assertEquals(activity.getString(R.string.dialog_update_app), shadowOf(prompt).getMessage());
		assertFalse(shadowOf(prompt).isCancelable());
		click(prompt, DialogInterface.BUTTON_POSITIVE);
		assertEquals("market://details?id=net.tk.doannghesi",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void everyTwoMinutesAFullScreenAdShowsButNotWhileAChallengeIsOpen() {
		// The time is taken before the start, so the first idle ends 1 s short of two minutes
		// after creation however long startup took. For example, if startup used 3000 ms, the idle
		// runs 116000 ms.
		long created = SystemClock.uptimeMillis();
		MainActivity activity = Apps.start();
		Apps.idle(created + 119_000 - SystemClock.uptimeMillis());
		assertEquals(0, StartAppAd.showCount);
		// Two more seconds cross the 120 s mark, giving exactly one show.
		Apps.idle(2_000);
		assertEquals(1, StartAppAd.showCount);

		// With ThuThach at 2, the play button opens a challenge screen instead of the plain game.
		// A full 120 s there adds no show; after popFragment returns home, another 120 s brings
		// the second one.
		SessionPrefs.setThuThach(2);
		activity.findViewById(R.id.btnChoiNgay).performClick();
		Apps.idle(120_000);
		assertEquals(1, StartAppAd.showCount);
		activity.popFragment();
		Apps.idle(120_000);
		assertEquals(2, StartAppAd.showCount);
	}

	/**
	 * The timed path is checked first, then each flag is tried by calling showAdIfAllowed directly
	 * on the same activity.
	 */
	@Test
	public void noAdsFlagsAndTheAdsOffSwitchDecideTheAdChoice() {
		// With noads set on the server, no timed ad appears at 120 s.
		FirebaseDatabase.getInstance().getReference().child("noads").setValue(true);
		MainActivity activity = Apps.start();
		Apps.idle(120_000);
		assertEquals(0, StartAppAd.showCount);

		// Clearing the server flag while the purchased no-ads flag is set still shows nothing.
		SessionPrefs.setNoAdsFireBase(false);
		SessionPrefs.setNoAdsSku(true);
		activity.showAdIfAllowed();
		assertEquals(0, StartAppAd.showCount);

		// AdMob turned off remotely: StartApp, unless a challenge has switched ads off.
		SessionPrefs.setNoAdsSku(false);
		SessionPrefs.setShowAdMob(false);
		// adsDisabled is a public field written directly, so the same call is tried with it on and
		// off; only the off case adds a show.
		activity.adsDisabled = true;
		activity.showAdIfAllowed();
		assertEquals(0, StartAppAd.showCount);
		activity.adsDisabled = false;
		activity.showAdIfAllowed();
		assertEquals(1, StartAppAd.showCount);
	}

	/**
	 * The banner adView stays GONE while a question is unanswered. It becomes VISIBLE once answer
	 * taps in the right letters, and turns GONE again after btnNext.
	 */
	@Test
	public void mainGameShowsItsBannerAfterAnAnswerAndHidesItOnNext() throws Exception {
		MainActivity activity = Apps.start();
		activity.findViewById(R.id.btnChoiNgay).performClick();
		Apps.idle(1_000);
		View banner = activity.findViewById(R.id.adView);
		assertEquals(View.GONE, banner.getVisibility());
		answer(activity, activity.getItem(0).getAnswer());
		assertEquals(View.VISIBLE, banner.getVisibility());
		activity.findViewById(R.id.btnNext).performClick();
		Apps.idle(1_000);
		assertEquals(View.GONE, banner.getVisibility());
	}

	/**
	 * At stored question 40 with 500 coins, skipping the question costs 100 (500 to 400) and then
	 * offers an ad. Yes counts one StartApp show, but the 200 is paid only after the activity goes
	 * through pause, stop, restart, start and resume, giving 600.
	 */
	@Test
	public void watchAnAdOfferAtQuestion40Pays200CoinsWhenTheGameComesBack() throws Exception {
		SessionPrefs.setCurrentNumberQuestion("40");
		SessionPrefs.setCoin(500);
		ActivityController<MainActivity> controller = Apps.startController();
		MainActivity activity = controller.get();
		activity.findViewById(R.id.btnChoiNgay).performClick();
		Apps.idle(1_000);
		activity.findViewById(R.id.imgNextQuestion).performClick();
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(400, SessionPrefs.getCoin());
		assertEquals(activity.getString(R.string.dialog_click_ad_title), shadowOf(latest()).getTitle());
		click(latest(), DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, StartAppAd.showCount);

		// The ad covers the game screen, then the player comes back to it.
		controller.pause().stop().restart().start().resume();
		Apps.idle(1_000);
		assertTrue(activity.getCurrentFragment() instanceof MainFragment);
		assertEquals(600, SessionPrefs.getCoin());
		// The label shows one more than the stored count, as in the other coin checks here: 600
		// stored, 601 shown.
		assertEquals("601", ((TextView) activity.findViewById(R.id.coin)).getText().toString());
	}

	@Test
	public void backFromTheGameStartsTheHomeScreenItReveals() {
		MainActivity activity = Apps.start();
		activity.findViewById(R.id.btnChoiNgay).performClick();
		Apps.idle(1_000);
		// The log is cleared after the game is open, so only lifecycle logs from the back
		// navigation remain. The home fragment's onStart must log and the game fragment's must
		// not.
		ShadowLog.clear();
		activity.findViewById(R.id.back).performClick();
		assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
		String started = ShadowLog.getLogsForTag("TAG").toString();
		assertTrue(started.contains("FrgHome - Onstart"));
		assertFalse(started.contains("MainFrg- Onstart"));
	}

	private static AlertDialog latest() {
		// Pending main-looper work runs first, so a dialog posted by the last click exists before
		// it is fetched.
		Apps.idle(0);
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling after the click lets the button's listener, and anything it posts, run before the
		// caller checks the result.
		Apps.idle(0);
	}

	private static int icon(MainActivity activity, int id) {
		// Reads, through the drawable's shadow, which drawable resource the ImageView currently
		// shows, so the test can compare it with R.drawable ids.
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	/** Taps, for each letter of the answer, a hint tile still showing that letter. */
	private static void answer(MainActivity activity, String answer) {
		ViewGroup hints = (ViewGroup) activity.findViewById(R.id.textHint);
		// Each letter taps the first visible tile that shows it, and break keeps one letter from
		// tapping two tiles. A letter with no visible tile is skipped silently.
		for (char letter : answer.toCharArray()) {
			for (int i = 0; i < hints.getChildCount(); i++) {
				View tile = hints.getChildAt(i);
				TextView text = (TextView) tile.findViewById(R.id.tvContent);
				if (tile.getVisibility() == View.VISIBLE && text.getText().toString().equals("" + letter)) {
					tile.findViewById(R.id.relItem).performClick();
					break;
				}
			}
		}
	}
}
