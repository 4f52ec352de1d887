/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the share dialog. It shows nothing and posts nowhere: every share reports success.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog {
    private FacebookCallback<Sharer.Result> callback;

    /**
     * The activity is ignored, as is the callbackManager in registerCallback, whereas the SDK
     * reports the outcome through that manager.
     */
    public ShareDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        this.callback = callback;
    }

    /**
     * Reports success to the registered callback on the main thread, after this returns.
     */
    public void show(ShareContent content) {
        final FacebookCallback<Sharer.Result> shareCallback = callback;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shareCallback != null) {
                    shareCallback.onSuccess(new Sharer.Result());
                }
            }
        });
    }
}
