/*
 * Collects app metrics (session starts, custom metric groups and events such as errors and handled
 * exceptions) and posts them asynchronously to the URLs held in the report configuration. Events
 * are validated, stamped with a timestamp and session id, and appended to the shared in-memory
 * buffer in MetricsUtility. They move into the SQLite events table when the buffer size reaches a
 * multiple of the auto-flush count, in INSTANT mode, or for error and crash events. Batches are
 * then flushed from that table one request at a time, guarded by static flags. The constructor
 * needs init to have filled the report configuration first, and session starts follow a 30-minute
 * inactivity rule driven by a foreground listener.
 */
package com.wellato.sdk.client;

import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.wellato.cms.client.ApplicationStatus;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.metrics.MetricsService;
import com.wellato.sdk.services.reporting.ReportingService;

import java.net.HttpURLConnection;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves both the metrics and the reporting interfaces with one set of state; each deprecated
 * reporting-side method forwards to its metrics-side counterpart, so the two entry points behave
 * alike apart from the image-name filter in the public sendEvent.
 */
class ReportingServiceImpl implements MetricsService, ReportingService {


    private static String TAG = "ReportingServiceImpl";
    /**
     * Static and shared by all instances: true while no batch request is outstanding. It is
     * cleared just before a flush request is sent and set back in both callbacks; while it is
     * false, flushEventsInBackground returns at once, so overlapping batches are never posted.
     */
    private static boolean flusheventsFlag = true;
    /**
     * When true, a flush goes ahead even if fewer events than the batch size are stored.
     * flushEvents sets it; it is cleared when the table is empty, when the request-id lookup
     * fails, or when a request fails, and it stays set across successful batches so a chain drains
     * the table.
     */
    private static boolean forceFlushFlag;
    /**
     * Maximum no.of events to store on the application before firing
     */
    private int eventBufferAutoFlushCount = 15;
    /**
     * Upper bound on stored plus buffered events: once the table count plus the buffer size
     * reaches it, sendEvent drops new events. It also caps the value that setBatchSize accepts.
     */
    private int eventBufferMaxCount = 1000;
    /**
     * Holds the string form of the chosen config enum; sendEvent compares it with the INSTANT
     * constant's string, and any other value means buffered behaviour.
     */
    private String confType = "BUFFER";

    /**
     * Current flow tag, set through setFlowTag
     */
    private String flowTag = "";




    //Key names
    private final String KEY_EVENT_TYPE = "evttype";
    /**
     * These keys, with the event-type key above, name the entries of each event Hashtable that
     * sendEvent builds and that is later stored in the events table.
     */
    private final String KEY_EVENT_SUB_TYPE = "evtSubType";
    private final String KEY_FORM_ID = "formID";
    private final String KEY_WIDGET_ID = "widgetID";
    private final String KEY_FLOW_TAG = "flowTag";
    private final String KEY_SESSION_TAG = "SID";
    private final String KEY_TIMESTAMP_TAG = "ts";

    private final String KEY_METADATA = "metaData";

    /**
     * Registered only from captureSessionInfo(true), and only when the status object has no
     * listeners yet, so repeated forced starts do not add it twice. Returning to the foreground
     * calls captureSessionInfo(false), which starts a session only if the stored last access is 30
     * minutes old or missing.
     */
    ApplicationStatus.Listener myListener = new ApplicationStatus.Listener() {
        @Override
        public void onBecameForeground() {
            KonyLogger.d(TAG, "inForeground");
            captureSessionInfo(false);
        }

        @Override
        public void onBecameBackground() {
            KonyLogger.d(TAG, "inbackground");
            MetricsUtility.captureBackgroundTime();
        }
    };


    /**
     * Creation fails unless init has filled the report configuration; if init recorded an
     * exception, that one is rethrown in wrapped form, otherwise a generic message asks for init
     * to be called first.
     */
    public ReportingServiceImpl() throws KonyException {
        if (KonySettings.reportConfiguration == null) {
            if (KonySettings.currentException == null)
                throw new KonyException("Call Init First");
            else
                throw new KonyException(KonySettings.currentException);
        }
    }

