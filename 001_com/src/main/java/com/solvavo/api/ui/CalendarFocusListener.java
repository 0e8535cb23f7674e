/*
 * Passes focus changes on a calendar view to its DateInput owner, which logs the call and then
 * restyles itself for the focused or unfocused state.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyApplication;

final class CalendarFocusListener implements View.OnFocusChangeListener {
    private DateInput owner;

    CalendarFocusListener(DateInput owner) {
        this.owner = owner;
    }

    @Override
    public final void onFocusChange(View view, boolean hasFocus) {
        KonyApplication.getLogger().log(0, "KonyPopupGridCalendar", "OnFOcusChange called for calendar");
        this.owner.applyStyle(hasFocus);
    }
}
