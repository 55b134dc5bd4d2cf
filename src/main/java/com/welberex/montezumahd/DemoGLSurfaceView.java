/*
 * Hosts DemoRenderer on a GL surface that redraws continuously. Touch events and most key events
 * go to native code. The back, home and volume keys are left to the default view handling, except
 * that home key-down is consumed without any handling.
 */
package com.welberex.montezumahd;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * A view container where OpenGL ES graphics can be drawn on screen.
 * This view can also be used to capture touch events, such as a user
 * interacting with drawn objects.
 **/
class DemoGLSurfaceView extends GLSurfaceView {
	
    public DemoGLSurfaceView(Context context) {
        super(context);
        
        // true asks for a configuration with a depth buffer.
        setEGLConfigChooser(true);
        mRenderer = new DemoRenderer(context);
        setRenderer(mRenderer);
        setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
        // Taking focus lets key events reach this view.
        requestFocus();        
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	Log.v("KeyDown", String.format("Key pressed: %1$d", keyCode));
    	
    	boolean superRet = true;
    	switch(keyCode){
    	case KeyEvent.KEYCODE_HOME:
    		// Home key-down is consumed without reaching native code or the default handling.
    		superRet = true;
    		break;
    		default:
    	    	if ( keyCode == KeyEvent.KEYCODE_BACK ||
    	    		 keyCode == KeyEvent.KEYCODE_HOME ||
    	    		 keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
    	    		 keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
    	    		
    	    		superRet = super.onKeyDown(keyCode, event);
    	    		
				} else {
		    		// Native code gets the action, the key code and its Unicode character;
		    		// returning true stops further handling of the key.
		    		nativeOnKeyEvent(event.getAction(),event.getKeyCode(), event.getUnicodeChar());
		    		superRet = true;
				}
    	}
    	
    	return superRet;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
    	boolean superRet = true;

    	// Here home key-up goes to the default handling, unlike onKeyDown.
    	if ( keyCode == KeyEvent.KEYCODE_BACK ||
   	    	 keyCode == KeyEvent.KEYCODE_HOME ||
   	    	 keyCode == KeyEvent.KEYCODE_VOLUME_DOWN ||
   	    	 keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
   		
   			superRet = super.onKeyUp(keyCode, event);
   		
    	} else {
    		nativeOnKeyEvent(event.getAction(),event.getKeyCode(), event.getUnicodeChar());
    		superRet = true;
    	}
    	
    	return superRet;
    }
    
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	// Only the first pointer's position is passed, along with the raw action value, which can
    	// carry pointer-index bits for multi-touch; every touch is consumed.
    	nativeOnTouchEvent(event.getAction(), event.getX(),event.getY());
    	return true;
    }
    
    private native void nativeOnKeyEvent(int action, int keyCode, int unicode);   
    private native void nativeOnTouchEvent(int action, float x,float y);
        
    DemoRenderer mRenderer;
}
