package app.recycler;

import com.solvavo.api.ui.WidgetBase;

/** The flex container widget; here its property names. */
public abstract class FlexContainer2 extends WidgetBase {

	public static final String ATTR_LAYOUT_TYPE = "layoutType";
	public static final String ATTR_CLIP_BOUNDS = "clipBounds";
	public static final String ATTR_ENABLE_SCROLLING = "enableScrolling";
	public static final String ATTR_SCROLL_DIRECTION = "scrollDirection";
	public static final String ATTR_HORIZONTAL_SCROLL_INDICATOR = "horizontalScrollIndicator";
	public static final String ATTR_VERTICAL_SCROLL_INDICATOR = "verticalScrollIndicator";
}
