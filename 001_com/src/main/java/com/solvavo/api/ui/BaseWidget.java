package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormatSymbols;
import java.util.Calendar;

/**
 * The month grid of a popup calendar (the calendar-grid base of {@link PopupGridCalendar}): the month and year between
 * previous and next arrows, the weekdays, and the days of the month in weeks. A tapped day becomes the selected date
 * and the subclass is told ({@link #onSelect}). Months are 0-11.
 */
public abstract class BaseWidget extends LinearLayout {

	/** Where the widget reports its state. */
	protected StateListener stateHolder;
	private int day = -1;
	private int month = -1;
	private int year = -1;
	/** The month shown, at its first day. */
	private final Calendar shown = Calendar.getInstance();
	private TextView title;
	private final TextView[] cells = new TextView[42];
	private boolean built;

	protected BaseWidget(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	/** The day cell is picked. */
	protected abstract void onSelect();

	/** Reports the selected date to the state listener. */
	public abstract void refreshState();

	public void setStateListener(StateListener listener) {
		stateHolder = listener;
	}

	/** The grid itself, the body of the popup. */
	View getInnerView() {
		return this;
	}

	public int getDay() {
		return day;
	}

	public int getMonth() {
		return month;
	}

	public int getYear() {
		return year;
	}

	public void setDate(int day, int month, int year) {
		this.day = day;
		this.month = month;
		this.year = year;
	}

	public void clear() {
		day = month = year = -1;
	}

	/** Builds the grid once, then the subclass themes it. */
	void attach() {
		if (!built) {
			Context context = getContext();
			LinearLayout header = new LinearLayout(context);
			header.addView(arrow("<", -1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			title = cell(context);
			header.addView(title, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 5));
			header.addView(arrow(">", 1), new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			addView(header);
			String[] names = new DateFormatSymbols().getShortWeekdays();
			for (int row = -1; row < 6; row++) {
				LinearLayout week = new LinearLayout(context);
				for (int col = 0; col < 7; col++) {
					TextView view = cell(context);
					if (row < 0) {
						view.setText(names[Calendar.SUNDAY + col]);
					} else {
						cells[row * 7 + col] = view;
						view.setOnClickListener(new DayClick());
					}
					week.addView(view, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
				}
				addView(week);
			}
			built = true;
		}
		applyTheme();
	}

	private static TextView cell(Context context) {
		TextView view = new TextView(context);
		view.setGravity(Gravity.CENTER);
		view.setPadding(0, Skin.dpToPx(8), 0, Skin.dpToPx(8));
		return view;
	}

	private TextView arrow(String text, final int step) {
		TextView view = cell(getContext());
		view.setText(text);
		view.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				shown.add(Calendar.MONTH, step);
				fill();
			}
		});
		return view;
	}

	/** The platform's look: black days on white. */
	void applyDefaults() {
		setBackgroundColor(Color.WHITE);
		title.setTextColor(Color.BLACK);
		for (TextView view : cells) {
			view.setTextColor(Color.BLACK);
		}
	}

	/** Marks the selected day of the shown month. */
	public void applyTheme() {
		int first = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		boolean selectedMonth = year == shown.get(Calendar.YEAR) && month == shown.get(Calendar.MONTH);
		for (int i = 0; i < cells.length; i++) {
			cells[i].setBackgroundColor(selectedMonth && i == first + day - 1 ? Color.LTGRAY : Color.TRANSPARENT);
		}
	}

	/** Shows the month of the selected date, or this month when none is set. */
	void prepareForShow() {
		attach();
		shown.setTimeInMillis(System.currentTimeMillis());
		if (year != -1 && month != -1) {
			shown.set(year, month, 1);
		}
		shown.set(Calendar.DAY_OF_MONTH, 1);
		fill();
	}

	private void fill() {
		title.setText(String.format("%tB %<tY", shown));
		int first = shown.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = shown.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < cells.length; i++) {
			int d = i - first + 1;
			cells[i].setText(d >= 1 && d <= days ? String.valueOf(d) : "");
			cells[i].setEnabled(d >= 1 && d <= days);
		}
		applyTheme();
	}

	public void cleanup() {
		stateHolder = null;
	}

	private final class DayClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.isEnabled()) {
				day = Integer.parseInt(((TextView) v).getText().toString());
				month = shown.get(Calendar.MONTH);
				year = shown.get(Calendar.YEAR);
				onSelect();
			}
		}
	}
}
