package com.solvavo.api.ui;

/** A horizontal strip of image items, with left and right arrows that scroll it (HScrollStrip, ImageStripView). */
public interface ItemStripControl {

	/** Lays the strip out once its properties are set. */
	void build();

	void setGravity(int gravity);

	void setItemPadding(int[] padding);

	/** Shows another image at the item. */
	void setItemText(String image, int index);

	void setItemsVisibility(int visibility);

	void setNormalDrawable(Skin skin);

	void setSelectedDrawable(Skin skin);

	/** Gives the items their normal skin, or the selected item its selected skin when highlight is set. */
	void highlightSelection(boolean highlight);

	void setScrollListener(ScrollListener listener);

	/** Whether the listener is told when the first item is selected. */
	void setFirstWrap(boolean wrap);

	void setLastWrap(boolean wrap);

	void setArrowsVisible(boolean visible);

	void setLeftImage(String image);

	void setRightImage(String image);

	void setMaxItems(int maxItems);

	void setHint(String hint);

	void setTooltip(String tooltip);
}
