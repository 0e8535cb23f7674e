package com.solvavo.api.ui;

import com.solvavo.android.KonyMain;

/** The queue of the runtime's UI events for the JS thread: each event runs there in turn, an urgent one first. */
public final class KonyEventManager {

	private static final KonyEventManager instance = new KonyEventManager();

	private KonyEventManager() {
	}

	public static KonyEventManager getInstance() {
		return instance;
	}

	public void addKonyEvent(Runnable event, boolean urgent) {
		if (urgent) {
			KonyMain.getHandler().postAtFrontOfQueue(event);
		} else {
			KonyMain.getHandler().post(event);
		}
	}
}
