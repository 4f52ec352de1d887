/*
 * Mover drawn in a fixed blue; the field initializer runs before the constructor body, so
 * initPaint already has the color.
 */
package net.tk.batchuhot.ui.fragments.thuthach.quickmoving.a;

import android.graphics.Canvas;
import android.graphics.Color;

public class BlueMover extends Mover {
	private int blueColor = Color.parseColor("#2196F3");//xanh

	public BlueMover () {
		initPaint();
	}
	private void initPaint() {
		setColor(blueColor);
	}
	

	@Override
	public void draw(Canvas canvas, int width, int height) {
		super.draw(canvas, width, height);
	}
	
}
