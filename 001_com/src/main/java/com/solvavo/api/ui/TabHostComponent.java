package com.solvavo.api.ui;

import android.view.View;

/** The tab pane's view as its model drives it: tabs, their skins and selection, size and layout. */
public interface TabHostComponent {

	void applyVisibility(int visibility);

	void setSelectedTab(int[] tabIndex);

	int[] getSelectedTab();

	void setWeight(float weight);

	void applySkins(Skin selectedSkin, Skin normalSkin, Skin pressedSkin);

	void applyLayoutParams();

	View buildView();

	void setMarginValues(int[] margins);

	void setPaddingValues(int[] padding);

	void cleanup();

	void setFocus();

	void refreshSkins();

	void setIndicatorVisible(boolean showIndicator);

	void setHeight(int height);

	void removeTabAt(int index);

	void setNeedsScroll();

	void setStateListener(StateListener stateListener);

	void setTabTitle(String title, int tabIndex);

	void setCaption(String caption);
}
