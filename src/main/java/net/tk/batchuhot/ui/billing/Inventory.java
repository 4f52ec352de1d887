package net.tk.batchuhot.ui.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// Represents an inventory of SKU details and purchases.
public class Inventory {
    Map<String, SkuDetails> skuMap = new HashMap<String, SkuDetails>();
    Map<String, Purchase> purchaseMap = new HashMap<String, Purchase>();

    // Returns the purchase stored for the given SKU.
    public Purchase getPurchase(String sku) {
        return purchaseMap.get(sku);
    }

    // Returns the SKUs of all purchases of the given item type.
    public List<String> getAllOwnedSkus(String itemType) {
        List<String> result = new ArrayList<String>();
        for (Purchase p : purchaseMap.values()) {
            // The order follows HashMap iteration, so it is unspecified. If nothing matches, the
            // list is empty, never null.
            if (p.getItemType().equals(itemType)) result.add(p.getSku());
        }
        return result;

    }
    // Adds a SKU to the inventory.
    public void addSkuDetails(SkuDetails d) {
        // Keyed by product id, so a later entry with the same id replaces the earlier one.
        skuMap.put(d.getProductId(), d);
    }

    // Adds a purchase to the inventory.
    public void addPurchase(Purchase p) {
        // Only one purchase is kept per SKU. Adding another with the same SKU overwrites it.
        purchaseMap.put(p.getSku(), p);
    }
}
