/*
 * Pre-draw hook that measures the container, applies the result, and runs one relayout pass chosen
 * by the container's layout mode. It unregisters itself and resets the container state to 0 unless
 * both retention flags are set.
 */
package app.recycler;

import android.view.ViewTreeObserver;

import com.solvavo.android.KonyMain;

final class PreDrawListener2 implements ViewTreeObserver.OnPreDrawListener {

	private ContainerView owner;

	PreDrawListener2(final ContainerView owner) {
		this.owner = owner;
	}

	@Override
	public final boolean onPreDraw() {
		boolean visibilityChanged = owner.measureContent();
		owner.applyMeasurement(visibilityChanged);
		owner.layoutPending = false;
		// Modes 1 to 4 each pick a specific pass; any other mode falls back to relayoutChildren
		// unless the state is 1 or 3.
		if (owner.layoutMode == 1) {
			owner.relayoutChildren(owner.layoutArg);
		} else if (owner.layoutMode == 2) {
			owner.relayoutRange(owner.layoutArg);
		} else if (owner.layoutMode == 3) {
			owner.alignChildren(owner.layoutArg2, owner.pendingFlags);
		} else if (owner.layoutMode == 4) {
			owner.measureChildren(owner.pendingX, owner.pendingY, owner.pendingFlags);
		} else if (owner.state != 1
			&& owner.state != 3) {
			owner.relayoutChildren(owner.layoutArg);
		}
		owner.layoutPending = true;
		ViewTreeObserver mo = owner.getViewTreeObserver();
		// The listener stays registered only while both flags are set
		if (!KonyMain.retainPreDrawListeners || !owner.keepDrawing) {
			mo.removeOnPreDrawListener(this);
			owner.changeState(0);
		}
		// Returning true lets the current frame proceed to draw.
		return true;
	}
}
