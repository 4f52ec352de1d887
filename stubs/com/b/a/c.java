package com.b.a;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.view.View;

/**
 * Stand-in for the view-animation class kept under its obfuscated name com.b.a.c (no real name is
 * known): a() plays the "correct answer" bounce, the view growing a little and settling back.
 */
public class c {

    private final View view;

    public c(View view) {
        this.view = view;
    }

    public void a() {
        ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.25f, 0.9f, 1.05f, 1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.25f, 0.9f, 1.05f, 1f))
                .setDuration(600)
                .start();
    }
}
