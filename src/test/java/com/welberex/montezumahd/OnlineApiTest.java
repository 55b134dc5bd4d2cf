/*
 * Robolectric tests for OnlineApi, the game's link to OpenFeint, here run against the OpenFeint
 * stub. Before each test the game is started with Host. Each test then calls OnlineApi, lets the
 * main looper run the stub's posted callbacks, and checks the lines logged under the "OpenFeint"
 * tag and any alert dialog shown. Score and achievement requests pass through the stub's in-memory
 * Score and Achievement classes. Those classes refuse blank ids, which is how the failure paths
 * are reached.
 */
package com.welberex.montezumahd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnlineApiTest {

    @Before
    public void startGame() throws Exception {
        Host.startGame(Host.dataFolder());
    }

    /**
     * The stub's OpenFeint.answer posts every callback to the main looper, so idling the looper
     * first is what runs onSuccess and onFailure. Without it, the result lines would not yet be
     * logged.
     */
    private static List<String> answered() {
        shadowOf(Looper.getMainLooper()).idle();
        return Host.logs("OpenFeint");
    }

    @Test
    public void scoresAndAchievementsReachOpenFeintSetUpOnce() {
        OnlineApi.SubmitHighscoreToOF(500, "classic");
        OnlineApi.SubmitHighscoreToOF(300, "classic");
        OnlineApi.SubmitAchievementToOF("gold");

        List<String> logs = answered();
        assertEquals(2, Collections.frequency(logs, "Score succesfully posted"));
        assertTrue(logs.contains("Achievement succesfully unlocked"));
        // Three requests were made, but initialization is logged only once.
        assertEquals(1, Collections.frequency(logs, "Initializing OpenFeint"));
        // Every request succeeded, so no error alert may have been shown.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void zeroScoreIsNotSubmitted() {
        OnlineApi.SubmitHighscoreToOF(0, "classic");

        assertFalse(answered().contains("Submitting score 0 to leaderboard classic"));
        assertFalse(answered().contains("Score succesfully posted"));
    }

    @Test
    public void refusalsShowErrorAlert() {
        // An empty leaderboard id makes the stub Score call onFailure, and OnlineApi answers that
        // with an alert.
        OnlineApi.SubmitHighscoreToOF(10, "");
        answered();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Failed to post score: "));

        // A single space still counts as blank to the stub Achievement, because it trims the id
        // before checking.
        OnlineApi.SubmitAchievementToOF(" ");
        answered();
        alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Failed to unlock achievement score: "));
    }

    @Test
    public void dashboardOpensEachPage() {
        // Opening every enum value checks that each page is mapped to a Dashboard call.
        for (OpenFeintWindowId page : OpenFeintWindowId.values())
            OnlineApi.ShowOpenFeintDashboard(page);

        assertTrue(answered().containsAll(Arrays.asList("Dashboard opened: home",
                "Dashboard opened: leaderboards", "Dashboard opened: achievements")));
    }
}
