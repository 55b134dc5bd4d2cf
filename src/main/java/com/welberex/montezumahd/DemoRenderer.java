package com.welberex.montezumahd;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.util.Locale;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Render's the view.
 */
class DemoRenderer implements GLSurfaceView.Renderer {

	/*
	 * Renderer lifecycle -------------------------------------
	 * <p> onSurfaceCreated() onSurfaceChanged() -> check the screen size
	 * (Surface can change). onDrawFrame() onDrawFrame() ...
	 * 
	 * <p> onSurfaceCreated() onSurfaceChanged() onDrawFrame() onDrawFrame()
	 * 
	 * <p> Surface can be created or recreated. If we are initializing the
	 * renderer for the first time (activityStarted == false) pass homeDir and
	 * dataDir as parameters to nativeInit().
	 */

	private Context context;

	/** The activity was launched (onSurfaceCreated() was called just once). */
	private boolean activityStarted = false;

	public DemoRenderer(Context context) {
		this.context = context;
	}

	@Override
	public void onSurfaceCreated(GL10 gl, EGLConfig config) {
		Log.v("montezuma", "on surface create");
		
		// The first surface passes the package path to nativeInit. Later surfaces only tell native
		// code to recreate its hardware resources.
		if (!activityStarted) {
			// Get installed application's package path
			// context must be a DemoActivity whose fileName is already set; the cast fails
			// otherwise.
			String packagePath = ((DemoActivity) context).fileName;

			if (packagePath == null || packagePath.length() == 0) {
				throw new RuntimeException(
						"Unable to locate assets, aborting...");
			}

			Log.i("DemoRenderer", String.format("Using assets from %1$s",
					packagePath));

			// Pass home directory and data directory to prepare for activity
			// Make sure you call nativeDone() when activity is destroyed.
			takeCareAboutLocalization();
			// The same path serves as both the home and the data directory.
			nativeInit(packagePath, packagePath);
			activityStarted = true;
		} else {
			nativeHardwareRecreated();
		}

	}

	@Override
	public void onSurfaceChanged(GL10 gl, int w, int h) {
		nativeResize(w, h);
	}

	@Override
	public void onDrawFrame(GL10 gl) {
		nativeRender();
	}

	/**
	 * Passes the device language to native code, mapping Swedish ("sv") to "se".
	 */
	private void takeCareAboutLocalization() {
		String locale = Locale.getDefault().getLanguage();
		Log.i("Montezuma", "Language is " + locale);
		String localization = locale;
		// Only Swedish is remapped; every other language code passes through unchanged.
		if (locale.equals("sv"))
			localization = "se";

		setLocalization(localization);
	}

	// ---------------------------------------------------------------------------
	// Native Functions
	// ---------------------------------------------------------------------------

	/**
	 * Initialize the native code. Call this once the first time we create
	 * rendering context.
	 * 
	 * home - Absolute path to where we extracted our files. data - Absolute
	 * path where we can save data.
	 */
	private static native void nativeInit(String home, String data);

	private static native void nativeHardwareRecreated();

	/** Native surface was resized on Android */
	private static native void nativeResize(int w, int h);

	/** Render a single frame */
	private static native void nativeRender();

	private static native void setLocalization(String locale);
}
