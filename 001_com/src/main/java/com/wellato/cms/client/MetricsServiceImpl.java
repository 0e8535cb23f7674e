package com.wellato.cms.client;

import com.wellato.sdk.common.KonyException;
import com.wellato.cms.services.metrics.MetricsService;

import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Internal implementation of metric manager
 */
class MetricsServiceImpl implements MetricsService {
	private static String TAG = "MetricsServiceImpl";
	private int eventBufferAutoFlushCount = 15;
	private int eventBufferMaxCount = 1000;
	private String confType = "BUFFER";
	private String flowTag = "";
	private final String KEY_EVENT_TYPE = "evttype";
	private final String KEY_EVENT_SUB_TYPE = "evtSubType";
	private final String KEY_FORM_ID="formID";
	private final String KEY_WIDGET_ID = "widgetID";
	private final String KEY_FLOW_TAG = "flowTag";
	private final String KEY_SESSION_TAG = "SID";
	private final String KEY_TIMESTAMP_TAG = "ts";
	private final String KEY_METADATA = "metaData";
	private static boolean flusheventsFlag = true;
	private static boolean forceFlushFlag = false;

	private static Timer sessionExpiryTimer = new Timer();

	private TimerTask sessionExpiryTask;

	public MetricsServiceImpl() throws KonyException {
		if (KonyCMSSettings.reportConfiguration == null) {
			if (KonyCMSSettings.currentException == null) {
				throw new KonyException("Call Init First");
			} else {
				throw new KonyException(KonyCMSSettings.currentException);
			}
		}
	}

	/**
	 * Send IST only if the session's expired
	 */
	private void createSessionOnFgFromBg() {
		long lastaccesstime;
		if (KonyCMSClient.getStorageManager().getItem("konyLastAccessTime") != null) {
			Date date = new Date();
			lastaccesstime = (long) KonyCMSClient.getStorageManager()
					.getItem("konyLastAccessTime");

			long difftime = date.getTime() - lastaccesstime;
			if (difftime > 1800000L) {
				sendNewIST(false);
			}
		}
	}

	/**
	 * capture Session Info
	 * @param addListener - flag indicating whether to add a listener or not
	 */
	public void captureSessionInfo(boolean addListener) {
		scheduleOrResetTimerTask();
		if (addListener) {
			try {
				if(KonyCMSClient.applicationStatus != null && KonyCMSClient.applicationStatus.listeners.size() == 0){
					KonyCMSClient.applicationStatus.addListener(myListener);
				}

			} catch (Exception e) {
				KonyLogger.getSharedInstance()
						.logError("Exception while cancelling the timer : "
								+ e.getMessage());
			}
		}
		try {
			postSessionInfoInBackground();
		} catch (KonyException e) {
			KonyLogger.getSharedInstance().logException(
					"failed to post session info", e);
		}
	}

	/**
	 * cancel the timer and timertask
	 */
	private void cancelTimerAndTask(){
		if (sessionExpiryTask != null){
			sessionExpiryTask.cancel();
		}
		if (sessionExpiryTimer != null){
			sessionExpiryTimer.cancel();
		}
	}

	/**
	 * cancels the existing timertask and schedules a new Timertask for Session expiry
	 */
	private void scheduleOrResetTimerTask() {
		cancelTimerAndTask();
		sessionExpiryTimer = new Timer();
		createNewTimerTask();
		sessionExpiryTimer.scheduleAtFixedRate(sessionExpiryTask,
				14400000L,
				14400000L);
	}

	/**
	 * creates a new timer task for Session expiry
	 */
	private void createNewTimerTask() {
		sessionExpiryTask = new TimerTask() {
			public void run() {
				sendNewIST(false);
			}
		};
	}

	/**
	 * send new IST
	 * @param addListener - flag indicating whether to add a listener or not
	 */
	private void sendNewIST(boolean addListener) {
		MetricsUtility.clearLastAccess();
		captureSessionInfo(addListener);
	}

