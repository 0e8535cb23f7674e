package com.solvavo.api.ui;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnCancelListener {
    private PopupGridCalendar owner;

    DialogCancelListener(PopupGridCalendar owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        if (this.owner.cancelCallback != null) {
            this.owner.cancelCallback.onCancel();
        }

    }
}
