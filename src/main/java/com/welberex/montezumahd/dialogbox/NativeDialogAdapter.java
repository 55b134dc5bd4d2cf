/*
 * Shows a one-button alert with an optional title and message as its own activity, and blocks the
 * thread that asked for it until the alert is dismissed. The static showDialog methods put the
 * texts into the intent as extras, start the activity and wait on a shared lock. The activity
 * builds the alert from those extras, and its dismiss listener finishes the activity and wakes the
 * waiting thread. A dismissal caused by a configuration change is ignored, so the caller keeps
 * waiting.
 */
package com.welberex.montezumahd.dialogbox;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.welberex.montezumahd.R;

public class NativeDialogAdapter extends Activity implements DialogInterface.OnDismissListener {

    private static final String HEADER = "header";
    private static final String CONTENT = "content";

    /**
     * The only dialog id this activity builds; any other id falls through to the default handling.
     */
    private static final int DEFAULT_DIALOG = 1;

    /**
     * Lock on which showDialog callers wait and that onDismiss notifies.
     */
    private static final Object runMutex = new Object();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the managed-dialog mechanism, so onCreateDialog builds the alert on first request.
        showDialog(DEFAULT_DIALOG);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case DEFAULT_DIALOG:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                // If there are no extras, or a key is absent, the title or message is left out,
                // giving an alert with only its button.
                if (getIntent().getExtras() != null) {
                    if (getIntent().getExtras().getString(HEADER) != null) {
                        builder.setTitle(getIntent().getExtras().getString(HEADER));
                    }
                    if (getIntent().getExtras().getString(CONTENT) != null) {
                        builder.setMessage(getIntent().getExtras().getString(CONTENT));
                    }
                }
                // With no click listener, the button simply dismisses the alert, which leads to
                // onDismiss.
                builder.setPositiveButton(R.string.download_failed_ok, null);
                dialog = builder.create();
                dialog.setOnDismissListener(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * An id of 0 means that part is omitted; any other id is looked up as a string before
     * delegating.
     */
    public static void showDialog(Context startContext, int header, int content) {
        showDialog(startContext, header != 0 ? startContext.getResources().getString(header) : null, content != 0 ? startContext
                .getResources().getString(content) : null);
    }

    public static void showDialog(Context startContext, String header, String content) {
        Intent intent = new Intent(startContext, NativeDialogAdapter.class);
        if (header != null) {
            intent.putExtra(HEADER, header);
        }
        if (content != null) {
            intent.putExtra(CONTENT, content);
        }
        // The caller must not be the thread that runs this activity, since onDismiss's notify is
        // the only thing that ends the wait.
        startContext.startActivity(intent);
        // Block the caller until the dialog is dismissed
        synchronized (runMutex) {
            try {
                // A single wait with no loop: any notify on the lock, or an interrupt, lets the
                // caller continue.
                runMutex.wait();
            } catch (InterruptedException e) {
            }
        }
    }

    public void onDismiss(DialogInterface dialog) {
        // A rotation also dismisses the alert; the recreated activity shows it again.
        if (isChangingConfigurations()) {
            return;
        }
        // Finishes before notifying, so the released caller continues after the activity has begun
        // closing.
        finish();
        synchronized (runMutex) {
            runMutex.notifyAll();
        }
    }

}
