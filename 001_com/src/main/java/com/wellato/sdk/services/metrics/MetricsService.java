package com.wellato.sdk.services.metrics;

import com.wellato.sdk.common.KonyException;

import java.util.Hashtable;
import java.util.Vector;

public interface MetricsService {

    /**
     * Send event of type Custom
     *
     * @param name Name of the event
     * @param value Value associated with the event
     */
    void sendCustomMetrics(String name, Object value);

    /**
     * Generates and sends the events
     *
     * Note: The events are accumulated in the local storage (database). Once maximum number of events is reached,
     * they are sent to the Analytics server by default and cleared from the local DB
     *
     * @param eventType One of the different EventTypes
     * @param name Event name
     * @param extraData1 Optional attribute specific to the event type
     * @param extraData2 Optional attribute specific to the event type
     * @param extraData3 Optional attribute specific to the event type
     * @param extraData4 Optional attribute specific to the event type
     *
     * @throws KonyException if any error
     * */
    void sendEvent(EventType eventType, String name, String extraData1,String extraData2,
                   String extraData3, String extraData4)
            throws KonyException;



    /**
     * Configuration for when report can be used.
     * Configured before calling the report method.
     *
     * @param type        Type of the configuration (CONF_TYPE_INSTANT --> Report and send each event as it happens, CONF_TYPE_BUFFER --> Add events to DB)
     * @param minEntries  Minimum number of entries to be invoked when reporting
     * @param maxEntries  Maximum number of entries to be invoked when reporting
     *
     * @throws KonyException if any error
     */
    void setEventConfig(EventConfigType type, int minEntries, int maxEntries)
            throws KonyException;

    /**
     * Sets the user identifier for tracking.
     * <p/>
     * This user id can be used to map multiple devices to the same user, and track them. Once
     * this ID is set, it is sent as part of all the subsequent requests.
     *
     * @param userId an unique identifier which can be used for targeting and filtering later.
     */
    void setUserId(String userId);

    /**
     * Sets the session id for tracking
     *
     * This session Id will be used to identify the session. Will be sent as part of all subsequent
     * send event requests.
     *
     * @param sessionId An unique identifier used for identifying the session
     */
    void setSessionId(String sessionId);

    /**
     * Clear the flow tag
     */
    void clearFlowTag();

    /**
     * set the size of the events to be stored before flushing out.
     *
     * @param size maximum size for the buffer,above which the events should be
     * flushed out.
     *
     * @throws KonyException if any error
     */
    void setBatchSize(int size) throws KonyException;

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
     * Enum which contains various configurations of event.
     *
     * Supported configurations are:
     * CONF_TYPE_INSTANT : All the events will be reported as soon as possible
     * CONF_TYPE_BUFFER :  Events are queued till they reach a specific number and then reported
     *
     */
    enum EventConfigType {
        CONF_TYPE_INSTANT("INSTANT"), CONF_TYPE_BUFFER("BUFFER");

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
     */
    enum EventType {
        EVENT_TYPE_FORM_ENTRY("FormEntry",0),
        EVENT_TYPE_FORM_EXIT("FormExit",1),
        EVENT_TYPE_TOUCH("Touch",2),
        EVENT_TYPE_SERVICE_REQUEST("ServiceRequest",3),
        EVENT_TYPE_SERVICE_RESPONSE("ServiceResponse",4),
        EVENT_TYPE_GESTURE("Gesture",5),
        EVENT_TYPE_ORIENTATION("Orientation",6),
        EVENT_TYPE_ERROR("Error",7),
        EVENT_TYPE_EXCEPTION("Exception",8),
        EVENT_TYPE_CRASH("Crash",9),
        EVENT_TYPE_CUSTOM("Custom",10),
        EVENT_TYPE_APPTRANSITION("AppTransition",11),
        EVENT_TYPE_APPLOAD("AppLoad",12),
        EVENT_TYPE_COMPONENT("Component",13);

        private String stringValue;
        private int intValue;

        private EventType(String toString, int value) {
            stringValue = toString;
            intValue = value;
        }

        public String toString() {
            return String.valueOf(this.stringValue);
        }
    }

    /*
    * These methods are added for metrics and crash reporting
     */

    /**
     * Reports an error.
     * Only additional parameter is to supply the type name
     *
     * @param errorCode type will be exception classname .
     * @param errorMessage Error message.
     * @param stringError Stringified error.
     * @param type Exception type.
     *
     * @throws KonyException if any error
     * */
    void reportError(String errorCode, String errorMessage, String stringError, String type)
            throws KonyException;

    /**
     * Loads client certificate(.p12) for authentication
     * @param data Base64 encoded data of p12 certificate file as a string
     *
     * @return boolean result of API
     */
    boolean loadClientCertificate(Object data);

    /**
     * Removes/unloads certificate loaded for authentication
     */
    void removeClientCertificate();

    /**
     * Reports a handled exception with a custom errorType.
     *
     * @param errorCode Error code to identify a particular type of error .
     * @param errorMessage Error message.
     * @param stringError Stringified error.
     * @param errorType Name of the error.Must be VERSION SPECIFIC.
     * Used to differentiate Versions from one another
     *
     * @throws KonyException Exception if any error
     */
    void reportHandledException(String errorCode, String errorMessage, String stringError,
                                String errorType) throws KonyException;

    /**
     * Sets flow tag for tracking events
     * This flow tag can be fetched in onPause() / onResume() events of a Activity
     * Will be sent as part of all subsequent send event requests
     * Flow tag is added for the following event types
     * 1. Crash 2. Form entry and Exit 3. Gesture 4. AppLoad 5. AppTransition
     *
     * @param flowTag
     * Flow tag is used to map all the events under a flow. Not to be confused with flows
     * configured in Konylytics
     * @throws KonyException if any incorrect usage or input
     */
    void setFlowTag(String flowTag) throws KonyException;

    /**
     * returns the current flow tag
     * @return current flow tag
     */
    String getFlowTag();

}
