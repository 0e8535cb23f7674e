package com.solvavo.api.ui;

import app.recycler.PullRefreshListener;

import android.view.View;

/** A box that scrolls its children: its scroll axes and paging, scrolling to an offset, edge or child, and pull to refresh. */
public interface Component {

	void setScrollMode(int scrollMode);

	void setFillHeight(boolean fillHeight);

	void setScrollBarsEnabled(boolean enabled);

	void setPagingEnabled(boolean enabled);

	void setHeaderOnTop(boolean enabled);

	void setFooterBelowHeader(boolean enabled);

	void setScrollEnabled(boolean enabled);

	void setFadingEdgeEnabled(boolean enabled);

	void setFadingEdgeSize(int length);

	void setPagingCallback(PullRefreshListener pagingCallback);

	void scrollToView(View view);

	void scrollToOffset(int offset);

	void scrollToEdge(int scrollPosition);

	void scrollToPosition(int scrollOffsetX, int scrollOffsetY);

	int getScrollOffsetX();

	int getScrollOffsetY();
}
