/*
 * Drives the static AudioSystem API against recorded media players: each test posts events and
 * then polls each sound's state until the sound thread has acted on them. startGame runs before
 * every test and ends the previous test's sound thread. The list from Host.media gains players in
 * the order the thread makes them, so index 0 is the first sound played.
 */
package com.welberex.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;

import com.welberex.montezumahd.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioSystemTest {

    /**
     * Registered with Host.media as lasting one second, so a one-shot play of it ends by itself.
     */
    private final String sound = Host.dataFolder() + "audio/sound/silence.wav";
    private List<MediaPlayer> players;

    /** The sound thread as DemoActivity starts it, on the data folder's sounds. */
    @Before
    public void startGame() throws Exception {
        players = Host.media(sound);
        Host.startGame(Host.dataFolder());
    }

    private int play(int type) throws InterruptedException {
        int id = AudioSystem.postPlayEvent(type, "silence");
        // Returns only once the thread reports the sound as playing.
        Host.awaitSoundState(id, 2);
        return id;
    }

    @Test
    public void soundsPlayLoopAndFollowCommands() throws Exception {
        int once = play(0);
        int loop = play(1);
        assertEquals(DataSource.toDataSource(sound), shadowOf(players.get(0)).getDataSource());
        assertFalse(players.get(0).isLooping());
        assertTrue(players.get(1).isLooping());
        // An id that was never handed out reads as state 0.
        assertEquals(0, AudioSystem.getSoundState(-5));

        // Command 3 takes only the named sound out of state 2, so the one-shot keeps playing, and
        // command 4 brings the loop back.
        AudioSystem.postCommandEvent(3, loop);
        Host.awaitSoundState(loop, 0);
        assertEquals(2, AudioSystem.getSoundState(once));
        AudioSystem.postCommandEvent(4, loop);
        Host.awaitSoundState(loop, 2);
        // With id -1, commands 5 and 6 act on every sound at once.
        AudioSystem.postCommandEvent(5, -1);
        Host.awaitSoundState(once, 0);
        Host.awaitSoundState(loop, 0);
        AudioSystem.postCommandEvent(6, -1);
        Host.awaitSoundState(once, 2);
        Host.awaitSoundState(loop, 2);

        // Command 2 ends the loop, then two seconds of main looper time let the one-second
        // one-shot run out, so only the one-shot reports soundCompleted.
        AudioSystem.postCommandEvent(2, loop);
        Host.awaitSoundState(loop, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Host.awaitSoundState(once, 0);
        assertEquals(Collections.singletonList("soundCompleted(" + once + ")"), Host.nativeCalls());
    }

    @Test
    public void soundThatCannotLoadLeavesLaterSoundsPlaying() throws Exception {
        ShadowMediaPlayer.addException(DataSource.toDataSource(Host.dataFolder() + "audio/sound/missing.wav"), new IOException());
        // The sound that fails to load never reaches state 2, and the thread carries on and plays
        // the next one.
        assertEquals(0, AudioSystem.getSoundState(AudioSystem.postPlayEvent(0, "missing")));
        int id = play(0);
        AudioSystem.postCommandEvent(2, id);
        Host.awaitSoundState(id, 0);
    }

    @Test
    public void fadeLowersVolumeThenEndsSound() throws Exception {
        int id = play(1);
        // Fade time is in seconds: 400 ms into a 1 s fade the left volume sits strictly between 0
        // and 1, and at the end the looping sound stops and reports completion.
        AudioSystem.fadeSound(id, 1f);
        Thread.sleep(400);
        float volume = shadowOf(players.get(0)).getLeftVolume();
        assertTrue("volume " + volume, volume > 0f && volume < 1f);

        Host.awaitSoundState(id, 0);
        assertEquals(Collections.singletonList("soundCompleted(" + id + ")"), Host.nativeCalls());
    }

    @Test
    public void volumeReachesPlayingAndNewSounds() throws Exception {
        int first = play(1);
        AudioSystem.setVolume(0.3f);
        int second = play(1);
        try {
            assertEquals(0.3f, shadowOf(players.get(0)).getLeftVolume(), 0f);
            assertEquals(0.3f, shadowOf(players.get(1)).getLeftVolume(), 0f);
        } finally {
            AudioSystem.setVolume(1f);
            AudioSystem.postCommandEvent(2, first);
            AudioSystem.postCommandEvent(2, second);
        }
    }

    @Test
    public void ninthSoundIsRefused() throws Exception {
        List<Integer> ids = new ArrayList<Integer>();
        for (int i = 0; i < 8; i++)
            ids.add(play(1));
        // With eight sounds playing, a ninth post returns -1 at once.
        assertEquals(-1, AudioSystem.postPlayEvent(0, "silence"));
        for (int id : ids)
            AudioSystem.postCommandEvent(2, id);
        Host.awaitSoundState(ids.get(7), 0);
    }
}
