/*
 * Drives the game's main screen. onCreate initializes StartApp, reads eight single-value Firebase
 * nodes into SessionPrefs, prepares an AdMob interstitial that reloads after each close, starts a
 * two-minute repeating ad timer, starts background music and shows SplashFragment. A reward
 * countdown runs on countdownHandler between onStart and onStop, ticking only while a network is
 * connected and reporting to countdownListener. Ad choices combine the SessionPrefs flags,
 * adsDisabled and a random draw, with StartApp as the fallback when no interstitial is loaded.
 * onActivityResult routes results by request code to the current fragment or the Facebook callback
 * manager.
 */
package net.tk.batchuhot.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.util.Random;

import net.tk.batchuhot.facebook.FacebookManager;
import net.tk.batchuhot.c.log.Logger;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.constants.Constants;
import net.tk.batchuhot.ui.tasks.BackgroundMusic;
import net.tk.batchuhot.ui.fragments.PurchaseFragment;
import net.tk.batchuhot.ui.fragments.SplashFragment;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.batchuhot.ui.model.PromoInfo;
import net.tk.doannghesi.R;

/**
 * Plays background music through backgroundMusic, counts down reward intervals while online, and
 * decides which full-screen ad to show on a fixed timer.
 */
public class MainActivity extends ToastActivity {

    /**
     * Created in onCreate, paused in onPause, released and cancelled in onDestroy.
     */
    public BackgroundMusic backgroundMusic;
    public Handler countdownHandler;
    public boolean giftReady;
    private FacebookManager facebookManager;
    public boolean adLoading;
    public CountdownListener countdownListener;
    private Callback callback;
    /**
     * 120,000 ms is two minutes, both before the first showAdIfAllowed call and between later
     * calls.
     */
    private int adIntervalMillis = 120_000;
    /**
     * Handed to FacebookManager; success shows a success toast, an error shows an error toast, and
     * a cancel shows nothing.
     */
    private FacebookCallback<Sharer.Result> facebookCallback = new FacebookCallback<Sharer.Result>() {
        @Override
        public void onSuccess(Sharer.Result result) {
            showToast("Đã post lên tường.", false);
        }

        @Override
        public void onCancel() {

        }

        @Override
        public void onError(FacebookException e) {
            showToast("Có sự cố xảy ra.", true);
        }
    };

    /**
     * Only showAdIfAllowed reads this: when true it shows no ad at all, while tryShowAdRandom
     * ignores it.
     */
    public boolean adsDisabled;

    private InterstitialAd interstitialAd;
    private final static String FACEBOOK_ID = "YOUR_FACEBOOK_APP_ID";

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Built with this at construction, before onCreate; resume, pause and Back are forwarded to it
     * below.
     */
    private StartAppAd startAppAd = new StartAppAd(this);

    public int secondsLeft;

    /**
     * Each interval lasts baseSeconds times the multiplier: 120, 600, 1800, 3600 and 7200 seconds.
     * giftCoins has the same five slots, matched by index.
     */
    public int[] intervalMultipliers = new int[]{2, 10, 30, 60, 120};
    public int[] giftCoins = new int[]{5, 30, 100, 300, 800};
    /**
     * Starts at 0 and cycles 0..4, selecting the current interval.
     */
    public int intervalIndex;
    public int baseSeconds = 60;

    // Counts down once per second while online; on reaching zero moves on to the next interval
    public Runnable countdownTask = new Runnable() {
        public void run() {
            // When offline the task does nothing and does not repost itself, so the countdown
            // halts until the next onStart posts it again.
            if (isNetworkConnected()) {
                secondsLeft--;
                if (countdownListener != null) {
                    countdownListener.onTick(secondsLeft);
                }
                if (secondsLeft <= 0) {
                    if (countdownListener != null) {
                        countdownListener.onFinish();
                    }
                    // Example: at index 0 secondsLeft starts at 120; after 120 ticks it hits 0,
                    // onFinish fires, the index becomes 1 and secondsLeft 600.
                    intervalIndex++;
                    // After the 7200-second interval the cycle wraps back to 120 seconds.
                    if (intervalIndex >= intervalMultipliers.length) {
                        intervalIndex = 0;
                    }
                    secondsLeft = baseSeconds * (intervalMultipliers[intervalIndex]);
                } else {
                    // The task reposts only while time remains, so a finished interval does not
                    // start counting until onStart posts the task again.
                    countdownHandler.postDelayed(this, 1000L);
                }
            }

        }
    };

    private void initFacebook() {
        facebookManager = new FacebookManager(this, facebookCallback, FACEBOOK_ID);
    }


