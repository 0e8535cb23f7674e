package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;

import app.recycler.ContainerView;

/**
 * A form's body: the container view that the form adds (a scroll view, or the pages of {@link PagedFormBody}) and the
 * layout that holds the form's widgets. The members that only a paged body acts on, and those that no body acts on,
 * do nothing by default.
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

	default void setGesturesEnabled(boolean gestureProp) {
	}

	default void setMultiTouchEnabled(boolean mulTouchProp) {
	}

	default void setHorizontalPosition(int position) {
	}

	default void setVerticalPosition(int position) {
	}

	default void setDisplayCycleTime(long displayCycleTime) {
	}

	default void setChildFocusEnabled(boolean focus) {
	}

	default void setScrollListener(ContainerView.ScrollListener scrollListener) {
	}

	void setSnapToPage(boolean snapToPage);

	default void setBouncing(boolean bounces) {
	}

	default void startAutoScroll(long delay, long velocity, boolean isHorizontal) {
	}

	default void setFlexLayoutParams(ContainerView.FlexLayoutParams childParams) {
	}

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
