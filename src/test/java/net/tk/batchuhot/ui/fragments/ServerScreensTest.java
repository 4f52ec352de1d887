/*
 * Starts the app against realtime-database values set up in advance and checks the screens that
 * read and write them: startup settings, saving the player's record, the top-players list, artist
 * voting and voters, reward apps in the coin shop, and how avatars and icons are drawn. Each test
 * starts from what reset leaves, which already holds the users and artists that the lists check.
 * Values are written through ref before Apps.start so that startup sees them, and read fetches a
 * value back through a single-value listener. click idles 500 ms so database callbacks and list
 * binding finish, and picture loading runs off the main thread, so loaded polls for it.
 */
package net.tk.batchuhot.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import net.tk.batchuhot.Apps;
import net.tk.batchuhot.facebook.FacebookSession;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.model.UserInfo;
import net.tk.batchuhot.util.DialogHelper;
import net.tk.doannghesi.R;

/** The screens that read and write the realtime database, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class ServerScreensTest {

	@Before
	public void resetDatabase() {
		FirebaseDatabase.reset();
	}

	@Test
	public void startReadsTheSettings() {
		// Several server keys are set before the start. With this device's id in list_hacker, the
		// stored 500 coins and question 12 come back as 49 and 0. show_admob and noads land in
		// SessionPrefs, imgNew and btnNgheSi are visible on home, the update prompt appears, and
		// with ads/show set the exit button brings the promo dialog.
		ref("list_hacker").setValue("other,device-0001");
		ref("version_code").setValue(24);
		ref("show_admob").setValue(false);
		ref("noads").setValue(true);
		ref("ads/show").setValue(true);
		SessionPrefs.setCoin(500);
		SessionPrefs.setCurrentNumberQuestion("12");
		SessionPrefs.setQcsVersion(1);
		SessionPrefs.setNewQcs(false);
		MainActivity activity = Apps.start();
		assertEquals(49, SessionPrefs.getCoin());
		assertEquals(0, SessionPrefs.getCurrentNumberQuestion());
		assertFalse(SessionPrefs.isShowAdMob());
		assertTrue(SessionPrefs.isNoAdsFireBase());
		assertFalse(SessionPrefs.isOnlyFbUser());
		View home = activity.getCurrentFragment().getView();
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgNew).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.btnNgheSi).getVisibility());
		assertEquals(activity.getString(R.string.dialog_update_app),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		home.findViewById(R.id.btnExit).performClick();
		assertEquals("Trò chơi mới", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}

	@Test
	public void thePlayersRecordIsSavedAtTheSplashAndWhenAGameStops() {
		// At the splash, the stored false still lets the device's record be written with level 1.
		// Once startup has read true from the server, a game stop writes nothing until a Facebook
		// session is set. Then the record carries that session's id and the vip flag.
		SessionPrefs.setOnlyFbUser(false); // as read at the last start
		ref("onlyFacebookUser").setValue(true);
		MainActivity activity = Apps.start();
		UserInfo user = read("users/device-0001", UserInfo.class);
		assertEquals("device-0001", user.getFbid());
		assertEquals(1, user.getLevel());
		ref("users/device-0001").setValue(null);
		click(activity, R.id.btnChoiNgay);
		click(activity, R.id.back);
		assertNull(read("users/device-0001", UserInfo.class));
		SessionPrefs.setFbUserObject(new FacebookSession("fb-9", "Mai Lan", ""));
		SessionPrefs.setVip(true);
		click(activity, R.id.btnChoiNgay);
		click(activity, R.id.back);
		user = read("users/device-0001", UserInfo.class);
		assertEquals("fb-9", user.getFbid());
		assertTrue(user.getVip());
	}

	@Test
	public void topPlayersAreRankedByLevelHighestFirst() throws Exception {
		// user-03 gets an avatar URL pointing at a local red PNG. The list holds six players in
		// descending level, and the top row's picture is a loaded bitmap, whose resource id is not
		// positive, rather than a drawable from resources.
		ref("users/user-03/avatarurl").setValue("file://" + png(Color.RED).getAbsolutePath());
		MainActivity activity = Apps.start();
		ListView list = open(activity, R.id.btnTopScore, R.id.listView);
		int[] levels = {65, 42, 31, 17, 8, 3};
		assertEquals(levels.length, list.getAdapter().getCount());
		for (int i = 0; i < levels.length; i++) {
			assertEquals(levels[i], ((UserInfo) list.getAdapter().getItem(i)).getLevel());
		}
		assertEquals("Lê Hoàng Nam", text(list.getChildAt(0), R.id.textName));
		// A loaded picture, not the default avatar that a player without one keeps
		assertTrue(shadowOf(loaded((ImageView) list.getChildAt(0).findViewById(R.id.ivAvatar))).getCreatedFromResId() <= 0);
	}

	@Test
	public void aVoteCostsCoinsRaisesTheLikesAndRecordsTheVoter() {
		// A first time two days back passes the one-day rule. No does nothing; Yes takes 100 coins
		// (500 to 400), raises ns3's likes to 211 and stores 1 as this voter's count.
		SessionPrefs.setCoin(500);
		SessionPrefs.setFirstTime(System.currentTimeMillis() - 2 * 86_400_000L);
		MainActivity activity = Apps.start();
		ListView list = open(activity, R.id.btnNgheSi, R.id.listView);
		assertEquals("Đỗ Minh Thư", text(list.getChildAt(0), R.id.textName));
		list.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Apps.idle(100);
		// A "No" votes nothing, so the next tap asks again.
		list.getChildAt(0).performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.idle(100);
		assertEquals("Thành công", toast());
		assertEquals(400, SessionPrefs.getCoin());
		assertEquals(211L, read("NgheSi/ns3/like", Long.class).longValue());
		assertEquals(1L, read("artists_users/ns3/device-0001/like", Long.class).longValue());
		assertEquals("211", text(list.getChildAt(0), R.id.textLevel));
		// Another player's votes, which reached the server but not yet this list, are kept.
		ref("NgheSi/ns3/like").setValue(220);
		// No dialog is answered here: the vote raises the server's 220 rather than the list's 211,
		// and the voter's count goes to 2.
		list.getChildAt(0).performClick();
		Apps.idle(100);
		assertEquals(221L, read("NgheSi/ns3/like", Long.class).longValue());
		assertEquals(2L, read("artists_users/ns3/device-0001/like", Long.class).longValue());
	}

	@Test
	public void aVoteIsRefusedWithoutCoinsConnectionOrADaySinceInstall() {
		// Each refusal shows its own toast. The default 49 coins are too few, so Yes gives the
		// coins toast. With 500 coins, the install-age toast comes next, and with no active
		// network the no-connection toast. The coins stay at 500.
		MainActivity activity = Apps.start();
		ListView list = open(activity, R.id.btnNgheSi, R.id.listView);
		list.getChildAt(0).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.idle(100);
		assertEquals(activity.getString(R.string.frg_vongxoay_khongducoins), toast());
		SessionPrefs.setCoin(500);
		list.getChildAt(0).performClick();
		assertEquals("Bạn mới cài game, sau 1 ngày mới được bình chọn", toast());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		list.getChildAt(0).performClick();
		assertEquals(activity.getString(R.string.khong_co_ket_noi_internet), toast());
		assertEquals(500, SessionPrefs.getCoin());
	}

	@Test
	public void anArtistsPageListsTheVotersMostVotesFirst() {
		// Tapping the fourth artist's avatar opens that artist's page, where voters are listed by
		// vote count, the first with 5.
		MainActivity activity = Apps.start();
		ListView list = open(activity, R.id.btnNgheSi, R.id.listView);
		list.getChildAt(3).findViewById(R.id.ivAvatar).performClick();
		Apps.idle(500);
		View page = activity.getCurrentFragment().getView();
		assertEquals("Lam Thảo Vy", text(page, R.id.textName));
		ListView voters = (ListView) page.findViewById(R.id.listView);
		assertEquals("Lê Hoàng Nam", text(voters.getChildAt(0), R.id.textName));
		assertEquals("5", text(voters.getChildAt(0), R.id.textLevel));
		assertEquals("Nguyễn Văn An", text(voters.getChildAt(1), R.id.textName));
	}

	@Test
	public void anArtistsPageIsBackAfterTheSystemRecreatesTheActivity() {
		ActivityController<MainActivity> controller = Apps.startController();
		ListView list = open(controller.get(), R.id.btnNgheSi, R.id.listView);
		list.getChildAt(3).findViewById(R.id.ivAvatar).performClick();
		Apps.idle(500);
		// recreate destroys and rebuilds the activity. The new fragment manager is then searched
		// for an ArtistVotersFragment showing the same artist, and the test fails if there is
		// none.
		controller.recreate();
		Apps.idle(500);
		for (Fragment fragment : controller.get().getFragmentManager().getFragments()) {
			if (fragment instanceof ArtistVotersFragment) {
				assertEquals("Lam Thảo Vy", text(fragment.getView(), R.id.textName));
				return;
			}
		}
		throw new AssertionError("no artist's page");
	}

	@Test
	public void aVotersRowRecycledBeforeItsProfileArrivesShowsOnlyItsNewVoter() {
		MainActivity activity = Apps.start();
		ListView list = open(activity, R.id.btnNgheSi, R.id.listView);
		list.getChildAt(3).findViewById(R.id.ivAvatar).performClick();
		Apps.idle(500);
		ListView voters = (ListView) activity.getCurrentFragment().getView().findViewById(R.id.listView);
		// Row 0 is bound first, which asks for the first voter's profile, and is then reused for
		// position 1 before that profile arrives. runOneTask delivers one callback, yet the row
		// must not show the first voter; after idling it shows the second.
		View row = voters.getAdapter().getView(0, null, voters);
		voters.getAdapter().getView(1, row, voters);
		shadowOf(Looper.getMainLooper()).runOneTask(); // the first voter's profile arrives
		assertNotEquals("Lê Hoàng Nam", text(row, R.id.textName));
		Apps.idle(100);
		assertEquals("Nguyễn Văn An", text(row, R.id.textName));
	}

	@Test
	public void installingARewardAppGrantsItsCoinsOnce() {
		MainActivity activity = Apps.start();
		ListView list = open(activity, R.id.btnMuaCoins, R.id.lv_nonscroll_list);
		assertEquals(3, list.getAdapter().getCount());
		// The first reward app's button starts its market page. After the package is installed,
		// two shop visits in a row show it as received while coins stay at 99, so its 50 coins are
		// paid once.
		list.getChildAt(0).findViewById(R.id.tvSetting).performClick();
		assertEquals("market://details?id=com.example.dovuichu",
				shadowOf(activity).getNextStartedActivity().getDataString());
		PackageInfo app = new PackageInfo();
		app.packageName = "com.example.dovuichu";
		shadowOf(activity.getPackageManager()).installPackage(app);
		click(activity, R.id.back);
		for (int i = 0; i < 2; i++) {
			list = open(activity, R.id.btnMuaCoins, R.id.lv_nonscroll_list);
			assertEquals(99, SessionPrefs.getCoin());
			assertEquals("Đã nhận", text(list.getChildAt(0), R.id.tvSetting));
			click(activity, R.id.back);
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void avatarsAreDrawnRoundAndRewardIconsWithRoundedCorners() throws Exception {
		// The avatar is drawn into a square bitmap of its width. A pixel on the left edge is
		// transparent (outside the circle), the top-centre pixel has the picture's colour and the
		// centre is opaque. The reward icon, loaded from a blue PNG, has a transparent corner and
		// a blue centre.
		ref("qcs/0/url_icon").setValue("file://" + png(Color.BLUE).getAbsolutePath());
		MainActivity activity = Apps.start();
		View avatar = open(activity, R.id.btnNgheSi, R.id.listView).getChildAt(0).findViewById(R.id.ivAvatar);
		int size = avatar.getWidth();
		Bitmap drawn = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		avatar.draw(new Canvas(drawn));
		// Outside the circle, inside the fitted 200 x 138 picture
		assertEquals(0, Color.alpha(drawn.getPixel(0, size / 4)));
		assertEquals(Color.parseColor("#990000"), drawn.getPixel(size / 2, 1));
		assertEquals(255, Color.alpha(drawn.getPixel(size / 2, size / 2)));
		click(activity, R.id.back);
		ListView list = open(activity, R.id.btnMuaCoins, R.id.lv_nonscroll_list);
		Bitmap icon = ((BitmapDrawable) loaded((ImageView) list.getChildAt(0).findViewById(R.id.imgIcon))).getBitmap();
		assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
		assertEquals(Color.BLUE, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anArtistPictureAlreadyAtTheListsSizeStaysDrawable() {
		// Asking scaleBitmap for the picture's own 200 x 138 size must return a bitmap that has
		// not been recycled.
		Bitmap picture = Bitmap.createBitmap(new int[200 * 138], 200, 138, Bitmap.Config.ARGB_8888);
		assertFalse(DialogHelper.scaleBitmap(picture, 200, 138).isRecycled());
	}

	/** A 48-pixel square of the colour, as a PNG file. */
	private static File png(int color) throws Exception {
		// The file in the cache dir is named by the colour's int value. PNG ignores the quality
		// argument of 100.
		File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), color + ".png");
		Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
		square.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(png)) {
			square.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return png;
	}

	/** The view's drawable once Universal Image Loader has loaded it (off the main thread). */
	private static Drawable loaded(ImageView view) throws InterruptedException {
		// Waits while there is no drawable or it still comes from a resource, for up to 100 rounds
		// of a real 50 ms sleep plus a 10 ms idle. It returns whatever is there, so callers check
		// it.
		for (int i = 0; i < 100 && (view.getDrawable() == null || shadowOf(view.getDrawable()).getCreatedFromResId() > 0); i++) {
			Thread.sleep(50);
			Apps.idle(10);
		}
		return view.getDrawable();
	}

	private static DatabaseReference ref(String path) {
		// child takes a slash-separated path such as ads/show, so nested keys are reached in one
		// call.
		return FirebaseDatabase.getInstance().getReference().child(path);
	}

	/** The value at the path as a listener gets it, or null. */
	private static <T> T read(String path, final Class<T> type) {
		// A one-slot array lets the anonymous listener hand the value back. An empty path,
		// onCancelled, or a callback that hasn't run by the end of the 10 ms idle all give null.
		final Object[] value = new Object[1];
		ref(path).addListenerForSingleValueEvent(new ValueEventListener() {
			@Override
			public void onDataChange(DataSnapshot snapshot) {
				value[0] = snapshot.getValue(type);
			}

			@Override
			public void onCancelled(DatabaseError error) {
			}
		});
		Apps.idle(10);
		return type.cast(value[0]);
	}

	/** Clicks a home screen button and returns the list of the screen it opens. */
	private static ListView open(MainActivity activity, int button, int list) {
		click(activity, button);
		return (ListView) activity.getCurrentFragment().getView().findViewById(list);
	}

	private static void click(MainActivity activity, int id) {
		// The lookup is limited to the current fragment's view, so the id found belongs to the
		// screen in front.
		activity.getCurrentFragment().getView().findViewById(id).performClick();
		Apps.idle(500);
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	private static String toast() {
		// The toasts here use a custom view, so their text is read from its R.id.text.
		return text(ShadowToast.getLatestToast().getView(), R.id.text);
	}
}
