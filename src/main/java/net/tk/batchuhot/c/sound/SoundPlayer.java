package net.tk.batchuhot.c.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashSet;
import java.util.Set;

/**
 * A SoundPool that plays a sample only after its load has completed. Requests made earlier are
 * ignored.
 */
public class SoundPlayer extends SoundPool {

	private Context context;
	/**
	 * Used to track which sounds have finished loading
	 */
	private Set<Integer> loadedSounds;

	/**
	 * Uses the music stream with source quality 0.
	 */
	public SoundPlayer(int maxStreams, Context context) {
		this(maxStreams, AudioManager.STREAM_MUSIC, 0, context);
	}

	public SoundPlayer(int maxStreams, int streamType, int srcQuality,
			Context context) {
		super(maxStreams, streamType, srcQuality);
		this.context = context;
		// Create a set to track loaded sounds
		loadedSounds = new HashSet<Integer>();
		// Register an 'OnLoadCompleteListener' to track whether they're ready
		setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
			@Override
			public void onLoadComplete(SoundPool soundPool, int sampleId,
					int status) {
				// The id is recorded whatever the status value is.
				loadedSounds.add(sampleId);
			}
		});
	}

	public void playSound(int soundId) {
		AudioManager audioManager = (AudioManager) context
				.getSystemService(Context.AUDIO_SERVICE);

		float actVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		float maxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The volume follows the music stream level as a fraction; 6 of 15 gives 0.4. The sound
		// plays once at priority 1 and normal rate.
		float volume = actVolume / maxVolume;

		// Check if sound has loaded
		if (loadedSounds.contains(soundId)) {
			// ... and play sound if it has
			play(soundId, volume, volume, 1, 0, 1f);
		}
	}

}
