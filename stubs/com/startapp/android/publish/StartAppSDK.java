package com.startapp.android.publish;

import android.content.Context;

/**
 * Stand-in for the StartApp ad SDK set-up: there is no ad network here, so init does nothing.
 */
public class StartAppSDK {

    public static void init(Context context, String appId, boolean returnAds) {
    }
}
