/*
 * Runs the Facebook flows from the app's own screens. It opens screens by tapping their buttons,
 * answers the login question and plays a challenge to a win. It reads the outcome from the visible
 * views, the stored session, the player's server record and the latest toast. SetUp resets the
 * database, the current token and the login-failure flag, so no test inherits another test's
 * login.
 */
package net.tk.batchuhot.facebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.facebook.login.LoginManager;
import com.google.firebase.database.FirebaseDatabase;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
import net.tk.batchuhot.ui.dialog.HintDialog;
import net.tk.batchuhot.ui.dialog.ShareDialog;
import net.tk.batchuhot.ui.fragments.ArtistVotersFragment;
import net.tk.batchuhot.ui.fragments.MainFragment;
import net.tk.batchuhot.ui.fragments.TopPlayerFragment;
import net.tk.batchuhot.ui.model.UserInfo;
import net.tk.doannghesi.R;

/** Facebook login, friends ranking and sharing through the sign-in stand-in, from MainActivity. */
@RunWith(RobolectricTestRunner.class)
public class FacebookTest {

	@Before
	public void setUp() {
		FirebaseDatabase.reset();
		AccessToken.setCurrentAccessToken(null);
		// The flag is static, so a test that sets it would otherwise make the next test's login
		// fail too.
		LoginManager.failNextLogin = false;
	}

	@Test
	public void topPlayersLoginStoresTheSessionAndRanksFriendsByLevel() {
		Fragment top = open(Apps.start(), R.id.btnTopScore);
		assertTrue(top instanceof TopPlayerFragment);
		confirmLogin(top);

		assertEquals(View.GONE, top.getView().findViewById(R.id.fb).getVisibility());
		// A successful login is stored both locally and in the player's server record, which now
		// carries the Facebook id instead of the device id.
		assertEquals("fb_me", ((FacebookSession) SessionPrefs.getFbUserObject()).getUserId());
		assertEquals("fb_me", Apps.playerRecord().getFbid());
		top.getView().findViewById(R.id.on_off_switch).performClick();
		Apps.idle(1000);
		// Levels 65, 42, 17 and the player's 1 (question 0 + 1).
		assertEquals(Arrays.asList("Lê Hoàng Nam", "Nguyễn Văn An", "Trần Thị Bích", "Người chơi"),
				names((ListView) top.getView().findViewById(R.id.listView)));
	}

	@Test
	public void aSavedFriendListThatIsUnreadableOrEmptyStillEndsTheLoading() {
		Fragment top = open(Apps.start(), R.id.btnTopScore);
		confirmLogin(top);
		View friendsSwitch = top.getView().findViewById(R.id.on_off_switch);
		// An empty string is not a readable friend list. Loading must still end, showing the error
		// toast and leaving no fragment tagged TAG.
		SessionPrefs.setFriendList("");
		friendsSwitch.performClick();
		Apps.idle(1000);
		assertEquals(top.getString(R.string.post_loi), toastText());
		assertNull(top.getFragmentManager().findFragmentByTag("TAG"));
		// One tap turns the switch off and the next turns it on again, so the friends list loads a
		// second time from the new value.
		friendsSwitch.performClick();
		SessionPrefs.setFriendList("[]");
		friendsSwitch.performClick();
		Apps.idle(1000);
		assertNull(top.getFragmentManager().findFragmentByTag("TAG"));
		assertEquals(Arrays.asList("Người chơi"), names((ListView) top.getView().findViewById(R.id.listView)));
	}

	@Test
	public void failedLoginKeepsTheButtonAndShowsItsMessage() {
		Fragment top = open(Apps.start(), R.id.btnTopScore);
		// The flag is set after the app starts and before the tap, so only this login fails.
		LoginManager.failNextLogin = true;
		confirmLogin(top);

		assertEquals(View.VISIBLE, top.getView().findViewById(R.id.fb).getVisibility());
		assertEquals("Can't login Facebook", toastText());
		assertNull(SessionPrefs.getFbUserObject());
		// The friends tab asks for a login instead of ranking.
		top.getView().findViewById(R.id.on_off_switch).performClick();
		Apps.idle(1000);
		assertEquals("Login Facebook để xem bạn bè nhé!",
				((TextView) top.getView().findViewById(R.id.tvLoginFB)).getText().toString());
		assertEquals(0, ((ListView) top.getView().findViewById(R.id.listView)).getAdapter().getCount());
	}

	@Test
	public void shareButtonsOfTheGameAndAnArtistPostAndShowTheSuccessToast() {
		MainActivity activity = Apps.start();
		Fragment game = open(activity, R.id.btnChoiNgay);
		assertTrue(game instanceof MainFragment);
		// Sharing from the game screen posts without asking the login question and shows the
		// success toast.
		game.getView().findViewById(R.id.fb).performClick();
		Apps.idle(500);
		assertEquals("Đã post lên tường.", toastText());

		game.getView().findViewById(R.id.back).performClick();
		Apps.idle(1000);
		ListView artists = (ListView) open(activity, R.id.btnNgheSi).getView().findViewById(R.id.listView);
		artists.getChildAt(0).findViewById(R.id.ivAvatar).performClick();
		Apps.idle(1000);
		Fragment artist = activity.getCurrentFragment();
		assertTrue(artist instanceof ArtistVotersFragment);
		// Clearing the toasts makes the next check read the toast of the second share, not the
		// first.
		ShadowToast.reset();
		artist.getView().findViewById(R.id.fb).performClick();
		Apps.idle(500);
		assertEquals("Đã post lên tường.", toastText());
	}

