package app.recycler;

import android.view.MotionEvent;

/** Receives the touch events that a view hands on to its owner. */
public interface TouchListener {

	void onTouchEvent(MotionEvent event);
}
