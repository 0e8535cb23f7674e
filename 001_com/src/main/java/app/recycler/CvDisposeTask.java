/*
 * Runnable that, for one KonyPage, calls one accessor, disposes its persistentHandle in KonyJSVM,
 * then passes 0L to a second accessor.
 */
package app.recycler;

import com.solvavo.vmintf.KonyJSVM;

final class CvDisposeTask implements Runnable {
	private KonyPage kp;

	CvDisposeTask(final KonyPage kp) {
		this.kp = kp;
	}

	@Override
	public final void run() {
		KonyPage.access$1900(this.kp);
		KonyJSVM.disposePersistent(this.kp.persistentHandle);
		KonyPage.access$1800(this.kp, 0L);
	}
}
