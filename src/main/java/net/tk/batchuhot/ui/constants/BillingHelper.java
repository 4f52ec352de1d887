/*
 * Wraps the store's billing service behind listener callbacks. startSetup must run first, since it
 * is the only place service is set, and every later call uses that instance. Setup, inventory and
 * consume results are posted, so even a call made on the main thread returns before its listener
 * runs. A purchase spans two calls: launchPurchaseFlow records the listener and request code, and
 * handleActivityResult clears them and reports. Every failure becomes a BillingResult carrying
 * either the store's code or one of the helper's negative codes.
 */
package net.tk.batchuhot.ui.constants;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.android.vending.billing.StoreBillingService;

import org.json.JSONException;

import java.util.ArrayList;

import net.tk.batchuhot.ui.billing.BillingResult;
import net.tk.batchuhot.ui.billing.BillingResultException;
import net.tk.batchuhot.ui.billing.Inventory;
import net.tk.batchuhot.ui.billing.Purchase;
import net.tk.batchuhot.ui.billing.SkuDetails;

/**
 * Runs the coin shop's in-app billing (store API version 3): setup, the inventory of owned items,
 * the purchase flow and consumption. Only one-time items ("inapp") are sold.
 * The store answers at once, so each call asks it on the calling thread; setup, inventory and
 * consume results are posted to the listeners on the main thread. A purchase ends in
 * handleActivityResult, with the result of the store's purchase screen.
 */
public class BillingHelper {
    private static final String TAG = "BillingHelper";
    /**
     * Passed as the first argument of every service call.
     */
    private static final int API_VERSION = 3;
    /**
     * Every query and purchase passes this type, and each Purchase and SkuDetails is built with
     * it.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Store response codes.
    private static final int RESPONSE_OK = 0;
    /**
     * Reported by handleActivityResult when the purchase screen returns RESULT_CANCELED;
     * getResponseDesc(1) names it "User canceled".
     */
    private static final int RESPONSE_USER_CANCELED = 1;
    // The helper's own codes, negative so they never meet a store code.
    private static final int HELPER_REMOTE_EXCEPTION = -1001;
    private static final int HELPER_BAD_RESPONSE = -1002;
    private static final int HELPER_SEND_INTENT_FAILED = -1003;

    private final Context context;
    /**
     * Bound to the main looper, so posted results run on the main thread whatever thread made the
     * call.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    /**
     * Null until startSetup. The other calls use it without a check, so they need setup to have
     * run first.
     */
    private IInAppBillingService service;
    // The purchase flow waiting for its activity result; null when none is.
    private OnPurchaseFinishedListener purchaseListener;
    /**
     * Meaningful only while purchaseListener is non-null; handleActivityResult compares incoming
     * request codes to it.
     */
    private int purchaseRequestCode;

