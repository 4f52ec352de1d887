/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the object the activity hands its activity results to.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.internal.CallbackManagerImpl;

public interface CallbackManager {
    /**
     * Returns whether the result belonged to a Facebook login or share.
     */
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return new CallbackManagerImpl();
        }
    }
}
