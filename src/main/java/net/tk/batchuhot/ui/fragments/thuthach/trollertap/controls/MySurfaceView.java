/*
 * Runs a tap-to-jump game on a SurfaceView: each tap launches the dot on a parabolic arc, and
 * crossing a side wall mirrors its path, moves up one level and rebuilds the moving bars. Touching
 * the top or bottom stripe band, or any bar, ends the game. drawFrame both draws and advances the
 * physics, so each rendered frame is one simulation step. Sizes, speeds and bitmaps stay unset
 * until surfaceChanged calls resize. setMainFragment must be called before the first tap, because
 * jump and nextLevel play sounds through it without a null check.
 */
package net.tk.batchuhot.ui.fragments.thuthach.trollertap.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.ArrayList;
import java.util.Random;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.TrollerTapFragment;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.TrollerTapResources;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.entity.MainDot;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.entity.MovingBar;
import net.tk.batchuhot.ui.fragments.thuthach.trollertap.render.RenderThread;
import net.tk.doannghesi.R;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    /**
     * One faint background icon per level band, each picked at random from its icon array every
     * time resize runs.
     */
    private Bitmap stage1Bitmap, stage2Bitmap, stage3Bitmap, stage4Bitmap, stage5Bitmap;
    /**
     * Current status of game
     */
    @SuppressWarnings("unused")
    public enum GameStatus {
        /**
         * GAME_NEW shows the resting dot, title and hint; GAME_RUNNIG advances the arc every
         * frame; GAME_OVER freezes the bars and builds one snapshot.
         */
        GAME_NEW, GAME_RUNNIG, GAME_OVER
    }

    /**
     * callback for interaction
     *
     * @see MySurfaceView.GameStatusListener
     */
    public interface GameStatusListener {
        /**
         * jump sets the status to running before testing it, so this fires on every tap, not only
         * the first.
         */
        void onGameStart();

        /**
         * gameOver guards on the status, so this fires once per game.
         */
        void onGameOver();
    }

    //CONSTANTS
    private static final int DIVISION_WIDTH = 6;
    /**
     * dotSpeed = h / 450; for example h = 1800 gives 4, which is the base speed handed to the
     * bars.
     */
    private static final int RATE_SPEED_DEFAULT = 450;
    /**
     * vatWidth = w / 8 in integer division; for example 1080 gives 135.
     */
    private static final int RATE_WIDTH_DEFAULT = 8;
    private static final int RATE_HEIGHT_DEFAULT = 10;
    /**
     * dotRadius = w / 18 in integer division; for example 1080 gives 60.
     */
    private static final int DIVISION_RADIUS = 18;
    /**
     * In degrees; cos 55° is about 0.574 and sin 55° is about 0.819, so the upward part of a
     * launch is the larger one.
     */
    private static final int LAUNCH_ANGLE = 55;
    private static final int SOFA_COLOR_DEFAULT = Color.parseColor("#2196F3");
    @SuppressWarnings("FieldCanBeLocal")
    private int unitSize;
    private int primaryColor = SOFA_COLOR_DEFAULT;
    private int accentColor = Color.parseColor("#E64A19");
    private int vatColor = Color.parseColor("#607D8B");
    private int color;

    //FIELDS
    public int viewWidth;
    public int viewHeight;

    //level
    private int level = -1;
    public int score = 0;
    private GameStatus gameStatus = GameStatus.GAME_NEW;
    private int colorIndex = 0;

    /**
     * Defaults to 120, so for w = 1080 gravity is 9.
     */
    private int speedDivisor;//divisor of the width for gravity
    /**
     * Defaults to 16, so for w = 1080 launchSpeed is 67.5.
     */
    private int sizeDivisor;//divisor of the width for launch speed

    private GameStatusListener statusListener;
    @SuppressWarnings("unused")
    private boolean reachBestScore;

    //TIMING
    private float elapsedTime = 0;

    //animation
    private float gravity;
    private float launchSpeed;
    /**
     * The per-frame step that resetGame and startOver restore into timeStep.
     */
    private float initialSpeed;
    private float timeStep;//time added per frame
    /**
     * Dot centre at the moment of the last tap; the arc is measured from here.
     */
    private float launchX;
    private float launchY;

    private float dotSpeed;
    /**
     * Also sets the thickness of the top and bottom stripe bands, which is vatWidth / 2.
     */
    private float vatWidth;
    private float vatHeight;

    //rate
    private int speedRate = RATE_SPEED_DEFAULT;
    private int widthRate = RATE_WIDTH_DEFAULT;
    private int heightRate = RATE_HEIGHT_DEFAULT;
    private int radiusDivisor = DIVISION_RADIUS;

    //PAINTS
    private Paint strokePaint, paint, dotPaint, vatPaint, hintPaint, bitmapPaint;

    //Define dot X - Y
    private float dotX, dotY, dotRadius;
    //MAIN DOT
    private MainDot mainDot;
    /**
     * Taken from CARD_COLORS and changed every five levels in nextLevel.
     */
    private int backgroundColor;
    //VAT CAN
    private ArrayList<MovingBar> vatCans;
    @SuppressWarnings("unused")
    private Bitmap snapshot;
    /**
     * Keeps the snapshot from being rebuilt on every GAME_OVER frame; both reset methods clear it.
     */
    private boolean snapshotTaken;
    /**
     * True while the dot is heading left; flipped at each side wall, and jump reads it to choose
     * the launch direction.
     */
    private boolean reversed;

    private TrollerTapFragment mainFragment;

    //ANIMATION
    private SurfaceHolder holder;

    //Render Thread
    private RenderThread gameThread;
    /**
     * Null until the first surfaceChanged; the GAME_NEW branch checks for null, the running branch
     * does not.
     */
    private Bitmap dotBitmap;
    private Random random;

    //FONT
    private Typeface font;

    @SuppressWarnings("UnusedDeclaration")
    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.font = Typeface.createFromAsset(context.getAssets(), "dottappy.otf");
        initView();
    }

    @SuppressWarnings("UnusedDeclaration")
    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.font = Typeface.createFromAsset(context.getAssets(), "dottappy.otf");
        initView();
    }

    public MySurfaceView(Context context) {
        super(context);
        this.font = Typeface.createFromAsset(context.getAssets(), "dottappy.otf");
        initView();
    }

    public void setGameStatusListener(GameStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    //INIT
    //initView view
    private void initView() {
        Log.d("TAG", "MySurfaceView init");
        setFocusable(true);
        holder = getHolder();
        backgroundColor = Color.parseColor(TrollerTapResources.CARD_COLORS[0]);
        // adding the callback (this) to the surface holder to intercept events
        holder.addCallback(this);
        // A stored MainDot carries the dot tuning across views; when none is stored, defaults are
        // built and stored.
        mainDot = (MainDot) SessionPrefs.getMainDot();
        if (mainDot == null) {
            color = TrollerTapResources.YELLOW;
            speedDivisor = 120;
            sizeDivisor = 16;
            initialSpeed = 0.25f;
            mainDot = new MainDot(initialSpeed, speedDivisor, sizeDivisor, color);
            SessionPrefs.setMainDot(mainDot);
        } else {
            color = mainDot.getColor();
            speedDivisor = mainDot.getSpeedDivisor();
            sizeDivisor = mainDot.getSizeDivisor();
            initialSpeed = mainDot.getInitialSpeed();
        }

        // timeStep is changed only here and in the two reset methods.
        timeStep = initialSpeed;
        //paint
        initPaints();
        //vat can
        vatCans = new ArrayList<>();
        random = new Random();
    }

    /**
     * Both sizes must be above zero, since createScaledBitmap rejects a zero width or height.
     */
    private Bitmap loadScaledBitmap(int resourceId, int width, int height) {
        Bitmap source = BitmapFactory.decodeResource(getResources(), resourceId);
        Bitmap scaled = Bitmap.createScaledBitmap(source, width, height, true);
        // Only the scaled copy is kept. At the source's own size the scaling hands back the
        // source itself, which is then kept.
        if (scaled != source) source.recycle();
        return scaled;
    }

    /**
     * vatPaint is shared by the bars, the stripes and the title text, so the text shadow and size
     * set in drawTitle stay on it until resetTextStyle or drawStripes clears the shadow.
     */
    private void initPaints() {
        // dot
        this.dotPaint = new Paint();
        this.dotPaint.setColor(color);
        this.dotPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        //vat can
        this.vatPaint = new Paint();
        this.vatPaint.setColor(vatColor);
        vatPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.strokePaint = new Paint();
        this.strokePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        // drawLevelNumber overwrites this width with unitSize / 15.
        this.strokePaint.setStrokeWidth(5);
        this.strokePaint.setColor(Color.parseColor("#878787"));

        this.paint = new Paint();
        this.paint.setFlags(Paint.ANTI_ALIAS_FLAG);

        this.hintPaint = new Paint();
        this.hintPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        this.hintPaint.setColor(accentColor);
        this.hintPaint.setTextAlign(Paint.Align.CENTER);

        this.bitmapPaint = new Paint();
        this.bitmapPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Alpha 30 of 255 draws the stage icons faintly behind the level number.
        this.bitmapPaint.setAlpha(30);
    }

    private void resize(int w, int h) {
        // Units come first because every bitmap size below is derived from dotRadius or unitSize.
        computeUnits(w, h);
        computeRates(w, h);
        viewHeight = h;
        viewWidth = w;
        dotBitmap = loadScaledBitmap(R.drawable.troll2, (int) dotRadius * 2, (int) dotRadius * 2);
        stage1Bitmap = loadScaledBitmap(TrollerTapResources.LEVEL_1_10_ICONS[random.nextInt(TrollerTapResources.LEVEL_1_10_ICONS.length)], unitSize * 2, unitSize * 2);
        stage2Bitmap = loadScaledBitmap(TrollerTapResources.LEVEL_11_20_ICONS[random.nextInt(TrollerTapResources.LEVEL_11_20_ICONS.length)], unitSize * 2, unitSize * 2);
        stage3Bitmap = loadScaledBitmap(TrollerTapResources.LEVEL_21_31_ICONS[random.nextInt(TrollerTapResources.LEVEL_21_31_ICONS.length)], unitSize * 2, unitSize * 2);
        stage4Bitmap = loadScaledBitmap(TrollerTapResources.LEVEL_41_99_ICONS[random.nextInt(TrollerTapResources.LEVEL_41_99_ICONS.length)], unitSize * 2, unitSize * 2);
        stage5Bitmap = loadScaledBitmap(TrollerTapResources.LEVEL_100_ICONS[random.nextInt(TrollerTapResources.LEVEL_100_ICONS.length)], unitSize * 2, unitSize * 2);
    }

    private void computeUnits(int w, int h) {
        unitSize = (w) / DIVISION_WIDTH;
        // Both operands are ints, so the radius is truncated; for example w = 1000 gives 55, not
        // 55.5.
        dotRadius = (w) / radiusDivisor;
        // 1.0F forces float division; for example 1080 / 120 = 9.0.
        gravity = 1.0F * w / speedDivisor;
        launchSpeed = 1.0F * w / sizeDivisor;
    }

    private void computeRates(int w, int h) {
        //dot rate
        dotSpeed = 1.0F * h / speedRate;
        //vat can rate
        vatWidth = w / widthRate;
        vatHeight = h / heightRate;
    }

    //I. ACTION
    //I.1. START
    public void resetGame(int w, int h) {
        vatCans.clear();
        timeStep = initialSpeed;
        gameStatus = GameStatus.GAME_NEW;
        snapshotTaken = false;
        resetRates();
        reversed = false;
        resetPosition(w, h);
        backgroundColor = Color.parseColor(TrollerTapResources.CARD_COLORS[0]);
    }

    public void startOver(int w, int h) {
        vatCans.clear();
        timeStep = initialSpeed;
        level = -1;
        gameStatus = GameStatus.GAME_NEW;
        snapshotTaken = false;
        resetRates();
        reversed = false;
        resetPosition(w, h);
        backgroundColor = Color.parseColor(TrollerTapResources.CARD_COLORS[0]);
    }

    /**
     * Restores default bar sizes, speed and colour, recomputing only once a view size is known.
     */
    private void resetRates() {
        vatColor = Color.parseColor("#607D8B");
        heightRate = RATE_HEIGHT_DEFAULT;
        widthRate = RATE_WIDTH_DEFAULT;
        speedRate = RATE_SPEED_DEFAULT;
        vatPaint.setColor(vatColor);
        if (viewHeight > 0 && viewWidth > 0) {
            computeRates(viewWidth, viewHeight);
        }
    }

    /**
     * Reset the elapsed time and put the dot at the center of the surface.
     */
    private void resetPosition(int w, int h) {
        //init data
        elapsedTime = 0;
        //position
        dotX = w / 2;
        dotY = h / 2;
    }

    /**
     * colorIndex = (new level / 5) modulo the palette size; levels 0 to 4 use colour 0 and level 5
     * switches to colour 1.
     */
    private void nextLevel(int w, int h, boolean reversed) {
        int temp = this.level + 1;
        colorIndex = temp / 5;
        colorIndex %= TrollerTapResources.CARD_COLORS.length;
        backgroundColor = Color.parseColor(TrollerTapResources.CARD_COLORS[colorIndex]);

        // Incremented before createVatCans so the bar count and speed tiers see the new level.
        this.level++;
        //create vat can
        createVatCans(w, h, reversed);
        mainFragment.playSound(mainFragment.newLevelSoundId);

    }

    /**
     * Levels up to 2 get 2 bars, levels 3 and 4 get 2 or 3, and level 5 on gets 2 to 4. Each bar
     * owns an equal horizontal band; for example h = 1920 with 3 bars gives 0–640, 640–1280 and
     * 1280–1920.
     */
    private void createVatCans(int w, int h, boolean reversed) {
        Log.d("TAG", "createVatCan:" + heightRate + " width:" + widthRate);
        vatCans.clear();
        //how many bars
        int barCount = 2;
        if (level < 5 && level > 2) {
            barCount = random.nextInt(2) + 2;
        } else if (level >= 5) {
            barCount = random.nextInt(3) + 2;
        }

        for (int i = 0; i < barCount; i++) {
            // h / barCount is integer division, so with uneven heights the last band stops a few
            // pixels short of h.
            float topBarTop = (h / barCount) * i;
            float topBarBottom = (h / barCount) * (i + 1);
            MovingBar bar = new MovingBar(vatPaint, vatWidth, vatHeight, topBarTop, topBarBottom, w, h, reversed);

            // Speed tiers by level: below 4 half of dotSpeed, below 10 dotSpeed / 1.8, below 20
            // dotSpeed / 1.6, otherwise the full dotSpeed.
            if (level < 4) {
                bar.setRandomSpeed(dotSpeed / 2);
            } else if (level < 10) {
                bar.setRandomSpeed(dotSpeed / 1.8f);
            } else if (level < 20) {
                bar.setRandomSpeed(dotSpeed / 1.6f);
            } else {
                bar.setRandomSpeed(dotSpeed);
            }

            vatCans.add(bar);
        }
    }

    //II. Actions
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN launches; returning true keeps the rest of the gesture delivered here.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                jump(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * +1 moves right and -1 moves left; it is fixed at each tap, and a wall bounce is handled by
     * mirroring the position.
     */
    float direction = 1;

    /**
     * onTouch of surface view
     */
    private void jump(float x, float y) {
        // Any tap, in any status, starts a new arc from the current dot position.
        gameStatus = GameStatus.GAME_RUNNIG;
        // Restarting the clock gives the new arc its full upward speed from the launch point.
        elapsedTime = 0;
        launchX = dotX;
        launchY = dotY;
        if (reversed) {
            direction = -1;
        } else {
            direction = 1;
        }
        if (gameStatus != GameStatus.GAME_NEW && statusListener != null) {
            statusListener.onGameStart();
        }
        mainFragment.playSound(mainFragment.jumpSoundId);
    }

    //GETTER/ SETTER
    public int getDuration() {
        return gameThread.getFrameDelay();
    }

    public void setDuration(int duration) {
        gameThread.setFrameDelay(duration);
    }

    /**
     * Draws and also advances the game, so a faster frame delay speeds up play.
     */
    public void drawFrame(Canvas canvas) {
        canvas.drawColor(backgroundColor);
        drawGame(canvas, getWidth(), getHeight());
    }

    /**
     * Horizontal position before any wall mirroring.
     */
    float targetX;

    private void drawGame(Canvas canvas, int w, int h) {
        // Stripes go first so the dot, bars and text are drawn over them.
        drawStripes(canvas, w, h);
        switch (this.gameStatus) {
            case GAME_NEW:
                drawStageBitmap(canvas, w, h);
                if (dotBitmap != null) {
                    canvas.drawBitmap(dotBitmap, dotX - dotRadius, dotY - dotRadius, dotPaint);
                }
                drawHint(canvas, w, h);
                drawTitle(canvas, w, h);
                resetTextStyle(canvas, w, h);
                break;
            case GAME_RUNNIG:
                drawLevelNumber(canvas, w, h);
                // Early steps get an extra 0.3; with timeStep 0.25, elapsedTime goes 0.55, 1.1,
                // 1.65, 2.2, then grows by 0.25 per frame.
                if (elapsedTime > 2) {
                    elapsedTime += timeStep;
                } else {
                    elapsedTime += timeStep + 0.3;
                }

                //draw move X
                targetX = launchX + (float) (launchSpeed * Math.cos(Math.toRadians(LAUNCH_ANGLE)) * elapsedTime) * direction;
                dotX = targetX;
                // reaching the right side (or the left side when reversed) flips the direction and starts the next level
                if (!reversed && dotX > w - dotRadius) {
                    reversed = true;
                    nextLevel(w, h, true);
                }
                if (reversed && dotX < dotRadius) {
                    reversed = false;
                    nextLevel(w, h, false);
                }

                // Mirrors across the right wall; with w = 1080 and r = 60, targetX 1050 becomes
                // dotX = 2 * 1020 - 1050 = 990.
                if (targetX > w - dotRadius) {
                    dotX = (w - dotRadius) * 2 - targetX;
                }

                // Mirrors across the left wall in the same way; targetX 40 with r = 60 becomes 80.
                if (targetX < dotRadius) {
                    dotX = dotRadius * 2 - targetX;
                }

                //draw move Y
                dotY = launchY - (float) (
                        launchSpeed * Math.sin(Math.toRadians(LAUNCH_ANGLE)) * elapsedTime
                                - ((gravity * elapsedTime * elapsedTime) / 2));

                canvas.drawBitmap(dotBitmap, dotX - dotRadius, dotY - dotRadius, dotPaint);
                for (MovingBar bar : vatCans) {
                    bar.draw(canvas, w, h);
                }
                // The top and bottom stripe bands are vatWidth/2 thick, so touching either band
                // ends the game. gameOver() sets the status, so only the first of this check and
                // the bar check below ends it, once.
                if (dotY < dotRadius + (vatWidth / 2) || dotY > h - dotRadius - (vatWidth / 2)) {
                    //game is over
                    gameOver();
                }
                // Stops at the first overlapping bar; gameOver would ignore any more calls anyway.
                for (MovingBar bar : vatCans) {
                    if (isDotOverlapping(bar.getBounds())) {
                        gameOver();
                        break;
                    }
                }
                break;
            case GAME_OVER:
                drawLevelNumber(canvas, w, h);
                drawTitle(canvas, w, h);
                resetTextStyle(canvas, w, h);
                // Recentring every frame leaves the dot at rest in the middle, ready for the next
                // tap.
                resetPosition(w, h);
                for (MovingBar bar : vatCans) {
                    bar.setMoving(false);
                    bar.draw(canvas, w, h);
                }
                if (!snapshotTaken) {

                    if (snapshot != null) {
                        snapshot.recycle();
                        snapshot = null;
                    }
                    // The board is redrawn here without the dot; RGB_565 carries no alpha, so the
                    // board is drawn over a solid fill.
                    Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
                    Canvas boardCanvas = new Canvas(bitmap);
                    boardCanvas.drawColor(backgroundColor);
                    drawStripes(boardCanvas, w, h);
                    drawLevelNumber(boardCanvas, w, h);
                    drawTitle(boardCanvas, w, h);
                    resetTextStyle(boardCanvas, w, h);
                    for (MovingBar bar : vatCans) {
                        bar.setMoving(false);
                        bar.draw(boardCanvas, w, h);
                    }
                    // 100 px larger than the board, so the board sits inside a 50 px vatColor
                    // border.
                    snapshot = Bitmap.createBitmap(w + 100, h + 100, Bitmap.Config.RGB_565);
                    Canvas snapshotCanvas = new Canvas(snapshot);
                    snapshotCanvas.drawColor(vatColor);
                    snapshotCanvas.drawBitmap(bitmap, 50, 50, null);
                    // The intermediate board is recycled only after being copied into the
                    // snapshot.
                    bitmap.recycle();
                    snapshotTaken = true;
                }
                break;
            default:
                break;
        }
    }

    private void gameOver() {
        // A single frame can hit both the band check and a bar, so this guard keeps the sound and
        // the listener to one call.
        if (gameStatus == GameStatus.GAME_OVER) return;
        gameStatus = GameStatus.GAME_OVER;
        mainFragment.playSound(mainFragment.gameOverSoundId2);
        if (statusListener != null) {
            statusListener.onGameOver();
        }
    }

    /**
     * Clears the title shadow so later vatPaint drawing has none, and sets a smaller text size.
     */
    private void resetTextStyle(Canvas canvas, int w, int h) {
        vatPaint.clearShadowLayer();
        vatPaint.setTextSize((float) (dotRadius * 1.4));
    }

    /**
     * Leaves vatPaint with this shadow, size, alignment and font until resetTextStyle or
     * drawStripes changes them.
     */
    private void drawTitle(Canvas canvas, int w, int h) {
        vatPaint.setTextSize(3 * dotRadius);
        vatPaint.setTextAlign(Paint.Align.CENTER);
        vatPaint.setTypeface(font);
        vatPaint.setShadowLayer(dotRadius / 10, dotRadius / 12, dotRadius / 12, Color.GRAY);
        canvas.drawText("TAP TROLL", w / 2, h / 6, vatPaint);
    }

    boolean hintGoingDown;
    int hintOffset = 0;

    /**
     * The hint bobs one pixel per frame, turning once the offset passes ±dotRadius / 3; with r =
     * 60 it swings between about -21 and 21.
     */
    private void drawHint(Canvas canvas, int w, int h) {
        hintPaint.setTextSize(dotRadius);
        if (hintOffset > dotRadius / 3) {
            hintGoingDown = false;
        }
        if (hintOffset < (-1 * dotRadius / 3)) {
            hintGoingDown = true;
        }
        if (hintGoingDown) {
            hintOffset++;
        } else {
            hintOffset--;
        }
        canvas.drawText("TAP TO JUMP", w / 2, h / 2 - (unitSize * 3 / 8) + hintOffset, hintPaint);
    }

    /**
     * Spaces the band segments evenly across the width. With w = 1080 and r = 60: repeat = 9
     * (odd), leftOver = (1080 - 7 * 120) / 2 = 120, swipeCount = 4, giving 120 px segments at 120,
     * 360, 600 and 840 with equal margins on both sides.
     */
    private void drawStripes(Canvas canvas, int w, int h) {
        vatPaint.clearShadowLayer();
        int repeat = (int) (w / 2 / (dotRadius));
        if (repeat % 2 == 0) {
            repeat++;
        }
        //center repeat
        float leftOver = w - ((repeat - 2) * 2 * dotRadius);
        leftOver = leftOver / 2;
        repeat--;
        int swipeCount = repeat / 2;
        for (int i = 0; i < swipeCount; i++) {
            canvas.drawRect(leftOver + (dotRadius * 2 * 2 * i), 0, leftOver + (dotRadius * 2 * ((2 * i) + 1)), vatWidth / 2, vatPaint);
            canvas.drawRect(leftOver + (dotRadius * 2 * 2 * i), h - vatWidth / 2, leftOver + (dotRadius * 2 * ((2 * i) + 1)), h, vatPaint);
        }
    }

    int bounceCount = 0;

    /**
     * Level bands: below 10 (including -1), 10–19, 20–39, 40–99, and 100 up. Each icon is centred,
     * and none is drawn at game over.
     */
    private void drawStageBitmap(Canvas canvas, int w, int h) {
        if (gameStatus != GameStatus.GAME_OVER) {
            if (level < 10 && stage1Bitmap != null) {
                canvas.drawBitmap(stage1Bitmap, (w / 2 - unitSize), (h / 2 - unitSize), bitmapPaint);
            } else if (10 <= level && level < 20 && stage2Bitmap != null) {
                canvas.drawBitmap(stage2Bitmap, (w / 2 - unitSize), (h / 2 - unitSize), bitmapPaint);
            } else if (20 <= level && level < 40 && stage3Bitmap != null) {
                canvas.drawBitmap(stage3Bitmap, (w / 2 - unitSize), (h / 2 - unitSize), bitmapPaint);
            } else if (40 <= level && level < 100 && stage4Bitmap != null) {
                canvas.drawBitmap(stage4Bitmap, (w / 2 - unitSize), (h / 2 - unitSize), bitmapPaint);
            } else if (100 <= level && stage5Bitmap != null) {
                canvas.drawBitmap(stage5Bitmap, (w / 2 - unitSize), (h / 2 - unitSize), bitmapPaint);
            }
        }
    }

    /**
     * Shows level + 1, zero-padded below 10; for example level 4 shows "05" and level -1 shows
     * "00". The baseline sits at a third of the centred y while playing and at half of it at game
     * over.
     */
    private void drawLevelNumber(Canvas canvas, int w, int h) {
        drawStageBitmap(canvas, w, h);
        strokePaint.setTextAlign(Paint.Align.CENTER);
        strokePaint.setTextSize((unitSize));
        strokePaint.setStrokeWidth(unitSize / 15);
        int textX = w / 2;
        float textY = centerTextY(h / 2, strokePaint);
        if (level < 9) {
            if (gameStatus == GameStatus.GAME_OVER) {
                canvas.drawText("0" + (level + 1), textX, textY / 2, strokePaint);
            } else {
                canvas.drawText("0" + (level + 1), textX, textY / 3, strokePaint);
            }
        } else {
            if (gameStatus == GameStatus.GAME_OVER) {
                canvas.drawText("" + (level + 1), textX, textY / 2, strokePaint);
            } else {
                canvas.drawText("" + (level + 1), textX, textY / 3, strokePaint);
            }
        }
    }

    /**
     * Centers the dot and recomputes sizes and bitmaps for the new surface size.
     *
     * @param holder surface holder
     * @param format pixel format
     * @param w      width
     * @param h      height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format,
                               final int w, final int h) {
        Log.d("TAG", "MySurfaceView surfaceChanged w:" + w + "h:" + h);
        dotX = w / 2;
        dotY = h / 2;
        resize(w, h);
    }

    /**
     * A new render thread is created for each surface and stopped when the surface is destroyed.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.d("TAG", "MySurfaceView surfaceCreated");
        gameThread = new RenderThread(this);
        if (gameThread != null) {
            gameThread.startRendering();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.d("TAG", "MySurfaceView surfaceDestroyed");
        if (gameThread != null) {
            gameThread.stopRendering();
        }
    }

    /**
     * pause and resume do nothing until a surface has been created.
     */
    public void resume() {
        if (gameThread != null) {
            gameThread.resumeRendering();
        }
    }

    public void pause() {
        if (gameThread != null) {
            gameThread.pauseRendering();
        }
    }

    //OTHER METHODS
    private boolean isDotOverlapping(RectF rect) {
        float circleX = dotX;
        float circleY = dotY;
        float rectLeft = rect.left;
        float rectRight = rect.right;
        float rectTop = rect.top;
        float rectBottom = rect.bottom;
        float closestX = (circleX < rectLeft ? rectLeft : (circleX > rectRight ? rectRight : circleX));
        float closestY = (circleY < rectTop ? rectTop : (circleY > rectBottom ? rectBottom : circleY));
        float dx = circleX - closestX;
        float dy = circleY - closestY;
        return (dx * dx + dy * dy) <= dotRadius * dotRadius;
    }

    /**
     * Ascent is negative and descent positive, so this moves the baseline until the text's middle
     * sits on drawY; for example ascent -90 and descent 20 give drawY + 35.
     */
    private float centerTextY(float drawY, Paint paint) {
        return drawY - (paint.descent() + paint.ascent()) / 2;
    }

    /**
     * Sets the status directly, with no sound and no listener call.
     */
    public void setCurrentStatus(GameStatus status) {
        this.gameStatus = status;
    }

    public MainDot getmCurrentMainDot() {
        return mainDot;
    }

    public void setmCurrentMainDot(MainDot mainDot) {
        this.mainDot = mainDot;
    }

    /**
     * The dot is drawn as a bitmap with dotPaint, so the alpha of this colour sets the dot's
     * opacity.
     */
    public void setColor(int color) {
        this.color = color;
        this.dotPaint.setColor(color);
    }

    public int getColor() {
        return color;
    }

    public int getCurrentLevel() {
        return level;
    }

    public void setReachBestScore(boolean reachBestScore) {
        this.reachBestScore = reachBestScore;
    }

    public void setMainFragment(TrollerTapFragment mainFragment) {
        this.mainFragment = mainFragment;
    }

    /**
     * Recomputes only the bar sizes and base speed; bars already built keep the values they were
     * given until the next level.
     */
    private void refreshRates() {
        if (viewHeight > 0 && viewWidth > 0) {
            computeRates(viewWidth, viewHeight);
        }
    }

    public void setRATE_SPEED(int RATE_SPEED) {
        this.speedRate = RATE_SPEED;
        refreshRates();
    }

    public void setRATE_WIDTH(int RATE_WIDTH) {
        this.widthRate = RATE_WIDTH;
        refreshRates();
    }

    public void setRATE_HEIGHT(int RATE_HEIGHT) {
        this.heightRate = RATE_HEIGHT;
        refreshRates();
    }

    /**
     * resetRates puts the default colour back on the next resetGame or startOver.
     */
    public void setBg_vatcan(int COLOR_VATCAN) {
        this.vatColor = COLOR_VATCAN;
        vatPaint.setColor(vatColor);
    }

    /**
     * Null before the first game over; each later game over recycles the previous snapshot and
     * builds a new one.
     */
    public Bitmap getBitmap() {
        return snapshot;
    }

}
