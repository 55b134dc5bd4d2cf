/*
 * Opens a text-entry dialog for native code on a new thread, passing it a title, the starting text
 * and an optional maximum length. The entered text or a cancel is reported back through a
 * GameEditBoxListener.
 */
package com.welberex.common;

import android.content.Context;
import android.util.Log;

import com.welberex.montezumahd.dialogbox.DialogActivity;

public class GameEditBox {
	
	protected static Thread runner = new Thread() {
	};
	
	/**
	 * Must be set before Show is called; DemoActivity sets it in onCreate and clears it in
	 * onDestroy.
	 */
	private static Context context;
	
	public static void setContext(Context context) {
		GameEditBox.context = context;
	}

    static void Show(final String title, final String text) {
    	Log.v("GameEditBox", "GameEditBox::Show");
        ShowImpl(title, text, 0);
    }

    static void Show(final String title, final String text, final int len) {
    	Log.v("GameEditBox", "GameEditBox::Show");
        ShowImpl(title, text, len);
    }

    static void ShowImpl(final String title, final String text, final int len) {
    	Log.v("GameEditBox", "GameEditBox::Show");
        new Thread() {
			@Override
			public void run() {
	        	DialogActivity.show(context, new GameEditBoxListener());
	        	DialogActivity.setTitle(title);
	        	DialogActivity.setText(text);
	        	// A len of 0 or less leaves the dialog's length setting untouched.
	        	if(len > 0)
	            	DialogActivity.setTextLength(len);
			}
        }.start();
    }

}
