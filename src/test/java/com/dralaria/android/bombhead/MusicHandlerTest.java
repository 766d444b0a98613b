/*
 * Tests MusicHandler by calling process by hand in place of frames. Each call advances a pending
 * delayed start or a running fade by one step. The tests read the private player through Device's
 * reflection and check source, volume and state on its shadow.
 */
package com.dralaria.android.bombhead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** MusicHandler's rules: delayed start, reuse of an open player, fast and slow fade and release. */
@RunWith(RobolectricTestRunner.class)
public class MusicHandlerTest {
    private MusicHandler music;

    @Before
    public void decoder() {
        // Gives every source a 60-second track, so the shadow player can open the raw resources.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        music = new MusicHandler(RuntimeEnvironment.getApplication());
    }

    private void process(int calls) {
        for (int i = 0; i < calls; ++i) music.process();
    }

    @Test
    public void aDelayedStartWaitsThatManyCallsAndAnOpenPlayerIsReused() throws Exception {
        // With a delay of 3, the player exists at once but starts playing on the third process
        // call.
        music.play(R.raw.game, 3);
        MediaPlayer player = Device.player(music);
        process(2);
        assertFalse(player.isPlaying());
        // A fade stop during the delay does not cancel the start: the player still begins at full
        // volume.
        music.stop(MusicHandler.MUSIC_HANDLER_STOP_FADE);
        process(1);
        assertTrue(player.isPlaying());
        assertEquals(1.0f, shadowOf(player).getLeftVolume(), 0.0f);

        // Playing while a player is open keeps that player and its game track.
        music.play(R.raw.room_select, 0);
        assertSame(player, Device.player(music));
        assertEquals(R.raw.game, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
    }

    @Test
    public void fadesLowerTheVolumeUntilThePlayerIsReleased() throws Exception {
        // Each row holds the stop mode, the calls after which the volume is 0.5, and the calls by
        // which the player is released: fast reaches half at 50 and ends by 101, slow at 200 and
        // by 401.
        int[][] fades = {{MusicHandler.MUSIC_HANDLER_STOP_FADE, 50, 101}, {MusicHandler.MUSIC_HANDLER_STOP_FADE_SLOW, 200, 401}};
        for (int[] fade : fades) {
            music.play(R.raw.game, 0);
            MediaPlayer player = Device.player(music);
            music.stop(fade[0]);
            process(fade[1]);
            assertEquals(0.5f, shadowOf(player).getLeftVolume(), 0.001f);
            process(fade[2] - fade[1]);
            assertNull(Device.player(music));
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }

        music.play(R.raw.game, 0);
        MediaPlayer player = Device.player(music);
        music.stop(MusicHandler.MUSIC_HANDLER_STOP_IMMEDIATE);
        assertNull(Device.player(music));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        music.play(R.raw.game, 3);
        // An immediate stop during a start delay cancels it, so no player exists after the delay's
        // calls.
        music.stop(MusicHandler.MUSIC_HANDLER_STOP_IMMEDIATE);
        process(3);
        assertNull(Device.player(music));
    }
}
