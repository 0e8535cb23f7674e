/*
 * Key handler for the calendar dialog: any key first drops the focused style on the owner's text
 * view, then dismisses the dialog.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private PopupGridCalendar owner;

    DialogKeyListener(PopupGridCalendar owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        this.owner.focusListener.onFocusChange(this.owner.textView, false);
        dialog.dismiss();
        // Only a Back key press (KEYCODE_BACK, ACTION_DOWN) also fires the cancel callback, if one
        // is set.
        if (keyCode == 4 && event.getAction() == 0 && event.getKeyCode() == 4 && this.owner.cancelCallback != null) {
            this.owner.cancelCallback.onCancel();
        }

        // Returning false leaves the event unconsumed.
        return false;
    }
}
