package app.recycler;

/** Hands each service call on to the metrics bridge, once one is registered. */
public final class AnalyticsTracker {

	/** Told of each service call: its url, body and service id. */
	public interface Listener {
		void onServiceCall(String url, Object body, String serviceId);
	}

	private static volatile Listener listener;

	private AnalyticsTracker() {
	}

	public static void register(Listener tracker) {
		listener = tracker;
	}

	public static boolean isActive() {
		return listener != null;
	}

	public static void track(String url, Object body, String serviceId) {
		Listener current = listener;
		if (current != null) {
			current.onServiceCall(url, body, serviceId);
		}
	}
}