    /**
     * onTick gets the new value after each one-second decrement; onFinish fires once, when the
     * value reaches zero and before the next interval is set.
     */
    public interface CountdownListener {
        void onFinish();

        void onTick(int seconds);
    }


    /**
     * Reads show_admob once. The stored flag lets showAdIfAllowed and tryShowAdRandom mix in the
     * interstitial; when false they use StartApp only. A cancelled read leaves the stored value
     * unchanged.
     */
    private void fetchShowAdmob() {
        FirebaseDatabase.getInstance().getReference()
                .child("show_admob")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        boolean show = dataSnapshot.getValue(Boolean.class);
                        SessionPrefs.setShowAdMob(show);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Compares the remote qcs_ver with the stored one and then stores the remote value. Example:
     * stored 3, remote 4 sets the new-questions flag true; a later launch that still reads 4 sets
     * it false.
     */
    private void fetchQcsVersion() {
        FirebaseDatabase.getInstance().getReference()
                .child("qcs_ver")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int version = dataSnapshot.getValue(Integer.class);
                        if (SessionPrefs.getQcsVersion() != version) {
                            SessionPrefs.setNewQcs(true);
                        } else {
                            SessionPrefs.setNewQcs(false);
                        }
                        SessionPrefs.setQcsVersion(version);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * The stored flag, like the purchase-based no-ads flag, blocks every ad in both show methods.
     */
    private void fetchNoAds() {
        FirebaseDatabase.getInstance().getReference()
                .child("noads")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        boolean noAds = dataSnapshot.getValue(Boolean.class);
                        SessionPrefs.setNoAdsFireBase(noAds);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * Splits list_hacker on commas and compares each entry with the device's ANDROID_ID using
     * equals without trimming, so an entry with spaces around it never matches.
     */
    private void fetchHackerList() {
        FirebaseDatabase.getInstance().getReference()
                .child("list_hacker")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        String hacker = dataSnapshot.getValue(String.class);
                        String[] data = hacker.split(",");
                        String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
                        // Reset the progress of devices on the blocked list
                        for (String item : data) {
                            if (item.equals(id)) {
                                // On a match, coins go to 49 and the current question to "0", on
                                // each launch that finds the device listed.
                                SessionPrefs.setCoin(49);
                                SessionPrefs.setCurrentNumberQuestion("0");
                            }
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private void fetchDisplayValue() {
        FirebaseDatabase.getInstance().getReference()
                .child("hienthi")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int value = dataSnapshot.getValue(Integer.class);
                        SessionPrefs.setDisplayCount(value);
                        Logger.debug("Hienthi: " + value);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private void fetchVersionCode() {
        FirebaseDatabase.getInstance().getReference()
                .child("version_code")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        int value = dataSnapshot.getValue(Integer.class);
                        SessionPrefs.setVersionCode(value);
                        Logger.debug("VersionCode: " + value);

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private void fetchFacebookOnly() {
        FirebaseDatabase.getInstance().getReference()
                .child("onlyFacebookUser")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Kept as a boxed Boolean and passed straight to SessionPrefs.
                        Boolean isFacebookOnly = dataSnapshot.getValue(Boolean.class);
                        SessionPrefs.setOnlyFbUser(isFacebookOnly);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    private void fetchAds() {
        FirebaseDatabase.getInstance().getReference()
                .child("ads")
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // The ads node is mapped field by field into a PromoInfo through
                        // Firebase's object mapping.
                        PromoInfo promoInfo = dataSnapshot.getValue(PromoInfo.class);
                        SessionPrefs.setAdsObject(promoInfo);
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // StartApp is initialized before any StartApp ad can be requested by the timer or the show
        // methods below.
        StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", true);
        setContentView(R.layout.activity_main);
        fetchVersionCode();
        fetchDisplayValue();
        fetchQcsVersion();
        fetchNoAds();
        fetchShowAdmob();
        fetchFacebookOnly();
        fetchAds();
        fetchHackerList();

        // The interstitial must exist before the ad timer fires, and FacebookManager must exist
        // before share results arrive in onActivityResult.
        initInterstitial();
        initFacebook();
        // The runnable reposts itself on the inherited handler, so ads repeat every
        // adIntervalMillis until BaseActivity.onDestroy clears the handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showAdIfAllowed();
                handler.postDelayed(this, adIntervalMillis);
            }
        }, adIntervalMillis);

        countdownHandler = new Handler();
        // intervalIndex is 0 here, so the first interval is 60 × 2 = 120 seconds; onStart later
        // posts the task that counts it down.
        secondsLeft = baseSeconds * (intervalMultipliers[intervalIndex]);

        backgroundMusic = new BackgroundMusic(this);
        backgroundMusic.execute();
        Logger.debug("MainActivity- On create");
        // Not put on the back stack, so Back on the splash finds an empty stack and shows the exit
        // dialog.
        addFragment(new SplashFragment(), false);

    }


    public void showStartAppAd() {
        startAppAd.showAd(this);
    }

    private void initInterstitial() {
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.bat_chu_material_full));
        interstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdClosed() {
                Log.d("TAG", "Close ads");
                // A new ad is loaded after each close, so the next show can find one already
                // loaded.
                loadInterstitial();
            }
        });

        loadInterstitial();
    }

    /**
     * With either no-ads flag set, nothing is shown. Otherwise adsDisabled true shows nothing, the
     * AdMob flag true gives a random choice, and the AdMob flag false shows StartApp.
     */
    public void showAdIfAllowed() {
        if (SessionPrefs.isNoAdsFireBase() || SessionPrefs.isNoAdsSku()) {
        } else {
            if (adsDisabled || SessionPrefs.isShowAdMob()) {
                if (!adsDisabled) {
                    Random random = new Random();
                    int number = random.nextInt(100);
                    // nextInt(100) gives 0..99, of which the 20 multiples of 5 pick StartApp:
                    // about 20% StartApp and 80% interstitial.
                    if (number % 5 == 0) {
                        showStartAppAd();
                    } else {
                        showInterstitialOnUi();
                    }
                }
            } else {
                showStartAppAd();
            }
        }
    }

    /**
     * Same choice as showAdIfAllowed, but adsDisabled is not checked, so only the no-ads flags can
     * suppress the ad.
     */
    public void tryShowAdRandom() {
        if (SessionPrefs.isNoAdsFireBase() || SessionPrefs.isNoAdsSku()) {
        } else {
            if (!SessionPrefs.isShowAdMob()) {
                showStartAppAd();
            } else {
                Random random = new Random();
                int number = random.nextInt(100);
                if (number % 5 == 0) {
                    showStartAppAd();
                } else {
                    showInterstitialOnUi();
                }
            }
        }
    }


    private void showInterstitialOnUi() {
        // The interstitial is shown on the main thread; calls from another thread, such as a
        // background task, are moved there with runOnUiThread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showInterstitialNow();
                }
            });
        } else {
            showInterstitialNow();
        }
    }

    private void showInterstitialNow() {
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // Falls back to StartApp when isLoaded() returns false, so a shown slot is not left empty.
            showStartAppAd();
        }
    }

    private void loadInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);

    }

    @Override
    protected void onResume() {
        super.onResume();
        startAppAd.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        startAppAd.onPause();
        // Music is paused here, but nothing in this class resumes it.
        backgroundMusic.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Release comes before cancel, so the player is freed even if the task is still running.
        backgroundMusic.release();
        backgroundMusic.cancel(true);
    }

    @Override
    protected void onStop() {
        Logger.debug("MainActivity - Onstop");
        super.onStop();
        // Removing the pending tick stops the countdown while the activity is not visible;
        // secondsLeft keeps its value.
        countdownHandler.removeCallbacks(countdownTask);
    }

    @Override
    protected void onStart() {
        Logger.debug("MainActivity - onStart");
        super.onStart();
        // The first tick runs at once, so every start immediately subtracts one second.
        countdownHandler.post(countdownTask);
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d("TAG", "MainActivity onActivityResult  " + requestCode);
        if (requestCode == Constants.CODE_VALUE) {
            // This assumes the fragment in the container is a PurchaseFragment whenever this
            // request code returns.
            PurchaseFragment fragment = (PurchaseFragment) obtainFragmentManager()
                    .findFragmentById(R.id.fragment);
            fragment.onActivityResult(requestCode, resultCode, data);

            // facebook callbackManager
        } else if (requestCode == CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode() || requestCode == CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode()) {
            Log.d("TAG", "MainActivity onActivityResult  FACEBOOK" + requestCode);
            facebookManager.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else if (requestCode == 9001) {
            // Request code 9001 goes to whichever BaseFragment currently fills the container.
            BaseFragment fragment = (BaseFragment) getFragmentManager()
                    .findFragmentById(R.id.fragment);
            fragment.onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public boolean isNetworkConnected() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo nInfo = connectivityManager.getActiveNetworkInfo();
        // Also true while a connection is still being set up, and false when no active network
        // exists.
        return (nInfo != null && nInfo.isConnectedOrConnecting());
    }

    public FacebookManager getFacebookManager() {
        return this.facebookManager;
    }

    public interface Callback {


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // StartApp gets the Back event only after the activity has popped a fragment or shown the
        // exit dialog.
        startAppAd.onBackPressed();
    }

}
