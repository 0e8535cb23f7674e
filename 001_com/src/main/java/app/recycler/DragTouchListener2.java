package app.recycler;

import android.view.MotionEvent;
import android.view.View;

final class DragTouchListener2 implements View.OnTouchListener {
	private ScrollEvent owner;

	DragTouchListener2(ScrollEvent owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		// a down has passed onInterceptTouchEvent, which hands each down on already
		if (event.getActionMasked() != MotionEvent.ACTION_DOWN) {
			this.owner.handleDragEvent(event);
		}
		return false;
	}
}
