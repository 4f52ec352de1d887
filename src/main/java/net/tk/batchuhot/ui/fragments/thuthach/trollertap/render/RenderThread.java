/*
 * A background loop that draws MySurfaceView frames. While running is set and the thread is not
 * paused, it locks a canvas, draws under the holder's lock and posts the result. startRendering
 * sets the flag before starting the thread, and stopRendering clears it and waits for the loop to
 * end.
 */
package net.tk.batchuhot.ui.fragments.thuthach.trollertap.render;

import android.graphics.Canvas;

import net.tk.batchuhot.ui.fragments.thuthach.trollertap.controls.MySurfaceView;

public class RenderThread extends Thread {
    private volatile boolean running = false; // defines if rendering is running
    private int frameDelay = 50; // defines the frame-delay
    MySurfaceView surfaceView;
    private volatile boolean paused;

    public RenderThread(MySurfaceView surfaceView) {
        super();
        this.surfaceView = surfaceView;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setFrameDelay(int frameDelay) {
        this.frameDelay = frameDelay;
    }

    public int getFrameDelay() {
        return frameDelay;
    }

    public void startRendering() {
        setRunning(true);
        // A Thread can be started only once, so a stopped RenderThread needs a new instance to
        // render again.
        start();
    }

    public void stopRendering() {
        setRunning(false);

        boolean retry = true;

        // Retries join after each interrupt until the loop has ended; calling this from the render
        // thread itself would block forever.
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
            paused = false;
        }
    }

    public void pauseRendering() {
        synchronized (this) {
            // Pausing only skips drawing; the thread stays alive and keeps checking its flags.
            paused = true;
        }
    }

    @Override
    public void run() {
        while (running) {

            if (!paused) {
                Canvas canvas = surfaceView.getHolder().lockCanvas();

                // lockCanvas returns null while the surface is not ready, and that frame is
                // skipped.
                if (canvas != null) {
                    // Drawing holds the holder's monitor, so other code locking the same holder
                    // cannot run during a frame.
                    synchronized (surfaceView.getHolder()) {
                        surfaceView.drawFrame(canvas);
                    }
                    surfaceView.getHolder().unlockCanvasAndPost(canvas);
                }
            }
        }
    }
}
