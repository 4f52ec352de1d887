/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the callback manager and the request codes of its login and share screens.
 */
package com.facebook.internal;

import android.content.Intent;

import com.facebook.CallbackManager;

/**
 * The stand-in's login and share open no screen: they report to their callbacks themselves, so
 * no activity result ever belongs to them and onActivityResult always returns false.
 */
public class CallbackManagerImpl implements CallbackManager {

    @Override
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * Login is 64206, Share 64207: the SDK's default base request code plus the offset.
     */
    public enum RequestCodeOffset {
        Login(0),
        Share(1);

        private final int offset;

        RequestCodeOffset(int offset) {
            this.offset = offset;
        }

        public int toRequestCode() {
            // The SDK adds the offset to a base that FacebookSdk can be set to; here the default
            // base is fixed.
            return 64206 + offset;
        }
    }
}