    /**
     * Checks the last access time to the start and a valid session. If older than 30 mins,since
     * start a new session is generated and session information is updated.
     */
    public void captureSessionInfo(boolean forceToStartNewSession) {
        // Starts as true so that, when no last-access time is stored at all, a new session is
        // posted.
        boolean newSession = true;

        // A forced start registers the lifecycle listener and clears the last access through
        // MetricsUtility before the time check below runs.
        if (forceToStartNewSession) {
            if (KonyClient.applicationStatus != null && KonyClient.applicationStatus.listeners.size() == 0) {
                KonyClient.applicationStatus.addListener(myListener);
            }
            MetricsUtility.clearLastAccess();
        }

        // Example: last access stored at 10:00 and now 10:29 gives 29 minutes, under the 1,800,000
        // ms limit, so no session is posted; at 10:30 the difference equals the limit, the stored
        // time is removed and a session is posted. A forced call always removes it.
        if (KonyClient.getStorageManager().getItem("konyLastAccessTime") != null) {
            Date now = new Date();
            Long lastAccessTime = (Long) KonyClient.getStorageManager().getItem("konyLastAccessTime");
            if ((now.getTime() - lastAccessTime) >= (30 * 60 * 1000) || forceToStartNewSession)
                KonyClient.getStorageManager().removeItem("konyLastAccessTime");
            else
                newSession = false;
        }

        if (newSession) {
            try {
                // Failures while building the request are only logged, so session capture never
                // throws to the lifecycle callback or the caller.
                postSessionInfoInBackground();
            } catch (KonyException e) {
                KonyLogger.printStackTrace(e);
            }
        }


    }

    /**
     * Posts the device info for operation 1 to the session URL. On success it clears the stored
     * offline-access data and offline session count, then starts a flush if the events table holds
     * rows, so events gathered before the session was accepted go out next.
     */
    private void postSessionInfoInBackground() throws KonyException {
        String sessionApiUrl = KonySettings.reportConfiguration.get("sessionurl");
        KonyRestClient2 sessionService = new KonyRestClient2(sessionApiUrl, "POST", "application/x-www-form-urlencoded;charset=utf-8",
                new ServiceCallback() {

                    @Override
                    public void onSuccess(JSONObject response) {

                        KonyLogger.d("TAG", "" + response);
                        KonyClient.getStorageManager().removeItem("konyOfflineAccessData");
                        KonyClient.getStorageManager().removeItem("konyOfflineSessionsCount");
                        if (SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents") > 0) {
                            try {
                                flushEventsInBackground();
                            } catch (KonyException e) {
                                KonyLogger.printStackTrace(e);
                            }
                        }
                    }

                    @Override
                    public void onFailure(JSONObject errorResponse, int statusCode) {
                        KonyLogger.d("TAG", "" + errorResponse);

                        // Offline session counter: starts at 1 when nothing is stored, otherwise
                        // the stored value plus one; for example a stored 49 becomes 50, which
                        // reaches the limit that is only logged.
                        int count = 1;
                        if (KonyClient.getStorageManager().getItem("konyOfflineSessionsCount") != null) {
                            count = (int) KonyClient.getStorageManager().getItem("konyOfflineSessionsCount") + 1;
                        }
                        KonyClient.getStorageManager().storeItem("konyOfflineSessionsCount", count);

                        if (count >= 50) {
                            KonyLogger.d(TAG, "Maximum Offline Sessions Exceeded");

                        }
                    }
                });
        // Operation code 1 is passed both to the headers and to the body builder; the custom
        // report uses 2 and the batch flush uses 4.
        sessionService.setHeaders(1, null);
        sessionService.setBodyParameters(addSessionParams(1));
        sessionService.executeAsync();
    }

    /**
     * Sends custom metrics data for the given group.
     *
     * @param groupId,    check for valid input
     * @param metricsObj, check for valid input
     */
    @Override
    public void sendCustomMetrics(String groupId, Object metricsObj) {
        // Only a JSONArray, JSONObject, Vector or Hashtable is accepted, and the group id must be
        // non-null. A 250-character group id passes while 251 is logged and dropped; valid inputs
        // are handed to MetricsUtility before the post, and the body is then built from
        // getDeviceInfo(2).
        if (groupId != null && metricsObj != null && (metricsObj instanceof JSONArray || metricsObj instanceof JSONObject || metricsObj instanceof Vector || metricsObj instanceof Hashtable)) {
            if (groupId.length() > 250) {
                KonyLogger.d(TAG, "groupId exceed the limit of 250 chars");
            } else {
                MetricsUtility.setGroupId(groupId);
                MetricsUtility.setMetrics(metricsObj);
                try {
                    postCustomReportInBackground();
                } catch (KonyException e) {
                    KonyLogger.printStackTrace(e);
                }
            }
        } else
            KonyLogger.d(TAG, "Invalid Parameters to Kony.metric.sendCustomMetrics");
    }

