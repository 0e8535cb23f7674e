package app.recycler;

import com.solvavo.android.KonyMain;
import com.solvavo.vmintf.KonyJSVM;

/**
 * The native side of a JS view (a form's page): it keeps the view object alive through a persistent VM handle until
 * {@link #dispose} or {@link #release} hands the handle back to the VM on the JS thread (CvDisposeTask,
 * CvReleaseTask).
 */
public final class KonyPage {

	long persistentHandle;
	/** The view object while it is in use; 0 once disposed. */
	private long view;
	/** The native reference that retains it; 0 once released. */
	private long retained;
	private boolean attached = true;

	public KonyPage(Object viewObject) {
		persistentHandle = KonyJSVM.createPersistent(viewObject);
		view = persistentHandle;
		retained = persistentHandle;
	}

	public void dispose() {
		KonyMain.getHandler().post(new CvDisposeTask(this));
	}

	public void release() {
		KonyMain.getHandler().post(new CvReleaseTask(this));
	}

	public boolean isAttached() {
		return attached;
	}

	public boolean isDisposed() {
		return view == 0;
	}

	public boolean isReleased() {
		return retained == 0;
	}

	static void access$1900(KonyPage page) {
		page.attached = false;
	}

	static void access$1800(KonyPage page, long handle) {
		page.view = handle;
	}

	static void access$2100(KonyPage page, long handle) {
		page.retained = handle;
	}
}
