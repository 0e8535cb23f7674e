/*
 * Declares the calls a host makes on the CMS client's metrics service, which KonyCMSClient hands
 * out from getMetricsService. The calls cover sending custom metrics and events, configuring the
 * event buffer, setting the user, session and flow tag, flushing or reading buffered events, and
 * reporting errors and handled exceptions. Each constant of the two nested enums carries its own
 * string, which toString gives in place of the Java name.
 */
package com.wellato.cms.services.metrics;

import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.Vector;

/**
 * The CMS client's metrics service: the SDK's {@link com.wellato.sdk.services.metrics.MetricsService} less the
 * client certificate, which the CMS client's network calls don't take.
 */
public interface MetricsService {

	void sendCustomMetrics(String groupId, Object metrics);

	void sendEvent(EventType eventType, String eventSubType, String formId, String widgetId, String flowTag, String metaData)
			throws KonyException;

	void setEventConfig(EventConfigType confType, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException;

	void setUserId(String userId);

	void setSessionId(String sessionId);

	void setFlowTag(String flowTag) throws KonyException;

	String getFlowTag();

	void clearFlowTag();

	void setBatchSize(int batchSize) throws KonyException;

	void flushEvents();

	Vector<Hashtable> getEventsInBuffer();

	void reportError(String errorCode, String errorType, String errorMessage, String errorDetails) throws KonyException;

	void reportHandledException(String exceptionCode, String eventSubType, String exceptionMessage, String exceptionDetails)
			throws KonyException;

	/**
	 * toString gives the stored string rather than the constant's name, so CONF_TYPE_BUFFER prints
	 * as "BUFFER" and CONF_TYPE_INSTANT as "INSTANT".
	 */
	enum EventConfigType {
		CONF_TYPE_INSTANT("INSTANT"), CONF_TYPE_BUFFER("BUFFER");

		private final String stringVal;

		EventConfigType(String value) {
			stringVal = value;
		}

		public String toString() {
			return stringVal;
		}
	}

	/**
	 * Like EventConfigType, each constant prints as its stored string through toString:
	 * EVENT_TYPE_FORM_ENTRY gives "FormEntry", and EVENT_TYPE_APPTRANSITION gives "AppTransition".
	 */
	enum EventType {
		EVENT_TYPE_FORM_ENTRY("FormEntry"),
		EVENT_TYPE_FORM_EXIT("FormExit"),
		EVENT_TYPE_TOUCH("Touch"),
		EVENT_TYPE_SERVICE_REQUEST("ServiceRequest"),
		EVENT_TYPE_SERVICE_RESPONSE("ServiceResponse"),
		EVENT_TYPE_GESTURE("Gesture"),
		EVENT_TYPE_ORIENTATION("Orientation"),
		EVENT_TYPE_ERROR("Error"),
		EVENT_TYPE_EXCEPTION("Exception"),
		EVENT_TYPE_CRASH("Crash"),
		EVENT_TYPE_CUSTOM("Custom"),
		EVENT_TYPE_APPTRANSITION("AppTransition"),
		EVENT_TYPE_APPLOAD("AppLoad");

		private final String stringValue;

		EventType(String value) {
			stringValue = value;
		}

		public String toString() {
			return stringValue;
		}
	}
}
