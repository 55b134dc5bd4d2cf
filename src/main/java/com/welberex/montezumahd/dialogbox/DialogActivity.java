/*
 * Shows a text-input dialog as its own activity and hands the typed text back through a callback.
 * A background thread calls show(), which starts the activity and then blocks until onCreate
 * publishes the new activity in the static instance field, then attaches the callback. The static
 * setText, setTextLength and setTitle methods reach that same static instance and post their view
 * changes to its UI thread. OK stays disabled while the text is blank; either button reports to
 * the callback and finishes the activity.
 */
package com.welberex.montezumahd.dialogbox;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.welberex.montezumahd.R;

public class DialogActivity extends Activity implements View.OnClickListener, TextWatcher {
    public static final String INITIAL_TEXT_KEY = "initialText";
    public static final String TITLE_KEY = "title";
    /**
     * Lock shared by onCreate and show(): onCreate notifies on it after publishing itself, and
     * show() waits on it until that happens.
     */
    public static final Object startSynchronizeMutex = new Object();
    /**
     * Latest created dialog, used by the static setters; show() clears it before starting a new
     * one, and onDestroy clears it only if it still points to itself.
     */
    public static DialogActivity instance = null;
    /**
     * Set by show() on first launch, or taken from the retained object when the activity is
     * recreated.
     */
    protected DialogCallback callback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Non-null only on recreation after a configuration change, where it holds the callback
        // returned by onRetainNonConfigurationInstance.
        Object last = getLastNonConfigurationInstance();

        if (last != null) {
            callback = (DialogCallback) last;
        }

        setContentView(R.layout.dialog_box_layout);
        findViewById(R.id.ok).setOnClickListener(this);
        // Stays disabled until afterTextChanged sees text that is not blank.
        findViewById(R.id.ok).setEnabled(false);
        findViewById(R.id.cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.text)).addTextChangedListener(this);
        // Published before the notify so the loop in show() finds a non-null instance when it
        // wakes.
        instance = this;
        synchronized (startSynchronizeMutex) {
            startSynchronizeMutex.notifyAll();
        }
    }

    @Override
    public Object onRetainNonConfigurationInstance() {
        // Carries the callback into the recreated activity, since the static field alone would be
        // lost with this object.
        return callback;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog that finishes late must not unregister the one that show() started after it.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Must run on a thread other than the one that runs onCreate, because only onCreate's notify
     * ends the wait below.
     */
    public static void show(Context context, DialogCallback callback) {
        Log.d("Test", "show");

        // A dialog that is finishing may still be registered; wait for the one started here.
        instance = null;
        context.startActivity(new Intent(context, DialogActivity.class));

        Log.d("Test", "synckhonize");
        // Block until the started activity has registered itself in onCreate
        synchronized (startSynchronizeMutex) {
            // A loop rather than a single wait, because a wakeup can come early or from an
            // interrupt that is swallowed; it only exits once an instance exists.
            while (instance == null) {
                Log.d("Test", "synckhonize waite");

                try {
                    startSynchronizeMutex.wait();
                } catch (InterruptedException ie) {
                }

                Log.d("Test", "synckhonize wait ended");
            }
            instance.callback = callback;
        }
    }

    public static void setText(final String text) {
        // Reads the static once, so a concurrent onDestroy clearing it cannot change which dialog
        // is used; with no dialog the call does nothing.
        final DialogActivity dialog = instance;
        if (dialog != null) {
            dialog.runOnUiThread(new Runnable() {

                public void run() {
                    ((TextView) dialog.findViewById(R.id.text)).setText(text);
                }
            });
        }
    }

    public static void setTextLength(final int len)
    {
    	final DialogActivity dialog = instance;
    	if(dialog != null)
    	{
    		dialog.runOnUiThread(new Runnable()
    		{
    			public void run()
    			{
    				// Replaces any existing filters with a single length limit; with len 8, typing
    				// or setting a tenth character keeps only the first 8.
    				InputFilter[] FilterArray = new InputFilter[1];
    				FilterArray[0] = new InputFilter.LengthFilter(len);
    		    	TextView view = (TextView) dialog.findViewById(R.id.text);
    		    	view.setFilters(FilterArray);
    			}
    		});
    	}
    }
    
    public static void setTitle(final String title) {
        final DialogActivity dialog = instance;
        if (dialog != null) {
            dialog.runOnUiThread(new Runnable() {

                public void run() {
                    ((TextView) dialog.findViewById(R.id.title)).setText(title);
                }
            });
        }
    }

    /**
     * The two checks are independent, and each button both reports to the callback and finishes
     * the activity.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.cancel) {
            callback.cancel();
            finish();
        }

        if (v.getId() == R.id.ok) {
            String ret = ((TextView) findViewById(R.id.text)).getText().toString();
            Log.d("test", ret);
            callback.ok(ret);
            finish();
        }
    }

    public void afterTextChanged(Editable s) {

        CharSequence ch = ((TextView) findViewById(R.id.text)).getText();

        // Trims before checking, so "   " keeps OK disabled while " a " enables it.
        findViewById(R.id.ok).setEnabled(ch.toString().trim().length() > 0);

    }

    /**
     * Empty because TextWatcher requires it; the check runs only in afterTextChanged.
     */
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }
}