	/**
	 * post session info in background
	 * @throws KonyException
	 */
	//Session Info
	private void postSessionInfoInBackground() throws KonyException {
		String url = KonyCMSSettings.reportConfiguration.get("sessionurl");

		HashMap<String, String> header = null;
		Hashtable params = addSessionParams(MetricsRequestType.TYPE_SESSION);
		INetworkMetricsCallback networkCallback = new INetworkMetricsCallback() {
			public void onSuccess(String responseData) {
				KonyLogger.getSharedInstance().logDebug(
						"Response body of network call : " + responseData);
				KonyCMSClient.getStorageManager().removeItem(
						"konyOfflineAccessData");
				KonyCMSClient.getStorageManager().removeItem(
						"konyOfflineSessionsCount");
				if (SQLiteUtil
						.getRecordInCMSTable("CMSEvents") > 0) {
					// Flush any events still stored in the database.
					try {
						flushEventsInBackground();
					} catch (KonyException e) {
						KonyLogger.getSharedInstance().logException(
								"flushEbventsInBackgroun failed", e);
					}
				}
				return;
			}

			@SuppressWarnings("javadoc")
			public void onError(String error) {
				KonyLogger.getSharedInstance().logError(
						"failed to post customreport" + error);
				int offlineSessionCounts = 0;
				if (KonyCMSClient.getStorageManager().getItem("konyOfflineSessionsCount") != null) {
					offlineSessionCounts = incrementOfflineSessionCount(1);
				} else {
					// If its the first time store as 1.
					offlineSessionCounts = 1;
				}
				KonyCMSClient.getStorageManager().storeItem("konyOfflineSessionsCount",
								offlineSessionCounts);
				if (offlineSessionCounts >= 500) {
					KonyLogger.getSharedInstance().logDebug("Maximum Offline Sessions Exceeded "+ offlineSessionCounts);
				}
			}
		};

		MetricsNetworkUtility.POST(url, header, MetricsRequestType.TYPE_SESSION,
				params, networkCallback,null);
	}

	private int incrementOfflineSessionCount(int val) {
		int offlinesessions = ((Integer) KonyCMSClient.getStorageManager().getItem(
				"konyOfflineSessionsCount")).intValue();
		offlinesessions = offlinesessions + 1;
		return offlinesessions;
	}

	/**
	 * Capture CustomReport Info
	 * @param groupId - Groupid which is sent
	 * @param metrics - JsonObject where the custom data is stored
	 */
	//Custom Report
	public void sendCustomMetrics(String groupId, Object metrics) {
		if (groupId == null || metrics == null || !((metrics instanceof JSONArray)
				|| (metrics instanceof JSONObject) || (metrics instanceof Vector) ||
				(metrics instanceof Hashtable))) {
			KonyLogger.getSharedInstance().logDebug("Invalid Parameters to Kony.metric.sendCustomMetrics");
			return;
		}
		if(groupId.length() > 250){
			KonyLogger.getSharedInstance().logDebug("groupId exceed the limit of 250 chars");
			return;
		}
		MetricsUtility.setGroupId(groupId);
		MetricsUtility.setMetrics(metrics);
		try {
			postCustomReportInBackground();
		} catch (KonyException e) {
			KonyLogger.getSharedInstance().logException(
					"postCustomReportInBackground failed", e);
		}
		return;
	}

