/*
 * A fixed-width bar that bounces vertically between minY and maxY and is drawn with a shared
 * Paint. The constructor places it at x 0 or at targetX with a random height and vertical
 * position. Each draw call moves it by speed, turns it at the limits and paints it.
 */
package net.tk.batchuhot.ui.fragments.thuthach.trollertap.entity;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.util.Random;

public class MovingBar {
    private RectF bounds = new RectF();
    private Paint paint;

    private float minY, maxY, width, height, speed = 1f;

    /**
     * movingUp starts false, so a new bar first moves down.
     */
    private boolean randomStart, movingUp, moving = true;

    public MovingBar(Paint paint, float gridWidth, float gridHeight, float minY,
                        float maxY, int targetX, int targetY, boolean randomStart) {

        this.minY = minY;
        this.maxY = maxY;
        this.paint = paint;
        this.randomStart = randomStart;
        this.width = gridWidth;
        this.height = gridHeight;

        if (this.randomStart) {
            reset();
        } else {
            placeAt(targetX);
        }
    }

    public void draw(Canvas c, int targetX, int targetY) {
        if(moving) {
            if (movingUp) {
                // RectF keeps the fractions, so a speed under one still moves the bar both ways.
                bounds.top -= speed;
                bounds.bottom -= speed;
            } else {
                bounds.top += speed;
                bounds.bottom += speed;
            }

            // The bar turns only after moving, so it can pass minY or maxY by up to one speed step
            // before coming back.
            if (bounds.top < minY) {
                movingUp = false;
            }

            if (bounds.bottom > maxY) {
                movingUp = true;
            }
        }

        paint.clearShadowLayer();
        c.drawRect(bounds, paint);
    }

    public void reset() {
        placeBar(0);
    }

    public void placeAt(int target) {
        placeBar(target);
    }

    private void placeBar(int target) {
        // Centres the bar on target; the casts cut the edges to whole pixels.
        bounds.left = (int) (target - width / 2f);
        bounds.right = (int) (target + width / 2f);

        //Max height
        int maxHeightTenths = (int) (height * 10);

        //Random height
        int randomHeight = new Random().nextInt(maxHeightTenths / 2) + maxHeightTenths / 2;
        // Example: height 40 gives 400 tenths, nextInt(200) + 200 gives 200 to 399, and dividing
        // by 10 gives 20 to 39. height * 10 must be at least 2, or nextInt(0) throws.
        randomHeight = randomHeight / 10;

        // Example: minY 100, maxY 300, height 30 gives nextInt(170) + 15, so randomY is 115 to 284
        // and the bar stays inside. maxY - minY must be larger than randomHeight, or nextInt
        // throws.
        int randomY = (int) (minY + new Random().nextInt((int) (maxY - minY - randomHeight)) + randomHeight / 2);

        bounds.top = randomY - randomHeight / 2;
        bounds.bottom = randomY + randomHeight / 2;
    }


    public void setMoving(boolean b) {
        moving = b;
    }

    public void setRandomSpeed(float maxSpeed) {
        // Speed is a random multiple of 0.1 from 0 up to just under twice maxSpeed; maxSpeed 1.5
        // gives 0.0 to 2.9, and 0 leaves the bar still. maxSpeed * 20 must be at least 1, or
        // nextInt(0) throws.
        speed = new Random().nextInt((int) (maxSpeed * 10 * 2)) / 10f;
    }

    /**
     * Returns the live RectF, so changes made by a caller move the bar itself.
     */
    public RectF getBounds() {
        return bounds;
    }
}
