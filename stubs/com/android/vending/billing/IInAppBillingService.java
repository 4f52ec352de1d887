// Stand-in for the store's in-app billing service (version 3 interface): the calls that
// BillingHelper makes, with the same arguments and Bundle keys. StoreBillingService answers them
// here; there is no store app and nothing to bind to.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Unlike the store's AIDL-made interface, this one does not extend IInterface and has no Stub or
 * asInterface, so it cannot be bound through a ServiceConnection.
 */
public interface IInAppBillingService {
    // Returns 0 when the given item type ("inapp") can be bought through API version apiVersion.
    int isBillingSupported(int apiVersion, String packageName, String type) throws RemoteException;

    // skusBundle holds the product ids under "ITEM_ID_LIST". The answer holds "RESPONSE_CODE" and
    // "DETAILS_LIST", one JSON text per product.
    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle)
            throws RemoteException;

    // The answer holds "RESPONSE_CODE" and, when it is 0, "BUY_INTENT": the store's purchase
    // screen to be started for a result.
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                        String developerPayload) throws RemoteException;

    // The answer holds "RESPONSE_CODE", "INAPP_PURCHASE_DATA_LIST" (one purchase JSON per owned
    // item) and "INAPP_DATA_SIGNATURE_LIST" (their signatures, in the same order).
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken)
            throws RemoteException;

    // Uses up the purchase with this token, so its item can be bought again. Returns the response
    // code.
    int consumePurchase(int apiVersion, String packageName, String purchaseToken)
            throws RemoteException;
}
