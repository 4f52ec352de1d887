/*
 * Runs the spot-the-odd-tile challenge. The intro dialog's button calls startGame, which resets
 * the score, starts a countdown and builds a TileBoard that draws into the board layouts. Each
 * correct tap on the board cancels the countdown and starts a new one. When a countdown finishes,
 * onFinish notifies the current board and chooses reward, continue or game over from the score.
 * score and inputLocked are public so that TileBoard can read and change them directly.
 */
package net.tk.batchuhot.ui.fragments.thuthach.diffrencecolor;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.dialog.HintDialog;
import net.tk.batchuhot.ui.fragments.thuthach.BaseChallengeFragment;
import net.tk.doannghesi.R;

public class DiffColorFragment extends BaseChallengeFragment {
    private LinearLayout boardLayout, viewLayout;
    private Handler handler;
    private TileBoard board;
    public int score;
    /**
     * Countdown length in milliseconds; startGame, onContinued and every correct tap in TileBoard
     * start a fresh countdown of this full length.
     */
    public final int timeLimit = 6000;
    public CountDownTimer timer;
    private long timeLeft;
    int ticksLeft = 5;
    private HintDialog introDialog;
    private TextView scoreView;
    /**
     * TileBoard's click listener ignores taps on the odd tile while this is true, and
     * TileBoard.setupRound sets it back to false at the start of each round.
     */
    public boolean inputLocked;

    public interface TimerListener {
        void onTimeUp();
    }

    /**
     * Holds only the latest listener, because each new TileBoard registers itself in its
     * constructor and replaces the one before it.
     */
    private TimerListener timerListener;

    public void setTimerListener(TimerListener listener) {
        this.timerListener = listener;
    }

    public MainActivity getMainActivity() {
        return activity;
    }

    @Override
    public void onDestroyView() {
        // The timer stays null until startTimer first runs, for example when the view is destroyed
        // while the intro dialog is still open.
        if (timer != null) {
            timer.cancel();
        }
        score = 0;
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_diffrencecolor, container, false);
        this.scoreView = (TextView) rootView.findViewById(R.id.tv_score);
        this.boardLayout = (LinearLayout) rootView.findViewById(R.id.show_board);
        this.viewLayout = (LinearLayout) rootView.findViewById(R.id.show_view);
        this.handler = new Handler();
        // This board registers as the timer listener and supplies the sound pool that onFinish
        // plays from; startGame later builds the board that fills the grid.
        this.board = new TileBoard(this);
        applyFont(scoreView);
        scoreView.setText("00");
        // The same nextGoal shown in the note is the score that must be beaten for the reward
        // in onFinish.
        String strNote = String.format(resources.getString(R.string.note_diffrencecolor), nextGoal);
        introDialog = HintDialog.newInstance(resources.getString(R.string.ten_thuthach_diffrence_color), strNote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame();
                SessionPrefs.setFirstHintGame(true);
                introDialog.dismiss();
            }

        });
        introDialog.show(activity.getFragmentManager(), "TAG");

        return rootView;
    }

    public void startTimer(long timeLimit) {
        ticksLeft = 5;
        final TextView timeView = (TextView) rootView.findViewById(R.id.tv_time);
        // Each call builds a new timer and overwrites the field, so an earlier timer can only be
        // stopped if it is cancelled before this call, as TileBoard does.
        this.timer = new CountDownTimer(timeLimit, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division shows whole seconds, so 4300 ms left displays as 04.
                String time = String.format("%02d", millisUntilFinished / 1000);
                timeView.setText(time);
                timeLeft = millisUntilFinished;
                ticksLeft--;
                if (ticksLeft == 0) {
                }
            }

            @Override
            public void onFinish() {
                if (timerListener != null) {
                    timerListener.onTimeUp();
                }
                board.soundPool.play(board.soundIds[2], 1, 1, 1, 0, 1f);
                // Order matters: above nextGoal gives the reward, above 5 offers continuing,
                // anything else ends the game.
                if (score > nextGoal) {
                    rewardAndShowResult(activity);
                } else if (score > 5) {
                    // For example, with nextGoal at 10, a score of 8 lands here, 11 takes the
                    // reward and 5 ends the game.
                    showContinueDialog(activity);
                } else {
                    showGameOver();
                }
            }
        }.start();
    }

    public void applyFont(TextView tv) {
        Typeface myTypeface = Typeface.createFromAsset(activity.getAssets(), "fonts/dottappy.otf");
        tv.setTypeface(myTypeface);
    }
    public TextView getScoreView() {
        return scoreView;
    }

    public LinearLayout getViewLayout() {
        return viewLayout;
    }

    public LinearLayout getBoardLayout() {
        return boardLayout;
    }

    @Override
    protected void onContinued() {
        super.onContinued();
        // The score is kept, so play continues from the current total; the old rows are removed
        // because buildGrid appends to the layout.
        startTimer(timeLimit);
        viewLayout.removeAllViews();
        TileBoard newBoard = new TileBoard(this);
        newBoard.startRound();
    }

    @Override
    protected void startGame() {
        startTimer(timeLimit);
        score = 0;
        viewLayout.removeAllViews();
        TileBoard newBoard = new TileBoard(this);
        newBoard.startRound();
    }



    @Override
    protected String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=net.tk.differentcolor";
    }




}
