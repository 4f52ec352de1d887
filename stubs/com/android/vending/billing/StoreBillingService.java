// Stand-in for the store's in-app billing service: answers IInAppBillingService here, in the
// app's own process, and takes no payment. Nothing is owned, and a purchase is never paid: the
// buy intent names a store purchase screen that no app here answers, so the purchase flow can
// only come back as RESULT_CANCELED (the user left without paying). A SKU becomes owned only
// through a test's own call to ownForTest; consumePurchase then removes it again.
package com.android.vending.billing;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class StoreBillingService implements IInAppBillingService {
    // Action of the buy intent: the store's purchase screen, which does not exist here.
    public static final String ACTION_BUY = "com.android.vending.billing.StoreBillingService.BUY";

    private static final StoreBillingService instance = new StoreBillingService();

    // Purchase token of each owned SKU, in the order the SKUs became owned.
    private final Map<String, String> ownedTokens = new LinkedHashMap<String, String>();

    // The one service that BillingHelper talks to (no binding needed).
    public static StoreBillingService getInstance() {
        return instance;
    }

    /**
     * Test hook, called by no app code: makes the SKU owned as if it had been paid for.
     * getPurchases lists it until consumePurchase uses it up.
     */
    public static void ownForTest(String sku) {
        instance.ownedTokens.put(sku, "stand-in-token:" + sku);
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        // Only one-time products are sold here; 3 is "billing unavailable".
        return "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        // Every asked product is listed, titled by its id; no prices are made up.
        ArrayList<String> details = new ArrayList<String>();
        for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
            Map<String, Object> o = new HashMap<String, Object>();
            o.put("productId", sku);
            o.put("type", type);
            o.put("title", sku);
            details.add(new JSONObject(o).toString());
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                               String developerPayload) {
        Bundle answer = new Bundle();
        if (ownedTokens.containsKey(sku)) {
            // 7: item already owned, it has to be consumed first.
            answer.putInt("RESPONSE_CODE", 7);
            return answer;
        }
        // The real store hands a PendingIntent; a plain Intent is started for a result instead,
        // as no purchase screen runs here.
        answer.putInt("RESPONSE_CODE", 0);
        answer.putParcelable("BUY_INTENT", new Intent(ACTION_BUY).putExtra("ITEM_ID", sku));
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        // All owned SKUs fit in one answer, so no continuation token is given.
        ArrayList<String> data = new ArrayList<String>();
        ArrayList<String> signatures = new ArrayList<String>();
        for (Map.Entry<String, String> owned : ownedTokens.entrySet()) {
            Map<String, Object> o = new HashMap<String, Object>();
            o.put("packageName", packageName);
            o.put("productId", owned.getKey());
            o.put("purchaseState", 0);
            o.put("developerPayload", "");
            o.put("purchaseToken", owned.getValue());
            data.add(new JSONObject(o).toString());
            // No key is made here, so nothing is signed.
            signatures.add("");
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        for (Map.Entry<String, String> owned : ownedTokens.entrySet()) {
            if (owned.getValue().equals(purchaseToken)) {
                ownedTokens.remove(owned.getKey());
                return 0;
            }
        }
        // 8: item not owned.
        return 8;
    }
}
