/*
 * Base for these dialogs: each one shows without a frame on a translucent fullscreen theme and
 * cannot be dismissed with back or an outside touch.
 */
package net.tk.batchuhot.ui.dialog;

import android.app.DialogFragment;
import android.os.Bundle;

public abstract class FullscreenDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_FRAME, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        setCancelable(false);
    }

}
