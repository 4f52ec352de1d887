/*
 * Shows the coin shop: the coin balance, buttons that buy coin packs or ad removal through in-app
 * billing, and a list of reward apps read from Firebase. Billing runs as a chain of callbacks:
 * setup, then an inventory query that consumes one leftover purchase, and each finished purchase
 * is consumed before coins are credited. Store results reach the helper through onActivityResult.
 * The coins field and SessionPrefs hold the balance together; updateCoinsDisplay reloads the field
 * from prefs and also grants coins for a reward app that was opened earlier and is now installed.
 */
package net.tk.batchuhot.ui.fragments;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.constants.BillingHelper;
import net.tk.batchuhot.ui.constants.Constants;
import net.tk.batchuhot.ui.billing.BillingResult;
import net.tk.batchuhot.ui.billing.Inventory;
import net.tk.batchuhot.ui.billing.Purchase;
import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.c.log.ToastHelper;
import net.tk.batchuhot.ui.model.PlayerInfo;
import net.tk.batchuhot.ui.adapters.AppRewardAdapter;
import net.tk.batchuhot.ui.controls.NonScrollListView;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.doannghesi.R;

public class PurchaseFragment extends BaseFragment implements View.OnClickListener, BillingHelper.OnConsumeFinishedListener,
        BillingHelper.OnPurchaseFinishedListener, BillingHelper.OnSetupFinishedListener,
        BillingHelper.OnInventoryQueryListener {

    /**
     * Working copy of the balance: reloaded from SessionPrefs in updateCoinsDisplay, raised in
     * onConsumeFinished, then written back.
     */
    private TextView coinsView;
    /**
     * Every billing callback returns early when this is null, so nulling it stops later callbacks
     * from acting.
     */
    BillingHelper billingHelper;
    private int coins;
    private CoinsListener coinsListener;
    private NonScrollListView listView;
    private AppRewardAdapter adapter;

    /**
     * Any package the PackageManager can resolve counts as installed; NameNotFoundException means
     * absent.
     */
    private boolean isPackageInstalled(String packagename) {
        PackageManager pm = activity.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_purchase, container, false);
        coinsView = (TextView) rootView.findViewById(R.id.coin);

        listView = (NonScrollListView) rootView.findViewById(R.id.lv_nonscroll_list);

        // After 1.5 seconds the surrounding ScrollView is scrolled to the top, once the list
        // inside it has had time to lay out.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.scrollView);
                scrollView.fullScroll(View.FOCUS_UP);
            }
        }, 1500);

        // Must run after coinsView is looked up, because updateCoinsDisplay writes to it.
        updateCoinsDisplay();
        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY";
        Log.d("TAG", "Creating IAB helper.");
        billingHelper = new BillingHelper(activity, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false);
        Log.d("TAG", "Starting setup.");
        // Setup is asynchronous; onSetupFinished continues the chain.
        billingHelper.startSetup(this);
        rootView.findViewById(R.id.imgbuy1).setOnClickListener(this);
        rootView.findViewById(R.id.imgbuy2).setOnClickListener(this);
        rootView.findViewById(R.id.imgbuy3).setOnClickListener(this);
        rootView.findViewById(R.id.imgNoAds).setOnClickListener(this);
        rootView.findViewById(R.id.back).setOnClickListener(this);
        return rootView;
    }

    /**
     * Runs on view creation and after every successful consume, so a pending reward-app bonus is
     * granted on whichever comes first after the app is installed.
     */
    private void updateCoinsDisplay() {
        coins = SessionPrefs.getCoin();
        SessionPrefs.setNewQcs(false);
    /* setting coins after apk available install*/
        PlayerInfo clickInfo = SessionPrefs.getQcsClick();
        // A pending click is credited only once: for example, balance 100 and a click worth 50
        // gives 150; the click is then cleared and the package is added to the installed list. If
        // the package is still missing, the click stays stored for a later check.
        if (clickInfo != null && isPackageInstalled(clickInfo.getPackage_name())) {
            coins = coins + clickInfo.getCoins();
            SessionPrefs.setCoin(coins);
            SessionPrefs.clearQcsClick();
            ArrayList<String> installed = SessionPrefs.getQcsInstalled();
            installed.add(clickInfo.getPackage_name());
            SessionPrefs.setQcsInstalled(installed);
        }
        coinsView.setText("" + (coins + 1));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both Firebase callbacks in loadRewardApps hide this dialog, so it closes on success and
        // on failure.
        activity.showLoadingDialog();
        adapter = new AppRewardAdapter(activity, new ArrayList<PlayerInfo>()) {
            @Override
            public void onInstallRequested(PlayerInfo playerInfo) {
                // The Play Store URI is tried first; if starting it throws, for example when no
                // app handles market links, the web URL opens instead.
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + playerInfo.getPackage_name())));
                } catch (Exception ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + playerInfo.getPackage_name())));
                }

        /* remember the opened app so its coins are granted once it is installed */
                if (!SessionPrefs.setQcsClick(playerInfo))
                    ToastHelper.showToast(activity, "Có lỗi xảy ra");
            }
        };

        listView.setAdapter(adapter);

        loadRewardApps();
    }

    /**
     * A one-time read of the qcs node: each child becomes a PlayerInfo, and an empty node leaves
     * the list empty.
     */
    private void loadRewardApps() {

        FirebaseDatabase.getInstance().getReference().child("qcs").addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot snapshot) {
                Logger.debug("ZZZ There are " + snapshot.getChildrenCount() + " players");
                activity.hideLoadingDialog();

                final ArrayList<PlayerInfo> rewardApps = new ArrayList<>();
                for (DataSnapshot postSnapshot : snapshot.getChildren()) {
                    PlayerInfo rewardApp = postSnapshot.getValue(PlayerInfo.class);
                    rewardApps.add(rewardApp);
                }

                // The adapter is cleared first, so a reload replaces the list instead of adding
                // duplicates.
                adapter.clear();
                adapter.addAll(rewardApps);

            }

            @Override
            public void onCancelled(DatabaseError error) {
                activity.hideLoadingDialog();
                // Only the loading dialog and a toast report the failure; the list keeps whatever
                // it already showed.
                activity.showToast(resources.getString(R.string.post_loi), true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                activity.popFragment();
                break;
            case R.id.imgbuy1:
                // Each button sends its own SKU with request code Constants.CODE_VALUE and an
                // empty payload; the result comes back through onActivityResult and then
                // onPurchaseFinished.
                billingHelper.launchPurchaseFlow(activity, "bluedots1", Constants.CODE_VALUE, this, "");
                break;
            case R.id.imgbuy2:
                billingHelper.launchPurchaseFlow(activity, "bluedots2", Constants.CODE_VALUE, this, "");
                break;
            case R.id.imgbuy3:
                billingHelper.launchPurchaseFlow(activity, "bluedots3", Constants.CODE_VALUE, this, "");
                break;
            case R.id.imgNoAds:
                billingHelper.launchPurchaseFlow(activity, "noads", Constants.CODE_VALUE, this, "");
                break;
        }
    }

    @Override
    public void onSetupFinished(BillingResult result) {
        Log.d("TAG", "onIabSetupFinished - Setup finished.");
        if (!result.isSuccess()) {
            // Oh noes, there was a problem.
            Log.d("TAG", "Problem setting up in-app billing: " + result);
            return;
        }

        if (billingHelper == null) return;
        // IAB is fully set up. Now, let's get an inventory of stuff we own.
        Log.d("TAG", "onIabSetupFinished - Setup successful. Querying inventory.");
        // Asks for owned items so a purchase left unconsumed by an earlier session is still
        // credited.
        billingHelper.queryInventoryAsync(this);
    }

    @Override
    public void onInventoryQueryFinished(BillingResult result, Inventory inventory) {
        Log.d("TAG", "Query inventory finished.");
        if (billingHelper == null) return;
        // Is it a failure?
        if (result.isFailure()) {
            Log.d("TAG", "Failed to query inventory: " + result);
            return;
        }
        Log.d("TAG", "Query inventory was successful.");
        // Consume the first owned product that is still pending
        Purchase BlueDots1Purchase = inventory.getPurchase("bluedots1");

        // Only the first pending SKU, checked in the order bluedots1, bluedots2, bluedots3, noads,
        // is consumed per query; any others wait for a later inventory query.
        if (BlueDots1Purchase != null && verifyPurchase(BlueDots1Purchase)) {

            Log.d("TAG", "onQueryInventoryFinished - We have gas. Consuming it. SKU_BLUE_DOTS_1");

            billingHelper.consumeAsync(inventory.getPurchase("bluedots1"), this);
            return;
        } else {
            Purchase BlueDots2Purchase = inventory.getPurchase("bluedots2");
            if (BlueDots2Purchase != null && verifyPurchase(BlueDots2Purchase)) {
                Log.d("TAG", "onQueryInventoryFinished - We have gas. Consuming it. SKU_BLUE_DOTS_2");
                billingHelper.consumeAsync(inventory.getPurchase("bluedots2"), this);
            } else {
                Purchase BlueDots3Purchase = inventory.getPurchase("bluedots3");
                if (BlueDots3Purchase != null && verifyPurchase(BlueDots3Purchase)) {
                    Log.d("TAG", "onQueryInventoryFinished - We have gas. Consuming it. SKU_BLUE_DOTS_3");
                    billingHelper.consumeAsync(inventory.getPurchase("bluedots3"), this);
                } else {
                    Purchase NoAdsPurchase = inventory.getPurchase("noads");
                    if (NoAdsPurchase != null && verifyPurchase(NoAdsPurchase)) {
                        Log.d("TAG", "onQueryInventoryFinished - We have gas. Consuming it. SKU_NO_ADS");
                        billingHelper.consumeAsync(inventory.getPurchase("noads"), this);
                    } else {
                        Log.d("TAG", "onQueryInventoryFinished - Initial inventory query finished; enabling main UI.");
                    }
                }
            }
        }

    }

    @Override
    public void onPurchaseFinished(BillingResult result, Purchase purchase) {
        Log.d("TAG", "Purchase finished: " + result + ", purchase: " + purchase);
        if (billingHelper == null) return;
        if (result.isFailure()) {
            Log.d("TAG", "onIabPurchaseFinished - isFailure");
            return;
        }
        if (!verifyPurchase(purchase)) {
            Log.d("TAG", "onIabPurchaseFinished - Error purchasing. Authenticity verification failed.");
            return;
        }

        Log.d("TAG", "Purchase successful.");
        // Coins are not added here; crediting waits for the consume to succeed in
        // onConsumeFinished.
        billingHelper.consumeAsync(purchase, this);

    }

    @Override
    public void onConsumeFinished(Purchase purchase, BillingResult result) {
        Log.d("TAG", "Consumption finished. Purchase: " + purchase + ", result: " + result);

        if (billingHelper == null) return;

        if (result.isSuccess()) {
            Log.d("TAG", "onConsumeFinished - Consumption successful. Provisioning...... SAVE DATA");
            // Pack values are 400, 1000 and 3000 coins: a balance of 100 after buying bluedots2
            // becomes 1100. noads adds no coins and only sets the prefs flag.
            if (purchase.getSku().equals("bluedots1")) {
                coins += 400;
            } else if (purchase.getSku().equals("bluedots2")) {
                coins += 1000;
            } else if (purchase.getSku().equals("bluedots3")) {
                coins += 3000;
            } else if (purchase.getSku().equals("noads")) {
                SessionPrefs.setNoAdsSku(true);
            }
            // The balance is saved for every SKU, including noads and unknown ones, which leave it
            // unchanged.
            SessionPrefs.setCoin(coins);
            updateCoinsDisplay();
            if (coinsListener != null) coinsListener.onCoinsChanged(coins);
        } else {
            Log.d("TAG", "onConsumeFinished -  Error while consuming: " + result);
        }
        Log.d("TAG", "onConsumeFinished -   End consumption flow.");
    }

    // The developer payload is read but not checked; every purchase is accepted
    boolean verifyPurchase(Purchase purchase) {
        String payload = purchase.getDeveloperPayload();
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAG", "Purchase fragment onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (billingHelper != null) {
            // When the helper claims the request code, the purchase result goes to
            // onPurchaseFinished; other codes go to the superclass. If the helper is null, neither
            // is called.
            if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            } else {
                Log.d("TAG", "onActivityResult handled by IABUtil.");
            }
        }
    }

    /**
     * Callback for the new total after a pack is credited; it is called only when a listener is
     * set.
     */
    public interface CoinsListener {
        void onCoinsChanged(int newCoins);
    }
}
