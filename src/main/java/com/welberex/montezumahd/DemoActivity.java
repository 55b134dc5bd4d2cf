/*
 * Hosts the game as a single activity backed by the native library "gamesource". onCreate wires
 * itself into the edit box, the online API and music, then starts AudioSystem on a sound folder
 * derived from the FILE_NAME extra. It creates the GL view only if none exists yet. Pause and
 * resume are passed to the GL view, native code, every sound and the music, and the paused flag
 * keeps them paired. onDestroy frees the native side and ends the process. The static helpers log
 * analytics events and open a store search.
 */
package com.welberex.montezumahd;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.welberex.audio.AudioSystem;
import com.welberex.audio.MusicChanger;
import com.welberex.common.GameEditBox;

public class DemoActivity extends Activity {
	
	/**
	 * Key to construct intent that will start this Activity. The value should
	 * refer to the file that contains the application's package installed on
	 * the device.
	 */
	public static final String FILE_NAME_KEY = "FILE_NAME";		
	
	/**
	 * Store the path to installed application's package.
	 */
	public String fileName;
	/**
	 * Starts false, so the onResume that follows onCreate skips the resume calls; they run only
	 * after a matching onPause.
	 */
	private boolean paused = false;
	
	/**
	 * Static, so one view outlives activity instances and is created only while null.
	 */
	private static GLSurfaceView mGLView;
	private static DemoActivity instance;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.w(getClass().getSimpleName(), "On create");
        
        instance = this;
        GameEditBox.setContext(this);
        OnlineApi.SetUiThreadActivity(this);
        
		OnlineApi.checkOpenFeint();
		       
        // The FILE_NAME extra must be present, or getExtras() returns null and this throws.
        fileName = getIntent().getExtras().getString(FILE_NAME_KEY);
        // Example: "/a/b/game.apk" gives "/a/b/audio/sound/"; a name without '/' makes lastIndexOf
        // return -1 and substring throw.
        String audioPath = fileName.substring(0, fileName.lastIndexOf('/')) + "/audio/sound/";
        getAudioSystem().init(audioPath);
        
        Log.v("montezuma", "on create");
        
        MusicChanger.context = this;
        
        if(mGLView == null){
        	mGLView = new DemoGLSurfaceView(this);
        	mGLView.setKeepScreenOn(true);
        	// Keeps the screen on and lets the activity show above the lock screen.
        	getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        setContentView(mGLView);
    }

	@Override
	public void onStart() {
		super.onStart();
		// While keyFlurry is null, the wrapper stores null and starts no session.
		FlurryAgentWrapper.onStartSession(this, keyFlurry);
	}

	@Override
	public void onStop() {
		super.onStop();
		FlurryAgentWrapper.onEndSession(this);
	}
	
    @Override
    public void onDestroy() {		
        super.onDestroy();
        Log.w(getClass().getSimpleName(), "On destroy");
        mGLView = null;
        // Native resources are freed before music is closed and System.exit ends the process, so
        // static state starts fresh on the next launch.
        nativeDone();
        if (MusicChanger.getInstance() != null)
        	MusicChanger.getInstance().closePlayer();
        instance = null;
        GameEditBox.setContext(null);
        //Terminate process
        System.exit(0);
    }

	private AudioSystem audioSystemInstance;
	public static String keyFlurry = null;
    
    @Override
    protected void onPause() {
		super.onPause();
		
		Log.v("montezuma", "on pause");
		
		// Guards against passing a pause to native code and the sound thread twice in a row.
		if (!paused) {
			paused = true;
			mGLView.onPause();
			nativePause();
			
			// 5 pauses all sounds
			AudioSystem.postCommandEvent(5, -1);
		    if (MusicChanger.getInstance() != null)
		    	MusicChanger.getInstance().pause();
		    
		}
	}
   
	@Override
	protected void onResume() {
		super.onResume();
		
		Log.v("montezuma", "on resume");
		
		if (paused) {
			paused = false;
			mGLView.onResume();
			nativeResume();
		
			// 6 resumes all sounds
			AudioSystem.postCommandEvent(6, -1);
			if (MusicChanger.getInstance() != null)
				MusicChanger.getInstance().resume();
		}
	}
	
    /** Release native resources when the activity is destroyed. */
    private static native void nativeDone();
    
    /** Notify native that we are on pause state. */
    private static native void nativePause();

    /** Notify native that we resume from pause state. */
    private static native void nativeResume();
    
    /**
     * Created lazily once per activity; init starts its thread, so onCreate must reach it only
     * once per instance.
     */
    private AudioSystem getAudioSystem() {
    	if (audioSystemInstance == null) {
    		audioSystemInstance = new AudioSystem(this);
    	}
    	return audioSystemInstance;
    }
    
    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static Context getContext() {
    	return instance;
    }
    
    /* Load the .so */
    static {
        System.loadLibrary("gamesource");
    }
    public static void MoreGames() {
    	try {
    		// Does nothing while no activity exists; any failure, such as no app handling the
    		// market link, is swallowed.
    		if (instance != null) {
    	    	FlurryAgentWrapper.logEvent(FlurryAgentWrapper.EVENT_BUTTON_MOREGAMES);
        		
        		final Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=welberex"));
        		instance.startActivity(viewIntent);
    		}
    	} catch (Exception e) {}
    }
    public static void Subscribe() {
    	try {
    		FlurryAgentWrapper.logEvent(FlurryAgentWrapper.EVENT_BUTTON_NEWSLETTER);
    	} catch (Exception e) {}
    }
    
    /**
     * Unlike the two helpers above, a failure here is not caught.
     */
    public static void Rating(){
    	FlurryAgentWrapper.logEvent(FlurryAgentWrapper.EVENT_BUTTON_RATING);
    }
}
