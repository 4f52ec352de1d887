package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for the Google Mobile Ads full-screen interstitial: there is no ad network here, so no
 * ad ever loads. isLoaded() stays false and show() does nothing; the app's own choice of when and
 * which ad to show still runs.
 */
public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener is dropped here, unlike the real class, which keeps it for ad events.
     */
    public void setAdListener(AdListener listener) {
    }

    /**
     * Nothing is fetched, so the listener is never called back.
     */
    public void loadAd(AdRequest request) {
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
