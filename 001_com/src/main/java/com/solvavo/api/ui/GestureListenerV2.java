package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * A GestureDetector for gestures of several fingers: a touch counts only when as many fingers as its mode were down,
 * and is then recognised as one finger's gesture.
 */
final class GestureListenerV2 extends GestureDetector {

	private int mode = 1;
	private int maxPointers;

	GestureListenerV2(GestureDetector.OnGestureListener listener) {
		super(listener, new Handler(Looper.getMainLooper()));
	}

	void setMode(int fingers) {
		mode = fingers;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			maxPointers = 1;
		}
		maxPointers = Math.max(maxPointers, ev.getPointerCount());
		if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
			return true;
		}
		if (action == MotionEvent.ACTION_UP && maxPointers != mode) {
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			return false;
		}
		return super.onTouchEvent(ev);
	}
}
