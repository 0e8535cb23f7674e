package com.solvavo.api.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The video camera's elapsed-time label, in a container that takes its share of the camera's controls. */
public final class TimerLabel extends TextView {

	private final LinearLayout container;
	private final LinearLayout.LayoutParams containerParams =
			new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

	public TimerLabel(Context context) {
		super(context);
		container = new LinearLayout(context);
	}

	public void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	public void setContainerGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	public void attachContainer() {
		if (getParent() == null) {
			container.addView(this);
		}
		container.setLayoutParams(containerParams);
	}

	public LinearLayout getContainer() {
		return container;
	}

	public void setSkin(Skin skin) {
		skin.applyTo(this);
	}

	/** The text read out for the timer (the elapsed time in words, from the timer template); mode is the template's. */
	public void setAccessibilityLabel(String label, int mode) {
		setContentDescription(label);
	}
}
