/*
 * Runs the pair-matching challenge: each image is dealt onto two tiles of a shuffled, covered
 * grid, and the player uncovers two tiles at a time to find pairs before a per-second countdown
 * reaches zero. The intro dialog starts the game. startGame and nextRound size the grid from
 * setupLevel and the round, and layoutGrid rebuilds the tiles. One Handler drives the countdown.
 * Clearing every pair calls finishRound, which either shows the next-round button or, after the
 * third round, hands off to rewardAndShowResult in the base class. The card list, the open-tile
 * indexes and the bitmaps are shared state that buildTiles resets and onDestroyView recycles.
 */
package net.tk.batchuhot.ui.fragments.thuthach;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.controls.FlowLayout;
import net.tk.batchuhot.ui.dialog.HintDialog;
import net.tk.batchuhot.ui.model.Card;
import net.tk.doannghesi.R;

public class FindSamePicFragment extends BaseChallengeFragment implements View.OnClickListener {
    private HintDialog introDialog;

    private FlowLayout gridLayout;
    private Button nextButton;
    private TextView levelText;
    private TextView timeText;
    private TextView clearedText;

    private int columns;
    private int rows;
    private int tileSize;
    private float gapRatio = 0.1f;
    private int totalTime;
    private int currentQuestionNumber;

    /**
     * Runs from 1 to 3; finishRound raises it past 3 to end the challenge.
     */
    private int round = 1;
    /**
     * Tiles of the current grid in display order, so a tile's index into this list matches its
     * place in the grid.
     */
    private ArrayList<Card> cards = new ArrayList<Card>();
    /**
     * Index of the first open, unmatched tile, or -1 when none is open.
     */
    private int firstIndex = -1;
    /**
     * Index of the second tile of a mismatched pair that is still showing, or -1.
     */
    private int secondIndex = -1;
    // Set when two different tiles are open; they are covered again on the next tap
    private boolean pendingMismatch;

