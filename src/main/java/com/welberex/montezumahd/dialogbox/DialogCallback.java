/*
 * Receives the result of a dialog: the entered text, or a cancel.
 */
package com.welberex.montezumahd.dialogbox;

public interface DialogCallback {
    abstract void ok(String text);

    abstract void cancel();
}
