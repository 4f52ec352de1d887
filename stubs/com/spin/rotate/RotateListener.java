package com.spin.rotate;

/**
 * Stand-in for the spin-wheel rotation library's listener: told when a turn has finished.
 */
public interface RotateListener {

    void onAnimationEnd(BaseAnimator animator);
}
