/*
 * Relays a dialog cancel to the owning DateInput's cancel callback; with no callback set, the
 * cancel is ignored.
 */
package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private DateInput owner;

    DialogCancelListener(DateInput owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.getCancelCallback() != null) {
            this.owner.getCancelCallback().onCancel();
        }

    }
}
