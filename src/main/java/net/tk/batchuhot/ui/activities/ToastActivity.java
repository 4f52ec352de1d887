/*
 * Adds to BaseActivity one custom toast and a loading dialog that subclasses share. The toast and
 * its inflated layout are built once in onCreate. showToast restyles the same view for success or
 * error, so each call replaces the previous text and style. The loading dialog is shown and hidden
 * only after checking whether it is already added.
 */
package net.tk.batchuhot.ui.activities;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import net.tk.batchuhot.ui.dialog.LoadingDialog;
import net.tk.doannghesi.R;

public class ToastActivity extends BaseActivity {
    private LoadingDialog loadingDialog;
    private Toast toast;
    private TextView toastText;
    private ImageView toastIcon;
    private LinearLayout toastRoot;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initToast();
        initLoadingDialog();

    }

    private void initLoadingDialog() {
        loadingDialog = new LoadingDialog();
    }

    public void initToast() {
        toast = new Toast(this);
        View toastLayout = getLayoutInflater()
                .inflate(R.layout.toast_layout, (ViewGroup) findViewById(R.id.toast_layout_root));

        toastRoot = (LinearLayout) toastLayout.findViewById(R.id.toast_layout_root);
        toastIcon = (ImageView) toastLayout.findViewById(R.id.image);
        toastText = (TextView) toastLayout.findViewById(R.id.text);

        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(toastLayout);

    }

    /**
     * The error flag picks the error background and icon, otherwise the success pair; the toast
     * stays vertically centered with zero offsets.
     */
    public void showToast(String text, boolean error) {
        if (error) {
            toastRoot.setBackgroundResource(R.drawable.shape_toast_error);
            toastIcon.setImageResource(R.drawable.toast_error);
        } else {
            toastRoot.setBackgroundResource(R.drawable.shape_toast_sucess);
            toastIcon.setImageResource(R.drawable.toast_success);
        }
        toastText.setText(text);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public void showLoadingDialog() {
        // The isAdded check keeps a second call from adding the same dialog fragment again.
        if (!loadingDialog.isAdded()) {
            loadingDialog.show(fragmentManager, "TAG");
        }
    }

    public void hideLoadingDialog() {
        // Dismiss happens only while the dialog is added, so calling hide twice or before show
        // does nothing.
        if (loadingDialog != null) {
            if (loadingDialog.isAdded()) {
                loadingDialog.dismiss();
            }
        }
    }

}
