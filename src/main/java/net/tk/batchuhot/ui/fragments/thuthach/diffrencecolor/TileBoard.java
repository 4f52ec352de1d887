/*
 * Plays rounds of the colour grid inside DiffColorFragment's layouts. setupRound picks a grid
 * size, the index of the odd tile and a base colour, and buildGrid fills rows with tile
 * ImageViews, one of them lighter. A shared click listener handles a correct tap: it animates the
 * tiles, restarts the fragment's timer, adds a point, and after 500 ms clears the grid and starts
 * the next round. A wrong tap only pulses the tile and plays a click. Each board loads its own
 * three sounds and registers a time-up callback that enlarges the odd tile.
 */
package net.tk.batchuhot.ui.fragments.thuthach.diffrencecolor;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Random;

import net.tk.doannghesi.R;

public class TileBoard {
    /**
     * Static, so every TileBoard shares it and it holds the tiles of whichever grid was set up
     * last; the click listener and the time-up animation both index into it.
     */
    private static ImageView[] boardTiles;
    private int gridSize;
    /**
     * Index of the lighter tile, from 0 to gridSize*gridSize - 1; it equals that tile's view id,
     * which the click listener compares against.
     */
    private int correctIndex;
    private int baseRed, baseGreen, baseBlue;
    DiffColorFragment fragment;
    public SoundPool soundPool = new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
    /**
     * Slots 0, 1 and 2 hold the correct, clickanswer and wronganswer clips loaded in the
     * constructor.
     */
    public int[] soundIds = new int[3];
    /**
     * Cleared during the 500 ms between a correct tap and the next round, so further taps are
     * ignored.
     */
    private boolean inputEnabled = true;
    private TextView scoreText;

    public TileBoard(final DiffColorFragment fragment) {
        this.fragment = fragment;
        soundIds[0] = soundPool.load(fragment.getMainActivity(), R.raw.correct, 1);
        soundIds[1] = soundPool.load(fragment.getMainActivity(), R.raw.clickanswer, 1);
        soundIds[2] = soundPool.load(fragment.getMainActivity(), R.raw.wronganswer, 1);
        fragment.setTimerListener(new DiffColorFragment.TimerListener() {
            @Override
            public void onTimeUp() {
                animateCorrectTile();

            }
        });
    }

    public void startRound() {
        setupRound();
        buildGrid();
    }

    // chọn ngẫu nhiên kích thước lưới, vị trí ô khác màu và màu gốc
    private void setupRound() {
        fragment.inputLocked=false;
        // randomInt(5, 4) gives 4 to 8 tiles per side, so 16 to 64 tiles; with 4 per side,
        // correctIndex falls in 0 to 15.
        gridSize = randomInt(5, 4);
        correctIndex = randomInt(gridSize * gridSize, 0);
    Log.d("TAG","n:"+gridSize+" Index:"+correctIndex);
        boardTiles = new ImageView[gridSize * gridSize];
        // Each base channel lies in 0 to 254.
        baseRed = randomInt(255, 0);
        baseGreen = randomInt(255, 0);
        baseBlue = randomInt(255, 0);
        scoreText = fragment.getScoreView();
        scoreText.setText(String.format("%02d", fragment.score));
    }

