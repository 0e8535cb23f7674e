package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

/**
 * The switch widget's view: a toggle showing its left side text when on (selected index 0) and its right side text
 * when off, held in a container that carries its margins, alignment and weight.
 */
public class SwitchView extends SwitchCompat {

	BlurOverlay blurHelper;
	private final LinearLayout container;
	private final LinearLayout.LayoutParams containerParams;
	private final LinearLayout.LayoutParams viewParams;
	private Skin skin;

	public SwitchView(Context context) {
		super(context);
		container = new LinearLayout(context);
		containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		viewParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setShowText(true);
	}

	public void setLeftSideText(String text) {
		setTextOn(text);
	}

	public void setRightSideText(String text) {
		setTextOff(text);
	}

	public void setSkin(Skin skin) {
		this.skin = skin;
	}

	/** Whether the switch shows the pressed and focused state of its parent. */
	public void setHighlightOnParentFocus(boolean highlight) {
		setDuplicateParentStateEnabled(highlight);
	}

	/** The visibility of the switch and its container; with mode -1, anything but visible is gone. */
	public void applyVisibility(int mode, int visibility) {
		setVisibility(mode == -1 && visibility != View.VISIBLE ? View.GONE : visibility);
		container.setVisibility(visibility);
	}

	public void setVerticalExpand(boolean expand) {
		containerParams.height = expand ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
	}

	public void applyGravity(int gravity) {
		containerParams.gravity = gravity;
		container.setGravity(gravity);
	}

	public void setMarginValues(int[] margins) {
		containerParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
	}

	public void setPaddingValues(int[] padding) {
		setPadding(padding[0], padding[1], padding[2], padding[3]);
	}

	/** The spoken text, and whether the switch is hidden from accessibility (0), shown to it (1) or left as is (-1). */
	public void setAccessibility(String text, int important) {
		setContentDescription(text);
		if (important != -1) {
			setImportantForAccessibility(important == 0 ? View.IMPORTANT_FOR_ACCESSIBILITY_NO : View.IMPORTANT_FOR_ACCESSIBILITY_YES);
		}
	}

	public void setWeight(float weight) {
		containerParams.width = 0;
		containerParams.weight = weight;
	}

	@Override
	public void setWidth(int width) {
		viewParams.width = width;
	}

	@Override
	public void setHeight(int height) {
		viewParams.height = height;
	}

	/** Applies the skin: its font and colour to the texts, its background behind the switch. */
	public void applyChanges() {
		if (skin != null) {
			skin.applyTo(this);
			skin.applyTextColor(this);
			Drawable background = skin.getBackgroundDrawable();
			if (background != null) {
				setBackground(background);
			}
		}
		requestLayout();
	}

	/** Puts the switch into its container, for a parent that isn't a flex container. */
	public void buildContainer() {
		applyChanges();
		if (getParent() == null) {
			container.addView(this, viewParams);
		}
		container.setLayoutParams(containerParams);
	}

	public View getContainer() {
		return container;
	}

	/** Lays the switch out again after a change of its sizes, margins or padding. */
	public void updateLayout() {
		if (getParent() == container) {
			setLayoutParams(viewParams);
			container.setLayoutParams(containerParams);
		}
		requestLayout();
	}

	/** Nothing of the switch depends on the orientation: its margins and padding are set again by its model. */
	public static void onOrientationChange() {
	}

	public void removeBlur() {
		if (blurHelper != null) {
			blurHelper.detachBlur();
			blurHelper = null;
		}
	}

	public void cleanup() {
		setOnCheckedChangeListener(null);
		removeBlur();
	}
}
