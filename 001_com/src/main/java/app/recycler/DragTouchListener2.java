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
		this.owner.handleDragEvent(event);
		return false;
	}
}
