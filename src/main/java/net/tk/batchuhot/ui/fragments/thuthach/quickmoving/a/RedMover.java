/*
 * Mover drawn in a fixed red, set after Mover's constructor has built the Paint; drawing is
 * inherited unchanged.
 */
package net.tk.batchuhot.ui.fragments.thuthach.quickmoving.a;

import android.graphics.Canvas;
import android.graphics.Color;

public class RedMover extends Mover {
	private int redColor = Color.parseColor("#F44336");
	
	public RedMover() {
		initPaint();
	}
	
	private void initPaint() {
		setColor(redColor);
		}
	@Override
	public void draw(Canvas canvas, int width, int height) {
		super.draw(canvas, width, height);
		
		}
}
