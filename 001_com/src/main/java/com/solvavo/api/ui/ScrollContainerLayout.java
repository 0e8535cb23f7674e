/*
 * A LinearLayout that places itself inside a CustomScrollView it creates. The scroll view is what
 * goes into the view hierarchy through getContainerView, while children are added to the layout
 * itself through getContentLayout and the addChild methods. Scroll requests are posted as tasks to
 * the scroll view's queue, so they run later rather than during the call. Most other form body
 * settings are accepted and ignored.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import app.recycler.ContainerView;

public final class ScrollContainerLayout extends LinearLayout implements FormBody {
    /**
     * Package-visible so the posted scroll tasks can reach it. This layout is its only child.
     */
    CustomScrollView scrollView;

    public ScrollContainerLayout(Context context) {
        super(context);
        this.scrollView = new CustomScrollView(context);
        this.scrollView.setFillViewport(true);
        this.scrollView.setScrollContainer(true);
        this.scrollView.setHorizontalScrollBarEnabled(false);
        this.scrollView.setVerticalScrollBarEnabled(true);
        this.scrollView.setSmoothScrollingEnabled(true);
        // Because the layout becomes the scroll view's child here, it cannot be added to another
        // parent, so callers place the scroll view instead.
        this.scrollView.addView(this);
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void scrollContentTo(int x, int y) {
        if (this.scrollView != null) {
            // The coordinates apply to the scroll view, not to this layout, and take effect only
            // when the posted task runs.
            this.scrollView.post(new ScrollToPositionTask(this, x, y));
        }
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void scrollToTop() {
        this.scrollView.post(new ScrollToTopTask(this));
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void scrollToBottom() {
        if (this.scrollView != null) {
            // The task reads this layout's measured height when it runs, not when it is posted.
            this.scrollView.post(new ScrollToBottomTask(this));
        }
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setOrientation(int orientation) {
        // Sets how this layout stacks its children and leaves the scroll view unchanged.
        super.setOrientation(orientation);
    }

    /**
     * Accepted and ignored, like the other empty overrides below.
     */
    @Override // com.solvavo.api.ui.FormBody
    public final void setPagingEnabled(boolean isPagingEnabled) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final ViewGroup getContainerView() {
        // The view to place in the parent hierarchy, which wraps this layout.
        return this.scrollView;
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setStateListener(StateListener stateListener) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setGesturesEnabled(boolean gestureProp) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setMultiTouchEnabled(boolean mulTouchProp) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final ViewGroup getContentLayout() {
        // Children belong here, inside the scroll view.
        return this;
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void addChild(View v) {
        // Every addChild and removeChild form forwards straight to LinearLayout.
        addView(v);
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void removeChild(View v) {
        removeView(v);
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void addChild(View v, int index) {
        addView(v, index);
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void addChild(View v, int index, ViewGroup.LayoutParams lp) {
        addView(v, index, lp);
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void addChild(View v, ViewGroup.LayoutParams lp) {
        addView(v, lp);
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setHorizontalPosition(int position) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setVerticalPosition(int position) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setDisplayCycleTime(long displayCycleTime) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setChildFocusEnabled(boolean focus) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setScrollListener(ContainerView.ScrollListener scrollListener) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setSnapToPage(boolean snapToPage) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setBouncing(boolean bounces) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void startAutoScroll(long delay, long velocity, boolean isHorizontal) {
    }

    @Override // com.solvavo.api.ui.FormBody
    public final void setFlexLayoutParams(ContainerView.FlexLayoutParams childParams) {
    }
}
