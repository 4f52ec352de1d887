/*
 * Base for circles that bounce inside a stored rectangle, painted with an anti-aliased Paint whose
 * color subclasses set through setColor. Call setSize before randomizeSpeed, because the speed cap
 * reads the stored width and the radius comes from the stored height. Each draw call moves the
 * circle one step and turns it back at an edge before painting it.
 */
package net.tk.batchuhot.ui.fragments.thuthach.quickmoving.a;

import android.graphics.Canvas;
import android.graphics.Paint;

import java.util.Random;

public abstract class Mover {
	private Paint paint;
	
	private int x = 0, y = 0;
	private float radius;
	private int width;
	private int height;
	private int color;
	private int dx = 5;
	private int dy = 5;
	
	public Mover() {
		initPaint();
	}

	private void initPaint() {
		paint = new  Paint ();
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);
		
	}
	
	public void setSize(int width, int height) {
		randomizePosition(width, height);
		this.width = width;
		this.height = height;
		updateRadius();
	}
	
	private void updateRadius() {        
        radius = height / 60f;       
    }

	public void randomizeSpeed(int level) {
		// random speed, faster on higher levels
		int maxSpeed = 4;
		if (level > 5) {
			// Example: width 1080 at level 6 gives round(2 + 3 + 6) = 11, so each step is 1 to 11
			// pixels; below level 6 it is 1 to 4.
			maxSpeed = Math.round(2 + width / 360f + level);
		}

		dx = new Random().nextInt(maxSpeed) + 1; 
		dy = new Random().nextInt(maxSpeed) + 1;
	}

	public void randomizePosition(int width, int height) {
		// Only the first call places the circle, so later resizes keep its position.
		if (x == 0 && y == 0){ 
		x = new Random().nextInt(width);
		y = new Random().nextInt(height);
		}
	}
		
	public void draw(Canvas canvas, int width, int height) {
		// xet x, y chay
		x += dx;
		if (dx > 0) {
			if (x >= this.getWidth() - radius) {
				dx *= -1;
			}
		} else {
			if (x <= radius) {
				dx *= -1;
			}
		}
		y += dy;
		if (dy > 0) {
			if (y >= this.getHeight() - radius) {
				dy *= -1;
			}
		} else {
			if (y <= radius) {
				dy *= -1;
			}
		}
		canvas.drawCircle(x, y, radius, paint);
			
	}
	public int getX () {
		return x;
	}
	public int getY() {
		return y;
	}
	public float getRadius() {
		return radius;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}
	public void setColor(int color) {
		this.color = color;
		paint.setColor(color);
	}
}