	/**
	 * post custom metris to CMS in Background
	 * @throws KonyException
	 */
	private void postCustomReportInBackground() throws KonyException {
		String url = KonyCMSSettings.reportConfiguration.get("customurl");
		HashMap<String, String> header = null;
		MetricsRequestType requestType = MetricsRequestType.TYPE_CUSTOM_METRICS;
		Hashtable body = addSessionParams(MetricsRequestType.TYPE_CUSTOM_METRICS);
		INetworkMetricsCallback networkCallback = new INetworkMetricsCallback() {
			public void onSuccess(String responseData) {
				KonyLogger.getSharedInstance().logDebug(
						"Response body of network call : " + responseData);
				KonyCMSClient.getStorageManager().removeItem("konyCustomReportData");
				return;
			}

			@SuppressWarnings("javadoc")
			public void onError(String error) {
				KonyLogger.getSharedInstance().logError(
						"failed to post customreport" + error);
				return;
			}
		};
		MetricsNetworkUtility.POST(url, header, requestType, body, networkCallback,null);
	}

	protected void removeUserId(){
		if(KonyCMSClient.getStorageManager().getItem("konyUserID") != null){
			KonyCMSClient.getStorageManager().removeItem("konyUserID");
		}
	}

	@Override
	public void setUserId(String userId) {
		if (userId == null) {
			KonyLogger.getSharedInstance().logDebug("Invalid Parameters to setUserId()");
			return;
		}
		if(userId.length() > 100){
			KonyLogger.getSharedInstance().logDebug("userId exceed the limit of 100 chars");
			return;
		}
		KonyCMSClient.getStorageManager().storeItem("konyUserID", userId);
		return;
	}

	ApplicationStatus.Listener myListener = new ApplicationStatus.Listener() {
		@Override
		public void onBecameForeground() {
			KonyLogger.getSharedInstance().logDebug("inForeground");
			createSessionOnFgFromBg();
		}

		@Override
		public void onBecameBackground() {
			KonyLogger.getSharedInstance().logDebug("inbackground");
			MetricsUtility.captureBackgroundTime();
		}
	};

	/**
	 * A Method to add params which are used as headerparams for CMS
	 * @param requestType -The request type for which the metadata has to be added
	 * @return  The collected metadata as hashtable
	 */
	private Hashtable addSessionParams(MetricsRequestType requestType) {
		Hashtable params = new Hashtable();
		JSONObject deviceinfo = MetricsUtility.getDeviceInfo(requestType);
		params.put("konyreportingparams", deviceinfo.toString());
		return params;
	}

	/**
	 * Sets the event parameters
	 * @param confType - event config the user provides
	 * @param eventBufferAutoFlushCount - Indicating number of events after which events are flushed automatically.
	 * @param eventBufferMaxCount - Maximum capacity of the event buffer at any moment of time.
	 */
	public void setEventConfig(EventConfigType confType,
			int eventBufferAutoFlushCount, int eventBufferMaxCount) throws KonyException {
		if(confType == null){
			throw new KonyException("Provide a proper confType. It should be either INSTANT or BUFFER",	"KNY2005E");
		}
		KonyLogger.getSharedInstance().logDebug("setEventConfig(ConfType: "
				+ confType.toString() + ", eventBufferAutoFlushCount: "
				+ eventBufferAutoFlushCount + ", eventBufferMaxCount: "
				+ eventBufferMaxCount + ") called");
		setEventConfig(eventBufferAutoFlushCount , eventBufferMaxCount);
		this.confType = confType.toString();
	}

	/**
	 * An Overloaded Method to set Event Buffer Configuration
	 * @param eventBufferAutoFlushCount - Indicating number of events after which events are flushed automatically.
	 * @param eventBufferMaxCount - Maximum capacity of the event buffer at any moment of time.
	 * @throws KonyException
	 */
	public void setEventConfig(int eventBufferAutoFlushCount,
			int eventBufferMaxCount) throws KonyException {
		KonyLogger.getSharedInstance().logDebug("setEventConfig(eventBufferAutoFlushCount: "
				+ eventBufferAutoFlushCount + ", eventBufferMaxCount: "
				+ eventBufferMaxCount + ") called");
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
		storeEventsInDB(MetricsUtility.eventBuffer);
	}

