/*
 * Lays out one tab's content as a LinearLayout; when the owning tab widget sits inside a
 * ContainerView, each ContainerView child gets a height hint and an early measure before the
 * normal pass.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;

import app.recycler.ContainerView;

final class TabContentLayout extends LinearLayout {
	private KonyTabWidget.TabItem tabItem;
	TabContentLayout (KonyTabWidget.TabItem tabItem, Context context) {
		super(context);
		this.tabItem = tabItem;
	}
	@Override
	protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		KonyTabWidget tabWidget = this.tabItem.getOuter();
		ViewParent parent = tabWidget.getParent();
		// Otherwise no hint is set, and measuring falls through to plain LinearLayout behaviour.
		if(parent instanceof ContainerView) {
			int count = getChildCount();
			for(int i = 0; i < count; i++) {
				View child = getChildAt(i);
				/*
				 * Give the child container view a height hint:
				 * the widget height minus the tab height and the
				 * 6dp indicator height.
				 */
				if(child instanceof ContainerView) {
					((ContainerView)child).setParentHeight(tabWidget.getMeasuredHeight() - tabWidget.tabHeightPx -
							Skin.dpToPx(6));
					child.measure(widthMeasureSpec, heightMeasureSpec);
				}
			}
		}
		// Runs in every case, so any hinted children are measured a second time here.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
