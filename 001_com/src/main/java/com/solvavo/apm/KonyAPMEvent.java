package com.solvavo.apm;

/** One APM event (event type, sub type, widget, form, flow tag, metadata), taken from a small pool and given back. */
public final class KonyAPMEvent {

	private static final int POOL_SIZE = 10;
	private static final KonyAPMEvent[] pool = new KonyAPMEvent[POOL_SIZE];
	private static int pooled = 0;

	public String eventType;
	public String subEventType;
	public String widgetId;
	public String formId;
	public String flowTag;
	public String metaData;

	private KonyAPMEvent() {
	}

	public static KonyAPMEvent obtain(String widgetId, String eventType, String subEventType) {
		KonyAPMEvent event;
		synchronized (pool) {
			event = pooled > 0 ? pool[--pooled] : new KonyAPMEvent();
		}
		event.widgetId = widgetId;
		event.eventType = eventType;
		event.subEventType = subEventType;
		return event;
	}

	public void recycle() {
		eventType = subEventType = widgetId = formId = flowTag = metaData = null;
		synchronized (pool) {
			if (pooled < POOL_SIZE) {
				pool[pooled++] = this;
			}
		}
	}
}
