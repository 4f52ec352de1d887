/*
 * A coloured dot that crosses the screen vertically. Each reset centres it horizontally, places it
 * at the top or bottom edge at random and colours it blue or red at random. Each draw call moves
 * it one fixed step toward the other edge before painting it, so it moves only when it is drawn.
 */
package net.tk.batchuhot.ui.fragments.thuthach.boomdot.ball;

import android.graphics.Canvas;
import android.graphics.Paint;

import net.tk.batchuhot.ui.fragments.thuthach.boomdot.GameConfig;

public class Ball {

    private final int speedDivisor = 100;
    private final int sizeDivisor = 25;
    //color of th ball
    private GameConfig.BallColor color;
    // x center dot
    private float x;
    // y center dot
    private float y;
    // dot radius
    private float radius;

    private Paint paint;
    private int width, height;
    private boolean movingDown;

    public Ball(int width, int height) {
        this.width = width;
        this.height = height;
        initPaint();
        reset();

    }

    private void initPaint() {
        paint = new Paint();
    }

    private boolean coinFlip() {
        return Math.random() < 0.5;
    }

    public void reset() {
        x = width / 2;
        // Integer division, so a 1080 px wide surface gives a radius of 43.
        radius = width / sizeDivisor;
        // Starting at the top means moving down and the reverse, so the ball always heads toward
        // the far edge through the centre.
        if (coinFlip()) {
            movingDown = true;
            y = radius;
        } else {
            movingDown = false;
            y = height - radius;

        }
        if (coinFlip()) {
            paint.setColor(GameConfig.blueColor);
            color = GameConfig.BallColor.BULE;
        } else {
            paint.setColor(GameConfig.redColor);
            color = GameConfig.BallColor.RED;
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }


    /**
     * The step uses the height passed in, not the stored one; with integer division a 1000 px
     * height moves 10 px per frame.
     */
    public void draw(Canvas canvas, int width, int height) {
        if (movingDown) {
            y += height / speedDivisor;
        } else {
            y -= height / speedDivisor;
        }
        canvas.drawCircle(x, y, radius, paint);
    }

    public GameConfig.BallColor getColor() {
        return color;
    }

    public float getRadius() {
        return radius;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
