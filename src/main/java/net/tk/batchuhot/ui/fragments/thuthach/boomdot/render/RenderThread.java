/*
 * Drives the surface's animation on its own thread. While running, it locks the holder's canvas,
 * has the view draw one frame, posts it, then sleeps ten milliseconds. Pausing only skips drawing
 * and keeps the loop alive, while stopping ends the loop and waits for the thread to finish.
 */
package net.tk.batchuhot.ui.fragments.thuthach.boomdot.render;

import android.graphics.Canvas;

import net.tk.batchuhot.ui.fragments.thuthach.boomdot.controls.MySurfaceView;

public class RenderThread extends Thread {

    MySurfaceView surfaceView;
    private volatile boolean running = false;
    private int frameDelay = 10;
    private volatile boolean paused;

    public RenderThread(MySurfaceView surfaceView) {
        this.surfaceView = surfaceView;
    }

    public void setRunning(boolean run) {
        running = run;
    }

    public void startRendering() {
        // running is set before start, so the loop condition holds when run begins.
        this.setRunning(true);
        this.start();
    }

    public void stopRendering() {
        boolean retry = true;
        this.setRunning(false);
        // Interrupts during the join are swallowed and the join retried, so this returns only
        // after run has exited.
        while (retry) {
            try {
                this.join();
                retry = false;
            } catch (InterruptedException e) {

            }
        }
    }

    public void resumeRendering() {
        synchronized (this) {
            paused = false;
        }
    }

    public void pauseRendering() {
        synchronized (this) {
            paused = true;
        }
    }

    @Override
    public void run() {
        while (running) {
            if (!paused) {
                Canvas canvas = surfaceView.getHolder().lockCanvas();
                // lockCanvas yields null when the surface is not ready, and that frame is skipped.
                if (canvas != null) {
                    synchronized (surfaceView.getHolder()) {
                        surfaceView.drawFrame(canvas);
                    }
                    surfaceView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
            try {
                // A fixed sleep, not elapsed time, sets the pace, so per-frame movement makes game
                // speed depend on how fast frames are drawn.
                sleep(frameDelay);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
