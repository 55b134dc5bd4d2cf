/*
 * Test helpers that act as the host around the app. They find the game's data folder, reach
 * private static fields by reflection, poll other threads' progress with bounded sleeps, and build
 * the activities the app starts. startGame resets statics that survive between tests, media hooks
 * every MediaPlayer the app creates, and the per-tag logs show the tests the calls into native
 * code and analytics.
 */
package com.welberex.montezumahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.welberex.audio.AudioSystem;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The host's part in the tests: what Android and a new process do around the app. */
public class Host {

    /**
     * The last game built, so the next startGame can end its sound thread.
     */
    private static DemoActivity game;

    /** The data folder that Launcher unpacks to and DemoActivity is started with. */
    public static String dataFolder() {
        return Environment.getExternalStorageDirectory().getPath() + "/Android/data/com.welberex.montezumahd/";
    }

    /** Launcher's worker thread while it runs, else null. */
    public static Thread launcherWorker() throws Exception {
        // Reads Launcher's private static runner field, so get takes null as its target.
        return (Thread) field(Launcher.class, "runner").get(null);
    }

    public static void awaitLauncherWorker() throws Exception {
        // Polls up to 400 times at 25 ms, about 10 s, then asserts that the worker is gone.
        for (int i = 0; i < 400 && launcherWorker() != null; i++)
            Thread.sleep(25);
        assertEquals(null, launcherWorker());
    }

    /** Waits until the thread blocks, as a caller of NativeDialogAdapter.showDialog does. */
    public static void awaitWaiting(Thread thread) throws InterruptedException {
        // Has no time limit, and TIMED_WAITING does not count: only an untimed wait ends the loop.
        while (thread.getState() != Thread.State.WAITING)
            Thread.sleep(10);
    }

    /** Waits for the sound thread to bring the sound to that state (2 playing, 0 not). */
    public static void awaitSoundState(int id, int state) throws InterruptedException {
        // Up to 300 polls of 10 ms, about 3 s, after which the assert reports the state reached.
        for (int i = 0; i < 300 && AudioSystem.getSoundState(id) != state; i++)
            Thread.sleep(10);
        assertEquals(state, AudioSystem.getSoundState(id));
    }

    /** Waits for the app to start an activity, from whatever thread, and takes its intent. */
    public static Intent awaitStarted() throws InterruptedException {
        // Up to 400 polls of 25 ms, about 10 s.
        for (int i = 0; i < 400; i++) {
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null)
                return intent;
            Thread.sleep(25);
        }
        // fail throws, so the return null after it is never reached.
        fail("no activity started");
        return null;
    }

    /** Builds and shows the activity that the app started, as the system would. */
    public static <T extends Activity> ActivityController<T> open(Class<T> type) throws InterruptedException {
        Intent intent = awaitStarted();
        // The started intent must name the expected class before it is built with setup.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper until the condition holds, as the UI thread would. */
    public static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Each round sleeps and then idles the main looper, so work that other threads post runs
        // here. After about 4 s the final check fails the test.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        if (!condition.getAsBoolean())
            fail("timed out");
    }

    public static ActivityController<DemoActivity> startGame(String folder) throws Exception {
        // The folder goes in as DemoActivity's file name extra.
        return startGame(new Intent(RuntimeEnvironment.getApplication(), DemoActivity.class)
                .putExtra(DemoActivity.FILE_NAME_KEY, folder));
    }

    /**
     * Builds DemoActivity from its intent in what stands for a new process: the game ends its process
     * on destroy, so its static view, OpenFeint set-up and sound thread start anew.
     */
    public static ActivityController<DemoActivity> startGame(Intent intent) throws Exception {
        if (game != null) {
            // Shutdown and join make sure the old sound thread has exited before the new activity
            // makes its own.
            AudioSystem sounds = (AudioSystem) field(DemoActivity.class, "audioSystemInstance").get(game);
            sounds.shutdown();
            sounds.join();
        }
        // Static fields survive from test to test, so the view and the OpenFeint flag are cleared
        // by hand.
        field(DemoActivity.class, "mGLView").set(null, null);
        field(OnlineApi.class, "initializedOpenFeint").set(null, false);
        ActivityController<DemoActivity> controller = Robolectric.buildActivity(DemoActivity.class, intent).setup();
        game = controller.get();
        return controller;
    }

    public static DemoGLSurfaceView view(Activity game) {
        // The game view is the content frame's first child.
        return (DemoGLSurfaceView) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
    }

    /** Tells the host that each file plays for a second, and records every player the app makes. */
    public static List<MediaPlayer> media(String... paths) {
        for (String path : paths)
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
        final List<MediaPlayer> players = new CopyOnWriteArrayList<MediaPlayer>();
        // Each call replaces the create listener, so only the latest list grows. The list is
        // copy-on-write because the sound thread adds to it while the test reads it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    /** The last player made for that file. */
    public static MediaPlayer player(List<MediaPlayer> players, String path) {
        MediaPlayer found = null;
        // Scans to the end so the last match wins, and returns null if there is none.
        for (MediaPlayer player : players)
            if (DataSource.toDataSource(path).equals(shadowOf(player).getDataSource()))
                found = player;
        return found;
    }

    /** What the tag logged, in order; "gamesource" is the native stand-in's. */
    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<String>();
        // Keeps only each message, in logged order.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
            messages.add(item.msg);
        return messages;
    }

    public static List<String> nativeCalls() {
        return logs("gamesource");
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        // getDeclaredField looks only in that class, and setAccessible opens private fields.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }
}