	@Override
	public void setBatchSize(int batchSize) throws KonyException {
		if (batchSize > 0 && batchSize <= this.eventBufferMaxCount) {
			BatchEventManager.batchSize = batchSize;
			KonyLogger.getSharedInstance().logDebug("Batch size set to: " + BatchEventManager.batchSize);
		} else {
			throw new KonyException("Provide a proper batchSize. It should not be less than 0 and greater then eventBufferMaxCount", "KNY2005E");
		}
	}

	/**
	 * Sets the flowTag to currentFLowTag.
	 * @param flowTag - Tag used to logically group the events
	 * @throws KonyException 
	 */
	public void setFlowTag(String flowTag) throws KonyException {
		KonyLogger.getSharedInstance().logDebug("setEventFlowTag(flowTag: "
				+ flowTag + ") called");
		if (flowTag != null && flowTag.length() > 256) {
			throw new KonyException("flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars", "KNY2005E");
		}
		this.flowTag = flowTag;
	}

	@Override
	public String getFlowTag() {
		return this.flowTag;
	}

	@Override
	public void clearFlowTag() {
		this.flowTag = "";
	}

	/**
	 * Supports reporting of an application's METADATA when an error occured
	 * @param errorCode - Application specific error code, if any
	 * @param errorType - Type of error
	 * @param errorMessage - Application specific error message, if any
	 * @param errorDetails - Metadata about the error
	 * @throws KonyException 
	 */
	public void reportError(String errorCode, String errorType, String errorMessage, String errorDetails) throws KonyException {
		JSONObject metaData = new JSONObject();

		String flowTag=null;
		String formID=null;
		String widgetID=null;

		try {
			if (errorCode != null) {
				metaData.put("errcode", errorCode);
			}
			if (errorMessage != null) {
				metaData.put("errmsg", errorMessage);
			}
			if (errorDetails != null) {
				JSONObject meta = new JSONObject(errorDetails);
				if (!meta.isNull("errfile")) {
					metaData.put("errfile", meta.getString("errfile"));
				}
				if (!meta.isNull("errmethod")) {
					metaData.put("errmethod", meta.getString("errmethod"));
				}
				if (!meta.isNull("errline")) {
					metaData.put("errline", meta.getString("errline"));
				}
				if (!meta.isNull("errstacktrace")) {
					metaData.put("errstacktrace", meta.getString("errstacktrace"));
				}
				if (!meta.isNull("flowTag")) {
					flowTag = meta.getString("flowTag");
				}
				if (!meta.isNull("formID")) {
					formID = meta.getString("formID");
				}
				if (!meta.isNull("widgetID")) {
					widgetID = meta.getString("widgetID");
				}

			}
		} catch (JSONException e) {
			KonyLogger.getSharedInstance().logException("Exception occured while converting ErrorDetails to a JSON", e);
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Exception occured while reporting error", e);
		}

		sendEvent(EventType.EVENT_TYPE_ERROR, errorType, formID, widgetID, flowTag, metaData.toString());
	}
	
	public void reportHandledException(String exceptionCode, String eventSubType, String exceptionMessage, 
			String exceptionDetails) throws KonyException {
		JSONObject metaData = new JSONObject();
		String flowTag=null;
		String formID=null;
		String widgetID=null;
		try {
			if (exceptionCode != null) {
				metaData.put("exceptioncode", exceptionCode);
			}
			if (exceptionMessage != null) {
				metaData.put("exceptionmsg", exceptionMessage );
			}
			if (exceptionDetails != null) {
				JSONObject meta = new JSONObject(exceptionDetails);
				if (!meta.isNull("exceptionfile")) {
					metaData.put("exceptionfile", meta.getString("exceptionfile"));
				}
				if (!meta.isNull("exceptionmethod")) {
					metaData.put("exceptionmethod", meta.getString("exceptionmethod"));
				}
				if (!meta.isNull("exceptionline")) {
					metaData.put("exceptionline", meta.getString("exceptionline"));
				}
				if (!meta.isNull("exceptionstacktrace")) {
					metaData.put("exceptionstacktrace", meta.getString("exceptionstacktrace"));
				}
				if (!meta.isNull("flowTag")) {
					flowTag = meta.getString("flowTag");
				}
				if (!meta.isNull("formID")) {
					formID = meta.getString("formID");
				}
				if (!meta.isNull("widgetID")) {
					widgetID = meta.getString("widgetID");
				}
			}
		} catch (JSONException e) {
			KonyLogger.getSharedInstance().logException("Exception Occured while converting Exception Details to a JSON", e);
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("Exception occured while reporting exception", e);
		}

		sendEvent(EventType.EVENT_TYPE_EXCEPTION, eventSubType, formID, widgetID, flowTag, metaData.toString());
	}

