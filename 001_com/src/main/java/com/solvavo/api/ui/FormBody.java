package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.recycler.ContainerView;

/**
 * A form's body: the container view that the form adds (a scroll view, or the pages of {@link PagedFormBody}) and the
 * layout that holds the form's widgets. The members that only a paged body acts on do nothing by default.
 */
public interface FormBody {

	ViewGroup getContainerView();

	ViewGroup getContentLayout();

	void addChild(View v);

	void addChild(View v, int index);

	void addChild(View v, int index, ViewGroup.LayoutParams lp);

	void addChild(View v, ViewGroup.LayoutParams lp);

	void removeChild(View v);

	void scrollContentTo(int x, int y);

	void scrollToTop();

	void scrollToBottom();

	void setOrientation(int orientation);

	void setPagingEnabled(boolean isPagingEnabled);

	void setStateListener(StateListener stateListener);

	void setGesturesEnabled(boolean gestureProp);

	void setMultiTouchEnabled(boolean mulTouchProp);

	void setHorizontalPosition(int position);

	void setVerticalPosition(int position);

	void setDisplayCycleTime(long displayCycleTime);

	void setChildFocusEnabled(boolean focus);

	void setScrollListener(ContainerView.ScrollListener scrollListener);

	void setSnapToPage(boolean snapToPage);

	void setBouncing(boolean bounces);

	void startAutoScroll(long delay, long velocity, boolean isHorizontal);

	void setFlexLayoutParams(ContainerView.FlexLayoutParams childParams);

	default void clearContent() {
		getContentLayout().removeAllViews();
	}

	default void setBodyHandler(PagedFormBody.BodyHandler handler) {
	}

	default void setPageListener(PagedFormBody.PageListener listener) {
	}

	default void setOffsets(long leftOffset, long rightOffset, boolean preserveExisting) {
	}

	default void setScrollingEnabled(boolean enabled) {
	}

	default void setPageMode(int mode) {
	}

	default void setClipping(boolean clipping) {
	}

	default void setCurrentPosition(long position) {
	}
}
