/*
 * Click handler that opens the owning DateInput's date dialog each time its view is tapped.
 */
package com.solvavo.api.ui;

import android.view.View;

final class OpenDialogListener implements View.OnClickListener {
    private DateInput owner;

    OpenDialogListener(DateInput owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        this.owner.showDialog();
    }
}
