/*
 * Tests DemoActivity, its GL view and its renderer as the game host sees them. Each test starts
 * the game through Host, which ends the previous sound thread and clears static state. The tests
 * then compare the ordered calls logged under gamesource, and the OpenFeint and FlurryAgent logs,
 * with what the activity should send. The one test whose activity ends the JVM runs in a child
 * process of its own.
 */
package com.welberex.montezumahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.welberex.audio.AudioSystem;
import com.welberex.audio.MusicChanger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    /**
     * Paths that Host.media registers so that players made for them can load.
     */
    private final String folder = Host.dataFolder();
    private final String sound = folder + "audio/sound/silence.wav";
    private final String music = folder + "audio/music/silence.ogg";

    @Test
    public void gameScreenShowsGameView() throws Exception {
        Host.media(sound);
        DemoActivity game = Host.startGame(folder).get();

        DemoGLSurfaceView view = Host.view(game);
        assertNotNull(view.mRenderer);
        assertTrue(view.getKeepScreenOn());
        // The screen is kept on both through the view and through the window flag.
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        OnlineApi.EnableOpenFeint();
        // After EnableOpenFeint there is one initializing line in all, and initialize is logged
        // with the game title and the activity.
        assertEquals(1, Collections.frequency(Host.logs("OpenFeint"), "Initializing OpenFeint"));
        assertTrue(Host.logs("OpenFeint").contains("initialize(The Treasures Of Montezuma) for DemoActivity"));
        // Only the sound folder's file is known to the host: another path would stop the sound thread.
        int id = AudioSystem.postPlayEvent(0, "silence");
        Host.awaitSoundState(id, 2);
        AudioSystem.postCommandEvent(2, id);
    }

    @Test
    public void pauseAndResumeReachNativeSoundsAndMusic() throws Exception {
        List<MediaPlayer> players = Host.media(sound, music);
        ActivityController<DemoActivity> game = Host.startGame(folder);
        int id = AudioSystem.postPlayEvent(1, "silence");
        new MusicChanger().playMusic("silence");
        Host.awaitSoundState(id, 2);
        // This is the last player made for the music file, since sound players share the same
        // list.
        MediaPlayer track = Host.player(players, music);

        game.pause();
        // A second pause must not log a second nativePause.
        game.pause();
        // Pause takes the sound to state 0 and stops the music track, and resume brings both back.
        Host.awaitSoundState(id, 0);
        assertFalse(track.isPlaying());
        assertEquals(Collections.singletonList("nativePause()"), Host.nativeCalls());

        game.resume();
        Host.awaitSoundState(id, 2);
        assertTrue(track.isPlaying());
        assertEquals(Arrays.asList("nativePause()", "nativeResume()"), Host.nativeCalls());
        AudioSystem.postCommandEvent(2, id);
    }

    /** Run alone in a JVM of its own by destroyEndsTheProcess, since destroy ends the process. */
    @RunWith(RobolectricTestRunner.class)
    public static class Quit {
        @Test
        public void destroy() throws Exception {
            String folder = Host.dataFolder();
            Host.media(folder + "audio/music/silence.ogg");
            new MusicChanger().playMusic("silence");
            Host.startGame(folder).pause().stop().destroy();
            // Reached only if destroy returns, which it must not do.
            fail("the process went on after destroy");
        }
    }

    @Test
    public void destroyEndsTheProcess() throws Exception {
        // Uses the same java, class path and library path as this JVM to run JUnitCore on Quit,
        // with Robolectric logging sent to stdout so the child's output can be checked.
        Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "-cp", System.getProperty("java.class.path"),
                "-Djava.library.path=" + System.getProperty("java.library.path"),
                "-Drobolectric.usePreinstrumentedJars=false", "-Drobolectric.logging=stdout",
                "org.junit.runner.JUnitCore", Quit.class.getName()).redirectErrorStream(true).start();
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            // Output is drained before waitFor so the child never stalls on a full pipe, and
            // stderr is merged into it.
            in.transferTo(output);
        }
        assertTrue(process.waitFor(120, TimeUnit.SECONDS));
        String printed = output.toString();
        // JUnitCore exits non-zero when a test fails, so exit 0 means the game ended the process
        // before fail ran. The output must also show nativeDone and the music player closing on
        // the way out.
        assertEquals(printed, 0, process.exitValue());
        assertTrue(printed, printed.contains("I/gamesource: nativeDone()"));
        assertTrue(printed, printed.contains("V/Media Player: close player"));
    }

    @Test
    public void firstSurfaceInitsLaterOnesRecreate() throws Exception {
        DemoRenderer renderer = Host.view(Host.startGame(folder).get()).mRenderer;
        Locale language = Locale.getDefault();
        // A Swedish default locale gives setLocalization(se), and the finally puts the locale back
        // for other tests.
        Locale.setDefault(new Locale("sv"));
        try {
            renderer.onSurfaceCreated(null, null);
        } finally {
            Locale.setDefault(language);
        }
        // The second surface creation only recreates: nativeInit runs once, with the data folder
        // as both arguments.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1024, 768);
        renderer.onDrawFrame(null);

        assertEquals(Arrays.asList("setLocalization(se)", "nativeInit(" + folder + ", " + folder + ")",
                "nativeHardwareRecreated()", "nativeResize(1024, 768)", "nativeRender()"), Host.nativeCalls());
    }

    @Test
    public void surfaceWithoutPathStops() throws Exception {
        DemoActivity game = Host.startGame(folder).get();
        // With the file name emptied, the renderer throws before any native call.
        game.fileName = "";
        try {
            Host.view(game).mRenderer.onSurfaceCreated(null, null);
            fail();
        } catch (RuntimeException e) {
            assertEquals("Unable to locate assets, aborting...", e.getMessage());
        }
        assertTrue(Host.nativeCalls().isEmpty());
    }

    @Test
    public void gameKeysAndTouchesReachNative() throws Exception {
        DemoGLSurfaceView view = Host.view(Host.startGame(folder).get());

        // KEYCODE_A is 29, and ACTION_DOWN and ACTION_UP are 0 and 1, which lead each logged key
        // call.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
        // A touch down at (12, 34) is logged with action 0 and the coordinates as floats.
        assertTrue(view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12f, 34f, 0)));

        assertEquals(Arrays.asList("nativeOnKeyEvent(0, 29, 97)", "nativeOnKeyEvent(1, 29, 97)",
                "nativeOnTouchEvent(0, 12.0, 34.0)"), Host.nativeCalls());
    }

    @Test
    public void systemKeysGetDefaultHandlingAndHomeIsConsumed() throws Exception {
        DemoGLSurfaceView view = Host.view(Host.startGame(folder).get());

        for (int key : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN}) {
            // Back and volume keys return false in both directions so the system handles them, and
            // none of them is logged.
            assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
            assertFalse(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key)));
        }
        // Home is consumed, yet nothing reaches native.
        assertTrue(view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HOME)));
        assertTrue(Host.nativeCalls().isEmpty());
    }

    @Test
    public void keyStartsAndEndsAnalyticsSession() throws Exception {
        // keyFlurry is static, so the finally clears it for later tests. With it set, starting and
        // stopping the game opens and closes a session after three set-up calls.
        DemoActivity.keyFlurry = "KEY";
        try {
            Host.startGame(folder).pause().stop();
        } finally {
            DemoActivity.keyFlurry = null;
        }
        assertEquals(Arrays.asList("setReportLocation(false)", "setLogEnabled(true)", "enableAppCircle()",
                "session started for DemoActivity with key KEY", "session ended for DemoActivity"),
                Host.logs("FlurryAgent"));
    }

    @Test
    public void withoutKeyNoSessionButButtonsLogEvents() throws Exception {
        // With no key, no session lines are logged, only the three button events.
        Host.startGame(folder).pause().stop();

        DemoActivity.MoreGames();
        DemoActivity.Rating();
        DemoActivity.Subscribe();

        // MoreGames opens a market search as a VIEW intent.
        Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://search?q=welberex", market.getDataString());
        assertEquals(Arrays.asList("event ButtonMoreGames", "event ButtonRating", "event ButtonNewsletter"),
                Host.logs("FlurryAgent"));
    }
}