    private Handler handler = new Handler();
    private int remainingTime;
    /**
     * Ticks once a second. It decrements before it displays, so the first tick, which startGame
     * posts at once, already shows one second less than the full time.
     */
    private Runnable countdownRunnable = new Runnable() {
        public void run() {
            remainingTime--;
            timeText.setText("" + remainingTime);
            if (remainingTime < 10) {
                timeText.setTextColor(Color.RED);
            }
            // At zero the board is cleared and the game-over dialog is shown directly, without the
            // continue offer or the goal text that showGameOver adds.
            if (remainingTime <= 0) {
                gridLayout.removeAllViews();
                handler.removeCallbacks(this);
                try {
                    getGameOverDialog().show(activity.getFragmentManager(), "TAG");
                } catch (Exception e) { }
            } else {
                // Reposting keeps the clock going; removeCallbacks in finishRound or onDestroyView
                // stops it.
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_find_same_pic, container, false);

        gridLayout = (FlowLayout) rootView.findViewById(R.id.flowLayout);
        nextButton = (Button) rootView.findViewById(R.id.btnTiepTuc);
        levelText = (TextView) rootView.findViewById(R.id.textLevel);
        timeText = (TextView) rootView.findViewById(R.id.textTime);
        clearedText = (TextView) rootView.findViewById(R.id.textVuotQua);
        nextButton.setOnClickListener(this);

        // The dialog's button starts the first round, so nothing runs until the intro dialog is
        // dismissed.
        introDialog = HintDialog.newInstance(resources.getString(R.string.ten_thuthach_thgn), resources.getString(R.string.note_thgn), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startGame();
                SessionPrefs.setFirstHintGame(true);
                introDialog.dismiss();
            }
        });
        introDialog.show(activity.getFragmentManager(), "TAG");
        return rootView;
    }

    @Override
    protected void startGame() {
        round = 1;
        setupLevel();
        layoutGrid(columns, rows);
        levelText.setText(round + "/3");
        timeText.setText("" + remainingTime);
        timeText.setTextColor(Color.parseColor("#93D907"));
        // post, not postDelayed, so the first decrement happens right away.
        handler.post(countdownRunnable);
    }

    /**
     * Called once every tile has been matched.
     */
    private void finishRound() {
        gridLayout.removeAllViews();
        handler.removeCallbacks(countdownRunnable);
        // After this increment, round names the round about to be played, which nextRound relies
        // on.
        round++;
        if (round > 3) {
            rewardAndShowResult(activity);
        } else {
            nextButton.setVisibility(View.VISIBLE);
            clearedText.setVisibility(View.VISIBLE);
        }
    }

    private void layoutGrid(int columns, int rows) {
        gridLayout.removeAllViews();
        computeTileSize(columns, rows);
        buildTiles(columns, rows);
    }

    private void computeTileSize(int columns, int rows) {
        // screenWidth, from BaseFragment, is the grid width in pixels. For a width of
        // 1000 and 4 columns, 4 + 0.1 * 5 = 4.5 units, so tiles are 222 + 2 = 224 px.
        gridLayout.getLayoutParams().width = screenWidth;
        float totalGaps = columns + gapRatio * (columns + 1);
        tileSize = (int) (screenWidth / totalGaps) + 2;
    }

    private void buildTiles(int columns, int rows) {
        // Bitmaps from the previous grid are recycled before new ones load.
        recycleCards();
        int count;
        // Images come from consecutive entries of activity.getItems() that start at a random index
        // from 0 to 199, so the list must hold at least start + count entries.
        int start = new Random().nextInt(200);
        Bitmap bitmap;

        // One image per two tiles. Every grid that setupLevel and nextRound produce has an even
        // tile count, for example 3 x 4 gives 6 pairs and 8 x 9 gives 36.
        count = columns * rows / 2;

        for (int i = 0; i < count; i++) {
            bitmap = loadAssetBitmap(activity, activity.getItems().get(start + i).getImg_name());
            // Both cards of a pair share the id i and the same Bitmap object.
            cards.add(new Card(i, bitmap));
            cards.add(new Card(i, bitmap));
        }
        Collections.shuffle(cards);

        for (int i2 = 0; i2 < cards.size(); i2++) {
            final Card card = cards.get(i2);
            View item = activity.getLayoutInflater().inflate(R.layout.item_thgn, null);
            final View mark = item.findViewById(R.id.img_default);
            final ImageView image = (ImageView) item.findViewById(R.id.imgMain);
            final int index = i2;
            image.setImageBitmap(cards.get(i2).getBitmap());
            card.setMark(mark);
            card.setImgMain(image);
            item.findViewById(R.id.item_thgn_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps on tiles that are already open or matched are ignored.
                    if (!card.isFind()) {
                        mark.setVisibility(View.GONE);
                        card.setFind(true);
                        if (firstIndex != -1) {
                            // A mismatched pair is still showing, so both tiles are covered again
                            // and the new tile stays open as the first of the next pair.
                            if (pendingMismatch) {
                                cards.get(secondIndex).getMark().setVisibility(View.VISIBLE);
                                cards.get(firstIndex).getMark().setVisibility(View.VISIBLE);
                                cards.get(firstIndex).setFind(false);
                                cards.get(secondIndex).setFind(false);
                                firstIndex = index;
                                secondIndex = -1;
                                pendingMismatch = false;
                            } else if (cards.get(firstIndex).getId() == card.getId()) {
                                playSound(correctSoundId);
                                card.getImgMain().setVisibility(View.GONE);
                                cards.get(firstIndex).getImgMain().setVisibility(View.GONE);
                                firstIndex = -1;
                                secondIndex = -1;

                                // find is true for matched tiles and for the tile just opened, and
                                // no unmatched tile is open at this point, so the round ends only
                                // when every tile is matched.
                                boolean over = true;
                                for (Card card : cards) {
                                    if (!card.isFind()) {
                                        over = false;
                                        break;
                                    }
                                }

                                if (over) {
                                    finishRound();
                                    return;
                                }
                            } else {
                                // Both tiles stay uncovered until the next tap on a covered tile.
                                pendingMismatch = true;
                                secondIndex = index;

                            }
                        } else {
                            firstIndex = index;
                        }
                    }
                }
            });
            FlowLayout.LayoutParams p = new FlowLayout.LayoutParams(tileSize,
                    tileSize);

            // Every tile but the last in a row gets a right gap and every tile a bottom gap, while
            // only the first row gets a top gap; so gaps fall between tiles and along the top
            // edge.
            if ((i2 + 1) % this.columns != 0) {
                p.rightMargin = (int) (tileSize * gapRatio);
            }
            p.bottomMargin = (int) (tileSize * gapRatio);
            if (i2 / this.columns == 0) {
                p.topMargin = (int) (tileSize * gapRatio);
            }

            item.setLayoutParams(p);
            gridLayout.addView(item);
        }
    }

    private void recycleCards() {
        if (cards == null || cards.size() == 0) {
            return;
        }
        for (Card icon : cards) {
            icon.getBitmap().recycle();
        }
        cards.clear();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycleCards();
        // Stops the countdown so that it cannot touch the views once they are gone.
        handler.removeCallbacks(countdownRunnable);
    }

    /**
     * Chooses the grid and time by tiers of 100 questions. For 250 questions, 250 / 10 = 25, which
     * is under 30, so the grid is 5 x 6 with 90 seconds.
     */
    private void setupLevel() {
        currentQuestionNumber = SessionPrefs.getCurrentNumberQuestion();
        if (currentQuestionNumber / 10 < 10) {
            columns = 3;
            rows = 4;
            totalTime = 30;
        } else if (currentQuestionNumber / 10 < 20) {
            columns = 4;
            rows = 4;
            totalTime = 60;
        } else if (currentQuestionNumber / 10 < 30) {
            columns = 5;
            rows = 6;
            totalTime = 90;
        } else if (currentQuestionNumber / 10 < 40) {
            columns = 6;
            rows = 6;
            totalTime = 120;
        } else {
            columns = 7;
            rows = 8;
            totalTime = 150;
        }
        remainingTime = totalTime;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTiepTuc:
                nextButton.setVisibility(View.GONE);
                clearedText.setVisibility(View.GONE);
                nextRound();
                break;
        }
    }

    private void nextRound() {
        Log.d("TAG", "ROW:" + rows + " _ COL:" + columns);
        // Each later round gets 10 more seconds, so in the first tier rounds 2 and 3 start at 40
        // and 50.
        remainingTime = totalTime + (round - 1) * 10;
        // Round 2 adds a column when the column count is odd and a row otherwise, and round 3 adds
        // a row; this keeps columns * rows even. For example, 3 x 4 becomes 4 x 4 and then 4 x 5.
        if (round == 2) {
            if (this.columns % 2 == 1) {
                columns++;
            } else {
                this.rows++;
            }
        } else {
            this.rows++;
        }
        Log.d("TAG", "ROW1:" + rows + " _ COL1:" + columns);
        layoutGrid(columns, rows);
        handler.post(countdownRunnable);
        levelText.setText(round + "/3");
        timeText.setText("" + remainingTime);
        // Replaces the red that the countdown sets in its last seconds.
        timeText.setTextColor(Color.parseColor("#93D907"));
    }
}
