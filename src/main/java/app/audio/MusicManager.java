/*
 * Keeps background music as static state: tracks by index, the selected index and a mute flag
 * saved in preferences. playCurrent marks the selected track pending and prepares its MediaPlayer
 * asynchronously, and MusicTrack.onPrepared then starts it from the beginning. Muting stops all
 * tracks and clears their pending marks, while unmuting calls playCurrent again.
 */
package app.audio;

import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.SparseArray;

import java.io.FileDescriptor;
import java.io.IOException;

import util.core.Logger;
import mobi.tepexob.gamelib.GLView;

/**
 * Static state for one looping track list.
 */
public class MusicManager {

	// when set, music is stopped
	public static boolean muted;

	public static final SparseArray<MusicTrack> tracks = new SparseArray<>();

	/**
	 * A value of -1 means no track is selected, and playCurrent then does nothing.
	 */
	public static int currentIndex = -1;

	public static void stopAll() {
		for(int i=0;i<tracks.size();i++) {
			MusicTrack track = tracks.valueAt(i);
			if(track.player.isPlaying()) {
				track.player.stop();
			}
			// Cleared so that a prepare still in progress does not start the track in onPrepared.
			track.pendingStart = false;
		}
	}

	public static void playCurrent() {
		if(currentIndex!=-1) {
			MusicTrack track = tracks.get(currentIndex);
			if(!muted) {
				if(!track.player.isPlaying()) {
					// A stopped MediaPlayer has to be prepared again before it can start, so this
					// path also resumes tracks halted by stopAll.
					track.pendingStart = true;
					try {
						track.player.prepareAsync();
					} catch(IllegalStateException ex) {
						Logger.error("Msc", "P0: IlStExc: '" + null + "'\n" + ex.toString());
						// restart leaves pendingStart set, so the fresh player starts once its own
						// prepare completes.
						track.restart();
					} catch(Exception e) {
					    Logger.error("Msc", "P0: IlStExc: '" + null + "'\n" + e.toString());
                        track.restart();
                    }
				}
			}
		}
	}

	public static void setMuted(boolean muted) {
		if(MusicManager.muted==muted) return;
		MusicManager.muted = muted;
		GLView.preferencesEditor.putBoolean("mus", muted).commit();
		if(MusicManager.muted) stopAll();
		else playCurrent();
	}

	public static class MusicTrack implements MediaPlayer.OnPreparedListener {

		public MediaPlayer player;
		public boolean pendingStart;

		/**
		 * Each failure is logged and returns early, leaving the player without a source or without
		 * this object as its prepared listener.
		 */
		public final void loadSource() {
			AssetFileDescriptor afd;
			try {
				afd = GLView.context.getAssets().openFd(null);
			} catch(IOException ex) {
				Logger.error("Msc", "L0: IOExc: '" + null + "'\n" + ex.toString());
				return;
			}

			FileDescriptor fileDescriptor = afd.getFileDescriptor();
			long startOffset = afd.getStartOffset();
			long length = afd.getLength();

			try {
				player.setDataSource(fileDescriptor, startOffset, length);
			} catch(IOException ex) {
				Logger.error("Msc", "L1: IOExc: '" + null + "'\n" + ex.toString());
				return;
			} catch(IllegalArgumentException ex) {
				Logger.error("Msc", "L1: IlArgExc: '" + null + "'\n" + ex.toString());
				return;
			} catch(IllegalStateException ex) {
				Logger.error("Msc", "L1: IlStExc: '" + null + "'\n" + ex.toString());
				return;
			} finally {
				try {
					afd.close();
				} catch(IOException ex) {
					Logger.error("Msc", "L3: IOExc: '" + null + "'\n" + ex.toString());
				}
			}

			try {
				player.setOnPreparedListener(this);
			} catch(IllegalArgumentException ex) {
				Logger.error("Msc", "L2: IlArgExc: '" + null + "'\n" + ex.toString());
				return;
			} catch(IllegalStateException ex) {
				Logger.error("Msc", "L2: IlStExc: '" + null + "'\n" + ex.toString());
				return;
			}
		}

		/**
		 * pendingStart is left as it was, so the new player starts only if a start was already
		 * requested.
		 */
		public final void restart() {
			try {
				if(player != null) {
					try {
						if(player.isPlaying())
							player.stop();
					} catch(IllegalStateException ise) {
					}
					player.reset();
					player.release();
					player = null;
				}
				player = new MediaPlayer();
				loadSource();
				player.setLooping(false);
				try {
					player.prepareAsync();
				} catch(IllegalStateException ise) {
					Logger.error("Msc", "R0: IlStExc: '" + null + "'\n" + ise.toString());
				}
			} catch(Exception e) {
				Logger.error("Msc", "R1: Exc: '" + null + "'\n" + e.toString());
			}
		}

		@Override
		public void onPrepared(MediaPlayer mediaplayer) {
			// Ignores callbacks from a player that restart has since replaced.
			if(player != mediaplayer)
				return;
			if(pendingStart) {
				player.seekTo(0);
				player.start();
				pendingStart = false;
			}
		}
	}
}
