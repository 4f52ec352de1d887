package com.spin.rotate;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.TimeInterpolator;
import android.view.View;

/**
 * Stand-in for the spin-wheel rotation library's animator: start() turns the view on from where it
 * stands by the target angle (degrees), over the duration with the interpolator, then calls the
 * listener's onAnimationEnd.
 */
public class RotateAnimator extends BaseAnimator {

    private long duration;
    private int repeatCount;
    private TimeInterpolator interpolator;
    private float targetRotation;

    public RotateAnimator(View view) {
        super(view);
    }

    public RotateAnimator setDuration(long duration) {
        this.duration = duration;
        return this;
    }

    public RotateAnimator setRepeatCount(int repeatCount) {
        this.repeatCount = repeatCount;
        return this;
    }

    public RotateAnimator setInterpolator(TimeInterpolator interpolator) {
        this.interpolator = interpolator;
        return this;
    }

    public void setTargetRotation(float targetRotation) {
        this.targetRotation = targetRotation;
    }

    @Override
    public void start() {
        float from = view.getRotation();
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, View.ROTATION, from, from + targetRotation);
        animator.setDuration(duration);
        animator.setRepeatCount(repeatCount);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (listener != null) {
                    listener.onAnimationEnd(RotateAnimator.this);
                }
            }
        });
        animator.start();
    }
}
