/*
 * Runnable that, for one KonyPage, calls one accessor, disposes its persistentHandle in KonyJSVM,
 * then passes 0L to another accessor.
 */
package app.recycler;

import com.solvavo.vmintf.KonyJSVM;

final class CvReleaseTask implements Runnable {
	private KonyPage kp;

	CvReleaseTask(final KonyPage kp) {
		this.kp = kp;
	}

	@Override
	public final void run() {
		KonyPage.access$1900(this.kp);
		KonyJSVM.disposePersistent(this.kp.persistentHandle);
		KonyPage.access$2100(this.kp, 0L);
	}
}