	/**
	 * This method must be used to send event of a particular event type
	 * @param eventType - Typeo of event posted by user
	 * @param eventSubType - Sub type of an event
	 * @param formId - Form Id corresponding to the event
	 * @param widgetId - Widget Id corresponding to the event 
	 * @param flowTag - Tag used to logically group the event flow
	 * @param metaData - Metadata of the event sent by user
	 * @throws KonyException 
	 */
	public void sendEvent(EventType eventType, String eventSubType,
			String formId, String widgetId, String flowTag, String metaData) throws KonyException {

	    	if((eventType.equals(EventType.EVENT_TYPE_SERVICE_REQUEST) || eventType.equals(EventType.EVENT_TYPE_SERVICE_RESPONSE)) && eventSubType != null &&
	    (Pattern.compile("([^\\s]+(\\.(?i)(jpg|png|jpeg|tiff|gif|bmp|svg|ico))$)").matcher(eventSubType).matches())) {
	    	return;
	    	}
	    
	    sendEvent(eventType.toString(),eventSubType,formId,widgetId,flowTag,metaData);

	}

	/**
	 * This method must be used to send event of a particular event type
	 *
	 * @param eventType
	 *            - Typeo of event posted by user
	 * @param eventSubType
	 *            - Sub type of an event
	 * @param formId
	 *            - Form Id corresponding to the event
	 * @param widgetId
	 *            - Widget Id corresponding to the event
	 * @param flowTag
	 *            - Tag used to logically group the event flow
	 * @param metaData
	 *            - Metadata of the event sent by user
	 * @throws KonyException 
	 */
	private void sendEvent(String eventType, String eventSubType,
			String formId, String widgetId, String flowTag, String metaData) throws KonyException {

		if (eventType == null) {
			throw new KonyException("eventType can not be null. Provide a proper eventType", "KNY2005E");
		}
		isArgumentValid(eventSubType,"eventSubType value is greater than 256 characters. Provide a Event Subtype with at most 256 chars");
		isArgumentValid(formId,"formId value is greater than 256 characters. Provide a Form ID with at most 256 chars");
		isArgumentValid(widgetId,"widgetID value is greater that 256 characters. Provide a widget ID with at most 256 chars");
		isArgumentValid(flowTag,"flowTag value is greater than 256 characters. Provide a flowTag with at most 256 chars");
		
		boolean exception = false;
		long eventsInDB = SQLiteUtil.getRecordInCMSTable("CMSEvents");
		KonyLogger.getSharedInstance().logInfo("Events in Storage: " + eventsInDB);

		if ((eventsInDB + MetricsUtility.eventBuffer.size()) < eventBufferMaxCount) {
			Hashtable eventJson = new Hashtable();

			try {
				eventJson.put(KEY_TIMESTAMP_TAG, MetricsUtility.getCurrentDateTime());
				eventJson.put(KEY_SESSION_TAG, MetricsUtility.getSID());
				eventJson.put(KEY_EVENT_TYPE, eventType);

				if(eventSubType != null) {
					eventJson.put(KEY_EVENT_SUB_TYPE, eventSubType);
				}
				if(formId != null) {
					eventJson.put(KEY_FORM_ID, formId);
				}
				if(widgetId != null) {
					eventJson.put(KEY_WIDGET_ID, widgetId);
				}
				if(flowTag != null) {
					eventJson.put(KEY_FLOW_TAG, flowTag);
				}else if (this.flowTag != null) {
					eventJson.put(KEY_FLOW_TAG, this.flowTag);
				}
				if(metaData != null) {
					eventJson.put(KEY_METADATA, metaData);
				}

				JSONObject jsonObj = null;
				try {
					jsonObj = new JSONObject(eventJson);
				}catch (NullPointerException e) {
					exception = true;
					KonyLogger.getSharedInstance().logException("JSONException", e);
				}

				if (jsonObj != null) {
					MetricsUtility.eventBuffer.addElement(eventJson);
				} else {
					KonyLogger.getSharedInstance().logWarning(" sendEvent Invalid eventJSON.");
				}
			} catch (Exception e) {
				KonyLogger.getSharedInstance().logException("Exception", e);
			}
			if (exception) {
				throw new KonyException("Invalid json string for events data");
			}

			KonyLogger.getSharedInstance().logInfo("EventData posted by user: " + eventJson.toString());
			KonyLogger.getSharedInstance().logInfo("Events in Buffer After call: " + MetricsUtility.eventBuffer.size());

			if (MetricsUtility.eventBuffer.size() >= eventBufferAutoFlushCount
					|| confType.equals(EventConfigType.CONF_TYPE_INSTANT.toString())
					|| eventType.equals(EventType.EVENT_TYPE_ERROR.toString())
					|| eventType.equals(EventType.EVENT_TYPE_CRASH.toString())) {
				// Move events from buffer to DB and flush
				storeEventsInDB(MetricsUtility.eventBuffer);
				flushEventsInBackground();
			}
		} else {
			KonyLogger.getSharedInstance().logError("Event buffer size has exceeded the provided maxBufferSize limit");
			flushEventsInBackground();
		}
	}