    /**
     * publicKey is the store's key for checking purchase signatures. No such check is made here:
     * no key is made for it, and the store stand-in signs nothing.
     */
    public BillingHelper(Context context, String publicKey) {
        // Only the application context is kept, so the helper holds no activity; publicKey is not
        // stored.
        this.context = context.getApplicationContext();
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void logDebug(String msg) {
        if (debugLogging) Log.d(TAG, msg);
    }

    // Connects to the store's billing service and asks whether one-time items can be bought.
    public void startSetup(final OnSetupFinishedListener listener) {
        logDebug("Starting setup.");
        // The store stand-in is reached directly; there is no service to bind to.
        service = StoreBillingService.getInstance();
        BillingResult result;
        try {
            // Asks about one-time items only. Any non-zero code becomes the result's code as it
            // is, e.g. 3 reads "Billing unavailable" in getResponseDesc.
            int response = service.isBillingSupported(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP);
            if (response == RESPONSE_OK) {
                result = new BillingResult(RESPONSE_OK, "Setup successful.");
            } else {
                result = new BillingResult(response, "In-app billing is not supported.");
            }
        } catch (RemoteException e) {
            result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Could not reach the billing service.");
        }
        // Copied into a final local because the anonymous Runnable can capture only final
        // variables.
        final BillingResult setupResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(setupResult);
            }
        });
    }

    // Reads the owned items and their listings. The inventory is null when the query fails.
    public void queryInventoryAsync(final OnInventoryQueryListener listener) {
        logDebug("Querying inventory.");
        Inventory inventory = new Inventory();
        BillingResult result;
        try {
            // Purchases must be read first: querySkuDetails asks only for the SKUs the inventory
            // now owns.
            queryPurchases(inventory);
            querySkuDetails(inventory);
            result = new BillingResult(RESPONSE_OK, "Inventory refreshed.");
        } catch (BillingResultException e) {
            result = e.getResult();
            // Any failure throws away the partly filled inventory, so the listener gets either a
            // complete inventory or null.
            inventory = null;
        }
        final BillingResult queryResult = result;
        final Inventory queryInventory = inventory;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryQueryFinished(queryResult, queryInventory);
            }
        });
    }

    private void queryPurchases(Inventory inventory) throws BillingResultException {
        Bundle answer;
        try {
            // The store gives every owned item in one answer, so no continuation token is passed.
            answer = service.getPurchases(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, null);
        } catch (RemoteException e) {
            throw new BillingResultException(HELPER_REMOTE_EXCEPTION, "Could not ask for the purchases.", e);
        }
        // A missing RESPONSE_CODE defaults to 0 and counts as OK, so only an explicit non-zero
        // code fails.
        int response = answer.getInt("RESPONSE_CODE", RESPONSE_OK);
        if (response != RESPONSE_OK) {
            throw new BillingResultException(response, "Could not get the purchases.");
        }
        ArrayList<String> purchases = answer.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
        ArrayList<String> signatures = answer.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
        if (purchases == null || signatures == null) {
            throw new BillingResultException(HELPER_BAD_RESPONSE, "The purchase lists are missing.");
        }
        // Purchases and signatures are paired by index. One unreadable entry fails the whole query
        // instead of being skipped.
        for (int i = 0; i < purchases.size(); i++) {
            try {
                inventory.addPurchase(new Purchase(ITEM_TYPE_INAPP, purchases.get(i), signatures.get(i)));
            } catch (JSONException e) {
                throw new BillingResultException(HELPER_BAD_RESPONSE, "Unreadable purchase: " + purchases.get(i), e);
            }
        }
    }

    private void querySkuDetails(Inventory inventory) throws BillingResultException {
        // Copied into an ArrayList because putStringArrayList needs one.
        ArrayList<String> skus = new ArrayList<String>(inventory.getAllOwnedSkus(ITEM_TYPE_INAPP));
        // With no owned items the store is not asked at all, and the inventory has no listings.
        if (skus.isEmpty()) return;
        Bundle asked = new Bundle();
        asked.putStringArrayList("ITEM_ID_LIST", skus);
        Bundle answer;
        try {
            answer = service.getSkuDetails(API_VERSION, context.getPackageName(), ITEM_TYPE_INAPP, asked);
        } catch (RemoteException e) {
            throw new BillingResultException(HELPER_REMOTE_EXCEPTION, "Could not ask for the item listings.", e);
        }
        int response = answer.getInt("RESPONSE_CODE", RESPONSE_OK);
        if (response != RESPONSE_OK) {
            throw new BillingResultException(response, "Could not get the item listings.");
        }
        ArrayList<String> details = answer.getStringArrayList("DETAILS_LIST");
        if (details == null) {
            throw new BillingResultException(HELPER_BAD_RESPONSE, "The item listings are missing.");
        }
        // As with purchases, one malformed listing ends the whole query with HELPER_BAD_RESPONSE.
        for (String json : details) {
            try {
                inventory.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
            } catch (JSONException e) {
                throw new BillingResultException(HELPER_BAD_RESPONSE, "Unreadable item listing: " + json, e);
            }
        }
    }

    /**
     * Starts the store's purchase screen for sku with activity.startActivityForResult(requestCode);
     * its result must be passed to handleActivityResult, which ends the flow. When the store
     * refuses at once (e.g. item already owned) or the screen can't be started, the listener gets
     * the failure right away.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnPurchaseFinishedListener listener, String payload) {
        logDebug("Launching the purchase flow for " + sku + ".");
        Bundle answer;
        try {
            answer = service.getBuyIntent(API_VERSION, context.getPackageName(), sku, ITEM_TYPE_INAPP, payload);
        } catch (RemoteException e) {
            // Failures before the screen opens call the listener directly on the calling thread,
            // unlike the posted results of setup, inventory and consume.
            listener.onPurchaseFinished(new BillingResult(HELPER_REMOTE_EXCEPTION, "Could not ask to buy " + sku + "."), null);
            return;
        }
        // A refusal such as code 7 ("Item already owned") ends here, with a null purchase and no
        // screen.
        int response = answer.getInt("RESPONSE_CODE", RESPONSE_OK);
        if (response != RESPONSE_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Could not buy " + sku + "."), null);
            return;
        }
        Intent buyIntent = answer.getParcelable("BUY_INTENT");
        // Recorded before startActivityForResult, so the flow is already known when the result
        // comes back; a second launch before then replaces the first listener and code.
        purchaseListener = listener;
        purchaseRequestCode = requestCode;
        try {
            activity.startActivityForResult(buyIntent, requestCode);
        } catch (ActivityNotFoundException e) {
            // Cleared again so that a later unrelated result is not taken for this flow.
            purchaseListener = null;
            listener.onPurchaseFinished(new BillingResult(HELPER_SEND_INTENT_FAILED, "Could not open the purchase screen."), null);
        }
    }

    /**
     * Ends the purchase flow with the purchase screen's result. Returns false when the result is
     * not for the flow in progress (another request code, or no flow).
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // The listener is taken and cleared before any reporting, so each flow reports once and a
        // repeated result returns false.
        if (purchaseListener == null || requestCode != purchaseRequestCode) return false;
        OnPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        logDebug("Purchase screen result: " + resultCode);

        if (resultCode == Activity.RESULT_CANCELED) {
            // The screen was left without paying.
            listener.onPurchaseFinished(new BillingResult(RESPONSE_USER_CANCELED, "Purchase canceled."), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE,
                    "Unexpected purchase result " + resultCode + "."), null);
            return true;
        }
        // The screen's own code is read only after RESULT_OK with data; when it is absent it
        // defaults to OK.
        int response = data.getIntExtra("RESPONSE_CODE", RESPONSE_OK);
        if (response != RESPONSE_OK) {
            listener.onPurchaseFinished(new BillingResult(response, "Purchase failed."), null);
            return true;
        }
        String json = data.getStringExtra("INAPP_PURCHASE_DATA");
        if (json == null) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "The purchase data is missing."), null);
            return true;
        }
        Purchase purchase;
        try {
            // The signature extra may be null, and Purchase never reads it.
            purchase = new Purchase(ITEM_TYPE_INAPP, json, data.getStringExtra("INAPP_DATA_SIGNATURE"));
        } catch (JSONException e) {
            listener.onPurchaseFinished(new BillingResult(HELPER_BAD_RESPONSE, "Unreadable purchase: " + json), null);
            return true;
        }
        listener.onPurchaseFinished(new BillingResult(RESPONSE_OK, "Purchase successful."), purchase);
        return true;
    }

    // Uses up an owned item at the store, so it can be bought again.
    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        logDebug("Consuming " + purchase.getSku() + ".");
        BillingResult result;
        try {
            // The purchase token identifies the item to the store. A non-OK code, e.g. 8 ("Item
            // not owned"), becomes the result's code.
            int response = service.consumePurchase(API_VERSION, context.getPackageName(), purchase.getToken());
            if (response == RESPONSE_OK) {
                result = new BillingResult(RESPONSE_OK, "Consumed " + purchase.getSku() + ".");
            } else {
                result = new BillingResult(response, "Could not consume " + purchase.getSku() + ".");
            }
        } catch (RemoteException e) {
            result = new BillingResult(HELPER_REMOTE_EXCEPTION, "Could not ask to consume " + purchase.getSku() + ".");
        }
        final BillingResult consumeResult = result;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // The listener gets the same Purchase object back, so it can tell which consume
                // finished.
                listener.onConsumeFinished(purchase, consumeResult);
            }
        });
    }

    // Text for a store response code or one of the helper's negative codes.
    public static String getResponseDesc(int code) {
        // Codes 0 to 8 are store codes and the negatives are the helper's own; anything else falls
        // to the default, e.g. 9 gives "Unknown response code 9".
        switch (code) {
            case 0: return "OK";
            case 1: return "User canceled";
            case 2: return "Service unavailable";
            case 3: return "Billing unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer error";
            case 6: return "Error";
            case 7: return "Item already owned";
            case 8: return "Item not owned";
            case HELPER_REMOTE_EXCEPTION: return "Billing service call failed";
            case HELPER_BAD_RESPONSE: return "Bad response from the store";
            case HELPER_SEND_INTENT_FAILED: return "Purchase screen could not be opened";
            default: return "Unknown response code " + code;
        }
    }

    public interface OnSetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryQueryListener {
        /**
         * inventory is null whenever the query failed, and the result then carries the failing
         * code.
         */
        void onInventoryQueryFinished(BillingResult result, Inventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        /**
         * purchase is non-null only with a successful result, and null on every failure path.
         */
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }
}
