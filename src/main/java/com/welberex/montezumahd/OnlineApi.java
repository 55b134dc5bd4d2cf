/*
 * Static bridge to OpenFeint for submitting scores, unlocking achievements and opening dashboard
 * views. Each of these calls checkOpenFeint first. That method runs initialization once on the UI
 * thread of the activity stored by SetUiThreadActivity, and blocks the caller on a latch until it
 * finishes. The activity must be set before any other call, because it is used without a null
 * check. The delegate comes from SetFlowControl, or an empty default if none was set. Failure
 * callbacks show an error dialog on the same activity.
 */
package com.welberex.montezumahd;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

import com.openfeint.api.OpenFeint;
import com.openfeint.api.OpenFeintDelegate;
import com.openfeint.api.OpenFeintSettings;
import com.openfeint.api.resource.Achievement;
import com.openfeint.api.resource.Leaderboard;
import com.openfeint.api.resource.Score;
import com.openfeint.api.ui.Dashboard;

import java.util.concurrent.CountDownLatch;

/**
 * Methods to integrate OpenFeint
 */
public class OnlineApi {
	private static Activity uiThreadActivity;
	private static OpenFeintDelegate flowControl;
	private static Context ctx;
	/**
	 * Volatile so that the value written on the UI thread is seen by callers checking it from
	 * other threads.
	 */
	private static volatile boolean initializedOpenFeint = false;
	
	public static void SubmitHighscoreToOF(int highscore, String leaderboardId) {
		Log.d("OpenFeint", String.format("Request to submit score %d to leaderboard %s", highscore, leaderboardId));
		// Scores of zero or less are dropped without contacting the service.
		if(highscore > 0) {
			Log.d("OpenFeint", String.format("Submitting score %d to leaderboard %s", highscore, leaderboardId));

			checkOpenFeint();
			

            Log.d("OpenFeint", String.format("Recognized %s as classic leaderboard id. Forwarding to ours.", leaderboardId));
			
			Score s = new Score(highscore, null);
			Leaderboard l = new Leaderboard(leaderboardId);
			s.submitTo(l, new Score.SubmitToCB() {
				@Override
				public void onSuccess(boolean newHighScore) {
					Log.d("OpenFeint", "Score succesfully posted");
				}
				
				@Override
				public void onFailure(String exceptionMessage) {
					AlertDialog alertDialog = new AlertDialog.Builder(uiThreadActivity).setTitle("Error")
		            .setMessage(String.format("Failed to post score: %s", exceptionMessage))
		            .setPositiveButton("ok", null).create();
					alertDialog.show();
				}
			});
		}
	}
	
	public static void SubmitAchievementToOF(String achievementid)
	{
		Log.d("OpenFeint", "Request to unlock achievement " + achievementid);
		// Only this method catches exceptions from initialization and the unlock call; it logs
		// them instead of rethrowing.
		try {
			checkOpenFeint();
			
			new Achievement(achievementid).unlock(new Achievement.UnlockCB() {
				
				@Override
				public void onSuccess(boolean newUnlock) {
					Log.d("OpenFeint", "Achievement succesfully unlocked");
				}
				
				@Override
				public void onFailure(String exceptionMessage) {
					AlertDialog alertDialog =
							new AlertDialog.Builder(uiThreadActivity).setTitle("Error")
					            .setMessage(String.format("Failed to unlock achievement score: %s", exceptionMessage))
					            .setPositiveButton("ok", null).create();
					alertDialog.show();
				}
			});
		} catch(Exception e) {
			Log.e("OpenFeint", String.valueOf(e.getMessage()));
		}
	}
	
	public static void EnableOpenFeint() {
		Log.d("OpenFeint", "EnableOpenFeint()");
		checkOpenFeint();
	}
	
	public static void ShowOpenFeintDashboard(OpenFeintWindowId id) {
		Log.d("OpenFeint", String.format("Showing open feint dashboard: %s", id.name()));
		checkOpenFeint();
		
		switch(id) {
		case OpenFeintWindowIDChooseInteface:
			Dashboard.open();
			break;
		case OpenFeintWindowIDAchievments:
			Dashboard.openAchievements();
			break;
		case OpenFeintWindowIDHighscores:
			Dashboard.openLeaderboards();
			break;
		}
	}
	
	public static void SetUiThreadActivity(Activity activity) {
		uiThreadActivity = activity;
	}
	
	public static void SetContext(Context context) {
		ctx = context;
	}
	
	private static Context GetContext() {
		if(ctx == null)
			Log.e("OpenFeint", "About to crash because no one cared to initialize OnlineApi's context");
		
		return ctx;
	}
	
	public static void SetFlowControl(OpenFeintDelegate flow) {
		flowControl = flow;
	}
	
	public static void checkOpenFeint() {
		// A new latch is made for each call; it is awaited only when initialization has not yet
		// been seen.
		final CountDownLatch latch = new CountDownLatch(1);
		if(!initializedOpenFeint) {
			// When called on the UI thread itself, runOnUiThread runs the task at once, so the
			// latch is already released before await.
			uiThreadActivity.runOnUiThread(new Runnable() {
				public void run() {
					// Another caller's task may have run first; OpenFeint is set up only once.
					if (initializedOpenFeint) {
						latch.countDown();
						return;
					}
					Log.d("OpenFeint", "Initializing OpenFeint");

					OpenFeintSettings settings = new OpenFeintSettings("The Treasures Of Montezuma",
																	   "YOUR_OPENFEINT_PRODUCT_KEY",
						 												"YOUR_OPENFEINT_PRODUCT_SECRET", "YOUR_OPENFEINT_APP_ID");
					OpenFeintDelegate delegate;
					
					// With no delegate set through SetFlowControl, an empty anonymous delegate is
					// passed.
					if(flowControl == null)
						delegate = new OpenFeintDelegate() {};
					else
						delegate = flowControl;
					
					OpenFeint.initialize(uiThreadActivity, settings, delegate);
	
					Log.d("OpenFeint", "Done initializing OpenFeint");

					// The flag is set before the latch is released, so both the waiting caller and
					// any queued task see it as true.
					initializedOpenFeint = true;
					latch.countDown();
				}
			});
			
			try {
				// If the waiting thread is interrupted, the call returns without waiting for
				// initialization to finish.
				latch.await();
			} catch (InterruptedException ex) {
		    }
		}
	}
}
