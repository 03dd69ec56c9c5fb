/*
 * Plays short effects through one SoundPool of at most five streams: load fills it from resource
 * ids, play starts a sound by index, and the last stream id kept per index lets stopAll stop it.
 * The mute flag is read from and saved to preferences under "snd".
 */
package app.audio;

import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;

import mobi.tepexob.gamelib.GLView;

public class SoundManager {

	// when set, sounds are muted
	public static boolean muted;

	public static SoundPool pool;

	public static int count;
	public static int[] soundIds;
	public static int[] streamIds;

	static {
		System.currentTimeMillis();
	}

	public static void load(int[] resourceIds) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			AudioAttributes attrs = new AudioAttributes.Builder()
					.setUsage(AudioAttributes.USAGE_GAME)
					.setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
					.build();
			pool = new SoundPool.Builder()
					.setAudioAttributes(attrs)
					.setMaxStreams(5)
					.build();
		} else {
			pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
		}
		count = resourceIds.length;
		soundIds = new int[count];
		streamIds = new int[count];
		for (int i = 0; i < count; i++) {
			soundIds[i] = pool.load(GLView.context, resourceIds[i], 1);
			// MIN_VALUE marks no stream; stopAll stops only positive ids, so a failed play
			// returning 0 is skipped too.
			streamIds[i] = Integer.MIN_VALUE;
		}
		muted = GLView.preferences.getBoolean("snd", false);
	}

	public static void play(int index) {
		if(muted) return;
		// Before load runs, pool is null and count is 0, so play does nothing.
		if(pool==null || index<0 || index>=count) return;
		// Only the newest stream of each index is remembered.
		streamIds[index] = pool.play(soundIds[index], 1, 1, 1, 0, 1);
	}

	public static void setMuted(boolean muted) {
		if(SoundManager.muted==muted) return;
		SoundManager.muted = muted;
		GLView.preferencesEditor.putBoolean("snd", muted).commit();
		if(SoundManager.muted) stopAll();
	}

	public static void stopAll() {
		for(int i=0;i<count;i++) {
			int streamId = streamIds[i];
			if(streamId>0) {
				pool.stop(streamId);
				streamIds[i] = Integer.MIN_VALUE;
			}
		}
	}
}
