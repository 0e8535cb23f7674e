package app.recycler;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/** A segment's vertical list layout: scrolls while its segment lets it, and sizes a list that wraps its rows. */
final class SegLayoutManager extends LinearLayoutManager {

	private final SegmentActionCallbacks actions;

	SegLayoutManager(Context context, SegmentActionCallbacks actions) {
		super(context);
		this.actions = actions;
	}

	@Override
	public boolean canScrollVertically() {
		return actions.canScroll() && super.canScrollVertically();
	}

	/** A list that wraps its rows is as high as they are: it needs no scrolling of its own. */
	void measureWrapContent() {
		setAutoMeasureEnabled(true);
	}
}