    /**
     * Posts a custom report with operation code 2; success removes the stored custom report data,
     * while failure is only logged and nothing is retried here.
     */
    private void postCustomReportInBackground() throws KonyException {
        String customApiUrl = KonySettings.reportConfiguration.get("customurl");
        KonyRestClient2 customService = new KonyRestClient2(customApiUrl, "POST", "application/x-www-form-urlencoded;charset=utf-8",
                new ServiceCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        KonyLogger.d("TAG", "" + response);
                        KonyClient.getStorageManager().removeItem("konyCustomReportData");


                    }

                    @Override
                    public void onFailure(JSONObject errorResponse, int statusCode) {
                        KonyLogger.d("TAG", "" + errorResponse);
                    }
                });
        customService.setHeaders(1, null);
        customService.setBodyParameters(addSessionParams(2));
        customService.executeAsync();


    }

    /**
     * Method to delete apps userId from preference storage.
     */
    protected void removeUserId() {
        if (KonyClient.getStorageManager().getItem("konyUserID") != null)
            KonyClient.getStorageManager().removeItem("konyUserID");
    }

    /**
     * Method to store apps userId in the preference storage.
     */
    @Override
    public void setUserId(String userId) {
        // A null id or one over 100 characters is logged and ignored, so any id stored earlier
        // remains in storage.
        if (userId == null) {
            KonyLogger.d(TAG, "Invalid Parameters to setUserId()");
        } else {
            if (userId.length() > 100) {
                KonyLogger.d(TAG, "userId exceed the limit of 100 chars");
            } else {
                KonyClient.getStorageManager().storeItem("konyUserID", userId);
            }
        }
    }

    /**
     * Adds session ids to form parameters
     *
     * @param operation: flag indicating whether session or report
     */
    private Hashtable addSessionParams(int operation) {
        // Wraps the device info JSON for the given operation code, as a string, under a single
        // form field that forms the whole request body.
        Hashtable params = new Hashtable();
        params.put("konyreportingparams", MetricsUtility.getDeviceInfo(operation).toString());
        return params;
    }

    /**
     * @deprecated Rename method for {@link com.wellato.sdk.services.metrics.MetricsService#setEventConfig(MetricsService.EventConfigType, int, int)}.
     */
    @Override
    @Deprecated
    public void setEventConfig(ReportingService.EventConfigType config, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException {
        // Delegates to the int overload before recording the config type, so invalid counts throw
        // and leave confType unchanged.
        if (config == null) {
            throw new KonyException("Provide a proper confType. It should be either INSTANT or BUFFER", "KNY2005E");
        }
        KonyLogger.d(TAG, "setEventConfig(ConfType: " + config.toString() + ", eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");
        setEventConfig(eventBufferAutoFlushCount, eventBufferMaxCount);
        confType = config.toString();
    }

    @Override
    public void setEventConfig(MetricsService.EventConfigType config, int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException {
        // Same checks and order as the deprecated overload: counts are validated first, and
        // confType changes only if they pass.
        if (config == null) {
            throw new KonyException("Provide a proper confType. It should be either INSTANT or BUFFER", "KNY2005E");
        }
        KonyLogger.d(TAG, "setEventConfig(ConfType: " + config.toString() + ", eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");
        setEventConfig(eventBufferAutoFlushCount, eventBufferMaxCount);
        confType = config.toString();
    }


    @Override
    public void setBatchSize(int batchSize) throws KonyException {
        // Accepts 1 up to the current eventBufferMaxCount inclusive; with the default 1000, both 1
        // and 1000 pass while 0 and 1001 throw. The check uses the current maximum, so raise the
        // maximum through setEventConfig before setting a larger batch. The value is static in
        // BatchEventManager and so applies to every instance.
        if (batchSize <= 0 || batchSize > eventBufferMaxCount) {
            throw new KonyException("Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount", "KNY2005E");
        }
        BatchEventManager.batchSize = batchSize;
        KonyLogger.d("Batch size set to: " + BatchEventManager.batchSize);
    }

    @Override
    public boolean loadClientCertificate(Object cert) {
        return KonySSLSocketFactoryURLConnection.loadClientCertificate(cert);
    }

    @Override
    public void removeClientCertificate() {
        KonySSLSocketFactoryURLConnection.removeClientCertificate();
    }


    /**
     * Both counts must be positive and the auto-flush count may not exceed the maximum: (15, 1000)
     * passes, (20, 10) throws. All checks run before either field is assigned, so a failure keeps
     * both old values. The batch size already set is not checked against the new maximum.
     */
    public void setEventConfig(int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException {
        KonyLogger.d(TAG, "setEventConfig(eventBufferAutoFlushCount: " + eventBufferAutoFlushCount + ", eventBufferMaxCount: " + eventBufferMaxCount + ") called");
        if (eventBufferAutoFlushCount <= 0) {
            throw new KonyException("Value of eventBufferAutoFlushCount can not be less than  or equals to zero", "KNY2005E");
        }
        if (eventBufferMaxCount <= 0) {
            throw new KonyException("Value of eventBufferMaxCount value can not be less than or equals to zero", "KNY2005E");
        }

        if (eventBufferAutoFlushCount > eventBufferMaxCount) {
            throw new KonyException("Value of eventBufferAutoFlushCount can not be greater than eventBufferMaxCount value", "KNY2005E");
        }
        this.eventBufferAutoFlushCount = eventBufferAutoFlushCount;
        this.eventBufferMaxCount = eventBufferMaxCount;


    }

    /**
     * @deprecated Rename method for {@link #setFlowTag(String)} setFlowTag}.
     */
    @Override
    @Deprecated
    public void setEventFlowTag(String flowTag) throws KonyException {
        setFlowTag(flowTag);
    }

    @Override
    public void setFlowTag(String flowTag) throws KonyException {
        // A null flow tag is accepted and stored; sendEvent then adds a flow tag only when the
        // call supplies one. A value over 256 characters throws and keeps the previous tag.
        KonyLogger.d(TAG, "setEventFlowTag(flowTag: " + flowTag + ") called");
        if (flowTag != null)
            if (flowTag.length() > 256) {
                throw new KonyException("flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars", "KNY2005E");
            }
        this.flowTag = flowTag;
    }

    @Override
    public String getFlowTag() {
        return flowTag;
    }

    /**
     * @deprecated Rename method for {@link #getFlowTag()}.
     */
    @Override
    @Deprecated
    public String getEventFlowTag() {
        return getFlowTag();
    }

    @Override
    public void clearFlowTag() {
        // Resets to the empty string rather than null, so sendEvent still attaches an empty flow
        // tag to every event that has none of its own.
        flowTag = "";
    }

    /**
     * @deprecated Rename method for {@link #clearFlowTag()}.
     */
    @Override
    @Deprecated
    public void clearEventFlowTag() {
        clearFlowTag();
    }


    /**
     * Report an error to server
     *
     * @param errorCode   : {@link ReportingService}
     * @param errorSubType: subcode of the error type e.g. Invalid credentials etc.
     * @param errorMsg:     Error message same that we get from server.
     * @param errorDetails: In the form of a stringified JSON. JSON containing stacktrace, fileName,
     *                      methodName, lineNumber etc.
     */
    @Override
    public void reportError(String errorCode, String errorSubType, String errorMsg, String errorDetails) throws KonyException {
        // Builds the metadata JSON from the code and message and copies four fields out of
        // errorDetails; flowTag, formID and widgetID from the details become the event's own
        // fields rather than metadata. Example: details {"errfile":"a.js","formID":"f1"} give
        // metadata holding errcode, errmsg and errfile, and formID f1. A parse failure is logged,
        // and the event is still sent with what was gathered.
        String formID = null;
        String widgetID = null;
        String flowTag = null;
        JSONObject errorJSON = new JSONObject();
        //convert errorDetails to JSON
        try {
            if (errorCode != null)
                errorJSON.put("errcode", errorCode);
            if (errorMsg != null)
                errorJSON.put("errmsg", errorMsg);
            if (errorDetails != null) {
                JSONObject temp = new JSONObject(errorDetails);
                if (!temp.isNull("errfile"))
                    errorJSON.put("errfile", temp.getString("errfile"));
                if (!temp.isNull("errmethod"))
                    errorJSON.put("errmethod", temp.getString("errmethod"));
                if (!temp.isNull("errline"))
                    errorJSON.put("errline", temp.getString("errline"));
                if (!temp.isNull("errstacktrace"))
                    errorJSON.put("errstacktrace", temp.getString("errstacktrace"));
                if (!temp.isNull("flowTag"))
                    flowTag = temp.getString("flowTag");
                if (!temp.isNull("formID"))
                    formID = temp.getString("formID");
                if (!temp.isNull("widgetID"))
                    widgetID = temp.getString("widgetID");
            }
        } catch (JSONException e) {
            KonyLogger.d("TAG" + "Exception occured while converting ErrorDetails to A JSON");
            KonyLogger.printStackTrace(e);
        } catch (Exception e) {
            KonyLogger.d("TAG" + "Exception occured while reporting error");
            KonyLogger.printStackTrace(e);
        }
        // The error type makes sendEvent move the buffer to the table and attempt a flush at once;
        // with no flowTag in the details, the instance flow tag is used.
        sendEvent(MetricsService.EventType.EVENT_TYPE_ERROR, errorSubType, formID, widgetID, flowTag, errorJSON.toString());
    }

    /**
     * Report an exception to server
     *
     * @param exceptionCode:       : {@link ReportingService}
     * @param exceptionSubType: subcode of the exception type e.g. NullPointer etc.
     * @param exceptionMsg:     Error message same that we get from server.
     * @param exceptionDetails: In the form of a stringified JSON. JSON containing stacktrace, fileName,
     *                          methodName, lineNumber etc.
     */
    @Override
    public void reportHandledException(String exceptionCode, String exceptionSubType, String exceptionMsg, String exceptionDetails) throws KonyException {
        // Mirrors reportError with exception-prefixed keys; the exception type is not one that
        // forces an immediate flush, so these events follow the normal buffer rules.
        String formID = null;
        String widgetID = null;
        String flowTag = null;
        JSONObject exceptionJSON = new JSONObject();
        //convert exceptionDetails to JSON
        try {
            if (exceptionCode != null)
                exceptionJSON.put("exceptioncode", exceptionCode);
            if (exceptionMsg != null)
                exceptionJSON.put("exceptionmsg", exceptionMsg);
            if (exceptionDetails != null) {
                JSONObject temp = new JSONObject(exceptionDetails);
                if (!temp.isNull("exceptionfile"))
                    exceptionJSON.put("exceptionfile", temp.getString("exceptionfile"));
                if (!temp.isNull("exceptionmethod"))
                    exceptionJSON.put("exceptionmethod", temp.getString("exceptionmethod"));
                if (!temp.isNull("exceptionline"))
                    exceptionJSON.put("exceptionline", temp.getString("exceptionline"));
                if (!temp.isNull("exceptionstacktrace"))
                    exceptionJSON.put("exceptionstacktrace", temp.getString("exceptionstacktrace"));
                if (!temp.isNull("flowTag"))
                    flowTag = temp.getString("flowTag");
                if (!temp.isNull("formID"))
                    formID = temp.getString("formID");
                if (!temp.isNull("widgetID"))
                    widgetID = temp.getString("widgetID");
            }
        } catch (JSONException e) {
            KonyLogger.d("TAG" + "Exception Occured while converting Exception Details to A JSON");
            KonyLogger.printStackTrace(e);
        } catch (Exception e) {
            KonyLogger.d("TAG" + "Exception occured while reporting exception");
            KonyLogger.printStackTrace(e);
        }
        sendEvent(MetricsService.EventType.EVENT_TYPE_EXCEPTION, exceptionSubType, formID, widgetID, flowTag, exceptionJSON.toString());
    }

    /**
     * A general purpose event to be sent to the server for the purpose of metrics.
     *
     * @param eventType    like Touch, Press, Swipe etc.
     * @param eventSubType like leftSwipe, rigntSwipe etc.
     * @param formID:      The formID in which the event occurred, Can be NULL as well
     * @param widgetID:    The widgetID on which the event occurred, Can be NULL as well
     * @param flowTag:     The flow name in which the event occurred, Can be NULL as well
     *                     <p>
     *                     In case of events other than ERROR_EVENTS and EXCEPTION_EVENTS, an event with which clients can report events like touch, press,
     *                     swipe etc.
     * @deprecated Rename method for {@link #sendEvent(MetricsService.EventType, String, String, String, String, String)}.
     */
    @Override
    @Deprecated
    public void reportEvents(ReportingService.EventType eventType, String eventSubType, String formID, String widgetID, String flowTag) throws KonyException {
        // Passes the enum's string straight to the private sendEvent, so the image-name filter of
        // the public sendEvent is skipped for these events.
        sendEvent(eventType.toString(), eventSubType, formID, widgetID, flowTag, null);
    }

    /**
     * A general purpose event to be sent to the server for the purpose of metrics.
     * If {@code eventType} is either EVENT_TYPE_SERVICE_REQUEST or EVENT_TYPE_SERVICE_RESPONSE and if {@code eventSubType}
     * is an image name, then that event is not submitted.
     *
     * @param eventType    like Touch, Press, Swipe etc.
     * @param eventSubType like leftSwipe, rigntSwipe etc.
     * @param formID:      The formID in which the event occurred, Can be NULL as well
     * @param widgetID:    The widgetID on which the event occurred, Can be NULL as well
     * @param flowTag:     The flow name in which the event occurred, Can be NULL as well
     *                     <p>
     *                     In case of events other than ERROR_EVENTS and EXCEPTION_EVENTS, an event with which clients can report events like touch, press,
     *                     swipe etc.
     */
    @Override
    public void sendEvent(MetricsService.EventType eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyException {

        // Service request and response events whose subtype is a whitespace-free name ending in an
        // image extension, matched without regard to case, are dropped silently. "logo.PNG" is
        // dropped; "my logo.png" and "logo.png?x=1" are kept, since matches() needs the whole
        // string to fit the pattern.
        if ((eventType.equals(MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST) || eventType.equals(MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE)) && eventSubType != null) {
            String regex = "([^\\s]+(\\.(?i)(jpg|png|jpeg|tiff|gif|bmp|svg|ico))$)";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(eventSubType);
            if (matcher.matches()) {
                return;
            }
        }

        sendEvent(eventType.toString(), eventSubType, formID, widgetID, flowTag, metaData);

    }

    /**
     * Checks run in order: a null event type throws first, then each optional string is limited to
     * 256 characters, all before anything is buffered, so a failure leaves the buffer unchanged.
     */
    private void sendEvent(String eventType, String eventSubType, String formID, String widgetID, String flowTag, String metaData) throws KonyException {
        JSONObject eventJSON;
        if (eventType == null)
            throw new KonyException("eventType can not be null. Provide a proper eventType", "KNY2005E");
        isArgumentValid(eventSubType, "eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars");
        isArgumentValid(formID, "formId value is greater than 256 characters. Provide a Form ID with at most 256 chars");
        isArgumentValid(widgetID, "widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars");
        isArgumentValid(flowTag, "flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars");

        long eventsinDB = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
        KonyLogger.println(4, "EVENTS", "Events in Storage: " + eventsinDB);
        // Capacity example with the default maximum of 1000: 990 stored and 9 buffered gives 999,
        // so the event is accepted; with 10 buffered the sum is 1000, the event is dropped, and a
        // flush is attempted instead.
        if ((eventsinDB + MetricsUtility.eventBuffer.size()) < eventBufferMaxCount) {
            boolean invocationFailed = false;
            Hashtable eventData = new Hashtable();
            try {
                // The timestamp and session id are taken when the event is buffered, not when it
                // is later stored or sent.
                eventData.put(KEY_TIMESTAMP_TAG, MetricsUtility.getCurrentDateTime());
                eventData.put(KEY_SESSION_TAG, MetricsUtility.getSID());
                eventData.put(KEY_EVENT_TYPE, eventType);

                if (eventSubType != null) {
                    eventData.put(KEY_EVENT_SUB_TYPE, eventSubType);
                }
                if (formID != null) {
                    eventData.put(KEY_FORM_ID, formID);
                }
                if (widgetID != null) {
                    eventData.put(KEY_WIDGET_ID, widgetID);
                }
                // A per-call flow tag wins; otherwise the instance flow tag set by setFlowTag,
                // including an empty one after clearFlowTag, is used.
                if (flowTag != null) {
                    eventData.put(KEY_FLOW_TAG, flowTag);
                } else if (this.flowTag != null) {
                    eventData.put(KEY_FLOW_TAG, this.flowTag);
                }
                if (metaData != null) {
                    eventData.put(KEY_METADATA, metaData);
                }

                // Building a JSONObject serves as a check on the event; the Hashtable, not the
                // JSON, is what gets buffered. A failure marks the call so it throws after the try
                // block.
                try {
                    eventJSON = new JSONObject(eventData);
                } catch (NullPointerException e) {
                    KonyLogger.printStackTrace(e);
                    eventJSON = null;
                    invocationFailed = true;
                }
                if (eventJSON != null)
                    MetricsUtility.eventBuffer.addElement(eventData);
                else {
                    KonyLogger.d(TAG, "Invalid eventJSON.");
                    invocationFailed = true;
                }

            } catch (Exception e){
                KonyLogger.printStackTrace(e);
            }
            if (invocationFailed)
                throw new KonyException("Invalid json string for events data");
            KonyLogger.println(4, "EVENTS", "EventData posted by user: " + eventData.toString());
            KonyLogger.println(4, "EVENTS", "Events in Buffer After call: " + MetricsUtility.eventBuffer.size());
            // Flush triggers: the buffer size is a multiple of the auto-flush count (with the
            // default 15, when the 15th event arrives after a clear), INSTANT mode, or an ERROR or
            // CRASH event. The whole buffer then goes to the table in one insert, the buffer is
            // cleared, and a flush is attempted, which still waits for a full batch unless forced.
            if ((MetricsUtility.eventBuffer.size() % eventBufferAutoFlushCount) == 0 || confType.equals(MetricsService.EventConfigType.CONF_TYPE_INSTANT.toString()) || eventType.equals(MetricsService.EventType.EVENT_TYPE_ERROR.toString()) || eventType.equals(MetricsService.EventType.EVENT_TYPE_CRASH.toString())) {
                long eventsInsertedInDB = storeEventsInDB(MetricsUtility.eventBuffer);
                KonyLogger.d(TAG, "Events inserted in DB" + eventsInsertedInDB);
                MetricsUtility.eventBuffer.clear();
                flushEventsInBackground();
            }
        } else {
            //buffer limit reached: log it and flush the stored events
            KonyLogger.e(TAG, "Event buffer size has exceeded the provided maxBufferSize limit");
            flushEventsInBackground();
        }

    }

    /**
     * Static, so flushEvents and sendEvent share it without an instance. Opens the events
     * database, inserts the whole vector in one call, and returns that call's row id, or -1 when
     * the insert reports failure or any exception is caught; the database and handler are closed
     * in finally on every path.
     */
    protected static long storeEventsInDB(Vector<Hashtable> hashtables) {
        SQLiteDatabase db = null;
        DatabaseHandler dbHandler = null;
        long rowIdForEventPersisted = -1;
        try {
            dbHandler = new DatabaseHandler(KonyClient.getContext(), "CMS_DB");
            db = dbHandler.getWritableDatabase();
            rowIdForEventPersisted = SQLiteUtil.executeInsert(db, "CMSEvents", hashtables);
            if (rowIdForEventPersisted != -1) {
                KonyLogger.i(TAG, "Buffered events inserted in database");
            } else {
                KonyLogger.e(TAG, "Buffered events not inserted in database");
            }

        } catch (SQLException e) {
            KonyLogger.e(TAG, "Exception Occured while storing events in DB: " + e.getMessage());
        } catch (Exception e) {
            KonyLogger.e(TAG, "Exception Occured while storing events in DB: " + e.getMessage());
        } finally {
            if (db != null)
                db.close();
            if (dbHandler != null)
                dbHandler.close();
        }
        return rowIdForEventPersisted;

    }

    @Override
    public void flushEvents() {
        // The buffer is moved to the table only when non-empty, and cleared only when the insert
        // did not return -1, so events stay in memory if storing fails. The force flag then lets
        // the flush ignore the batch-size threshold.
        if (!MetricsUtility.eventBuffer.isEmpty() && storeEventsInDB(MetricsUtility.eventBuffer) != -1) {
            MetricsUtility.eventBuffer.clear();
        }
        try {
            forceFlushFlag = true;
            flushEventsInBackground();
        } catch (KonyException e) {
            KonyLogger.printStackTrace(e);
        }
    }

    //Make Bulk_Req
    private void flushEventsInBackground() throws KonyException {
        // Returns while a batch request is still outstanding; the callbacks reopen the gate.
        if (!flusheventsFlag)
            return;
        int count;
        //Check DB for the batch
        long recordInDB = SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents");
        // An empty table also clears the force flag, so later flushes again wait for a full batch.
        if (recordInDB == 0) {
            forceFlushFlag = false;
            KonyLogger.i(TAG, "There are no events to flush");
            return;
        }
        try {
            // When the count reported by getCountOfEventsWithRequestID is non-zero, it replaces
            // the batch size as the number of rows the success handler deletes; for example a
            // count of 20 with a batch size of 50 gives 20.
            count = BatchEventManager.getCountOfEventsWithRequestID();
        } catch (KonyException e) {
            KonyLogger.e(TAG, e.getMessage());
            forceFlushFlag = false;
            return;
        }
        MetricsUtility.temp_batchSize = (count == 0) ? BatchEventManager.getBatchSize() : count;

        // Example with a batch size of 50: with 30 stored events and no force the method returns
        // without a request; with force it sends. Every early return comes before the gate is
        // closed, so none of them leaves it shut.
        if (recordInDB < BatchEventManager.getBatchSize() && !forceFlushFlag) {
            KonyLogger.i(TAG, "Events cannot be flushed as no. of events in storage are not greater than or equal to the batch Size");
            return;
        }
        // Closed just before the request is built; both callbacks set it back to true on every
        // path.
        flusheventsFlag = false;
        String customApiUrl = KonySettings.reportConfiguration.get("customurl");
        KonyRestClient2 flushEventsService = new KonyRestClient2(customApiUrl, "POST", "application/x-www-form-urlencoded;charset=utf-8",
                new ServiceCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        KonyLogger.d(TAG, "Inside Success Response" + response);
                        // Deletes temp_batchSize rows, resets the request id and recurses to send
                        // the next batch; the chain stops when the table is empty or, without
                        // force, when fewer than a batch remain.
                        boolean deletedFromDB = BatchEventManager.deleteBatchEventsFromDB(MetricsUtility.temp_batchSize);
                        if (deletedFromDB) {
                            KonyLogger.i(TAG, "Batch deleted from DB");
                            flusheventsFlag = true;
                            BatchEventManager.requestID = null;
                            try {
                                KonyLogger.i(TAG, "Flushing next batch with forceFlushFlag as :" + forceFlushFlag);
                                flushEventsInBackground();
                            } catch (KonyException e) {
                                KonyLogger.e("Exception Occurred In flushing events: ", e.getMessage());
                            }
                        } else {
                            KonyLogger.e(TAG, "Batch not deleted from DB");
                            flusheventsFlag = true;
                        }
                    }

                    @Override
                    public void onFailure(JSONObject errorResponse, int statusCode) {
                        KonyLogger.d(TAG, "Status:" + statusCode + " :::: errorResponse: " + errorResponse);
                        // Tags the unsent batch with a request id, so the next attempt picks its
                        // size up through the count lookup above, then reopens the gate and clears
                        // the force flag.
                        boolean updated = BatchEventManager.updateBatchWithRequestID(MetricsUtility.temp_batchSize);
                        if (updated)
                            KonyLogger.i(TAG, "Events batch updated with requestID");
                        else
                            KonyLogger.e(TAG, "Update with requestID failed");
                        flusheventsFlag = true;
                        forceFlushFlag = false;
                    }

                });
        // Operation code 4 is passed to both headers and body; the request gets a 180-second
        // timeout, and HTTP 200 and 504 are both passed as accepted codes.
        flushEventsService.setHeaders(4, null);
        Hashtable bodyParams = addSessionParams(4);
        flushEventsService.setBodyParameters(bodyParams);
        flushEventsService.setTimeOutInSecs(180);
        flushEventsService.setAcceptedHttpCodes(new int[]{HttpURLConnection.HTTP_OK, HttpURLConnection.HTTP_GATEWAY_TIMEOUT});
        flushEventsService.executeAsync();

    }


    /**
     * checks whether string length is more than 256
     */
    private boolean isArgumentValid(String param, String errorMessage) throws KonyException {
        // A null value passes; 256 characters pass and 257 throw. It returns true whenever it
        // returns, so callers rely only on the throw.
        if (param != null)
            if (param.length() > 256) {
                throw new KonyException(errorMessage, "KNY2005E");
            }
        return true;
    }

    @Override
    public Vector<Hashtable> getEventsInBuffer() {
        // Stored events come first, read only when the table has rows, followed by buffered events
        // in insertion order; the result holds the same Hashtable objects as the buffer, so
        // changing them changes the buffered events.
        Vector<Hashtable> data = new Vector<>();
        if (SQLiteUtil.getRecordInCMSTable("CMS_DB", "CMSEvents") > 0)
            data = BatchEventManager.getAllEventsFromDB();
        for (int i = 0; i < MetricsUtility.eventBuffer.size(); i++) {
            data.add((MetricsUtility.eventBuffer.elementAt(i)));
        }
        return data;
    }

    /**
     * Method for developer to manually set a sessionId.
     */

    @Override
    public void setSessionId(String sessionId) {
        // The id goes into a static field of MetricsUtility, so it is shared by all instances.
        MetricsUtility.sessionId = sessionId;
    }

    /**
     * @deprecated Method to be used to send custom type data.
     */
    @Override
    @Deprecated
    public void report(String groupId, Hashtable metrics) {
        // A Hashtable is one of the accepted metric types, so a non-null group id and metrics
        // table pass the type check in sendCustomMetrics.
        sendCustomMetrics(groupId, metrics);
    }


}
