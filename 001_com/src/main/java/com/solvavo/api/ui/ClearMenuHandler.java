/*
 * A menu action that empties a calendar field's date and then reapplies its date format.
 */
package com.solvavo.api.ui;

import android.view.MenuItem;

final class ClearMenuHandler implements MenuItem.OnMenuItemClickListener {
    private CalendarField owner;
    
    ClearMenuHandler(CalendarField owner) {
        this.owner = owner;
    }
    
    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        // The value -1 marks each date part as unset.
        owner.year = -1;
        owner.month = -1;
        owner.day = -1;
        owner.setFormat(owner.dateFormat);
        return true;
    }
}
