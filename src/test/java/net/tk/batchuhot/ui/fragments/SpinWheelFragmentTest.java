/*
 * Drives the spin wheel screen in a Robolectric-run MainActivity. Each test opens the wheel from
 * the home screen, then checks the wheel's text views against the values SessionPrefs holds. open
 * clicks the wheel icon and waits until the fragment tagged "TAG", the loading, is gone. The day
 * check goes through the HTTP proxy port named by the http.proxyPort system property, so a test
 * can point it at a server of its own. land makes a spin's result fixed by reading targetRotation
 * and setting currentAngle through reflection. The spin, coin and diamond texts always show one
 * more than SessionPrefs stores.
 */
package net.tk.batchuhot.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.tk.batchuhot.Apps;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.doannghesi.R;
import timeserver.TimeServer;

/**
 * The spin wheel from the home screen's wheel icon: daily spins by the time server's day, a spin
 * and its section's payout, and the diamond and coin exchanges.
 */
@RunWith(RobolectricTestRunner.class)
public class SpinWheelFragmentTest {

	/**
	 * Whole days since the epoch by the JVM clock, computed once when the class loads. The tests
	 * expect the day the wheel records from the time server to equal it.
	 */
	private static final long TODAY = TimeUnit.MILLISECONDS.toDays(System.currentTimeMillis());

	@Before
	public void setUp() {
		// Runs before each test; the exchange tests assert that the player's record starts without
		// VIP.
		FirebaseDatabase.reset();
		// The host's looping music (1 s media) piles up events on the looper within seconds.
		SessionPrefs.setMusic(false);
	}

	@Test
	public void aLaterServerDayRefillsTheSpins() throws Exception {
		MainActivity activity = Apps.start();
		// A stored day one before the server's makes the wheel refill to the full 10 and store the
		// new day.
		SessionPrefs.setDay(TODAY - 1);
		SpinWheelFragment wheel = open(activity);
		assertEquals("10/10", text(wheel, R.id.textTotalSpin));
		assertEquals(TODAY, SessionPrefs.getDay());
		assertNull(activity.obtainFragmentManager().findFragmentByTag("TAG"));
	}

	@Test
	public void theFirstVisitOnlyRecordsTheDayAndVipRefillsToSixteen() throws Exception {
		MainActivity activity = Apps.start();
		SpinWheelFragment wheel = open(activity);
		// With no day stored yet, the wheel only records today and grants no spins; the text reads
		// 0.
		assertEquals("0/10", text(wheel, R.id.textTotalSpin));
		assertEquals(TODAY, SessionPrefs.getDay());
		click(wheel, R.id.back);
		// The text shows one more than the stored count: 3 reads "4/10".
		SessionPrefs.setSpin(3);
		assertEquals("4/10", text(open(activity), R.id.textTotalSpin));
		// The wheel opened on the line above is now the current fragment; its back button returns
		// home so open can click the wheel icon again.
		click(activity.getCurrentFragment().getView(), R.id.back);
		SessionPrefs.setVip(true);
		// A stale day with VIP on refills to 16 instead of 10 and hides both VIP offers.
		SessionPrefs.setDay(TODAY - 1);
		wheel = open(activity);
		assertEquals("16/16", text(wheel, R.id.textTotalSpin));
		assertEquals(View.GONE, wheel.getView().findViewById(R.id.llDoiVip).getVisibility());
		assertEquals(View.GONE, wheel.getView().findViewById(R.id.llMuaVip).getVisibility());
	}

