/*
 * Shows a fullscreen, non-cancelable loading screen whose image spins with the rotate_loading
 * animation. It has no callbacks, so the caller must close it. TAG is the simple class name.
 */
package net.tk.batchuhot.ui.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import net.tk.doannghesi.R;

public class LoadingDialog extends FullscreenDialogFragment {

    public static final String TAG = LoadingDialog.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_fragment_loading, container, false);
        ImageView imageLoading = (ImageView) rootView.findViewById(R.id.iv_loading);
        //Setup animation
        Animation animationRotateLoading = AnimationUtils.loadAnimation(getActivity(), R.anim.rotate_loading);
        //Add animation
        imageLoading.startAnimation(animationRotateLoading);

        return rootView;
    }

}
