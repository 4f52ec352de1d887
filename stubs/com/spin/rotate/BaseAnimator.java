package com.spin.rotate;

import android.view.View;

/**
 * Stand-in for the spin-wheel rotation library's animator base: holds the view and the listener
 * that a finished animation calls.
 */
public abstract class BaseAnimator {

    protected final View view;
    protected RotateListener listener;

    protected BaseAnimator(View view) {
        this.view = view;
    }

    public void setListener(RotateListener listener) {
        this.listener = listener;
    }

    public abstract void start();
}
