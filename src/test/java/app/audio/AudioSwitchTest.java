/*
 * Checks under Robolectric that muting sound or music is saved in GLView.preferences and stops
 * what is playing. The setup points GLView at the test application, and the teardown restores the
 * managers' static state so the tests stay independent.
 */
package app.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.MediaPlayer;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import mobi.nullkm.logopuzzle.R;
import mobi.tepexob.gamelib.GLView;

@RunWith(RobolectricTestRunner.class)
public class AudioSwitchTest {
    @Before
    public void preferences() {
        final Application app = RuntimeEnvironment.getApplication();
        // The managers save their mute flags through GLView.preferences, so it must point at a
        // real preferences file.
        GLView.context = app;
        GLView.preferences = app.getSharedPreferences("game", 0);
        GLView.preferencesEditor = GLView.preferences.edit();
    }

    @After
    public void unmute() {
        // The managers' state is static and would otherwise carry over into the next test.
        SoundManager.muted = false;
        MusicManager.muted = false;
        MusicManager.tracks.clear();
        MusicManager.currentIndex = -1;
    }

    @Test
    public void mutingSoundIsSavedAndStopsPlayingSounds() {
        SoundManager.load(new int[] { R.raw.snd00, R.raw.snd01 });
        SoundManager.play(0);
        SoundManager.play(1);
        // A positive stream id shows that the sound is playing.
        assertTrue(SoundManager.streamIds[0] > 0 && SoundManager.streamIds[1] > 0);
        SoundManager.setMuted(true);
        assertTrue(GLView.preferences.getBoolean("snd", false));
        // Integer.MIN_VALUE marks a stream that was stopped.
        assertEquals(Integer.MIN_VALUE, SoundManager.streamIds[0]);
        assertEquals(Integer.MIN_VALUE, SoundManager.streamIds[1]);
        SoundManager.play(0);
        // Playing while muted starts no stream.
        assertEquals(Integer.MIN_VALUE, SoundManager.streamIds[0]);
        SoundManager.setMuted(false);
        assertFalse(GLView.preferences.getBoolean("snd", true));
        SoundManager.play(0);
        assertTrue(SoundManager.streamIds[0] > 0);
    }

    @Test
    public void mutingMusicIsSavedAndStopsItWithNoCurrentTrackNothingResumes() throws Exception {
        // Robolectric's player needs media info for this source, here 10000 ms long, before
        // prepare succeeds.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("music"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        final MusicManager.MusicTrack track = new MusicManager.MusicTrack();
        track.player = new MediaPlayer();
        track.player.setDataSource("music");
        track.player.setOnPreparedListener(track);
        track.player.prepare();
        track.player.start();
        // The track is registered at index 0, but no current track is chosen.
        MusicManager.tracks.put(0, track);
        MusicManager.setMuted(true);
        assertTrue(GLView.preferences.getBoolean("mus", false));
        assertFalse(track.player.isPlaying());
        MusicManager.setMuted(false);
        // Runs anything posted to the main thread before the checks below.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(GLView.preferences.getBoolean("mus", true));
        // With no current track, unmuting resumes nothing.
        assertFalse(track.player.isPlaying());
    }
}