	/**
	 * This method stores events from buffer to DB
	 * @param eventBuffer - Buffer where events from user are stored
	 */
	protected synchronized static void storeEventsInDB(Vector<Hashtable> eventBuffer) {
		if (eventBuffer.isEmpty()) {
			KonyLogger.getSharedInstance().logDebug("Events buffer is empty, doing nothing");
			return;
		} else {
			try {
				SQLiteUtil.executeInsert("CMSEvents", eventBuffer);
				KonyLogger.getSharedInstance().logDebug("Buffered events inserted in database successfully");
				// Clearing buffered events after insertion from buffer to database
				MetricsUtility.eventBuffer.clear();
			} catch (KonyException e) {
				KonyLogger.getSharedInstance().logException("Exception Occured while storing events in DB: ", e);
			} catch(Exception e) {
				KonyLogger.getSharedInstance().logException("Exception Occured while storing events in DB: ", e);
			}
			return;
		}
	}

	@Override
	public void flushEvents() {
		// Buffered events are inserted in database and are flushed to 
		// the server.
		storeEventsInDB(MetricsUtility.eventBuffer);
		try {
			forceFlushFlag = true;
			flushEventsInBackground();
		} catch (KonyException e) {
			KonyLogger.getSharedInstance().logException("Exception", e);
		}
	}

