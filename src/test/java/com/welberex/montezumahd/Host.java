package com.welberex.montezumahd;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The host's part in the tests: what Android does around the app under Robolectric. */
public class Host {

    /** Waits for an activity's worker to finish it, then takes the intent it started. */
    public static Intent awaitStarted(Activity activity) throws InterruptedException {
        for (int i = 0; i < 200 && !activity.isFinishing(); i++)
            Thread.sleep(50);
        assertTrue("activity finished", activity.isFinishing());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Builds DemoActivity from its intent as a new process would: its view is made anew. */
    public static DemoGLSurfaceView startGame(Intent intent) throws Exception {
        Field view = DemoActivity.class.getDeclaredField("mGLView");
        view.setAccessible(true);
        view.set(null, null);
        Robolectric.buildActivity(DemoActivity.class, intent).setup();
        return (DemoGLSurfaceView) view.get(null);
    }

    /** What the native stand-in reported, in order. */
    public static List<String> nativeCalls() {
        List<String> calls = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("gamesource"))
            calls.add(item.msg);
        return calls;
    }
}
