/*
 * When the date dialog closes, the field reports focus loss and drops its dialog reference.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;
import android.os.Build;

final class DismissHandler implements DialogInterface.OnDismissListener {
    private CalendarField owner;

    DismissHandler(CalendarField owner) {
        this.owner = owner;
    }

    @Override
    public final void onDismiss(DialogInterface dialogInterface) {
        owner.focusListener.onFocusChange(owner, false);
        owner.dialog = null;
        // Below API level 21, the cancel callback runs only when no date was set.
        if (Build.VERSION.SDK_INT < 21) {
            if (!owner.dateSet && owner.cancelCallback != null) {
                owner.cancelCallback.onCancel();
            }
        }
    }
}
