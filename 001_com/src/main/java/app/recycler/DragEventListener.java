/*
 * Forwards every touch event it receives to the owning ScrollEvent's drag handling, so the owner
 * can be used where a TouchListener is expected.
 */
package app.recycler;

import android.view.MotionEvent;

final class DragEventListener implements TouchListener {

	private ScrollEvent owner;

	DragEventListener(ScrollEvent owner) {
		this.owner = owner;
	}

	@Override
	public final void onTouchEvent(MotionEvent event) {
		this.owner.handleDragEvent(event);
	}
}
