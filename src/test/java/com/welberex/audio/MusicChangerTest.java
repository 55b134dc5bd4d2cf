/*
 * Checks MusicChanger against recorded media players. It plays one looping track at a time,
 * carries its volume over to the next track, and its calls do nothing once no track is loaded.
 */
package com.welberex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;

import com.welberex.montezumahd.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.InvalidStateBehavior;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicChangerTest {

    @Test
    public void playsOneLoopingTrackAtKeptVolume() {
        String music = Host.dataFolder() + "audio/music/";
        // Players are recorded in the order they are made, so index 0 is menu and index 1 is
        // level.
        List<MediaPlayer> players = Host.media(music + "menu.ogg", music + "level.ogg");
        MusicChanger changer = new MusicChanger();

        changer.playMusic("menu");
        MediaPlayer menu = players.get(0);
        assertTrue(menu.isPlaying());
        assertTrue(menu.isLooping());
        changer.setVolume(0.4f);
        assertEquals(0.4f, shadowOf(menu).getLeftVolume(), 0f);

        changer.playMusic("level");
        MediaPlayer level = players.get(1);
        // Switching tracks releases the old player and leaves it in END.
        assertEquals(State.END, shadowOf(menu).getState());
        assertTrue(level.isPlaying());
        assertEquals(0.4f, shadowOf(level).getLeftVolume(), 0f);

        changer.pause();
        assertFalse(level.isPlaying());
        changer.resume();
        assertTrue(level.isPlaying());
        changer.closePlayer();
        assertEquals(State.END, shadowOf(level).getState());

        // With no track left these do nothing.
        changer.pause();
        changer.resume();
        changer.closePlayer();
        // Two players in all shows that the calls made with no track created none.
        assertEquals(2, players.size());
    }

    @Test
    public void missingTrackLeavesNoPlayerBehind() {
        String missing = Host.dataFolder() + "audio/music/missing.ogg";
        ShadowMediaPlayer.addException(DataSource.toDataSource(missing), new IOException());
        // No paths are registered, but the call still installs the create listener that records
        // the player.
        List<MediaPlayer> players = Host.media();
        MusicChanger changer = new MusicChanger();

        changer.playMusic("missing");
        // As on a device, a player that never loaded refuses these calls.
        shadowOf(players.get(0)).setInvalidStateBehavior(InvalidStateBehavior.ASSERT);
        changer.pause();
        changer.resume();
        changer.closePlayer();
    }
}
