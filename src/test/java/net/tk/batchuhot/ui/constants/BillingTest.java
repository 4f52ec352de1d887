/*
 * Exercises the coin shop opened from the home screen. When the shop opens, items already owned
 * are consumed and paid; purchase results come back through the activity's shadow with
 * receiveResult; and BillingResult and BillingHelper turn response codes into messages.
 * StoreBillingService keeps one static store for every test, so setUp consumes whatever is owned,
 * and owned() reads the current list. ownForTest makes an item owned, and a purchase is completed
 * by fetching the intent the activity started for result and answering it.
 */
package net.tk.batchuhot.ui.constants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.android.vending.billing.StoreBillingService;
import com.google.firebase.database.FirebaseDatabase;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import net.tk.batchuhot.Apps;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.billing.BillingResult;
import net.tk.batchuhot.ui.fragments.HomeFragment;
import net.tk.batchuhot.ui.fragments.PurchaseFragment;
import net.tk.doannghesi.R;

/** The coin shop: PurchaseFragment through BillingHelper and the billing stand-in, from the home screen. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {

	@Before
	public void setUp() throws Exception {
		FirebaseDatabase.reset();
		// The stand-in is one static store: use up what an earlier test left owned.
		for (String json : owned()) {
			// Each entry is consumed by the purchaseToken read from its JSON, with the same 3 and
			// empty string that owned() passes.
			StoreBillingService.getInstance().consumePurchase(3, "", new JSONObject(json).getString("purchaseToken"));
		}
	}

	/**
	 * bluedots1 is owned before the shop opens. Opening the shop consumes it and adds 400 to the
	 * 49 a fresh start holds, leaving nothing owned.
	 */
	@Test
	public void openingTheShopConsumesAnOwnedPurchaseAndPaysItsCoins() {
		MainActivity activity = Apps.start();
		StoreBillingService.ownForTest("bluedots1");
		openShop(activity);
		assertTrue(activity.getCurrentFragment() instanceof PurchaseFragment);
		assertEquals(49 + 400, SessionPrefs.getCoin());
		assertEquals("450", ((TextView) activity.findViewById(R.id.coin)).getText().toString());
		assertTrue(owned().isEmpty());
	}

	/**
	 * Tapping imgbuy2 starts the purchase screen for result with request code Constants.CODE_VALUE
	 * and ITEM_ID bluedots2. A RESULT_CANCELED answer logs the canceled result and leaves 49
	 * stored and 50 shown.
	 */
	@Test
	public void anUnpaidPurchaseEndsInFailureAndTheCoinsStay() {
		MainActivity activity = Apps.start();
		openShop(activity);
		activity.findViewById(R.id.imgbuy2).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Constants.CODE_VALUE, started.requestCode);
		assertEquals("bluedots2", started.intent.getStringExtra("ITEM_ID"));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
		assertTrue(logged("Purchase finished: IabResult: Purchase canceled. (response: User canceled)"));
		assertEquals(49, SessionPrefs.getCoin());
		assertEquals("50", ((TextView) activity.findViewById(R.id.coin)).getText().toString());
	}

	/**
	 * Each shop visit consumes one owned item: first the 1000-coin one, then bluedots3 for 3000,
	 * and last noads, which sets the no-ads flag instead of paying coins. After that, nothing is
	 * left owned.
	 */
	@Test
	public void eachOwnedSkuIsConsumedOnePerVisitInOrder() {
		MainActivity activity = Apps.start();
		StoreBillingService.ownForTest("noads");
		StoreBillingService.ownForTest("bluedots3");
		StoreBillingService.ownForTest("bluedots2");
		openShop(activity);
		assertEquals(49 + 1000, SessionPrefs.getCoin());
		activity.findViewById(R.id.back).performClick();
		// The idle lets the back navigation settle before HomeFragment is checked; the later backs
		// rely on the idle inside openShop.
		Apps.idle(500);
		assertTrue(activity.getCurrentFragment() instanceof HomeFragment);
		openShop(activity);
		assertEquals(49 + 1000 + 3000, SessionPrefs.getCoin());
		assertFalse(SessionPrefs.isNoAdsSku());
		activity.findViewById(R.id.back).performClick();
		openShop(activity);
		assertEquals(49 + 1000 + 3000, SessionPrefs.getCoin());
		assertTrue(SessionPrefs.isNoAdsSku());
		assertTrue(owned().isEmpty());
	}

	@Test
	public void purchaseResultsAreReadFromTheStoreData() throws Exception {
		MainActivity activity = Apps.start();
		openShop(activity);
		// A paid result whose purchase data can't be read: no coins, the item stays owned.
		activity.findViewById(R.id.imgbuy1).performClick();
		StoreBillingService.ownForTest("bluedots1");
		// paid builds a RESULT_OK answer with response code 0. Purchase data that won't parse as
		// JSON is logged as a bad store response and pays nothing.
		receive(activity, Activity.RESULT_OK, paid("{not json"));
		assertTrue(logged("Unreadable purchase: {not json (response: Bad response from the store)"));
		assertEquals(49, SessionPrefs.getCoin());
		assertEquals(1, owned().size());
		// Owned and not consumed: the store refuses a new purchase at once.
		activity.findViewById(R.id.imgbuy1).performClick();
		assertTrue(logged("Could not buy bluedots1. (response: Item already owned)"));
		// A paid result with the store's purchase data is consumed and pays.
		activity.findViewById(R.id.imgbuy3).performClick();
		StoreBillingService.ownForTest("bluedots3");
		// Index 1 is the bluedots3 entry just owned after bluedots1, so the data matches a real
		// purchase. Once it is consumed, only bluedots1 remains owned.
		receive(activity, Activity.RESULT_OK, paid(owned().get(1)));
		Apps.idle(100);
		assertEquals(49 + 3000, SessionPrefs.getCoin());
		assertEquals(1, owned().size());
		// No purchase screen to start (as on a device without the store): failure at once.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		activity.findViewById(R.id.imgbuy2).performClick();
		assertTrue(logged("Could not open the purchase screen. (response: Purchase screen could not be opened)"));
	}

	@Test
	public void resultMessagesReadTheResponseDesc() {
		// A blank description gives only the response text, a non-blank one gets " (response:
		// ...)" appended, an unknown code gets "Unknown response code N", and -1002 counts as a
		// failure.
		assertEquals("User canceled", new BillingResult(1, " ").getMessage());
		assertEquals("x (response: Item not owned)", new BillingResult(8, "x").getMessage());
		assertEquals("Unknown response code 99", BillingHelper.getResponseDesc(99));
		assertTrue(new BillingResult(-1002, null).isFailure());
	}

	private static void openShop(MainActivity activity) {
		activity.findViewById(R.id.btnMuaCoins).performClick();
		// Two seconds let the shop finish its setup and any consumption of owned items before the
		// caller asserts.
		Apps.idle(2000);
	}

	private static Intent paid(String json) {
		// Response code 0 marks the result as paid; the signature is left empty.
		return new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_PURCHASE_DATA", json)
				.putExtra("INAPP_DATA_SIGNATURE", "");
	}

	private static void receive(MainActivity activity, int resultCode, Intent data) {
		// Answers the latest activity started for result with the given code and data, as the
		// purchase screen would.
		Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
		shadowOf(activity).receiveResult(started, resultCode, data);
	}

	private static List<String> owned() {
		// Returns the JSON strings of the purchases currently owned, in the order the store lists
		// them.
		return StoreBillingService.getInstance().getPurchases(3, "", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	}

	private static boolean logged(String text) {
		// Matches a substring of any log line under any tag, so messages with a prefix still
		// match.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.msg.contains(text)) return true;
		}
		return false;
	}
}
