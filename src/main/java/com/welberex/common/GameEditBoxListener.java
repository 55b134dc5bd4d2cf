/*
 * Forwards the dialog's result to native code: ok passes the entered text to Accept, and cancel
 * calls Cancel.
 */
package com.welberex.common;

import android.util.Log;

import com.welberex.montezumahd.dialogbox.DialogCallback;

public class GameEditBoxListener implements DialogCallback {

	@Override
	public void ok(String newText) {
		Log.d("test", newText);
	    Accept(newText);  
	}

	@Override
	public void cancel() {
		Cancel();  
	}
	
	public native static void Accept(String text);
	public native static void Cancel();
	
}
