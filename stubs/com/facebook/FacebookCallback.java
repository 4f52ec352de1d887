/*
 * Stand-in for the Facebook SDK (sign-in and share; no Facebook server is reached):
 * the callback that a login or a share reports its outcome to.
 */
package com.facebook;

/**
 * Gets exactly one of the three calls per login or share, on the main thread.
 */
public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
