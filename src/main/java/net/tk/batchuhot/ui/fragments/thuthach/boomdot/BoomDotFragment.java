/*
 * Hosts a tap-timing mini game. It inflates the game surface, links the surface back to itself,
 * and shows an intro hint whose button starts a fresh round. When the surface reports that a round
 * has ended, the outcome is chosen on the UI thread from the score reached and the target kept in
 * the base challenge class. Pause and resume are passed on so the render loop stops and restarts
 * drawing with the fragment.
 */
package net.tk.batchuhot.ui.fragments.thuthach.boomdot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.dialog.HintDialog;
import net.tk.batchuhot.ui.fragments.thuthach.BaseChallengeFragment;
import net.tk.batchuhot.ui.fragments.thuthach.boomdot.controls.MySurfaceView;
import net.tk.doannghesi.R;

public class BoomDotFragment extends BaseChallengeFragment {

    private HintDialog introDialog;
    private MySurfaceView surfaceView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_boomdot, container, false);
        surfaceView = (MySurfaceView) rootView.findViewById(R.id.svImg);
        // The surface calls back through this link for sounds and for the end of a round, so it
        // must be set before play begins.
        surfaceView.setMainFragment(this);
        String msg = String.format(resources.getString(R.string.note_boomdot), nextGoal);
        introDialog = HintDialog.newInstance(resources.getString(R.string.ten_thuthach_boomdot), msg, new View.OnClickListener() {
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

    /**
     * Called from the surface's render thread when a round ends; dialogs must be shown on the UI
     * thread, hence the hop.
     */
    public void onRoundOver() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleGameOver();
            }
        });
    }

    /**
     * The level is the score. With a target of 20, a score of 25 rewards, 15 offers to continue
     * and 8 ends the challenge; a score equal to the target falls through to the lower branches.
     */
    private void handleGameOver() {
        int level = surfaceView.getLevel();
        if (level > nextGoal) {
            rewardAndShowResult(activity);
        } else if (level > 10) {
            showContinueDialog(activity);
        } else {
            showGameOver();
        }
    }

    @Override
    protected void showGameOver() {
        super.showGameOver();
    }

    @Override
    protected void onContinued() {
        // Keeps the current score and only returns to the tap prompt with the first background.
        super.onContinued();
        surfaceView.setCurrentStatus(MySurfaceView.GameState.GAME_NEW);
        surfaceView.resetBackground();
    }

    @Override
    public void onPause() {
        surfaceView.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        surfaceView.resume();
        super.onResume();
    }

    @Override
    protected void startGame() {
        surfaceView.setCurrentStatus(MySurfaceView.GameState.GAME_NEW);
        surfaceView.resetGame();

    }

    @Override
    protected String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=net.tk.boomdot01";
    }
}
