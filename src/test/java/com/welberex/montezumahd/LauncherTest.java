/*
 * Runs Launcher from first start through its worker thread to the game. With the card mounted, the
 * worker unpacks the data once, marks it done with copy_completed_2.txt and starts DemoActivity
 * with the data folder. Without the card, or when unpacking fails, an alert shows and nothing is
 * started. Failures are made by putting files in the way before launch, and the worker's blocking
 * dialog is tracked through Host.
 */
package com.welberex.montezumahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;

import com.welberex.montezumahd.dialogbox.NativeDialogAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The app's start as its host runs it: card mounted, Launcher, its worker, then the game. */
    @Test
    public void firstLaunchUnpacksAndStartsGame() throws Exception {
        // Storage must read as mounted, or Launcher shows the no-media alert instead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNotNull(((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0).getBackground());
        // Waits for the worker to finish unpacking and start the game.
        Host.awaitLauncherWorker();

        String folder = Host.dataFolder();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(folder, started.getStringExtra(DemoActivity.FILE_NAME_KEY));
        assertTrue(launcher.isFinishing());
        // The archive copy, both audio files and the done marker are all on the card.
        assertTrue(new File(folder, "data.zip").isFile());
        assertTrue(new File(folder, "audio/sound/silence.wav").isFile());
        assertTrue(new File(folder, "audio/music/silence.ogg").isFile());
        assertTrue(new File(folder, "copy_completed_2.txt").isFile());

        // The game is built from the very intent Launcher sent.
        DemoRenderer renderer = Host.view(Host.startGame(started).get()).mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        // Index 1 because setLocalization is logged first, then nativeInit with the folder twice.
        assertEquals("nativeInit(" + folder + ", " + folder + ")", Host.nativeCalls().get(1));
        assertTrue(Host.nativeCalls().contains("nativeResize(800, 480)"));
        assertTrue(Host.nativeCalls().contains("nativeRender()"));
    }

    @Test
    public void laterLaunchSkipsUnpack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String folder = Host.dataFolder();
        assertTrue(new File(folder).mkdirs());
        // With the marker made first, no data.zip is written.
        assertTrue(new File(folder, "copy_completed_2.txt").createNewFile());

        long start = System.currentTimeMillis();
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        Host.awaitLauncherWorker();

        // Even without unpacking, the worker waits at least 5000 ms before starting the game.
        assertTrue(System.currentTimeMillis() - start >= 5000);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DemoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(folder, started.getStringExtra(DemoActivity.FILE_NAME_KEY));
        assertTrue(launcher.isFinishing());
        assertFalse(new File(folder, "data.zip").exists());
    }

    @Test
    public void noStorageShowsAlertThenFinishes() {
        // No mounted state is set, so the no-media alert shows at once.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();

        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(launcher.getString(R.string.no_media_header), shadowOf(alert).getTitle().toString());
        assertEquals(launcher.getString(R.string.no_media_message), shadowOf(alert).getMessage().toString());
        assertEquals(launcher.getString(R.string.no_media_ok), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work so the finish takes effect.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void unpackFailureDeletesDataAndWaitsForAlert() throws Exception {
        // A non-empty folder where the archive's copy goes: it can't be replaced.
        assertTrue(new File(Host.dataFolder(), "data.zip").mkdirs());
        assertTrue(new File(Host.dataFolder(), "data.zip/keep").createNewFile());
        launchFailsToUnpack();
    }

    @Test
    public void entryThatCannotBeWrittenFailsTheUnpack() throws Exception {
        // A file where the archive's audio folder goes.
        assertTrue(new File(Host.dataFolder()).mkdirs());
        assertTrue(new File(Host.dataFolder(), "audio").createNewFile());
        launchFailsToUnpack();
    }

    /** Launches with the card mounted and expects the unpack to fail: data deleted, alert, caller held until dismissed. */
    private void launchFailsToUnpack() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // The worker opens NativeDialogAdapter to show the alert and then blocks.
        NativeDialogAdapter adapter = Host.open(NativeDialogAdapter.class).get();
        Thread worker = Host.launcherWorker();
        // While the worker waits, the whole data folder is already deleted and the launcher stays
        // open.
        Host.awaitWaiting(worker);
        assertFalse(new File(Host.dataFolder()).exists());
        assertFalse(launcher.isFinishing());

        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.unpackErrorHeader), shadowOf(alert).getTitle().toString());
        assertEquals(launcher.getString(R.string.unpackErrorContent), shadowOf(alert).getMessage().toString());
        // OK dismisses the alert, the main looper runs that through, and the worker is released to
        // end.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Host.awaitLauncherWorker();

        // Both activities finish and no game starts.
        assertTrue(adapter.isFinishing());
        assertTrue(launcher.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void alertShowsOnlyWhatItIsGiven() throws Exception {
        // Not set up, so Launcher's own start, with its worker, never runs.
        final Launcher launcher = Robolectric.buildActivity(Launcher.class).get();
        Thread caller = new Thread() {
            public void run() {
                // A message id of 0 gives an empty message, and showDialog blocks this thread
                // until the alert goes away.
                NativeDialogAdapter.showDialog(launcher, R.string.unpackErrorHeader, 0);
            }
        };
        caller.start();
        Host.open(NativeDialogAdapter.class);
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(launcher.getString(R.string.unpackErrorHeader), shadowOf((AlertDialog) alert).getTitle().toString());
        assertEquals("", shadowOf((AlertDialog) alert).getMessage().toString());
        // The alert is dismissed only once the caller is waiting, so the dismissal is what
        // releases it.
        Host.awaitWaiting(caller);
        alert.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        // Allows up to 5 s for the released caller to return.
        caller.join(5000);
        assertFalse(caller.isAlive());
    }
}
