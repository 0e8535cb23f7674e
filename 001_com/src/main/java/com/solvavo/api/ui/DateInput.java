package com.solvavo.api.ui;

import android.view.View;

import app.recycler.CancelCallback;
import app.recycler.TouchListener;

/**
 * A calendar widget's view (CalendarField, PopupGridCalendar): a date shown as text beside an icon, picked in a dialog,
 * its day, month (0-11) and year reported to the model through a {@link StateListener}.
 */
public interface DateInput {

	void setCancelCallback(CancelCallback callback);

	CancelCallback getCancelCallback();

	/** The date as shown, in the widget's format; "" when none is set. */
	String getText2();

	void showDialog();

	void hideDialog();

	void setNormalStyle(Skin style);

	void setFocusStyle(Skin style);

	void applyStyle(boolean focused);

	void setMarginArray(int[] margins);

	void setPaddingArray(int[] padding);

	int getYear();

	int getMonth();

	int getDay();

	void setDate(int day, int month, int year);

	void clear();

	void setFormat(String format);

	/** iconPosition -1: the icon is hidden with the text. */
	void setVisibilityWithIcon(int iconPosition, int visibility);

	void setWeight(float weight);

	void setFullWidth(boolean fullWidth);

	void setContentGravity(int gravity);

	void setTextGravity(int gravity);

	void attachLayout();

	void arrangeViews();

	View getContainerView();

	View getView();

	void cleanup();

	void setIcon(Object icon);

	void setIconPosition(int position);

	void setAllClickable(boolean clickable);

	void setCustomPattern(String pattern);

	void setFocus();

	void setDescription(String description);

	void setStateListener(StateListener listener);

	void setTouchListener(TouchListener listener);

	void startRipple(float alpha, float scale);

	void clearRipple();
}
