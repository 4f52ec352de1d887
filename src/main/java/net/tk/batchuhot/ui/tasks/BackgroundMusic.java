/*
 * Prepares one looping background track off the main thread and exposes play, pause and release.
 * doInBackground picks a raw track at random and creates the player at half volume. Until that has
 * run, player is null and the control methods do nothing.
 */
package net.tk.batchuhot.ui.tasks;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import java.util.Random;

import net.tk.batchuhot.prefs.SessionPrefs;
import net.tk.doannghesi.R;

public class BackgroundMusic extends AsyncTask<Void, Void, Void> {

    private Context context;
    private MediaPlayer player;

    public BackgroundMusic(Context context) {
        this.context = context;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Random random = new Random();
        // nextInt(4) yields 0 to 3, and 3 falls to the final branch, so each of the four tracks is
        // equally likely.
        int i = random.nextInt(4);

        int res;
        if (i == 0) {
            res = R.raw.bg1;
        }
        else if (i == 1) {
            res = R.raw.bg2;
        }
        else if (i == 2) {
            res = R.raw.bg3;
        }
        else {
            res = R.raw.bg4;
        }
        player = MediaPlayer.create(context, res);
        player.setLooping(true);
        player.setVolume(0.5f, 0.5f);
        return null;
    }

    public void play() {
        if (SessionPrefs.isMusic() && player != null) {
            player.start();
        }
    }
    public void pause() {
        if (player != null) {
            player.pause();
        }
    }
    public void release() {
        if (player != null) {
            player.release();
        }
    }
}
