/*
 * Shared base for the timed challenge screens: once the activity exists it loads the sound effects
 * and builds the game-over, win and paid-continue dialogs, and it releases the sounds with the
 * view. Subclasses supply startGame and call showContinueDialog, showGameOver or
 * rewardAndShowResult as a run ends. The dialog buttons call back into startGame, returnToMenu or
 * the coin-spending paths. Coin balances live in SessionPrefs, while coinCost, continueCount and
 * coinsAwarded carry state between these calls, so each must be set by the path that reads it.
 * activity.adsDisabled stays true from onActivityCreated until onDestroyView.
 */
package net.tk.batchuhot.ui.fragments.thuthach;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import java.util.Random;

import net.tk.batchuhot.c.sound.SoundPlayer;
import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.dialog.CountdownContinueDialog;
import net.tk.batchuhot.ui.dialog.GameOverDialog;
import net.tk.batchuhot.ui.dialog.ShareDialog;
import net.tk.batchuhot.ui.dialog.TutorialDialog;
import net.tk.batchuhot.ui.dialog.WinDialog;
import net.tk.batchuhot.ui.fragments.MainFragment;
import net.tk.batchuhot.ui.fragments.base.BaseFragment;
import net.tk.batchuhot.util.DialogHelper;
import net.tk.doannghesi.R;

public abstract class BaseChallengeFragment extends BaseFragment{
    private GameOverDialog gameOverDialog;
    private WinDialog resultDialog;
    private CountdownContinueDialog continueDialog;
    /**
     * Set by the first reward of a visit; while it is true, further wins pay only 5 coins. Only
     * returnToMenu clears it.
     */
    private boolean coinsAwarded;

    /**
     * Sound ids filled in by loadSounds and passed to playSound by this class and by subclasses;
     * they hold real ids only after onActivityCreated.
     */
    public int rainSoundId, rain2SoundId, gameOverSoundId, correctSoundId, clickHintSoundId, clickAnswerSoundId,correctShortSoundId,song2SoundId ;
    private SoundPlayer soundPlayer;
    /**
     * Shared by rewardAndShowResult and showSpendCoinsDialog, and each overwrites it before its
     * own use. The win dialog's listener reads whatever it holds at the moment onAction runs.
     */
    int coinCost = 100;

    /**
     * Number of continues offered since the last game over; it is the exponent of the next
     * continue price.
     */
    protected int continueCount = 0;
    private int continueCost = 10;

    /**
     * Both arrays are indexed at random when the win dialog fills in its content.
     */
    private int[] cheerStringIds = {R.string.khichle_1, R.string.khichle_2, R.string.khichle_3, R.string.khichle_4, R.string.khichle_5, R.string.khichle_6,
            R.string.khichle_7, R.string.khichle_8, R.string.khichle_9, R.string.khichle_10};
    private int[] imageIds = {R.drawable.t_1_10_1, R.drawable.t_1_10_2, R.drawable.t_1_10_3, R.drawable.t_1_10_4, R.drawable.t_1_10_5,
            R.drawable.t_11_20_1, R.drawable.t_11_20_2, R.drawable.t_11_20_3, R.drawable.t_11_20_4, R.drawable.t_11_20_5,
            R.drawable.t_21_31_1, R.drawable.t_21_31_2, R.drawable.t_21_31_3, R.drawable.t_21_31_4, R.drawable.t_21_31_5};

    /**
     * Read once when the fragment is constructed, so later progress in SessionPrefs changes
     * neither this nor nextGoal.
     */
    protected int questionCount = SessionPrefs.getCurrentNumberQuestion();
    /**
     * For questionCount 250 this gives (250 / 100 + 1) * 10 = 30; showGameOver puts the number
     * into the game-over title.
     */
    protected int nextGoal = (questionCount / 100 + 1) * 10;

