/*
 * Parses one product listing from JSON text and keeps the raw text for toString; missing fields
 * become empty strings through optString, while malformed JSON makes the constructor throw
 * JSONException.
 */
package net.tk.batchuhot.ui.billing;

import org.json.JSONException;
import org.json.JSONObject;

// Represents an in-app product's listing details.
public class SkuDetails {
    String itemType;
    String productId;
    String type;
    String price;
    String title;
    String description;
    String json;

    /**
     * itemType comes from the caller rather than the JSON, so it can differ from the parsed type
     * field.
     */
    public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
        this.itemType = itemType;
        json = jsonSkuDetails;

        JSONObject o = new JSONObject(json);
        productId = o.optString("productId");
        type = o.optString("type");
        price = o.optString("price");
        title = o.optString("title");
        description = o.optString("description");
    }

    public String getProductId() { return productId; }

    @Override
    public String toString() {
        return "SkuDetails:" + json;
    }
}
