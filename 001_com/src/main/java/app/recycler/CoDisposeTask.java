/*
 * Runnable that, for one KonyScript, calls one accessor, disposes its persistentHandle in
 * KonyJSVM, then calls another accessor with 0L.
 */
package app.recycler;

import com.solvavo.vmintf.KonyJSVM;

final class CoDisposeTask implements Runnable {

	private KonyScript ks;

	CoDisposeTask(final KonyScript ks) {
		this.ks = ks;
	}

	@Override
	public final void run() {
		KonyScript.access$2100(this.ks);
		KonyJSVM.disposePersistent(this.ks.persistentHandle);
		KonyScript.access$1800(this.ks, 0L);
	}

}
