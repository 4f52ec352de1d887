/*
 * Runs a tap game on a MySurfaceView inside a challenge screen. onCreateView inflates the layout,
 * loads the sounds, sets the background, registers a start/over listener on the surface view and
 * shows an intro dialog whose button starts the game. When the surface view reports game over, the
 * handling is posted to the UI thread, where the level reached chooses between a reward, a
 * continue offer or a plain game-over. onResume and onPause forward to the surface view, and
 * onDestroy releases the sound player created in onCreateView.
 */
package net.tk.batchuhot.ui.fragments.thuthach.trollertap;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Random;

import net.tk.batchuhot.c.sound.SoundPlayer;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.dialog.HintDialog;
import net.tk.batchuhot.ui.fragments.thuthach.BaseChallengeFragment;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.controls.MySurfaceView;
import net.tk.doannghesi.R;

public class TrollerTapFragment extends BaseChallengeFragment {
    private MySurfaceView surfaceView;
    private LinearLayout rootLayout;

    private SoundPlayer soundPlayer;

    public int clickSoundId;
    public int jumpSoundId;
    public int newLevelSoundId;
    public int gameOverSoundId2;

    private Random random = new Random();

    private HintDialog introDialog;



    /**
     * Creates soundPlayer and loads the four clips; playSound and onDestroy both dereference
     * soundPlayer, so this must run in onCreateView first.
     */
    private void loadGameSounds() {
        soundPlayer = new SoundPlayer(2, activity);
        clickSoundId = soundPlayer.load(activity, R.raw.click, 3);
        jumpSoundId = soundPlayer.load(activity, R.raw.jump2, 2);
        newLevelSoundId = soundPlayer.load(activity, R.raw.newlevel, 1);
        gameOverSoundId2 = soundPlayer.load(activity, R.raw.gameover, 4);
    }

    @Override
    public void playSound(int sound) {
        // Plays only when SessionPrefs.isSound() returns true.
        if (SessionPrefs.isSound()) soundPlayer.playSound(sound);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // soundPlayer is only assigned in loadGameSounds, so this depends on onCreateView having
        // run.
        soundPlayer.release();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.frg_troller_tap, container, false);

        rootLayout = (LinearLayout) rootView.findViewById(R.id.rootView);
        surfaceView = (MySurfaceView) rootView.findViewById(R.id.svImg);

        String strNote;

        loadGameSounds();

        // The same colour is set again in startGame and onContinued, so all three must change
        // together to keep one look.
        applyBackgroundColor(Color.parseColor("#607D8B"));

        // The listener is registered before the dialog can start the game, so the first start and
        // over events are not missed.
        listenForGameStatus();

        // Gives the surface view a back-reference to this fragment.
        surfaceView.setMainFragment(this);

        // nextGoal comes from the base class and fills the format placeholder in the note.
        strNote = String.format(resources.getString(R.string.note_taptroller), nextGoal);
        this.introDialog = HintDialog.newInstance(resources.getString(R.string.ten_thuthach_tap_troller), strNote,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startGame();
                        SessionPrefs.setFirstHintGame(true);
                        introDialog.dismiss();
                    }
                });

        // If show throws, the exception is dropped, the dialog is not displayed and startGame is
        // not reached from this path.
        try {
            introDialog.show(activity.getFragmentManager(), "TAG");
        } catch (Exception ignored) {
        }

        return rootView;
    }

    private void listenForGameStatus() {
        surfaceView.setGameStatusListener(new MySurfaceView.GameStatusListener() {
            @Override
            public void onGameStart() {
                onGameStarted();
            }

            @Override
            public void onGameOver() {
                postGameOver();
            }
        });
    }



    public void onGameStarted() {
    }

    /**
     * runOnUiThread moves handleGameOver onto the UI thread whichever thread reports game over, so
     * views and dialogs are touched there.
     */
    public void postGameOver() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleGameOver();
            }
        });
    }

    private void applyBackgroundColor(int color) {
        rootLayout.setBackgroundColor(color);
    }

    private void handleGameOver() {
        surfaceView.setCurrentStatus(MySurfaceView.GameStatus.GAME_OVER);

        int currentLevel = surfaceView.getCurrentLevel();
        // currentLevel + 1 > nextGoal means the goal level was reached; with nextGoal 15, level 15
        // rewards, level 12 offers a continue (above 10) and level 8 ends the game.
        if (currentLevel + 1 > nextGoal) {
            rewardAndShowResult(activity);
        } else if (currentLevel > 10) {
            showContinueDialog(activity);
        } else {
            showGameOver();
        }
    }



    @Override
    public void onResume() {

        super.onResume();

        surfaceView.resume();

    }

    @Override
    public void onPause() {

        super.onPause();

        surfaceView.pause();

    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    protected void onContinued() {
        super.onContinued();

        // Reuses the size the surface view already stores, so this needs the view to have been
        // measured.
        surfaceView.resetGame(surfaceView.viewWidth, surfaceView.viewHeight);

        applyBackgroundColor(Color.parseColor("#607D8B"));

    }

    @Override
    protected void startGame() {


        // Reached from the intro dialog button; restarts with the stored view size.
        surfaceView.startOver(surfaceView.viewWidth, surfaceView.viewHeight);
        applyBackgroundColor(Color.parseColor("#607D8B"));
    }

    @Override
    protected String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=com.example.tapgame";
    }
}
