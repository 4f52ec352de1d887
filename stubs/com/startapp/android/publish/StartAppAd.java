package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp full-screen ad: there is no ad to show, so showAd only counts the
 * calls (for tests to see that the app chose this ad) and the lifecycle calls do nothing.
 */
public class StartAppAd {

    /**
     * How many times showAd has been called, across all instances.
     */
    public static int showCount;

    public StartAppAd(Context context) {
    }

    public void showAd(Context context) {
        showCount++;
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }
}
