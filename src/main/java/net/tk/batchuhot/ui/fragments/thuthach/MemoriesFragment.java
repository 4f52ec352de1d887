/*
 * Drives the memory challenge through one Handler. startGame and nextRound build a fresh grid,
 * then queue coverRunnable and countdownRunnable to run together after the preview. Tile taps
 * count uncovered image tiles toward imageTileCount. finishRound either reveals the next-round
 * button or, after the third round, passes to rewardAndShowResult in the base class. A blank tap,
 * finishRound and onDestroyView clear the whole Handler queue, which halts the cover and the
 * countdown alike; when the clock runs out, the countdown removes only itself.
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

/**
 * Memory challenge. imageTileCount tiles show an image for previewMillis, then every tile is
 * covered. The player must uncover each image tile and loses on a blank one, over three rounds,
 * each with a countdown.
 */
public class MemoriesFragment extends BaseChallengeFragment implements View.OnClickListener {
    private HintDialog introDialog;

    private FlowLayout gridLayout;
    private Button continueButton;
    private TextView levelText;
    private TextView timeText;
    private TextView clearedText;

    /**
     * setupLevel replaces these defaults before the first grid is built.
     */
    private int columns = 4;
    private int rows = 4;
    /**
     * This is the number of tiles that carry an image. It rises by one each round.
     */
    private int imageTileCount = 4;
    private int tileSize;
    private float gapRatio = 0.1f;
    private int timeLimit;
    private int currentQuestionNumber;

    /**
     * Set to 1 by startGame. After finishRound it names the round about to be played, up to 3.
     */
    private int round;
    /**
     * This is false during the preview, and taps are ignored until coverRunnable sets it.
     */
    private boolean covered;
    /**
     * coverRunnable and countdownRunnable both wait this many milliseconds.
     */
    private int previewMillis = 3000;
    private Handler handler = new Handler();
    private int remainingTime;
    /**
     * Image tiles uncovered this round; startGame and nextRound reset it to 0.
     */
    private int matchedCount = 0;
    private ArrayList<Card> cards = new ArrayList<Card>();

    // Covers every tile once the preview time is over
    private Runnable coverRunnable = new Runnable() {
        public void run() {
            for (Card card : cards) {
                card.getMark().setVisibility(View.VISIBLE);
            }
            covered = true;
        }
    };

