package app.recycler;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The native side of a JS controller: it keeps the controller object alive through a persistent VM handle until
 * {@link #dispose} or {@link #release} hands the handle back to the VM on the JS thread (CoDisposeTask,
 * CoReleaseTask).
 */
public final class KonyScript {

	private static final List<KonyScript> live = new CopyOnWriteArrayList<>();

	long persistentHandle;
	/** The controller object while it is in use; 0 once disposed. */
	private long controller;
	/** The native reference that retains it; 0 once released. */
	private long retained;

	public KonyScript(Object controllerObject) {
		persistentHandle = KonyJSVM.createPersistent(controllerObject);
		controller = persistentHandle;
		retained = persistentHandle;
		live.add(this);
	}

	public void dispose() {
		KonyMain.getHandler().post(new CoDisposeTask(this));
	}

	public void release() {
		KonyMain.getHandler().post(new CoReleaseTask(this));
	}

	public boolean isDisposed() {
		return controller == 0;
	}

	public boolean isReleased() {
		return retained == 0;
	}

	/** Releases every live controller, as when the network's TLS settings change under the scripts. */
	public static void reset() {
		for (KonyScript script : live) {
			script.release();
		}
	}

	private void detach() {
		live.remove(this);
	}

	static void access$2100(KonyScript script) {
		script.detach();
	}

	static void access$1800(KonyScript script, long handle) {
		script.controller = handle;
	}

	static void access$2000(KonyScript script, long handle) {
		script.retained = handle;
	}
}
