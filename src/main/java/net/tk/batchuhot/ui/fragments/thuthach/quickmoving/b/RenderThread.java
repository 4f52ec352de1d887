/*
 * Background loop that draws MySurfaceView frames: it locks the holder's canvas, calls drawFrame
 * while holding the holder's monitor, posts the canvas, then sleeps delay milliseconds (10 by
 * default). Pausing skips drawing but keeps the loop and the sleep going. begin starts the thread;
 * halt clears running and joins, retrying after interruption, so it returns only once the loop has
 * ended.
 */
package net.tk.batchuhot.ui.fragments.thuthach.quickmoving.b;

import android.graphics.Canvas;

import net.tk.batchuhot.ui.fragments.thuthach.quickmoving.controls.MySurfaceView;

public class RenderThread extends Thread {
	private volatile boolean paused;
	private volatile boolean running = false;
	MySurfaceView view;
	private int delay = 10;

	public RenderThread(MySurfaceView view) {
		super();
		this.view = view;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	public void setDelay(int iDelay) {
		this.delay = iDelay;
	}

	public int getDelay() {
		return this.delay;
	}

	public void begin() {
		setRunning(true);
		start();
	}

	public void halt() {
		boolean retry = true;
		setRunning(false);
		while (retry) {
			try {
				join();
				retry = false;
			} catch (InterruptedException e) {

			}

		}
	}
	
	public void resumeRendering() {
		synchronized (this) {
			this.paused = false;
		}
	}
	
	public void pauseRendering() {
		synchronized (this) {
			this.paused = true;
		}
	}
	
	@Override
	public void run() {
		Canvas canvas;
		while (running) {
			if (!paused) {
				canvas = view.getHolder().lockCanvas();
				if (canvas != null) {
					synchronized (view.getHolder()) {
						view.drawFrame(canvas);
					}
					view.getHolder().unlockCanvasAndPost(canvas);

				}
			}
			try {
				sleep(delay);
			} catch (InterruptedException e) {
				e.printStackTrace();

			}

		}
	}

}
