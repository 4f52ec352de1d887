/*
 * Runs a game drawn on a custom surface view, using the same challenge flow as the colour game.
 * onCreateView links the view to this fragment and registers a game-over callback, and the intro
 * dialog's button starts play. When the view reports game over, the level reached selects reward,
 * continue or game over. The fragment's pause and resume are passed on to the view.
 */
package net.tk.batchuhot.ui.fragments.thuthach.quickmoving;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.dialog.HintDialog;
import net.tk.batchuhot.ui.fragments.thuthach.BaseChallengeFragment;
import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.controls.MySurfaceView;
import net.tk.doannghesi.R;

public class QuickMovingFragment extends BaseChallengeFragment implements View.OnClickListener{

    int moveCount = 0 ;
    private HintDialog introDialog;
    private MySurfaceView gameView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_quickmoving, container, false);

        // This must run before listenForGameOver, which registers the game-over callback on
        // gameView.
        bindGameView();

        listenForGameOver();

        String strNote = String.format(resources.getString(R.string.note_quickmoving), nextGoal);
        introDialog = HintDialog.newInstance(resources.getString(R.string.ten_thuthach_quickmoving), strNote, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startGame();
                SessionPrefs.setFirstHintGame(true);
                introDialog.dismiss();
            }

        });
        // Any exception thrown while showing the dialog is ignored, and the view is still
        // returned.
        try {
            introDialog.show(activity.getFragmentManager(), "TAG");
        } catch (Exception ignored) {}

        return rootView;
    }

    private void bindGameView() {

        this.gameView = (MySurfaceView) rootView.findViewById(R.id.svImg);
        // Gives the view a reference back to this fragment.
        gameView.setMainFragment(this);
    }


    @Override
    public void onClick(View v) {

    }

    private void listenForGameOver() {
        gameView.setGameStatusListener(new MySurfaceView.GameStatusListener() {

            @Override
            public void onGameOver() {
                handleGameOver();
            }
        });
    }

    private void handleGameOver() {
        // For example, with nextGoal at 10, level 11 gives the reward, level 7 offers continuing
        // and level 5 ends the game.
        int level = gameView.getLevel();
        // Same thresholds as the colour game: above nextGoal gives the reward, above 5 offers
        // continuing.
        if(level > nextGoal) {
            rewardAndShowResult(activity);
        } else if(level > 5) {
            showContinueDialog(activity);
        } else {
            showGameOver();
        }
    }

    @Override
    public void onResume() {
        // gameView is bound in onCreateView, which runs before onResume, so it is set by the time
        // this runs.
        gameView.resumeGame();
        super.onResume();
    }

    @Override
    public void onPause() {
        gameView.pauseGame();
        super.onPause();
    }

    @Override
    protected void onContinued() {
        super.onContinued();
        gameView.setVisibility(View.VISIBLE);
        gameView.setCurrentStatus(MySurfaceView.GameState.GAME_RUNNIG);
        // Continuing calls restartGame, whereas startGame calls startNewGame; both first make the
        // view visible and mark it running.
        gameView.restartGame();
    }

    @Override
    protected void startGame() {
        gameView.setVisibility(View.VISIBLE);
        gameView.setCurrentStatus(MySurfaceView.GameState.GAME_RUNNIG);
        gameView.startNewGame();
    }

    @Override
    protected String getStoreUrl() {
        return "https://play.google.com/store/apps/details?id=net.tk.quickmoving";
    }
}
