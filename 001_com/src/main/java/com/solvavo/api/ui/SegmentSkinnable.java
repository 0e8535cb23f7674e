package com.solvavo.api.ui;

import android.view.View;

/**
 * A segment view's look as its model sets it: skins, margins, padding, dividers and layout. The grouped view
 * (SegmentUI) and the sticky-header list (KonySegUIDockListView) each take their own part; the other part does
 * nothing on it.
 */
public interface SegmentSkinnable {

	default void setTopSkin(Skin topSkin) {
	}

	default void setBottomSkin(Skin bottomSkin) {
	}

	void setMargins(int[] margins);

	default void addPadding(int[] padding) {
	}

	default void setPrevVisible(boolean visible) {
	}

	default void setNextVisible(boolean visible) {
	}

	default void setNavButtonsVisible(boolean prevVisible, boolean nextVisible) {
	}

	void setVisibilityState(int visibilty);

	default void applyLayout() {
	}

	default void cleanup() {
	}

	default void setRoundedCorners(boolean rounded) {
	}

	default void setDividers(int thickness, int color) {
	}

	default void setNormalSkin(Skin skin) {
	}

	default void setHoverSkin(Skin skin) {
	}

	default void setPressedSkin(Skin skin) {
	}

	default void reapplyStyles() {
	}

	default void applyStyle() {
	}

	default void setPaddingValues(int[] padding) {
	}

	default void setBackgroundStyle(Skin style) {
	}

	default void setDividerColorAndHeight(int height, int color) {
	}

	default void setTextAlignment(String align) {
	}

	default void setTextStyle(String str) {
	}

	default void setEnabledState(boolean enabled) {
	}

	default void setEnabledPair(boolean left, boolean right) {
	}

	default void setCachePadding(int[] stretch) {
	}

	default void setSelectorStyle(Skin selectorStyle) {
	}

	default void setHeaderStyle(Skin headerStyle) {
	}

	default void setSectionStyle(Skin style) {
	}

	default void setItemStyle(Skin style) {
	}
}