    /**
     * Creates the player and loads every effect. This must run before any playSound call, and
     * onActivityCreated makes sure it does.
     */
    private void loadSounds() {
        soundPlayer = new SoundPlayer(2, activity);
        rainSoundId = soundPlayer.load(activity, R.raw.rain, 2);
        rain2SoundId = soundPlayer.load(activity, R.raw.rain2, 1);
        gameOverSoundId = soundPlayer.load(activity, R.raw.gameover, 3);
        correctSoundId = soundPlayer.load(activity, R.raw.correct, 3);
        clickHintSoundId = soundPlayer.load(activity, R.raw.clickhint, 1);
        clickAnswerSoundId = soundPlayer.load(activity, R.raw.clickanswer, 1);
        correctShortSoundId = soundPlayer.load(activity, R.raw.correct, 1);
        song2SoundId = soundPlayer.load(activity, R.raw.song2, 1);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the player created in loadSounds, so no sound can play after this, and lifts
        // the ad block set in onActivityCreated.
        soundPlayer.release();
        activity.adsDisabled = false;
    }

    public void playSound(int sound) {
        soundPlayer.playSound(sound);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Holds ads off for as long as this view lives.
        activity.adsDisabled = true;
        loadSounds();

        // The game-over dialog's three buttons restart the game, open the store page, or offer to
        // skip the challenge for coins.
        gameOverDialog = GameOverDialog.newInstance(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startGame();
                        gameOverDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openStoreLink();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showSpendCoinsDialog();
                    }
                }
        );

        // The win dialog's buttons restart the game, open the store page, or go back to the main
        // menu.
        resultDialog = WinDialog.newInstance(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startGame();
                        resultDialog.dismiss();
                    }
                },
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        openStoreLink();
                    }
                }, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        returnToMenu();
                        resultDialog.dismiss();
                    }
                }
        );
        // Paying continues the run through payToContinue; if the countdown runs out, the game-over
        // dialog follows.
        continueDialog = CountdownContinueDialog.newInstance(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                payToContinue();
            }
        }, new CountdownContinueDialog.CountdownListener() {
            @Override
            public void onCountdownFinished() {
                showGameOver();
            }
        });
    }

    /**
     * The dialogs call this to begin a fresh run, and so does the subclass; the implementation
     * must reset its own board and timers.
     */
    protected abstract void startGame();

    /**
     * Plays the game-over sound each time it is fetched, so callers fetch it only when they are
     * about to show it.
     */
    public GameOverDialog getGameOverDialog() {
        playSound(gameOverSoundId);
        return gameOverDialog;
    }

    public void showContinueDialog(final MainActivity activity) {
        // The price doubles with each continue: continueCount 0, 1 and 2 give 10, 20 and 40. The
        // count rises after pricing, and showGameOver sets it back to 0.
        continueCost = (int) (10 * Math.pow(2, continueCount));
        continueCount++;

        String content = String.format(activity.getResources().getString(R.string.confirm_dialog_tieptuc), continueCost);
        continueDialog.setContinueMessage(content);
        continueDialog.show(activity.getFragmentManager(), "TAG");
    }

    public void rewardAndShowResult(final MainActivity activity) {
        playSound(correctSoundId);
        int numberQuestion = SessionPrefs.getCurrentNumberQuestion();
        // The reward is 20, or 50, 100 or 150 once the question count exceeds 100, 500 or 1000.
        coinCost = 20;

        if (numberQuestion > 1000) {
            coinCost = 150;
        } else if (numberQuestion > 500) {
            coinCost = 100;
        } else if (numberQuestion > 100) {
            coinCost = 50;
        }
        // A second win without returning to the menu earns only 5.
        if (coinsAwarded) {
            coinCost = 5;
        }

        coinsAwarded = true;
        // Coins are added before the dialog is shown, so the reward is kept even if showing fails.
        SessionPrefs.setCoin(SessionPrefs.getCoin() + coinCost);

        // The listener reads coinCost when onAction runs, not now, and picks a random image and
        // cheer text each time.
        resultDialog.setWinListener(new WinDialog.WinListener() {
            @Override
            public void onAction() {
                int imageIndex = new Random().nextInt(imageIds.length);
                int cheerIndex = new Random().nextInt(cheerStringIds.length);

                String titleCoins = String.format(activity.getResources().getString(R.string.thuthach_nhanduoccoins), coinCost);
                String cheer = activity.getResources().getString(cheerStringIds[cheerIndex]);
                Log.d("TAG",titleCoins + " ___coins:" + coinCost);
                resultDialog.setCoins(titleCoins);
                resultDialog.setTitle(cheer);
                resultDialog.setWinImage(imageIds[imageIndex]);
            }
        });
        // An exception from showing the dialog is dropped, so the rest of the reward flow still
        // runs.
        try {
            resultDialog.show(activity.getFragmentManager(), "TAG");
        } catch (Exception ex) {
        }
        // The tutorial dialog appears once, on the first win while the rating flag is unset.
        if (!SessionPrefs.isFirstRating()) {
            SessionPrefs.setFirstRating(true);
            try {
                new TutorialDialog().show(activity.getFragmentManager(), "TAG");
            } catch (Exception e) {
            }
        }
        // The share dialog is offered from question 30 on. Setting adLoading first stops it from
        // being offered again while that flag stays true.
        if (numberQuestion >= 30 && !this.activity.adLoading) {
            this.activity.adLoading = true;
            try {
                ShareDialog shareDialog = ShareDialog.newInstance(this.activity);
                shareDialog.show(activity.getFragmentManager(), "TAG");
            } catch (Exception e) {
            }
        }
        Log.d("TAG", "showAds") ;
        this.activity.tryShowAdRandom();
    }

    /**
     * If no app can handle the link, the tap does nothing.
     */
    private void openStoreLink() {
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(getStoreUrl())));
        } catch (ActivityNotFoundException ex) {
        }
    }

    private void showSpendCoinsDialog() {
        int numberQuestion = SessionPrefs.getCurrentNumberQuestion();
        // Skipping costs 100, or 300, 500 or 1000 once the question count exceeds 100, 500 or
        // 1000. Coins are taken only when the balance covers the cost. Otherwise a toast is shown
        // and the game-over dialog stays open.
        coinCost = 100;

        if (numberQuestion > 1000) {
            coinCost = 1000;
        } else if (numberQuestion > 500) {
            coinCost = 500;
        } else if (numberQuestion > 100) {
            coinCost = 300;
        }

        String title = "Confirm!";
        String message = String.format(resources.getString(R.string.thuthach_boquathuthach), coinCost);

        DialogHelper.showDialog(activity, "Yes", "No", title, message, new DialogHelper.DialogCallback() {
            @Override
            public void onConfirm() {
                // The balance is read when Yes is pressed, not when the dialog opens.
                int currentCoin = SessionPrefs.getCoin();
                if (currentCoin >= coinCost) {
                    SessionPrefs.setCoin(currentCoin - coinCost);
                    returnToMenu();
                    gameOverDialog.dismiss();
                } else {
                    activity.showToast(resources.getString(R.string.not_enough_coin), true);
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void payToContinue() {
        // A paid continue stops the countdown first, so it cannot fire showGameOver after the run
        // goes on. Without enough coins the countdown keeps running into game over.
        int currentCoins = SessionPrefs.getCoin();
        if (currentCoins >= continueCost) {
            continueDialog.cancelCountdown();
            SessionPrefs.setCoin(currentCoins - continueCost);
            onContinued();
            continueDialog.dismiss();
        } else {
            activity.showToast(resources.getString(R.string.not_enough_coin), true);
        }
    }

    /**
     * Subclasses can override this to send both store buttons elsewhere.
     */
    protected String getStoreUrl() {
        return "https://play.google.com/store/apps/developer?id=Sample+Studio";
    }

    protected void showGameOver() {
        // Resetting the count makes the next continue cost 10 again.
        continueCount = 0;
        try {
            // Fetching the dialog plays the game-over sound. The title joins the game-over text
            // and the nextGoal line.
            GameOverDialog gameOverDialog = getGameOverDialog();
            String content = resources.getString(R.string.thuthach_find_same_pic_gameover);
            String information = String.format(resources.getString(R.string.thuthach_find_same_pic_need), nextGoal);
            gameOverDialog.setTitle(content + "\n " + information);
            gameOverDialog.show(activity.getFragmentManager(), "TAG");
        } catch (Exception ex) {
        }
    }

    /**
     * Hook run after a paid continue and before the continue dialog is dismissed. Subclasses
     * resume their run here; the default does nothing.
     */
    protected void onContinued() {
    }

    /**
     * Clears the per-visit reward flag and the challenge state in SessionPrefs, then replaces this
     * screen with MainFragment.
     */
    protected void returnToMenu() {
        coinsAwarded = false;
        SessionPrefs.setThuThach(0);
        activity.popFragment();
        activity.addFragment(new MainFragment(), true);
    }
}
