package com.solvavo.api.ui;

// Runs the child-detached callback if the owner is still in the restore state.
final class DelayedChildDetach implements Runnable {

	private WidgetBase owner;

	private Object o;
	private Object o2;

	DelayedChildDetach(final WidgetBase owner, final Object o, final Object o2) {
		super();
		this.owner = owner;
		this.o	= o;
		this.o2 = o2;
	}
    
	@Override
	public final void run() {
		if (owner.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			owner.onChildDetached(o, o2);
		}
	}
}
