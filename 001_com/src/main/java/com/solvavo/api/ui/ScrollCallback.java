/*
 * Forwards a drag start from BottomSheet2 to BottomSheet.notifyDraggingStarted, passing the owner
 * and its draggingStartedCallback.
 */
package com.solvavo.api.ui;

final class ScrollCallback implements BottomSheet2.DragStartListener {
	private BottomSheet owner;
	
	ScrollCallback(BottomSheet owner){
		this.owner = owner;
	}
	@Override
	public final void onDragStart() {
		BottomSheet.notifyDraggingStarted(owner, owner.draggingStartedCallback);
	}

}
