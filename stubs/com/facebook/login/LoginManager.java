/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the login manager. It shows no login screen: a login signs in the one local account ("fb_me")
 * at once.
 */
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    private static final String LOCAL_USER_ID = "fb_me";

    private static LoginManager instance;

    /**
     * Test hook: when true, the next login fails (onError, no token) and the flag goes back to
     * false.
     */
    public static boolean failNextLogin;

    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /**
     * The callback replaces any registered before; it gets the result of every later login.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The callbackManager is ignored: the SDK registers the callback with it and reports
        // through its onActivityResult, while here the manager keeps the callback itself and
        // reports directly.
        this.callback = callback;
    }

    /**
     * Permissions are taken as granted. On success the local account's token becomes the current
     * one; the callback is called on the main thread, after this returns.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // The activity is never used; the SDK would start its login screen from it.
        final FacebookCallback<LoginResult> loginCallback = callback;
        final boolean fail = failNextLogin;
        failNextLogin = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loginCallback == null) {
                    return;
                }
                if (fail) {
                    loginCallback.onError(new FacebookException("Login failed"));
                } else {
                    AccessToken token = new AccessToken(LOCAL_USER_ID);
                    AccessToken.setCurrentAccessToken(token);
                    loginCallback.onSuccess(new LoginResult(token));
                }
            }
        });
    }
}
