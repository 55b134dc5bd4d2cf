package com.welberex.montezumahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {

    /** The app's start as its host runs it: card mounted, Launcher, its worker, then the game. */
    @Test
    public void firstLaunchUnpacksAndStartsGame() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        assertNotNull(((ViewGroup) launcher.findViewById(android.R.id.content)).getChildAt(0).getBackground());
        Intent started = Host.awaitStarted(launcher);

        String folder = launcher.filePath;
        assertEquals(DemoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(folder, started.getStringExtra(DemoActivity.FILE_NAME_KEY));
        assertTrue(new File(folder, "data.zip").isFile());
        assertTrue(new File(folder, "audio/sound/silence.wav").isFile());
        assertTrue(new File(folder, "audio/music/silence.ogg").isFile());
        assertTrue(new File(folder, "copy_completed_2.txt").isFile());

        DemoRenderer renderer = Host.startGame(started).mRenderer;
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 800, 480);
        renderer.onDrawFrame(null);
        assertEquals("nativeInit(" + folder + ", " + folder + ")", Host.nativeCalls().get(1));
        assertTrue(Host.nativeCalls().contains("nativeResize(800, 480)"));
        assertTrue(Host.nativeCalls().contains("nativeRender()"));
    }
}
