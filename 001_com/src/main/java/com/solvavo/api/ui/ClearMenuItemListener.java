/*
 * Menu click handler that clears the owning PopupGridCalendar's value and reports the click as
 * handled.
 */
package com.solvavo.api.ui;

import android.view.MenuItem;

final class ClearMenuItemListener implements MenuItem.OnMenuItemClickListener {
    private PopupGridCalendar owner;

    ClearMenuItemListener(PopupGridCalendar owner) {
        this.owner = owner;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        this.owner.clear();
        return true;
    }
}
