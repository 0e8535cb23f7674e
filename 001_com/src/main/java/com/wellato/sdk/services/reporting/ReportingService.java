package com.wellato.sdk.services.reporting;

import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.Vector;

@Deprecated
public interface ReportingService {

    /**
     * Report the custom events
     *
     * @deprecated Use {@link com.wellato.sdk.services.metrics.MetricsService#sendCustomMetrics(String, Object)} instead.
     *
     * @param eventName Name of the event
     * @param additionalInfo Additional information relevant to the event
     */
    @Deprecated
    void report(String eventName, Hashtable additionalInfo);

    /**
     * Generates and sends the events
     *
     * Note: The events are accumulated in the local storage (database). Once maximum number of events is reached,
     * they are sent to the Analytics server by default and cleared from the local DB
     *
     * @deprecated Use {@link com.wellato.sdk.services.metrics.MetricsService#sendEvent(com.wellato.sdk.services.metrics.MetricsService.EventType, String, String, String, String, String)} instead.
     *
     * @param eventType One of the different EventTypes
     * @param eventName Event name
     * @param methodId Optional attribute specific to the event type
     * @param referenceId Optional attribute specific to the event type
     *
     * @throws KonyException if any error
     * */
    @Deprecated
    void reportEvents(EventType eventType, String eventName, String methodId, String referenceId, String addInfo)
        throws KonyException;


    /**
     * Configuration for when report can be used.
     * Configured before calling the report method.
     *
     * @param type         Type of the configuration.
     *                     Have values CONF_TYPE_INSTANT and CONF_TYPE_BUFFER.
     *                     This shows (usage pattern) how the report method will be called and its entries reported.
     * @param reportEntries Remaining parameters defines when and how the {@link #report(String, Hashtable)} is called.
     * @throws KonyException if any error
     */
    void setEventConfig(EventConfigType type, int reportEntries, int flushEntries) throws KonyException;


    /**
     * Sets the user identifier for tracking.
     * <p/>
     * This user id can be used to map multiple devices to the same app, and track the user experience.
     * Once this ID is set, it is sent as part of all the subsequent requests.
     *
     * @param userId a unique identifier to identify the user in the app.
     */
    void setUserId(String userId);

    /**
     * Sets flow tag for tracking events
     * This flow tag can be fetched in onPause() / onResume() events of a Activity
     * Will be sent as part of all subsequent send event requests
     * Flow tag is added for the following event types
     * 1. Crash 2. Form entry and Exit 3. Gesture 4. AppLoad 5. AppTransition
     *
     *  @deprecated Use {@link com.wellato.sdk.services.metrics.MetricsService#setFlowTag(String)} instead.
     *
     * @param flowTag
     * Flow tag is used to map all the events under a flow. Not to be confused with flows
     * configured in Konylytics
     * @throws KonyException if any incorrect usage or input
     */
    @Deprecated
    void setEventFlowTag(String flowTag) throws KonyException;

    /**
     * returns the current flow tag
     *
     * @deprecated Use {@link com.wellato.sdk.services.metrics.MetricsService#getFlowTag()} instead.
     *
     * @return current flow tag
     */
    @Deprecated
    String getEventFlowTag();

    /**
     * Clear the flow tag
     *
     * @deprecated Use {@link com.wellato.sdk.services.metrics.MetricsService#clearFlowTag()} instead.
     */
    @Deprecated
    void clearEventFlowTag();

    /**
     * Flushes out the events to the server.
     *
     * This starts a background thread which sends events to the server and clears
     * them on success. This is asynchronous and would return immediately. The framework takes
     * care of running this in the background.
     */
    void flushEvents();

    /**
     * Returns all the {@link Hashtable} available in a {@link Vector} of events from database.
     *
     * @return Vector of events available in the database
     */
    Vector<Hashtable> getEventsInBuffer();

    /**
     * Enum which contains various configurations of report.
     *
     * Supported configurations are:
     * CONF_TYPE_INSTANT : All the event messages are flushed even as soon as possible
     * CONF_TYPE_BUFFER :  Messages are queued till they reach a specific number and then flushed
     *
     */
    public static enum EventConfigType {
        CONF_TYPE_INSTANT("INSTANT"),
        CONF_TYPE_BUFFER("BUFFER");

        private String stringVal;

        EventConfigType(String value) {
            this.stringVal = value;
        }

        public String toString() {
            return String.valueOf(this.stringVal);
        }

    }

    /**
     * Holds the names of the various kinds of events.
     *
     * @deprecated Consider migrating to {@link com.wellato.sdk.services.metrics.MetricsService.EventType}
     */
    @Deprecated
    public static enum EventType {
        EVENT_TYPE_FORM_ENTRY("FormEntry",0),
        EVENT_TYPE_FORM_EXIT("FormExit",1),
        EVENT_TYPE_TOUCH("Touch",2),
        EVENT_TYPE_SERVICE_CALL("ServiceCall",3),
        EVENT_TYPE_GESTURE("Gesture",4),
        EVENT_TYPE_ORIENTATION("Orientation",5),
        EVENT_TYPE_CUSTOM("Custom",6);

        private String stringValue;
        private int intValue;

        private EventType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        public String toString() {
            return String.valueOf(this.stringValue); }
    }
}