    /**
     * Turns red below 3 seconds. It decrements before it displays, so the first tick after the
     * preview shows timeLimit - 1.
     */
    private Runnable countdownRunnable = new Runnable() {
        public void run() {
            remainingTime--;
            timeText.setText("" + remainingTime);
            if (remainingTime < 3) {
                timeText.setTextColor(Color.RED);
            }
            // At zero the board is cleared and the game-over dialog is shown directly; only this
            // runnable is removed from the queue.
            if (remainingTime <= 0) {
                gridLayout.removeAllViews();
                handler.removeCallbacks(this);
                getGameOverDialog().show(activity.getFragmentManager(), "TAG");
            } else {
                handler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.frg_memories, container, false);

        gridLayout = (FlowLayout) rootView.findViewById(R.id.flowLayout);
        continueButton = (Button) rootView.findViewById(R.id.btnTiepTuc);
        levelText = (TextView) rootView.findViewById(R.id.textLevel);
        timeText = (TextView) rootView.findViewById(R.id.textTime);
        clearedText = (TextView) rootView.findViewById(R.id.textVuotQua);
        continueButton.setOnClickListener(this);

        // Nothing starts until the intro dialog's button calls startGame.
        introDialog = HintDialog.newInstance(resources.getString(R.string.ten_thuthach_memories), resources.getString(R.string.note_memories), new View.OnClickListener() {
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

    /**
     * For a width of 1000 and 3 columns, 3 + 0.1 * 4 = 3.4 units, so tiles are 294 + 2 = 296 px.
     */
    private void computeTileSize(int columns, int rows) {
        gridLayout.getLayoutParams().width = screenWidth;
        float totalGaps = columns + gapRatio * (columns + 1);
        tileSize = (int) (screenWidth / totalGaps) + 2;
    }

    /**
     * Only the first imageTileCount bitmaps are kept on cards. The rest become blank tiles with
     * id 0 and no bitmap. The tile's bitmap, not its id, decides what a tap does.
     */
    private void buildTiles(int columns, int rows) {
        recycleCards();
        Bitmap icon;

        // Images come from consecutive entries of activity.getItems() that start at a random index
        // from 0 to 199, so the list needs at least start + columns * rows entries. A bitmap is
        // loaded for every tile, blank ones included.
        int start = new Random().nextInt(200);

        int count = columns * rows;
        for (int i = 0; i < count; i++) {
            icon = loadAssetBitmap(activity, activity.getItems().get(start + i).getImg_name());

            // Image tiles get id 1. The first imageTileCount loaded images are used, and shuffling
            // then spreads them over the grid.
            if (i < imageTileCount) {
                cards.add(new Card(1, icon));
            } else {
                cards.add(new Card(0, null));
            }
        }
        Collections.shuffle(cards);

        for (int i2 = 0; i2 < cards.size(); i2++) {
            final Card card = cards.get(i2);
            View item = activity.getLayoutInflater().inflate(R.layout.item_thgn, null);
            final View mark = item.findViewById(R.id.img_default);
            final ImageView image = (ImageView) item.findViewById(R.id.imgMain);
            // Image tiles start uncovered for the preview, while blank tiles keep their mark as
            // inflated.
            if (card.getBitmap() != null) {
                image.setImageBitmap(card.getBitmap());
                mark.setVisibility(View.GONE);
            }
            card.setMark(mark);
            card.setImgMain(image);
            item.findViewById(R.id.item_thgn_container).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Taps during the preview do nothing.
                    if (covered) {
                        if (card.getBitmap() != null) {
                            // A repeat tap on an uncovered image tile is ignored, so matchedCount
                            // counts each tile only once.
                            if (!card.isFind()) {
                                playSound(rainSoundId);
                                mark.setVisibility(View.GONE);
                                card.setFind(true);
                                matchedCount++;
                                // The round is won when the count reaches imageTileCount, for
                                // example on the 4th image tile in the first tier's first round.
                                if (matchedCount == imageTileCount) {
                                    finishRound();
                                }
                            }
                        } else {
                            // A blank tile loses at once. Clearing the queue stops the countdown,
                            // so it cannot bring up the dialog a second time.
                            getGameOverDialog().show(activity.getFragmentManager(), "TAG");
                            handler.removeCallbacksAndMessages(null);
                        }
                    }
                }
            });
            FlowLayout.LayoutParams p = new FlowLayout.LayoutParams(tileSize,
                    tileSize);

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

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        recycleCards();
        // Drops any pending cover and countdown, so neither touches the views once they are gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void startGame() {
        // round and matchedCount restart here, and covered is cleared below so taps wait for the
        // new preview.
        round = 1;
        matchedCount = 0;
        setupLevel();
        layoutGrid(columns, rows);
        levelText.setText(round + "/3");
        timeText.setText("" + remainingTime);
        timeText.setTextColor(Color.parseColor("#93D907"));
        covered = false;
        // Both wait previewMillis, so the clock starts as the tiles are covered. The cover is
        // queued first and runs first.
        handler.postDelayed(coverRunnable, previewMillis);
        handler.postDelayed(countdownRunnable, previewMillis);
    }

    private void layoutGrid(int columns, int rows) {
        gridLayout.removeAllViews();
        computeTileSize(columns, rows);
        buildTiles(columns, rows);
    }

    private void recycleCards() {
        // Blank tiles hold no bitmap, so only image tiles are recycled.
        if (cards == null || cards.size() == 0) {
            return;
        }
        for (Card icon : cards) {
            if (icon.getBitmap() != null) {
                icon.getBitmap().recycle();
            }
        }
        cards.clear();
    }

    /**
     * Only the first two tiers set imageTileCount. The larger tiers keep whatever imageTileCount
     * already holds, which is 4 on a fresh fragment.
     */
    private void setupLevel() {
        currentQuestionNumber = SessionPrefs.getCurrentNumberQuestion();
        // Tiers of 100 questions: 150 questions gives 150 / 10 = 15, which is under 20, so the
        // grid is 4 x 4 with 5 image tiles and 10 seconds.
        if (currentQuestionNumber / 10 < 10) {
            columns = 3;
            rows = 4;
            imageTileCount = 4;
            timeLimit = 5;
        } else if (currentQuestionNumber / 10 < 20) {
            columns = 4;
            rows = 4;
            imageTileCount = 5;
            timeLimit = 10;
        } else if (currentQuestionNumber / 10 < 30) {
            columns = 5;
            rows = 6;
            timeLimit = 15;
        } else if (currentQuestionNumber / 10 < 40) {
            columns = 6;
            rows = 6;
            timeLimit = 20;
        } else {
            columns = 7;
            rows = 8;
            timeLimit = 25;
        }
        remainingTime = timeLimit;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnTiepTuc:
                continueButton.setVisibility(View.GONE);
                clearedText.setVisibility(View.GONE);
                nextRound();
                break;
        }
    }

    private void nextRound() {
        Log.d("TAG", "ROW:" + rows + " _ COL:" + columns);
        // The time limit stays the same in later rounds, while the image count grows by one.
        remainingTime = timeLimit;
        imageTileCount = imageTileCount + 1;
        // Round 2 adds a column when the column count is odd and a row otherwise, and round 3 adds
        // a row. The first tier therefore goes 3 x 4, 4 x 4, 4 x 5 with 4, 5 and 6 image tiles.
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
        matchedCount = 0;
        layoutGrid(columns, rows);
        levelText.setText(round + "/3");
        timeText.setText("" + remainingTime);
        timeText.setTextColor(Color.parseColor("#93D907"));
        // Taps are blocked again until the new preview ends.
        covered = false;
        handler.postDelayed(coverRunnable, previewMillis);
        handler.postDelayed(countdownRunnable, previewMillis);
    }

    /**
     * Clearing the whole queue stops the countdown. round then names the next round, and after the
     * third round the reward flow takes over.
     */
    private void finishRound() {
        gridLayout.removeAllViews();
        handler.removeCallbacksAndMessages(null);
        round++;
        if (round > 3) {
            rewardAndShowResult(activity);
        } else {
            continueButton.setVisibility(View.VISIBLE);
            clearedText.setVisibility(View.VISIBLE);
        }
    }
}
