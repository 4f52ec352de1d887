/*
 * Runs the two-dot game on a SurfaceView. The render thread calls drawFrame each frame, and a
 * switch on the state draws the title, the tap prompt, the running game or the score. A blue and a
 * red dot sit opposite each other about the centre, and a tap during play spins them half a turn
 * so they swap places. One Ball moves vertically toward them; touching the dot of its own colour
 * scores and respawns it, while touching the other dot ends the round and notifies the fragment.
 * Sizes and positions come from the surface size on each surfaceChanged, which also replaces the
 * ball.
 */
package net.tk.batchuhot.ui.fragments.thuthach.boomdot.controls;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import net.tk.batchuhot.ui.activities.MainActivity;
import net.tk.batchuhot.ui.fragments.thuthach.boomdot.BoomDotFragment;
import net.tk.batchuhot.ui.fragments.thuthach.boomdot.GameConfig;
import net.tk.batchuhot.ui.fragments.thuthach.boomdot.ball.Ball;
import net.tk.batchuhot.ui.fragments.thuthach.boomdot.render.RenderThread;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback {

    private final int ringDivisor = 8;
    private final int ballDivisor = 20;
    //score text paint
    private Paint scorePaint;
    // dots color
    private Paint blueBallPaint, redBallPaint;
    private int score = 0;
    private Paint scoreTextPaint;
    private Paint titlePaint;
    private int titleColor = Color.parseColor("#2E7D32");
    private int scoreColor = Color.parseColor("#6D4C41");
    private GameState state = GameState.GAME_START;
    private SurfaceHolder holder;
    private int scoreRadius;
    //center of the ring ball position
    private float blueX, blueY, redX, redY, ballRadius;
    private Paint blueBurstPaint, redBurstPaint;
    private boolean blueHit, redHit;
    private int colorIndex = 0;
    private RenderThread renderThread;
    private Ball ball;
    /***
     * define here the background
     */
    private int[] backgroundColors;
    private Typeface typeface;
    private MainActivity activity;
    private BoomDotFragment fragment;
    /**
     * angle is in degrees: it rocks between 0 and 360 on the title screen and climbs from 0 to 180
     * during a spin, while angleOffset sets where blue starts on that circle.
     */
    double angle = 0;
    private boolean spinning;
    /**
     * pulse is the vertical wobble of the tap prompt and pulseUp its direction.
     */
    int pulse = 0;
    boolean pulseUp;
    /**
     * Grows while a hit burst is showing and is zero when none is.
     */
    private int burstRadius = 0;
    boolean ascending;
    private int angleOffset;

    public MySurfaceView(Context context) {
        super(context);
        // The hosting context must be a MainActivity or this cast fails.
        activity = (MainActivity) context;
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/boomdot.otf");
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/boomdot.otf");
        activity = (MainActivity) context;
        init();
    }

    public MySurfaceView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        typeface = Typeface.createFromAsset(context.getAssets(), "fonts/boomdot.otf");
        activity = (MainActivity) context;
        init();

    }

    private void init() {
        setFocusable(true);
        holder = getHolder();
        backgroundColors = GameConfig.backgroundColors[0];
        initPaints();
        holder.addCallback(this);
    }

    private void resize(int w, int h) {
        // Integer divisions, so a 1080 px width gives a score ring of 135 and a dot radius of 54.
        computeSizes(w, h);
        // A new Ball per size change, so its centre and start edges match the new dimensions.
        ball = new Ball(w, h);
        resetPositions(w, h);
    }

    private void computeSizes(int w, int h) {
        scoreRadius = w / ringDivisor;
        ballRadius = w / ballDivisor;
    }

    private void resetPositions(int width, int height) {
        // Blue sits just above the centre and red just below, with centres one dot radius from it,
        // so the two dots touch at the centre.
        blueX = redX = width / 2;
        blueY = height / 2 - ballRadius;
        redY = height / 2 + ballRadius;
    }

    private void initPaints() {
        blueBallPaint = new Paint();
        blueBallPaint.setColor(GameConfig.blueColor);
        blueBallPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        redBallPaint = new Paint();
        redBallPaint.setColor(GameConfig.redColor);
        redBallPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        scorePaint = new Paint();
        scorePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        blueBurstPaint = new Paint();
        blueBurstPaint.setColor(GameConfig.blueBurstColor);
        redBurstPaint = new Paint();
        redBurstPaint.setColor(GameConfig.redBurstColor);
        titlePaint = new Paint();
        titlePaint.setColor(titleColor);
        titlePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        titlePaint.setTypeface(typeface);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        scoreTextPaint = new Paint();
        scoreTextPaint.setColor(scoreColor);
        scoreTextPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        scoreTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Runs on the render thread inside the collision checks, so the fragment callback it ends with
     * has to hop to the UI thread itself.
     */
    private void gameOver(int width, int height) {
        state = GameState.GAME_OVER;
        resetPositions(width, height);
        ball.reset();
        burstRadius = 0;
        blueHit = false;
        redHit = false;
        fragment.onRoundOver();
    }

    /***
     * Picks the background for the current score and respawns the ball
     *
     * @param width
     * @param height
     */
    private void advanceLevel(int width, int height) {
        // The background is picked from the score before it is incremented, so it changes on the
        // hit after each multiple of ten. Scores 0 to 9 use set 0, the hit made at score 10
        // selects set 1, and the index wraps past the last set.
        colorIndex = (score / 10);
        colorIndex = colorIndex % GameConfig.backgroundColors.length;
        backgroundColors = GameConfig.backgroundColors[colorIndex];
        score++;
        // Respawns the ball at a random edge with a random colour.
        ball.reset();
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startGame(event.getX(), event.getY());
                break;
        }
        return true;
    }

    private void startGame(float x, float y) {
        // The first tap only starts play, and later taps while running trigger a half-turn spin; a
        // tap during a spin restarts it from angle zero.
        if (state == GameState.GAME_RUNNING) {
            spinning = true;
        }
        state = GameState.GAME_RUNNING;
        angle = 0;
        // Blue above the centre starts the spin at 90 degrees (top) and otherwise at 270 (bottom),
        // so the spin carries on from where blue already sits.
        if (blueY < getHeight() / 2)
            angleOffset = 90;
        else
            angleOffset = 270;
    }

    public void drawFrame(Canvas canvas) {
        // Clears to the current level's background, stored as red, green and blue components.
        canvas.drawColor(Color.rgb(backgroundColors[0],
                backgroundColors[1], backgroundColors[2]));
        drawState(canvas, getWidth(), getHeight());
    }

    private void drawState(Canvas canvas, int width, int height) {
        switch (state) {
            case GAME_START:
                drawTitle(canvas, width, height);
                canvas.drawCircle(blueX, blueY, ballRadius, blueBallPaint);
                canvas.drawCircle(redX, redY, ballRadius, redBallPaint);
                // Rocks the angle one degree per frame between 0 and 360, so the dots circle back
                // and forth on the title screen.
                if (ascending)
                    angle += 1;
                else
                    angle -= 1;
                if (angle > 360)
                    ascending = false;
                if (angle < 0)
                    ascending = true;
                angleOffset = 90;
                // y is subtracted because screen y grows downward, so at angle 0 with offset 90
                // blue is straight above the centre; red uses angle + 270, always the opposite
                // point on the circle.
                blueX = (float) (width / 2 + ballRadius * Math.cos(Math.toRadians(angle + (angleOffset))));
                blueY = (float) (height / 2 - ballRadius * Math.sin(Math.toRadians(angle + (angleOffset))));
                redX = (float) (width / 2 + ballRadius * Math.cos(Math.toRadians(angle + 360 - (angleOffset))));
                redY = (float) (height / 2 - ballRadius * Math.sin(Math.toRadians(angle + 360 - (angleOffset))));
                break;
            case GAME_NEW:
                drawStartPrompt(canvas, width, height);
                drawScore(canvas, width, height);
                // Positions and angle are reset every frame, so the dots keep their starting
                // layout until the next tap.
                resetPositions(width, height);
                angle = 0;
                canvas.drawCircle(blueX, blueY, ballRadius, blueBallPaint);
                canvas.drawCircle(redX, redY, ballRadius, redBallPaint);
                break;
            case GAME_RUNNING:
                drawScore(canvas, width, height);
                canvas.drawCircle(blueX, blueY, ballRadius, blueBallPaint);
                canvas.drawCircle(redX, redY, ballRadius, redBallPaint);
                drawBurst(canvas, width, height);
                if (spinning) {
                    // At 18 degrees a frame the spin ends after ten frames at 180, which swaps the
                    // dots exactly; with offset 90, blue moves from top to bottom.
                    angle += 18;
                    blueX = (float) (width / 2 + ballRadius * Math.cos(Math.toRadians(angle + (angleOffset))));
                    blueY = (float) (height / 2 - ballRadius * Math.sin(Math.toRadians(angle + (angleOffset))));
                    redX = (float) (width / 2 + ballRadius * Math.cos(Math.toRadians(angle + 360 - (angleOffset))));
                    redY = (float) (height / 2 - ballRadius * Math.sin(Math.toRadians(angle + 360 - (angleOffset))));
                    canvas.drawCircle(blueX, blueY, ballRadius, blueBallPaint);
                    canvas.drawCircle(redX, redY, ballRadius, redBallPaint);
                    if (angle >= 180) {
                        spinning = false;
                    }
                }
                // The ball moves inside draw, so the collision checks see its new position.
                ball.draw(canvas, width, height);
                checkCollisions(canvas, width, height);
                break;
            case GAME_OVER:
                drawTitle(canvas, width, height);
                drawGameOver(canvas, width, height);
                break;
            default:
                break;
        }
    }

    private void drawGameOver(Canvas canvas, int width, int height) {
        scoreTextPaint.setTextSize(width / 15);
        scoreTextPaint.setTypeface(typeface);
        canvas.drawText("Score: " + score, width / 2, height / 2 - height / 20, scoreTextPaint);
    }

    private void drawTitle(Canvas canvas, int width, int height) {
        titlePaint.setShadowLayer(width / 50, 0, 0, Color.GRAY);
        titlePaint.setTextSize(width / 12);
        canvas.drawText("BLUE OR RED ", width / 2, height / 6, titlePaint);
    }

    private void drawStartPrompt(Canvas canvas, int width, int height) {
        // The prompt bobs between about minus and plus width/50 pixels, about 21 px each way on a
        // 1080 px width, moving one pixel per frame.
        if (pulse > width / 50) {
            pulseUp = false;
        }
        if (pulse < width * -1 / 50) {
            pulseUp = true;
        }
        if (pulseUp) {
            pulse++;
        } else {
            pulse--;
        }
        titlePaint.clearShadowLayer();
        canvas.drawText("TAP TO PLAY", width / 2, height * 3 / 8 + pulse, titlePaint);
    }

    private void drawScore(Canvas canvas, int width, int height) {
        scorePaint.setColor(Color.WHITE);
        canvas.drawCircle(width / 2, height / 4, scoreRadius, scorePaint);
        scorePaint.setColor(Color.rgb(backgroundColors[0], backgroundColors[1], backgroundColors[2]));
        scorePaint.setTextAlign(Paint.Align.CENTER);
        scorePaint.setTextSize(scoreRadius);
        // text alignment
        int x = canvas.getWidth() / 2;
        // Shifting by half of descent plus ascent (ascent is negative) centres the digits
        // vertically on the ring at a quarter of the height.
        int y = (int) ((canvas.getHeight() / 4) - ((scorePaint.descent() + scorePaint.ascent()) / 2));
        // Scores below ten get a leading zero, so 7 shows as 07.
        if (score < 10) {
            canvas.drawText("0" + score, x, y, scorePaint);
        } else {
            String show_score = score + "";
            canvas.drawText(show_score, x, y, scorePaint);
        }
    }

    private void checkCollisions(Canvas canvas, int width, int height) {
        // A ball touching the dot of its own colour scores, and touching the other colour ends the
        // round. Once advanceLevel respawns the ball at an edge, the later checks in this call
        // test the new position.
        if (ball.getColor() == GameConfig.BallColor.BULE) {
            if (collides(blueX, blueY)) {
                Log.d("TAG", "Running Blue new Level");
                advanceLevel(width, height);
                blueHit = true;
                fragment.playSound(fragment.rainSoundId);
            }
        }
        if (ball.getColor() == GameConfig.BallColor.RED) {
            if (collides(blueX, blueY)) {
                Log.d("TAG", "Running Red restartGame");
                gameOver(width, height);
            }
        }
        if (ball.getColor() == GameConfig.BallColor.BULE) {
            if (collides(redX, redY)) {
                Log.d("TAG", "Running BLue restartGame");
                gameOver(width, height);
            }
        }
        if (ball.getColor() == GameConfig.BallColor.RED) {
            if (collides(redX, redY)) {
                Log.d("TAG", "Running Red startNewLevel");
                advanceLevel(width, height);
                redHit = true;
                fragment.playSound(fragment.rain2SoundId);
            }
        }
    }

    private void drawBurst(Canvas canvas, int width, int height) {
        // Each frame grows the burst by 10 px until it reaches twice the score ring, then clears
        // both flags; with a ring of 135 that happens on the 27th frame. Blue is drawn if both
        // flags are set.
        if (blueHit || redHit) {
            burstRadius += 10;
            if (burstRadius >= scoreRadius * 2) {
                burstRadius = 0;
                redHit = false;
                blueHit = false;
            }
            if (blueHit) {
                canvas.drawCircle(width / 2, height / 2, burstRadius, blueBurstPaint);
            } else if (redHit) {
                canvas.drawCircle(width / 2, height / 2, burstRadius, redBurstPaint);

            }
        }
    }

    private boolean collides(float playerX, float playerY) {
        // The circles overlap when the distance between centres is at most the sum of the radii;
        // with radii of 54 and 43 that is 97 px.
        return (Math.sqrt((playerX - ball.getX())
                * (playerX - ball.getX()) + (playerY - ball.getY())
                * (playerY - ball.getY())) <= ballRadius + ball.getRadius());
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        Log.d("TAG", "MySurfaceView surfaceChanged w:" + width + "h:" + height);
        // Each size change also recentres the dots, discarding any spin in progress.
        resize(width, height);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        Log.d("TAG", "MySurfaceView surfaceCreated");
        // A fresh thread for each surface, since a Thread object cannot be started again after it
        // ends.
        renderThread = new RenderThread(this);
        if (renderThread != null) {
            renderThread.startRendering();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        Log.d("TAG", "MySurfaceView surfaceDestroyed");
        if (renderThread != null) {
            // stopRendering blocks until the loop ends, so no frame is drawn after the surface
            // goes away.
            renderThread.stopRendering();
        }
    }

    public void resume() {
        // With no thread yet, these calls do nothing; otherwise they only flip the pause flag and
        // leave the loop thread alive.
        if (renderThread != null) {
            renderThread.resumeRendering();
        }
    }

    public void pause() {
        if (renderThread != null) {
            renderThread.pauseRendering();
        }
    }

    public int[] getBackground_color() {
        return backgroundColors;
    }

    public int getLevel() {
        return score;
    }

    public void setLevel(int level) {
        this.score = level;
    }

    public void setCurrentStatus(GameState status) {
        this.state = status;
    }

    public void resetBackground() {
        backgroundColors = GameConfig.backgroundColors[0];
    }

    /**
     * Zeroes the score and restores the first background; the caller sets the state separately.
     */
    public void resetGame() {
        score = 0;
        backgroundColors = GameConfig.backgroundColors[0];
    }

    public BoomDotFragment getMainFragment() {
        return fragment;
    }

    public void setMainFragment(BoomDotFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * GAME_START is the title with rocking dots, GAME_NEW the tap prompt, GAME_RUNNING play and
     * GAME_OVER the score screen; a tap moves into GAME_RUNNING and a wrong-colour hit moves to
     * GAME_OVER.
     */
    public enum GameState {
        GAME_START, GAME_NEW, GAME_RUNNING, GAME_OVER
    }
}
