/*
 * Wraps the platform ScrollView and changes two behaviours depending on the stored SDK version.
 * Below version 14, each touch-down re-enables intercepting, so the view can take over a drag
 * again. From version 25 on, focus requests with no focused view are dropped.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

public final class CustomScrollView extends ScrollView {
	
	private boolean hasDrawn = false;
	
	public CustomScrollView(Context context) {
		super(context);
		
	}

	@Override
	protected final void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!this.hasDrawn) {
			hasDrawn = true;
		}
	}
	
	@Override
	public final boolean dispatchTouchEvent(MotionEvent ev) {
		// Below SDK 14, a touch-down clears any earlier disallow-intercept request from a child,
		// so this view can intercept and scroll that gesture.
		if (KonyMain.mSDKVersion < 14) {
			switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN: {
					requestDisallowInterceptTouchEvent(false);
					break;
				}
			}
		}
		return super.dispatchTouchEvent(ev);
	}
		
	@Override
	public final void requestChildFocus(View child, View focused) {		 
		
		// From SDK 25 on, a null focused view returns early and is never passed to the superclass.
		if(KonyMain.mSDKVersion>=25) {
			if(focused == null) {
				return;
			}
		}
		super.requestChildFocus(child, focused);
	}
	
	public interface FormHeightListener {
		void onFormHeightChanged(int formHeight);
	}
}
