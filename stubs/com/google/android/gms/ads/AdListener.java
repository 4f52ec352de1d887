package com.google.android.gms.ads;

/**
 * Stand-in for the Google Mobile Ads listener: with no ad to show, onAdClosed is never called by
 * the stand-ins.
 */
public abstract class AdListener {

    public void onAdClosed() {
    }
}
