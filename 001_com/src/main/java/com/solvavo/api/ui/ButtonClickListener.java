/*
 * Forwards a view click to the widget's action handler, evaluating its stored action parameters
 * with true; with no handler set, a click does nothing.
 */
package com.solvavo.api.ui;

import android.view.View;

final class ButtonClickListener implements View.OnClickListener {
    private ScreenWidget widget;

    ButtonClickListener (ScreenWidget widget) {
        this.widget = widget;
    }

    @Override
    public final void onClick(View view) {
        if (this.widget.actionHandler != null) {
            this.widget.actionHandler.evaluate(this.widget.actionParams, true);
        }

    }
}