    /**
     * Draws a light grey 400 by 400 rounded square and sets it as the frame's background drawable.
     */
    private void drawBackground(LinearLayout frame) {
        Bitmap bmp = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor("#dddddd"));
        canvas.drawRoundRect(new RectF(0, 0, 400, 400), 7, 7, paint);
        Drawable drawable = new BitmapDrawable(fragment.getResources(), bmp);
        frame.setBackgroundDrawable(drawable);
    }

    private void drawTile(ImageView imageLayout) {
        // Tile bitmaps are sized from a 400-pixel board; with gridSize 5, each ordinary tile is
        // 400/5 - 10 = 70 pixels square.
        int width = 400 / gridSize - 10;
        Bitmap bmp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.rgb(baseRed, baseGreen, baseBlue));
        canvas.drawRoundRect(new RectF(0, 0, width, width), 5, 5, paint);
        imageLayout.setImageBitmap(bmp);
    }

    private void drawHighlightTile(ImageView imageLayout) {
        // The odd tile skips the 10-pixel reduction, giving 80 pixels for gridSize 5.
        int width = 400 / gridSize;
        Bitmap bmp = Bitmap.createBitmap(width, width, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        Random rand = new Random();
        // Every channel is raised by the same random 5 to 34 and capped at 255; base (250, 100,
        // 40) with dif 10 becomes (255, 110, 50), so a channel near 255 gains less.
        int dif = rand.nextInt(30) + 5;
        int r = baseRed + dif > 255 ? 255 : baseRed + dif;
        int g = baseGreen + dif > 255 ? 255 : baseGreen + dif;
        int b = baseBlue + dif > 255 ? 255 : baseBlue + dif;
        paint.setColor(Color.rgb(r, g, b));
        canvas.drawRoundRect(new RectF(0, 0, width, width), 5, 5, paint);
        imageLayout.setImageBitmap(bmp);
    }

    private void buildGrid() {
        final LinearLayout frame = fragment.getBoardLayout();
        drawBackground(frame);
        final LinearLayout container = fragment.getViewLayout();
        LinearLayout[] rows = new LinearLayout[gridSize];
        // One params object with weight 1 and 2-pixel margins is shared by every row here and by
        // every tile below.
        LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT, 1f);
        rowParams.setMargins(2,2,2,2);
        for (int i = 0; i < gridSize; i++) {
            rows[i] = new LinearLayout(fragment.getMainActivity());
            rows[i].setGravity(Gravity.CENTER_HORIZONTAL);
            rows[i].setOrientation(LinearLayout.HORIZONTAL);
            rows[i].setLayoutParams(rowParams);
            container.addView(rows[i]);
        }

        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view id is the tile's index, set when the grid is built, so it can be
                // compared with correctIndex and used to look up boardTiles.
                int id = v.getId();
                if (inputEnabled) {
                    if (id == correctIndex && !fragment.inputLocked) {
                        soundPool.play(soundIds[0], 1, 1, 1, 0, 1f);
                        for (int i = 0; i < gridSize * gridSize; i++) {
                            if (i == correctIndex) {
                                pulseTile(boardTiles[i]);
                            } else {
                                animateTileOut(boardTiles[i]);
                            }
                        }
                        // Cancelling first keeps the old countdown from reaching onFinish; the new
                        // countdown runs the full timeLimit again.
                        fragment.timer.cancel();
                        fragment.startTimer(fragment.timeLimit);
                        inputEnabled = false;
                        fragment.score += 1;
                        scoreText.setText(String.format("%02d", fragment.score));
                        Handler h = new Handler();
                        h.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The old rows must be removed because buildGrid appends new ones;
                                // input is turned back on only after the new grid exists.
                                container.removeAllViews();
                                startRound();
                                inputEnabled = true;
                            }
                        }, 500);
                    } else {
                        // A wrong tile, or the odd tile while the fragment has inputLocked set,
                        // only pulses and plays the click sound; the score and timer are
                        // unchanged.
                        pulseTile(boardTiles[id]);
                        soundPool.play(soundIds[1], 1, 1, 1, 0, 1f);
                    }
                }
            }
        };

        for (int i = 0; i < gridSize * gridSize; i++) {
            // Tiles fill the rows left to right, so with gridSize 5, tile 12 goes in row 2.
            int currentRow = i / gridSize;
            boardTiles[i] = new ImageView(fragment.getMainActivity());
            boardTiles[i].setLayoutParams(rowParams);
            boardTiles[i].setId(i);
            boardTiles[i].setOnClickListener(listener);
            if (i == correctIndex) {
                drawHighlightTile(boardTiles[i]);
            } else {
                drawTile(boardTiles[i]);
            }
            rows[currentRow].addView(boardTiles[i]);
        }

    }

    private void animateTileOut(ImageView imageLayout) {
        // randomInt(6, 1) gives 1 to 6, and 6 falls through to the default rotate animation.
        int rand = randomInt(6, 1);
        Animation anim;
        switch (rand) {
            case 1:
                anim = AnimationUtils.loadAnimation(fragment.getMainActivity(),
                        R.anim.slideup);
                break;
            case 2:
                anim = AnimationUtils.loadAnimation(fragment.getMainActivity(),
                        R.anim.slidedown);
                break;
            case 3:
                anim = AnimationUtils.loadAnimation(fragment.getMainActivity(),
                        R.anim.slideleft);
                break;
            case 4:
                anim = AnimationUtils.loadAnimation(fragment.getMainActivity(),
                        R.anim.slideright);
                break;
            case 5:
                anim = AnimationUtils.loadAnimation(fragment.getMainActivity(),
                        R.anim.fadeout);
                break;
            default:
                anim = AnimationUtils.loadAnimation(fragment.getMainActivity(),
                        R.anim.rotate);
                break;
        }
        imageLayout.startAnimation(anim);

    }

    private void pulseTile(ImageView imageLayout) {
        Animation anim = AnimationUtils.loadAnimation(fragment.getMainActivity(),
                R.anim.scale);
        imageLayout.startAnimation(anim);
    }

    private void animateCorrectTile() {
        Log.d("TAG", "startCorrectImage _ n:"+gridSize+" Index:"+correctIndex);
        Animation anim = AnimationUtils.loadAnimation(fragment.getMainActivity(),
                R.anim.scale_big);
        // Uses the static tile array with this board's correctIndex, so it animates the odd tile
        // of the most recently built grid.
        boardTiles[correctIndex].startAnimation(anim);
    }

    /**
     * Returns offset plus a remainder modulo bound. For example, randomInt(255, 0) gives 0 to 254.
     */
    private int randomInt(int bound, int offset) {
        // Creates a fresh Random on every call, and applies Math.abs before taking the remainder.
        Random rand = new Random();
        int result = rand.nextInt();
        result = Math.abs(result);
        return result % bound + offset;
    }
}