	@Test
	public void challengeWinFromQuestion30OffersTheShareDialogThatLogsInThenShares() {
		// With challenge 4 and question 30 stored, starting the game leads into the odd-colour
		// challenge that winDiffColor plays.
		SessionPrefs.setThuThach(4);
		SessionPrefs.setCurrentNumberQuestion("30");
		// The host's looping music doubles its pending events every played second; a long game hangs.
		SessionPrefs.setMusic(false);
		MainActivity activity = Apps.start();
		Fragment game = open(activity, R.id.btnChoiNgay);
		winDiffColor(activity, game);

		ShareDialog share = dialog(activity, ShareDialog.class);
		// No login happened beforehand, so this button must log in first and then post. The dialog
		// is gone afterwards.
		share.getView().findViewById(R.id.imgKhickLe).performClick();
		Apps.idle(1000);
		assertEquals("fb_me", ((FacebookSession) SessionPrefs.getFbUserObject()).getUserId());
		assertEquals("Đã post lên tường.", toastText());
		assertNull(dialog(activity, ShareDialog.class));
	}

	@Test
	public void theShareDialogStillSharesAfterTheScreenTurns() {
		SessionPrefs.setThuThach(4);
		SessionPrefs.setCurrentNumberQuestion("30");
		SessionPrefs.setMusic(false);
		ActivityController<MainActivity> controller = Apps.startController();
		winDiffColor(controller.get(), open(controller.get(), R.id.btnChoiNgay));
		// Recreate destroys and rebuilds the activity the way a configuration change does. The
		// restored dialog fragment must still have a working share button.
		MainActivity turned = controller.recreate().get();
		Apps.idle(1000);
		dialog(turned, ShareDialog.class).getView().findViewById(R.id.imgKhickLe).performClick();
		Apps.idle(1000);
		assertEquals("Đã post lên tường.", toastText());
	}

	@Test
	public void activityResultsGoToTheCallbackManagerByRequestCode() throws Exception {
		MainActivity activity = Apps.start();
		final List<Integer> codes = new ArrayList<>();
		// The private callbackManager field is replaced by a recorder, so the test sees which
		// request codes the activity forwards.
		Field field = FacebookManager.class.getDeclaredField("callbackManager");
		field.setAccessible(true);
		field.set(activity.getFacebookManager(), (CallbackManager) (requestCode, resultCode, data) -> codes.add(requestCode));

		int login = RequestCodeOffset.Login.toRequestCode();
		int share = RequestCodeOffset.Share.toRequestCode();
		shadowOf(activity).callOnActivityResult(login, Activity.RESULT_OK, null);
		shadowOf(activity).callOnActivityResult(share, Activity.RESULT_OK, null);
		// 12345 belongs to neither Facebook offset, so it must not be forwarded; only the login
		// and share codes are recorded.
		shadowOf(activity).callOnActivityResult(12345, Activity.RESULT_OK, null);
		assertEquals(Arrays.asList(login, share), codes);
	}

	private static Fragment open(MainActivity activity, int buttonId) {
		activity.getCurrentFragment().getView().findViewById(buttonId).performClick();
		Apps.idle(1000);
		return activity.getCurrentFragment();
	}

	/** Taps the Facebook button and says yes to the login question. */
	private static void confirmLogin(Fragment top) {
		top.getView().findViewById(R.id.fb).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Apps.idle(1000);
	}

	/** Starts the odd-colour game, taps the odd (larger) tile 11 times and lets the time run out. */
	private static void winDiffColor(MainActivity activity, Fragment game) {
		dialog(activity, HintDialog.class).getView().findViewById(R.id.btn).performClick();
		Apps.idle(500);
		for (int round = 0; round < 11; round++) {
			ViewGroup rows = (ViewGroup) game.getView().findViewById(R.id.show_view);
			ImageView odd = null;
			for (int r = 0; r < rows.getChildCount(); r++) {
				ViewGroup row = (ViewGroup) rows.getChildAt(r);
				for (int c = 0; c < row.getChildCount(); c++) {
					ImageView tile = (ImageView) row.getChildAt(c);
					// Picks the tile with the widest drawable. On equal widths the first tile seen
					// is kept, so each round needs exactly one wider tile.
					if (odd == null || tile.getDrawable().getIntrinsicWidth() > odd.getDrawable().getIntrinsicWidth()) {
						odd = tile;
					}
				}
			}
			odd.performClick();
			// Each tap is followed by 600 ms so that the next round's tiles are laid out before
			// they are searched.
			Apps.idle(600);
		}
		// The final 7 seconds let the challenge's time run out, which ends it as a win after 11
		// hits.
		Apps.idle(7000);
	}

	/**
	 * Returns the first fragment of the given type in the activity's fragment manager, or null
	 * when there is none. Dialog fragments are found the same way.
	 */
	private static <T extends Fragment> T dialog(MainActivity activity, Class<T> type) {
		for (Fragment fragment : activity.getFragmentManager().getFragments()) {
			if (type.isInstance(fragment)) return type.cast(fragment);
		}
		return null;
	}

	/** The text of the activity's own styled toast. */
	private static String toastText() {
		// Reads the text view with id text inside the toast's custom view. A toast without that
		// layout makes this throw NullPointerException.
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	private static List<String> names(ListView list) {
		List<String> names = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// The adapter's items are player records, so the result lists their full names in list
			// order.
			names.add(((UserInfo) list.getAdapter().getItem(i)).getFullname());
		}
		return names;
	}
}
