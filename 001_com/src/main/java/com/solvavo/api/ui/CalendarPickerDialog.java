package com.solvavo.api.ui;

import android.app.DatePickerDialog;
import android.content.Context;

/** The date picker that a {@link CalendarField} (its owner) opens on its date. */
final class CalendarPickerDialog extends DatePickerDialog {

	CalendarPickerDialog(DateInput owner, Context context, OnDateSetListener listener, int year, int month, int day) {
		super(context, listener, year, month, day);
	}
}
