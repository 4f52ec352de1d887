/*
 * Fades the splash image in over two seconds and out over the next two, then moves to HomeFragment
 * when the combined animation ends. Before the animation is set up, it calls saveUserToDatabase
 * unless isOnlyFbUser is set.
 */
package net.tk.batchuhot.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.doannghesi.R;

public class SplashFragment extends BaseFragment implements View.OnClickListener {

    private ImageView splashImage;
    /**
     * Used by both halves: the fade-out waits this long through its start offset and then runs for
     * the same length, so the whole splash lasts 4000 ms.
     */
    private final int displayDuration = 2000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.frg_splash, container, false);

        splashImage = (ImageView) view.findViewById(R.id.img);

        if (!SessionPrefs.isOnlyFbUser()) {
            saveUserToDatabase();
        }

        Animation pureImageAnimation = new AlphaAnimation(0, 1);
        pureImageAnimation.setInterpolator(new DecelerateInterpolator());
        pureImageAnimation.setDuration(displayDuration);

        AlphaAnimation imageAnimationOut = new AlphaAnimation(1, 0);
        imageAnimationOut.setInterpolator(new AccelerateInterpolator());
        imageAnimationOut.setStartOffset(displayDuration);
        imageAnimationOut.setDuration(displayDuration);

        // Passing false gives each child its own interpolator instead of one shared by the set,
        // which keeps the decelerating fade-in and the accelerating fade-out.
        AnimationSet animationSet = new AnimationSet(false);
        animationSet.addAnimation(pureImageAnimation);
        animationSet.addAnimation(imageAnimationOut);
        animationSet.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                activity.addFragment(new HomeFragment(), false);
            }
        });

        // The end callback above is the only path from this fragment to HomeFragment, so nothing
        // else advances past the splash.
        splashImage.setAnimation(animationSet);

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }
}
