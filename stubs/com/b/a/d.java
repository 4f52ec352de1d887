package com.b.a;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * Stand-in for the view-animation class kept under its obfuscated name com.b.a.d (no real name is
 * known): a() plays the "wrong"/"ready" shake, the view wiggling sideways and coming to rest.
 */
public class d {

    private final View view;

    public d(View view) {
        this.view = view;
    }

    public void a() {
        float step = 10 * view.getResources().getDisplayMetrics().density;
        ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0, step, -step, step, -step, step / 2, -step / 2, 0)
                .setDuration(600)
                .start();
    }
}
