/*
 * Parses one store purchase record from its JSON text, keeping the product id, developer payload
 * and purchase token beside the raw text and the item type it was fetched for. BillingHelper
 * builds one for each owned item and for each finished purchase flow.
 */
package net.tk.batchuhot.ui.billing;

import org.json.JSONException;
import org.json.JSONObject;

// Represents one purchase, as the store reports it in its purchase JSON.
public class Purchase {
    /**
     * The fields are package-private, so classes in this package can read them directly as well as
     * through the getters.
     */
    String itemType;
    String sku;
    String developerPayload;
    String token;
    String json;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        this.itemType = itemType;
        // The raw JSON is kept unchanged for toString. The signature is not checked: no key is
        // made for it here, and the store stand-in signs nothing.
        json = jsonPurchaseInfo;

        // Malformed JSON throws JSONException out of the constructor. Missing keys give empty
        // strings.
        JSONObject o = new JSONObject(json);
        sku = o.optString("productId");
        developerPayload = o.optString("developerPayload");
        token = o.optString("purchaseToken");
    }

    public String getItemType() { return itemType; }
    public String getSku() { return sku; }
    public String getDeveloperPayload() { return developerPayload; }
    // The token that consuming the purchase hands back to the store.
    public String getToken() { return token; }

    @Override
    public String toString() {
        return "Purchase:" + json;
    }
}
