package com.solvavo.api.ui;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

/**
 * A form's body that shows its widgets a page at a time (body types 1 and 3): each child is a page as wide as the
 * body, side by side; a drag that ends snaps to the nearest page, which the page listener is told of.
 */
public class PagedFormBody extends HorizontalScrollView implements FormBody {

	/** 1 where the body is nested in another paged body. */
	public int nestedMode;
	private final LinearLayout pages;
	private boolean pageSnapping;
	private boolean scrollingEnabled = true;
	private boolean wrapAround;
	private int currentPage;
	private PageListener pageListener;

	/** Told which page the body shows once it settles on one. */
	public interface PageListener {
		void onPageChanged(int page);
	}

	/** The form model's handler of its paged body. */
	public interface BodyHandler {
	}

	/** The form model's listener of the body's input state. */
	public interface BodyStateListener {
	}

	public PagedFormBody(Context context) {
		super(context);
		setFillViewport(true);
		setHorizontalScrollBarEnabled(false);
		pages = new LinearLayout(context);
		pages.setOrientation(LinearLayout.HORIZONTAL);
		addView(pages);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		for (int i = 0; i < pages.getChildCount(); i++) {
			pages.getChildAt(i).getLayoutParams().width = width;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollingEnabled && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!scrollingEnabled) {
			return false;
		}
		boolean handled = super.onTouchEvent(ev);
		int action = ev.getActionMasked();
		if (pageSnapping && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && getWidth() > 0) {
			showPage(Math.round(getScrollX() / (float) getWidth()), true);
		}
		return handled;
	}

	private void showPage(int page, boolean smooth) {
		int count = pages.getChildCount();
		if (count == 0) {
			return;
		}
		page = wrapAround ? (page % count + count) % count : Math.max(0, Math.min(page, count - 1));
		if (smooth) {
			smoothScrollTo(page * getWidth(), 0);
		} else {
			scrollTo(page * getWidth(), 0);
		}
		if (page != currentPage) {
			currentPage = page;
			if (pageListener != null) {
				pageListener.onPageChanged(page);
			}
		}
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setPageSnapping(boolean snapping) {
		pageSnapping = snapping;
	}

	public void setBodyType(int bodyType) {
	}

	public void setWrapAround(boolean wrapAround) {
		this.wrapAround = wrapAround;
	}

	public void setIsHeader(boolean header) {
	}

	public void setIsFooter(boolean footer) {
	}

	/** With input off, the pages can't be swiped. */
	public void setInputState(boolean inputEnabled, BodyStateListener listener) {
		setScrollingEnabled(inputEnabled);
	}

	@Override
	public void setScrollingEnabled(boolean enabled) {
		scrollingEnabled = enabled;
	}

	@Override
	public void setPageListener(PageListener listener) {
		pageListener = listener;
	}

	@Override
	public void setCurrentPosition(final long position) {
		post(new Runnable() {
			@Override
			public void run() {
				showPage((int) position, false);
			}
		});
	}

	@Override
	public ViewGroup getContainerView() {
		return this;
	}

	@Override
	public ViewGroup getContentLayout() {
		return pages;
	}

	@Override
	public void setOrientation(int orientation) {
	}

	@Override
	public void addChild(View v) {
		pages.addView(v, new LinearLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void addChild(View v, int index) {
		pages.addView(v, index, new LinearLayout.LayoutParams(getWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void addChild(View v, int index, ViewGroup.LayoutParams lp) {
		pages.addView(v, index, lp);
	}

	@Override
	public void addChild(View v, ViewGroup.LayoutParams lp) {
		pages.addView(v, lp);
	}

	@Override
	public void removeChild(View v) {
		pages.removeView(v);
	}

	@Override
	public void scrollContentTo(int x, int y) {
		scrollTo(x, y);
	}

	@Override
	public void scrollToTop() {
		showPage(0, false);
	}

	@Override
	public void scrollToBottom() {
		showPage(pages.getChildCount() - 1, false);
	}

	@Override
	public void setPagingEnabled(boolean isPagingEnabled) {
		pageSnapping = isPagingEnabled;
	}

	@Override
	public void setStateListener(StateListener stateListener) {
	}

	@Override
	public void setSnapToPage(boolean snapToPage) {
		pageSnapping = snapToPage;
	}
}
