/*
 * Keeps one body view filling the frame and, on setTransition, animates it in: a 300 ms fade or
 * slide; other types do nothing.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;

/** Holds a form's body in its place and plays the body's {@link PageTransition} on it. */
public class PageWrapper extends FrameLayout {

	public PageWrapper(Context context, int type, int subtype, View content) {
		super(context);
		if (content != null) {
			setContent(content);
		}
	}

	/**
	 * Clearing first keeps the body the only child, the one setTransition animates.
	 */
	public void setContent(View content) {
		removeAllViews();
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTransition(PageTransition transition) {
		int type = transition.getType();
		int subtype = transition.getSubtype();
		Animation animation;
		if (type == 1) {
			animation = new AlphaAnimation(0f, 1f);
		} else if (type == 2) {
			// Offsets are fractions of the body's size: subtype 0 starts one width left (x -1), 1
			// one width right, 2 and 3 set y likewise, others give no movement.
			float x = subtype == 0 ? -1f : subtype == 1 ? 1f : 0f;
			float y = subtype == 2 ? -1f : subtype == 3 ? 1f : 0f;
			animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, x, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, y, Animation.RELATIVE_TO_SELF, 0f);
		} else {
			return;
		}
		animation.setDuration(300);
		if (getChildCount() > 0) {
			getChildAt(0).startAnimation(animation);
		}
	}
}
