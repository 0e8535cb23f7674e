/*
 * Runnable that, for one KonyScript, calls one accessor, disposes its persistentHandle in
 * KonyJSVM, then passes 0L to a second accessor.
 */
package app.recycler;

import com.solvavo.vmintf.KonyJSVM;

final class CoReleaseTask implements Runnable {
	private KonyScript ks;

	CoReleaseTask(final KonyScript ks) {
		this.ks = ks;
	}

	@Override
	public final void run() {
		KonyScript.access$2100(this.ks);
		KonyJSVM.disposePersistent(this.ks.persistentHandle);
		KonyScript.access$2000(this.ks, 0L);
	}

}