	@Test
	public void aServerAnswerThatIsNoTimeShowsTheErrorAndClosesTheLoading() throws Exception {
		MainActivity activity = Apps.start();
		// Port 0 takes any free loopback port. The handler answers every path with status 200 and
		// the 7-byte body, which holds no time.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 7);
			exchange.getResponseBody().write("no time".getBytes());
			exchange.close();
		});
		server.start();
		// The app's HTTP request goes through the proxy on this port, so it reaches this server
		// instead of the time server.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		try {
			open(activity);
			assertEquals(activity.getString(R.string.post_loi), toast());
			// -1 is what getDay returns here when the failed check recorded no day.
			assertEquals(-1, SessionPrefs.getDay());
			assertNull(activity.obtainFragmentManager().findFragmentByTag("TAG"));
		} finally {
			// Runs in finally so that a failed assertion still leaves later tests pointed at a
			// time server that answers.
			System.setProperty("http.proxyPort", String.valueOf(TimeServer.start()));
			server.stop(0);
		}
	}

	@Test
	public void noAnswerFromTheTimeServerShowsTheErrorAndClosesTheLoading() throws Exception {
		MainActivity activity = Apps.start();
		// The socket is opened only to learn a free port; once it is closed, connections to that
		// port are refused.
		ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
		closed.close(); // nothing answers on its port, as with no network
		System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			open(activity);
			assertEquals(activity.getString(R.string.post_loi), toast());
			assertNull(activity.obtainFragmentManager().findFragmentByTag("TAG"));
		} finally {
			System.setProperty("http.proxyPort", String.valueOf(TimeServer.start()));
		}
	}

	@Test
	public void aWheelRecreatedByTheSystemSpinsAndTellsWhenNoSpinIsLeft() throws Exception {
		// A controller rather than Apps.start, so the activity can be recreated.
		ActivityController<MainActivity> controller = Apps.startController();
		SessionPrefs.setSpin(0);
		open(controller.get());
		// recreate builds a new activity whose fragment manager restores the wheel, so the old
		// fragment reference is no longer used. The loop below finds the restored one.
		controller.recreate();
		Apps.idle(1000);
		SpinWheelFragment wheel = null;
		for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
			if (fragment instanceof SpinWheelFragment) wheel = (SpinWheelFragment) fragment;
		}
		// 150 lies in the 118–189 section, which pays 5 coins.
		land(wheel, 150);
		assertEquals(54, SessionPrefs.getCoin());
		// setSpin(0) gave one spin and land used it, so this click finds none left.
		click(wheel, R.id.btnSpin);
		Apps.idle(2100);
		assertEquals(controller.get().getString(R.string.het_luot_quay), toast());
	}

	@Test
	public void aSpinUsesOneSpinAndPaysItsSection() throws Exception {
		MainActivity activity = Apps.start();
		SessionPrefs.setSpin(0);
		SpinWheelFragment wheel = open(activity);
		assertEquals("1/10", text(wheel, R.id.textTotalSpin));
		land(wheel, 150);
		assertEquals("0/10", text(wheel, R.id.textTotalSpin));
		assertEquals("55", text(wheel, R.id.coin));
		assertEquals(54, SessionPrefs.getCoin());
		assertEquals("Bạn quay được 5 coins.", text(wheel, R.id.text_tra_loi_dung_or_sai));
		assertTrue(wheel.getView().findViewById(R.id.btnSpin).isEnabled());
		// 6840 is 19 × 360, so the wheel turned at least 19 full turns before stopping.
		assertTrue(wheel.getView().findViewById(R.id.imgWheel).getRotation() >= 6840);
	}

	@Test
	public void theAngleToSectionRuleAtItsBounds() throws Exception {
		MainActivity activity = Apps.start();
		// 20 spins are enough for the 16 cases below.
		SessionPrefs.setSpin(20);
		SpinWheelFragment wheel = open(activity);
		// Each pair is a landing angle and its payout in coins; -1 marks the 100–117 section,
		// which pays one diamond and no coins. The pairs sit at both ends of every section.
		int[][] cases = { { 0, 0 }, { 27, 0 }, { 28, 10 }, { 99, 10 }, { 100, -1 }, { 117, -1 }, { 118, 5 },
				{ 189, 5 }, { 190, 20 }, { 243, 20 }, { 244, 30 }, { 279, 30 }, { 280, 5 }, { 333, 5 },
				{ 334, 0 }, { 359, 0 } };
		for (int[] c : cases) {
			int coins = SessionPrefs.getCoin();
			int diamonds = SessionPrefs.getDiamonds();
			land(wheel, c[0]);
			String at = "angle " + c[0];
			// The payout is read as the change since the case began, because the coins add up
			// across the cases.
			assertEquals(at, c[1] < 0 ? 0 : c[1], SessionPrefs.getCoin() - coins);
			assertEquals(at, c[1] < 0 ? 1 : 0, SessionPrefs.getDiamonds() - diamonds);
		}
	}

	@Test
	public void noSpinsLeftShowsTheMessageThenTheRatingOffer() throws Exception {
		MainActivity activity = Apps.start();
		SpinWheelFragment wheel = open(activity);
		// The default count reads 0/10, so the first click already finds no spin left.
		click(wheel, R.id.btnSpin);
		assertEquals(activity.getString(R.string.het_luot_quay), toast());
		Apps.idle(2100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.idle(100);
		// Accepting the rating offer grants spins: stored 4 reads "5/10".
		assertEquals("5/10", text(wheel, R.id.textTotalSpin));
		assertTrue(SessionPrefs.isFirstRating());
		// Accepting opens the store page of the app's package.
		assertEquals("market://details?id=net.tk.doannghesi",
				shadowOf(activity).getNextStartedActivity().getData().toString());
	}

	@Test
	public void theRatingOfferNeedsItsConditions() throws Exception {
		MainActivity activity = Apps.start();
		// With a display count of 301, question 15 brings no rating offer but question 16 does.
		SessionPrefs.setDisplayCount(301);
		SessionPrefs.setCurrentNumberQuestion("15");
		SpinWheelFragment wheel = open(activity);
		click(wheel, R.id.btnSpin);
		Apps.idle(2100);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		SessionPrefs.setCurrentNumberQuestion("16");
		click(wheel, R.id.btnSpin);
		Apps.idle(2100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Apps.idle(100);
		// -1 stored reads as no spin left. The rating was already taken, so only the earlier,
		// dismissed dialog remains as the latest.
		SessionPrefs.setSpin(-1);
		click(wheel, R.id.btnSpin);
		Apps.idle(2100);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void exchangesPayAndVipIsWrittenToThePlayersRecord() throws Exception {
		SessionPrefs.setOnlyFbUser(false);
		MainActivity activity = Apps.start();
		assertFalse(Apps.playerRecord().getVip());
		// Stored values; the texts read one more, so 1899 plus the 100 from one diamond reads
		// "2000".
		SessionPrefs.setDiamonds(13);
		SessionPrefs.setCoin(1899);
		SpinWheelFragment wheel = open(activity);
		click(wheel, R.id.btnKcDoiCoin);
		assertEquals("Đổi thành công", toast());
		assertEquals("13", text(wheel, R.id.kc));
		assertEquals("2000", text(wheel, R.id.coin));
		// The first exchange costs 3 diamonds and raises the reveal limit from its 5 to 10.
		click(wheel, R.id.btnKcDoiCao);
		assertEquals("10", text(wheel, R.id.kc));
		assertEquals(10, SessionPrefs.getRevealPercentLimit());
		// VIP by diamonds costs 10, raises the limit to 20 and is written to the player's record
		// under the device's username.
		click(wheel, R.id.btnKcDoiVip);
		assertEquals("0", text(wheel, R.id.kc));
		assertTrue(SessionPrefs.isVip());
		assertEquals(20, SessionPrefs.getRevealPercentLimit());
		assertTrue(Apps.playerRecord().getVip());
		assertEquals("device-0001", Apps.playerRecord().getUsername());
		// Buying VIP costs the 2000 shown coins and raises the limit to 30.
		click(wheel, R.id.btnMuaVip);
		assertEquals("0", text(wheel, R.id.coin));
		assertEquals(30, SessionPrefs.getRevealPercentLimit());
	}

	@Test
	public void exchangesRefuseOneShortOfTheirPrice() throws Exception {
		SessionPrefs.setOnlyFbUser(false);
		MainActivity activity = Apps.start();
		// Stored 1 diamond and 1998 coins read 2 and 1999, one short of the 3 diamonds and 2000
		// coins asked.
		SessionPrefs.setDiamonds(1);
		SessionPrefs.setCoin(1998);
		SpinWheelFragment wheel = open(activity);
		click(wheel, R.id.btnKcDoiCao);
		assertEquals("Bạn không đủ kim cương", toast());
		click(wheel, R.id.btnKcDoiVip);
		assertEquals("Bạn không đủ kim cương", toast());
		click(wheel, R.id.btnMuaVip);
		assertEquals("Bạn không đủ coins", toast());
		assertEquals(1, SessionPrefs.getDiamonds());
		assertEquals(5, SessionPrefs.getRevealPercentLimit());
		assertFalse(SessionPrefs.isVip());
		assertFalse(Apps.playerRecord().getVip());
		// Two successful exchanges take the diamonds from 1 to the -1 that reads "0" and add 200
		// coins. The third click is refused and adds nothing, leaving 2198.
		click(wheel, R.id.btnKcDoiCoin);
		click(wheel, R.id.btnKcDoiCoin);
		assertEquals("0", text(wheel, R.id.kc));
		click(wheel, R.id.btnKcDoiCoin);
		assertEquals("Bạn đã hết kim cương", toast());
		assertEquals(2198, SessionPrefs.getCoin());
	}

	/**
	 * The wheel icon is on the current fragment's view, which must be the home screen.
	 */
	private static SpinWheelFragment open(MainActivity activity) throws Exception {
		click(activity.getCurrentFragment().getView(), R.id.iv_vongxoay);
		// Polls for up to 500 rounds of 20 ms of real sleep while the loading fragment exists.
		// Each round runs the looper so the time check's result can be handled.
		for (int i = 0; i < 500 && activity.obtainFragmentManager().findFragmentByTag("TAG") != null; i++) {
			Thread.sleep(20);
			Apps.idle(0);
		}
		// Assumes the loading has closed onto the wheel; after a failed check the cast result is
		// not used.
		return (SpinWheelFragment) activity.getCurrentFragment();
	}

	/** Spins, with the wheel's start set so that the random turn ends at the given angle. */
	private static void land(SpinWheelFragment wheel, int angle) throws Exception {
		// The click picks the random turn and stores it in targetRotation before the wheel moves.
		wheel.getView().findViewById(R.id.btnSpin).performClick();
		Field target = SpinWheelFragment.class.getDeclaredField("targetRotation");
		Field current = SpinWheelFragment.class.getDeclaredField("currentAngle");
		target.setAccessible(true);
		current.setAccessible(true);
		// Makes start plus turn equal the angle modulo 360; the added 360 keeps the start
		// non-negative. With a turn of 7000 (7000 % 360 = 160) and angle 150, the start is 350,
		// and 350 + 7000 = 7350 = 20 × 360 + 150.
		current.setInt(wheel, angle + 360 - target.getInt(wheel) % 360);
		// 100 ms of looper time lets the spin finish and pay before the caller reads the results.
		Apps.idle(100);
	}

	private static void click(SpinWheelFragment wheel, int id) {
		click(wheel.getView(), id);
	}

	private static void click(View root, int id) {
		root.findViewById(id).performClick();
		// Runs 100 ms of looper time so the work the click posts has happened before any
		// assertion.
		Apps.idle(100);
	}

	private static String text(SpinWheelFragment wheel, int id) {
		return ((TextView) wheel.getView().findViewById(id)).getText().toString();
	}

	private static String toast() {
		// Reads the message from the text view in the latest toast's own layout.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}
}
