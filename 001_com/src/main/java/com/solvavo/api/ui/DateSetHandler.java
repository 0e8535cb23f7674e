/*
 * Takes the date picked in the dialog, stores it on the calendar field, and lets the field refresh
 * and notify its listener.
 */
package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DateSetHandler implements DatePickerDialog.OnDateSetListener {
	private CalendarField owner;

	DateSetHandler(CalendarField owner) {
		this.owner = owner;
	}

	@Override
	public final void onDateSet(DatePicker picker, int year,
			int month, int day) {
	    // Set before validation, so even a rejected date counts as an answer when the dialog is
	    // dismissed.
	    owner.dateSet = true;
	    if (CalendarField.isValidDate(day, month, year)) {
	        owner.year = year;
	        owner.month = month;
	        owner.day = day;
	        owner.updateDate();
	        if (owner.changeListener != null) {
	            owner.changeListener.onVisibilityChanged(true);
	        }
	    }
	    // The dialog reference is cleared for both valid and invalid dates.
	    owner.dialog = null;
	}
}
