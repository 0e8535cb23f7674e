package app.recycler;

import android.content.Context;
import android.widget.ListView;

/** The list of a legacy segment, with the row states that its adapter skins. */
public class SegSkins extends ListView {

	static final int[] STATE_PRESSED = {android.R.attr.state_pressed};
	static final int[] STATE_FOCUSED = {android.R.attr.state_focused};
	static final int[] STATE_ENABLED = {android.R.attr.state_enabled};

	/** The first row shown, as the last scroll left it. */
	int lastFirstVisibleItem;

	public SegSkins(Context context) {
		super(context);
		setOnScrollListener(new ScrollPositionListener2(this));
	}

	/** The first row shown moved by delta rows. */
	void onScrollDelta(int delta) {
		lastFirstVisibleItem += delta;
	}
}
