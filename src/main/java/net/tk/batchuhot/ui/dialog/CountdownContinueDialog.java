package net.tk.batchuhot.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import net.tk.doannghesi.R;

/**
 * Three-second offer to continue the game. The count running out and a tap on No both end in
 * onCountdownFinished.
 */
public class CountdownContinueDialog extends FullscreenDialogFragment {

    public static final String TAG = CountdownContinueDialog.class.getSimpleName();

    private TextView countdownText;
    private TextView continueText;
    private TextView noText;

    private View saveMeView;

    private String continueMessage;
    private int remainingSeconds = 3;

    private Handler handler = new Handler();

    private CountdownListener countdownListener;
    private View.OnClickListener saveMeListener;
    /**
     * Decrements before drawing, so the first tick, one second in, shows 2. The third tick reaches
     * 0, dismisses and notifies the listener.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            remainingSeconds--;
            countdownText.setText(remainingSeconds + "");
            if (remainingSeconds > 0) {
                handler.postDelayed(countdownRunnable, 1000);
            } else {
                // Remove runnable
                handler.removeCallbacks(countdownRunnable);
                // Remove dialog after count down finished
                dismiss();
                if (countdownListener != null) {
                    countdownListener.onCountdownFinished();
                }
            }
        }
    };

    public static CountdownContinueDialog newInstance(View.OnClickListener saveMeListener, CountdownListener countdownListener) {
        CountdownContinueDialog countdownContinueDialog = new CountdownContinueDialog();
        countdownContinueDialog.setCountdownListener(countdownListener);
        countdownContinueDialog.setSaveMeListener(saveMeListener);
        return countdownContinueDialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.confirm_game_over, container, false);
        countdownText = (TextView) rootView.findViewById(R.id.tvCount);
        continueText = (TextView) rootView.findViewById(R.id.tvCotinue);
        noText = (TextView) rootView.findViewById(R.id.tvNo);
        saveMeView = rootView.findViewById(R.id.relSaveMe);
        // With no message set, the layout's own text stays.
        if (!TextUtils.isEmpty(continueMessage)) {
            continueText.setText(continueMessage);
        }
        // A save-me tap goes only to the caller's listener. The dialog stays open and the
        // countdown keeps running.
        saveMeView.setOnClickListener(saveMeListener);
        // Set value to count down view
        remainingSeconds = 3;
        handler.postDelayed(countdownRunnable, 1000);
        // Register for no
        noText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Remove runnable
                handler.removeCallbacksAndMessages(null);
                dismiss();
                if (countdownListener != null) {
                    countdownListener.onCountdownFinished();
                }
            }
        });

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Ticks stopped in onPause go on from here. Removing first keeps the tick that
        // onCreateView posted from running twice.
        handler.removeCallbacks(countdownRunnable);
        if (remainingSeconds > 0) {
            handler.postDelayed(countdownRunnable, 1000);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // No tick runs while paused, so none dismisses the dialog after the state is saved or
        // calls the listener of a screen that is going away.
        handler.removeCallbacks(countdownRunnable);
    }

    public void setContinueMessage(String continueMessage) {
        this.continueMessage = continueMessage;
    }

    /**
     * Stops pending ticks, and onResume does not start them again. It neither dismisses the dialog
     * nor notifies the listener.
     */
    public void cancelCountdown() {
        handler.removeCallbacksAndMessages(null);
        remainingSeconds = 0;
    }

    public void setSaveMeListener(View.OnClickListener saveMeListener) {
        this.saveMeListener = saveMeListener;
    }

    public void setCountdownListener(CountdownListener countdownListener) {
        this.countdownListener = countdownListener;
    }

    public interface CountdownListener {

        public void onCountdownFinished();

    }

}
