package app.recycler;

import com.solvavo.android.KonyMain;
import com.solvavo.apm.KonyAPM;
import com.solvavo.apm.KonyAPMEvent;

/**
 * Tracks what the runtime does by itself (such as its service calls) for the APM: each becomes a {@link KonyAPMEvent}
 * handed to the registered callback, while the APM is active.
 */
public final class AnalyticsTracker {

	/** Receives the tracked events. */
	public interface Callback {
		void onEvent(KonyAPMEvent event);
	}

	private static volatile Callback callback;

	private AnalyticsTracker() {
	}

	public static void register(Callback cb) {
		callback = cb;
	}

	public static boolean isActive() {
		return callback != null && KonyAPM.isActive();
	}

	/** A service call to that URL: a ServiceRequest event whose sub type is the service id, else the URL. */
	public static void track(String url, String widgetId, String serviceId) {
		Callback cb = callback;
		if (cb == null) {
			return;
		}
		KonyAPMEvent event = KonyAPMEvent.obtain(widgetId, "ServiceRequest", serviceId != null ? serviceId : url);
		if (KonyMain.getActivityContext() != null) {
			event.formId = KonyMain.getActivityContext().getCurrentFormId();
		}
		cb.onEvent(event);
	}
}
