package com.wellato.library;

import com.solvavo.android.KonyMain;

/** Leaves the library: its activity finishes, back to the host's. */
final class ExitLibraryTask implements Runnable {

	@Override
	public void run() {
		KonyMain activity = KonyMain.getActivityContext();
		if (activity != null) {
			activity.finish();
		}
	}
}
