package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.OverScroller;

/**
 * A scroll container of one child that scrolls on the axes of its scroll mode ({@link ScrollableBox}'s modes: 1
 * sideways, 2 up and down, 3 both; other modes stay fixed): the child is measured unbounded on those axes, scrolling stays
 * within it, and a drag scrolls it unless scrolling is off (also called ScrollContainer).
 */
public class ChildWrapperView extends FrameLayout {

	private int scrollMode = 1;
	private boolean scrollingEnabled = true;
	private boolean scrollHandlingEnabled = true;
	private boolean pagingEnabled;
	private final OverScroller scroller;
	private final int touchSlop;
	private float lastX;
	private float lastY;
	private boolean dragging;

	public ChildWrapperView(Context context) {
		super(context);
		scroller = new OverScroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setScrollMode(int scrollMode) {
		this.scrollMode = scrollMode;
	}

	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	/** Off where a pull-to-refresh view around it may take a drag from it: it then doesn't keep its parents from it. */
	public void setScrollHandlingEnabled(boolean enabled) {
		scrollHandlingEnabled = enabled;
	}

	public void setPagingEnabled(boolean enabled) {
		pagingEnabled = enabled;
	}

	/** Mode AXIS_VERTICAL (1) scrolls sideways, as ScrollableBox sizes and scrolls it to edges. */
	private boolean horizontal() {
		return scrollMode == ScrollableBox.AXIS_VERTICAL || scrollMode == ScrollableBox.AXIS_BOTH;
	}

	/** Mode AXIS_HORIZONTAL (2) scrolls up and down. */
	private boolean vertical() {
		return scrollMode == ScrollableBox.AXIS_HORIZONTAL || scrollMode == ScrollableBox.AXIS_BOTH;
	}

	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		if (horizontal()) {
			widthSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthSpec), MeasureSpec.UNSPECIFIED);
		}
		if (vertical()) {
			heightSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(heightSpec), MeasureSpec.UNSPECIFIED);
		}
		super.measureChildWithMargins(child, widthSpec, widthUsed, heightSpec, heightUsed);
	}

	@Override
	public void scrollTo(int x, int y) {
		if (getChildCount() == 0) {
			return;
		}
		View child = getChildAt(0);
		int maxX = Math.max(0, child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
		int maxY = Math.max(0, child.getHeight() - (getHeight() - getPaddingTop() - getPaddingBottom()));
		super.scrollTo(horizontal() ? Math.max(0, Math.min(x, maxX)) : 0, vertical() ? Math.max(0, Math.min(y, maxY)) : 0);
	}

	/** Scrolls there frame by frame. */
	public void smoothScrollTo(int x, int y) {
		scroller.startScroll(getScrollX(), getScrollY(), x - getScrollX(), y - getScrollY());
		removeCallbacks(scrollStep);
		postOnAnimation(scrollStep);
	}

	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), scroller.getCurrY());
				postOnAnimation(this);
			}
		}
	};

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!scrollingEnabled) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			lastX = ev.getX();
			lastY = ev.getY();
			dragging = false;
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
			dragging = (horizontal() && Math.abs(ev.getX() - lastX) > touchSlop) || (vertical() && Math.abs(ev.getY() - lastY) > touchSlop);
		}
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollingEnabled) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				scroller.forceFinished(true);
				lastX = ev.getX();
				lastY = ev.getY();
				return true;
			case MotionEvent.ACTION_MOVE:
				if (scrollHandlingEnabled && getParent() != null) {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
				scrollTo(getScrollX() + (int) (lastX - ev.getX()), getScrollY() + (int) (lastY - ev.getY()));
				lastX = ev.getX();
				lastY = ev.getY();
				return true;
			default:
				dragging = false;
				return true;
		}
	}
}