	private void flushEventsInBackground() throws KonyException {
		if(!flusheventsFlag)
			return;
		// If events are present in DB then try sending it to the server.
		long eventsInDB = SQLiteUtil.getRecordInCMSTable("CMSEvents");
		if(eventsInDB == 0){
			forceFlushFlag = false;
			KonyLogger.getSharedInstance().logInfo("There are no events to flush");
			return;
		}
		/*A batch that already has a requestID is resent with its own size, otherwise the configured batch size is used*/
		int temp_batchSize=0;
		try{
			temp_batchSize = SQLiteUtil.getCountOfEventsWithRequestID();
		}catch(KonyException kone){
			KonyLogger.getSharedInstance().logException(kone.getMessage(), kone);
			forceFlushFlag = false;
			return;
		}
		if(temp_batchSize == 0) {
			MetricsUtility.temp_batchSize = BatchEventManager.getBatchSize();
		} else {
			MetricsUtility.temp_batchSize = temp_batchSize;
		}
		
		if (eventsInDB < BatchEventManager.getBatchSize() && !forceFlushFlag) {
			KonyLogger.getSharedInstance().logInfo("Events cannot be flushed as no. of events in storage are not greater than or equal to the batch Size");
			return;
		}

		flusheventsFlag = false;
		String url = KonyCMSSettings.reportConfiguration.get("customurl");
		HashMap<String, String> header = null;
		MetricsRequestType requestType = MetricsRequestType.TYPE_METRICS;
		Hashtable eventdata = addSessionParams(MetricsRequestType.TYPE_METRICS);
		INetworkMetricsCallback callback = new INetworkMetricsCallback() {

			@Override
			public void onSuccess(String responseData) {
				KonyLogger.getSharedInstance().logDebug("Inside Success Response" + responseData);
				boolean batchDeleted = BatchEventManager.deleteBatchEventsFromDB(MetricsUtility.temp_batchSize);
				if (batchDeleted) {
					KonyLogger.getSharedInstance().logInfo("Batch deleted from DB");
					flusheventsFlag = true;
					BatchEventManager.requestID = null;
					try {
						KonyLogger.getSharedInstance().logInfo("Flushing next batch with forceFlushFlag as :"+forceFlushFlag);
						flushEventsInBackground();
					} catch (KonyException e) {
						KonyLogger.getSharedInstance().logException("Exception Occurred In flushing events: ", e);
					}
				} else {
					KonyLogger.getSharedInstance().logError("Batch not deleted from DB");
					flusheventsFlag = true;
				}
			}

			@Override
			public void onError(String error) {
				KonyLogger.getSharedInstance().logDebug("CMS call failed " + error);
				boolean batchWithRequestID = BatchEventManager.updateBatchWithRequestID(MetricsUtility.temp_batchSize);
				if (batchWithRequestID) {
					KonyLogger.getSharedInstance().logInfo("Events batch updated with requestID");
				} else {
					KonyLogger.getSharedInstance().logError("Update with requestID failed");
				}
				flusheventsFlag = true;
				forceFlushFlag = false;
			}
		};

		MetricsNetworkUtility.POST(url, header, requestType, eventdata, callback, null);
	}

	private boolean isArgumentValid(String argument, String message) throws KonyException {
		if (argument != null && argument.length() > 256) {
			throw new KonyException(message, "KNY2005E");
		} else {
			return true;
		}
	}

	@Override
	public Vector<Hashtable> getEventsInBuffer() {

		Vector<Hashtable> eventsInBuffer = new Vector<Hashtable>();
		long eventsInDB = SQLiteUtil.getRecordInCMSTable("CMSEvents");

		if (eventsInDB > 0) {
			eventsInBuffer = BatchEventManager.getAllEventsFromDB();
		}

		for (int i = 0; i < MetricsUtility.eventBuffer.size(); i++) {
			eventsInBuffer.add(MetricsUtility.eventBuffer.elementAt(i));
		}

		return eventsInBuffer;
	}

	@Override
	public void setSessionId(String sessionDeatil) {

            String[] sessionDetails = sessionDeatil.split(",");
	    if(sessionDetails.length == 2){	
              MetricsUtility.sessionId = sessionDetails[0].trim();
              MetricsUtility.sessionType = sessionDetails[1].trim();
	    } else {
              KonyLogger.getSharedInstance().logWarning("Default case: setting session type as interactive for cms ide android");
              MetricsUtility.sessionId = sessionDeatil;
              MetricsUtility.sessionType = "I";
	    }
	}
}
