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
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AudioSystemTest {

    private final String sound = Host.dataFolder() + "audio/sound/silence.wav";
    private List<MediaPlayer> players;

    /** The sound thread as DemoActivity starts it, on the data folder's sounds. */
    @Before
    public void startGame() throws Exception {
        players = Host.media(sound);
        Host.startGame(Host.dataFolder());
    }

    private static void await(int id, int state) throws InterruptedException {
        for (int i = 0; i < 300 && AudioSystem.getSoundState(id) != state; i++)
            Thread.sleep(10);
        assertEquals(state, AudioSystem.getSoundState(id));
    }

    private int play(int type) throws InterruptedException {
        int id = AudioSystem.postPlayEvent(type, "silence");
        await(id, 2);
        return id;
    }

    @Test
    public void soundsPlayLoopAndFollowCommands() throws Exception {
        int once = play(0);
        int loop = play(1);
        assertEquals(DataSource.toDataSource(sound), shadowOf(players.get(0)).getDataSource());
        assertFalse(players.get(0).isLooping());
        assertTrue(players.get(1).isLooping());
        assertEquals(0, AudioSystem.getSoundState(-5));

        AudioSystem.postCommandEvent(3, loop);
        await(loop, 0);
        assertEquals(2, AudioSystem.getSoundState(once));
        AudioSystem.postCommandEvent(4, loop);
        await(loop, 2);
        AudioSystem.postCommandEvent(5, -1);
        await(once, 0);
        await(loop, 0);
        AudioSystem.postCommandEvent(6, -1);
        await(once, 2);
        await(loop, 2);

        AudioSystem.postCommandEvent(2, loop);
        await(loop, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        await(once, 0);
        assertEquals(Collections.singletonList("soundCompleted(" + once + ")"), Host.nativeCalls());
    }

    @Test
    public void fadeLowersVolumeThenEndsSound() throws Exception {
        int id = play(1);
        AudioSystem.fadeSound(id, 1f);
        Thread.sleep(400);
        float volume = shadowOf(players.get(0)).getLeftVolume();
        assertTrue("volume " + volume, volume > 0f && volume < 1f);

        await(id, 0);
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
        assertEquals(-1, AudioSystem.postPlayEvent(0, "silence"));
        for (int id : ids)
            AudioSystem.postCommandEvent(2, id);
        await(ids.get(7), 0);
    }
}
