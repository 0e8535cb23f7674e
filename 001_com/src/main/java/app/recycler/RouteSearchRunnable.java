package app.recycler;

import com.solvavo.android.KonyMain;

import java.util.Hashtable;

/** Runs a route search's directions request on the thread that runs it; the outcome goes to the JS thread. */
final class RouteSearchRunnable implements Runnable {

	private final MapUtils.RouteSearchTask task;

	RouteSearchRunnable(MapUtils.RouteSearchTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		Hashtable<Object, Object> options = new Hashtable<>();
		options.put("method", "get");
		HttpRequestManager.getInstance().perform(task.directionServiceUrl, task.params.entrySet().iterator(), null, options,
				KonyMain.getHandler(), task);
	}
}
