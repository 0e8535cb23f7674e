/*
 * Carries script calls to a metrics service taken from the CMS client of the ApmSdkObject passed
 * to the constructor, and fans events and user ids out to the registered APM providers. Most
 * script-facing methods return at once unless initState is 1, which the creator sets through
 * setInitState. Those methods read script values from index 1 on, convert them, log them, and then
 * call metricsService. Crash tracking is shared across bridge instances through crashTrackingMap:
 * setEventTracking records whether this JS object tracks "Crash", then registers or unregisters
 * EventRegistry depending on whether any recorded object wants crashes. buildCrashReport turns an
 * EventRegistry crash report into the argument layout that sendEventFromScript reads.
 */
package com.solvavo.apm;

import android.os.Handler;

import com.wellato.cms.client.KonyCMSClient;
import com.wellato.sdk.common.KonyException;
import com.wellato.cms.services.metrics.MetricsService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;

import app.recycler.ValueConverter;
import runtime.JsonUtil;
import app.recycler.AnalyticsTracker;

import org.json.JSONObject;

public final class MetricsBridge extends KonyJSObject {
	/**
	 * Persistent handle created in setJSObject for each non-zero JS object. ApmSdkObject disposes
	 * it and resets it to 0 when its own JS object is released.
	 */
	long persistentRef = 0;
	/**
	 * Stays 0 until setInitState is called. Only the value 1 lets the guarded methods reach
	 * metricsService.
	 */
	private int initState = 0;
	private MetricsService metricsService = null;
	/**
	 * Array part of the script table given to setEventTracking. Null means no event is tracked, so
	 * isEventTracked returns false for every name.
	 */
	private Vector trackedEvents = null;
	private KonyCMSClient cmsClient = null;
	public Object pendingArgA = null;
	public Object pendingArgB = null;
	/**
	 * Keyed by JS object handle. The value records whether that object's tracked list included
	 * "Crash" the last time setEventTracking ran on it.
	 */
	private Hashtable<Long, Boolean> crashTrackingMap = new Hashtable<Long, Boolean>(2);

	// Maps script event names to SDK event types

	private static Hashtable<String, MetricsService.EventType> eventTypeMap = new Hashtable<String, MetricsService.EventType>(
			12);
	// Static Map Elements
	static {
		// Keys are the exact, case-sensitive names that scripts pass. An unknown name gets null
		// from get, and that null is passed on to metricsService.sendEvent as the event type.
		eventTypeMap.put("FormEntry", MetricsService.EventType.EVENT_TYPE_FORM_ENTRY);
		eventTypeMap.put("FormExit", MetricsService.EventType.EVENT_TYPE_FORM_EXIT);
		eventTypeMap.put("Gesture", MetricsService.EventType.EVENT_TYPE_GESTURE);
		eventTypeMap.put("Crash", MetricsService.EventType.EVENT_TYPE_CRASH);
		eventTypeMap.put("Custom", MetricsService.EventType.EVENT_TYPE_CUSTOM);
		eventTypeMap.put("Error", MetricsService.EventType.EVENT_TYPE_ERROR);
		// Script name and SDK constant differ here: "HandledException" maps to
		// EVENT_TYPE_EXCEPTION.
		eventTypeMap.put("HandledException",
				MetricsService.EventType.EVENT_TYPE_EXCEPTION);
		eventTypeMap.put("Orientation", MetricsService.EventType.EVENT_TYPE_ORIENTATION);
		eventTypeMap.put("ServiceRequest",
				MetricsService.EventType.EVENT_TYPE_SERVICE_REQUEST);
		eventTypeMap.put("ServiceResponse",
				MetricsService.EventType.EVENT_TYPE_SERVICE_RESPONSE);
		eventTypeMap.put("Touch", MetricsService.EventType.EVENT_TYPE_TOUCH);
		eventTypeMap.put("AppTransition",
				MetricsService.EventType.EVENT_TYPE_APPTRANSITION);
		eventTypeMap.put("AppLoad", MetricsService.EventType.EVENT_TYPE_APPLOAD);
	}

	/*
	 * Check is the Event type is valid or not
	 */
	public static boolean isKnownEventType(String eventType) {
		// The null guard is needed because Hashtable.containsKey throws NullPointerException for a
		// null key.
		if (eventType != null) {
			return eventTypeMap.containsKey(eventType);
		}
		return false;
	}

	/*
	 * Send Event to MetricsService
	 */
	public final void sendAutoEvent(KonyAPMEvent kpe) {
		try {
			// If kpe.eventType is null, Hashtable.get throws. The catch below logs it, and the
			// providers are still notified after the try.
			MetricsService.EventType eventType = eventTypeMap.get(kpe.eventType);
			StringBuffer metaInfo = new StringBuffer();
			metaInfo
					.append("*****************sendEvent(Auto)***********************\n");
			metaInfo.append("event     =" + kpe.eventType + "\n");
			metaInfo.append("Sub event =" + kpe.subEventType + "\n");
			metaInfo.append("Widget ID =" + kpe.widgetId + "\n");
			metaInfo.append("Form ID   =" + kpe.formId + "\n");
			metaInfo.append("FlowTag   =" + kpe.flowTag + "\n");
			metaInfo.append("MetaInfo   =" + kpe.metaData + "\n");
			metaInfo
					.append("**************************************************");
			KonyApplication.getLogger().log(0, "KonyAPMMetricsService",
					metaInfo.toString());
			metricsService.sendEvent(eventType, kpe.subEventType, kpe.formId,
					kpe.widgetId, kpe.flowTag, kpe.metaData);
		} catch (Exception ex) {
			KonyApplication
					.getLogger()
					.log(2,
							"KonyAPMMetricsService",
							android.util.Log.getStackTraceString(ex));
		}
		// Providers get the same event object whether or not the service call above succeeded.
		if (KonyAPM.getProviderCount() > 0) {
			Iterator it = KonyAPM.providers.iterator();
			while (it.hasNext()) {
				IKonyAPMProvider prov = (IKonyAPMProvider) it.next();
				prov.sendEvent(kpe);
			}
		}
		// Recycle KonyAPMEvent
		if (kpe != null) {
			// Recycling happens only after every provider has received kpe, so this step has to
			// stay last.
			kpe.recycle();
		}
	}

	/*********************************************************************
	 * Constructor
	 * 
	 * @param result
	 *            Arguments from JS; the first one is the ApmSdkObject holding
	 *            the CMS client
	 * @throws Exception
	 **********************************************************************/
	public MetricsBridge(Object[] result) throws Exception {
		try {
			// The client is taken only when the first argument is an ApmSdkObject. Otherwise
			// cmsClient stays null, the next call throws, and the catch logs the exception and
			// rethrows it.
			if (result.length > 0) {
				if (result[0] instanceof ApmSdkObject) {
					ApmSdkObject apmSdk = (ApmSdkObject) result[0];
					cmsClient = apmSdk.cmsClient;
				}
			}
			metricsService = cmsClient.getMetricsService();
			if (metricsService == null) {
				KonyApplication
						.getLogger()
						.log(0, "KonyAPMMetricsService",
								"***************** Not Able to Create MetricsService Object ***********************");
				throw new Exception(
						"Not able to create SDK MetricsService Object");
			} else {
				// The callback registration and the post-init task happen only once a
				// MetricsService exists. The no-argument Handler binds to the calling thread's
				// Looper, so PostInitTask runs later on that thread, after the constructor
				// returns.
				AnalyticsTracker.register(new BridgeCallback(this));
				Handler h3 = new Handler();
				h3.post(new PostInitTask(this));
			}
		} catch (Exception exp) {
			KonyApplication
					.getLogger()
					.log(2, "KonyAPMMetricsService",
							android.util.Log.getStackTraceString(exp));
			// Rethrown after logging, so whoever creates the bridge sees that construction failed.
			throw exp;
		}
	}

	/*
	 * Build CrashReport Object with proper format and information collected
	 */
	public final Object[] buildCrashReport(EventRegistry.CrashReport report) {
		// Slots follow the argument layout that sendEventFromScript reads: 0 the bridge, 1 event
		// type, 2 sub event, 3 form id, 4 widget id, 5 flow tag, 6 metadata JSON string. Widget id
		// and flow tag are left nil for crashes.
		Object[] crashReport = new Object[7];
		crashReport[0] = this;
		crashReport[1] = "Crash";
		crashReport[2] = report.subEventType;
		crashReport[3] = report.formId;
		crashReport[4] = LuaNil.nil;
		crashReport[5] = LuaNil.nil;
		try {
			JSONObject json = new JSONObject();
			// -1 for numbers and null for strings mean the field is absent. Only present fields
			// become JSON keys.
			if (report.errorCode != -1)
				json.put("errcode", report.errorCode);
			if (report.errorMessage != null)
				json.put("errmsg", report.errorMessage);
			if (report.errorLine != -1)
				json.put("errline", report.errorLine);
			if (report.stackTrace != null)
				json.put("errstacktrace", report.stackTrace);
			if (report.crashDetails != null)
				json.put("errcrashreport", report.crashDetails);
			if (report.sessionId != null)
				json.put("sessionid", report.sessionId);

			KonyApplication
					.getLogger()
					.log(0, "KonyAPMMetricsService",
							"*****************Crash MetaData******************");
			// Each device metric that is present is both logged and added to the JSON.
			if (report.cpuUtilized != -1) {
				KonyApplication.getLogger().log(0,
						"KonyAPMMetricsService",
						"cpuUtilized ::" + report.cpuUtilized);
				json.put("cpu", report.cpuUtilized);
			}
			if (report.ramUsed != -1) {
				KonyApplication.getLogger().log(0,
						"KonyAPMMetricsService", "ramused ::" + report.ramUsed);
				json.put("ramused", report.ramUsed);
			}
			if (report.diskMemFree != -1) {
				KonyApplication.getLogger().log(0,
						"KonyAPMMetricsService", "diskmemfree ::" + report.diskMemFree);
				json.put("diskmemfree", report.diskMemFree);
			}
			if (report.diskMemTotal != -1) {
				KonyApplication.getLogger().log(0,
						"KonyAPMMetricsService", "diskmemtot ::" + report.diskMemTotal);
				json.put("diskmemtot", report.diskMemTotal);
			}
			if (report.chargeLevel != -1) {
				KonyApplication.getLogger().log(0,
						"KonyAPMMetricsService", "chargelevel ::" + report.chargeLevel);
				json.put("chargelevel", report.chargeLevel);
			}
			if (report.networkType != null) {
				KonyApplication.getLogger().log(0,
						"KonyAPMMetricsService",
						"networktype ::" + report.networkType);
				json.put("networktype", report.networkType);
			}
			KonyApplication
					.getLogger()
					.log(0, "KonyAPMMetricsService",
							"*************************************************");

			// Only IOException is caught here, so a missing or unreadable properties file still
			// leaves slot 6 holding the fields collected above.
			try {

				// A universal app running on a tablet reads "tab/pluginversions.properties" from
				// assets. Any other case reads "pluginversions.properties".
				boolean isTabletApp = KonyApplication.isUniversalApp
						&& KonyApplication.isTabletDevice ? true : false;
				String fileName = "";
				if (isTabletApp)
					fileName = "tab/";
				fileName += "pluginversions.properties";
				InputStream ins = KonyMain.getAppContext().getAssets()
						.open(fileName);
				Properties versionProperties = new Properties();
				versionProperties.load(ins);
				String metaKey = null;
				String targetBuild = versionProperties
						.getProperty("TargetBuild");
				// With TargetBuild "Mobile" the "Android" value is used, and with "Tablet" the
				// "Tablet_Android" value. Any other TargetBuild value leaves metaKey null. Without
				// TargetBuild, "Android" wins over "Tablet_Android".
				if (targetBuild != null) {
					if (targetBuild.equalsIgnoreCase("Mobile")) {
						metaKey = versionProperties.getProperty("Android");
					} else if (targetBuild.equalsIgnoreCase("Tablet")) {
						metaKey = versionProperties
								.getProperty("Tablet_Android");
					}
				} else {
					// If the TargetBuild is not defined then check for the
					// presence of Mobile
					// Build key and then Tablet build key
					if (versionProperties.containsKey("Android")) {
						metaKey = versionProperties.getProperty("Android");
					} else if (versionProperties.containsKey("Tablet_Android")) {
						metaKey = versionProperties
								.getProperty("Tablet_Android");
					}
				}
				// In org.json, putting a null value removes the key, so pluginverplat is left out
				// when no platform key was found.
				json.put("pluginverplat", metaKey);
				JSONObject metapluginver = new JSONObject();
				// Every property except the three platform-selection keys is copied. The result is
				// stored below as a JSON string, not as a nested object.
				Enumeration<Object> keys = versionProperties.keys();
				while (keys.hasMoreElements()) {
					Object obj = keys.nextElement();
					if (!(obj.equals("Android")
							|| obj.equals("Tablet_Android") || obj
								.equals("TargetBuild"))) {
						metapluginver.put(obj.toString(),
								versionProperties.getProperty(obj.toString()));
					}
				}
				ins.close();
				json.put("pluginveride", metapluginver.toString());

			} catch (IOException exp) {
				KonyApplication
						.getLogger()
						.log(2, "KonyAPMMetricsService",
								android.util.Log.getStackTraceString(exp));
			}
			// Any other exception while building the metadata leaves slot 6 as nil instead of a
			// partial JSON string.
			crashReport[6] = json.toString();
		} catch (Exception e) {
			crashReport[6] = LuaNil.nil;
		}
		return crashReport;
	}

	/*********************************************************************
	 * Creates a persistent reference for a new JS object; when the JS object
	 * is released its crash tracking entry is dropped.
	 * 
	 * @param jsObject
	 *            0 when the JS object is released
	 **********************************************************************/

	@Override
	public final void setJSObject(long jsObject) {
		super.setJSObject(jsObject);
		if (jsObject != 0) {
			// A new persistent reference is made for each non-zero JS handle.
			persistentRef = KonyJSVM.createPersistent(jsObject);
		} else {
			crashTrackingMap.remove(getJSObject());
		}
	}

	/*********************************************************************
	 * Set Apm SDK Initialization result
	 * 
	 * @return void
	 ***********************************************************************/
	public final void setInitState(int initState) {
		this.initState = initState;
	}

	/**********************************************************************
	 * Sets userId to MetricsService.
	 * 
	 * @param arguments
	 * @return void
	 ***********************************************************************/
	public final void setUserId(Object[] arguments) {
		// Every guarded method returns silently when initState is not 1.
		if (initState != 1) {
			return;
		}
		Object userId = null;
		// Index 0 is never read. Script values start at index 1, matching the layout
		// buildCrashReport produces, where slot 0 holds the bridge itself.
		if (arguments.length > 1) {
			userId = ValueConverter.convert(arguments[1], 2);
		}
		StringBuffer metaInfo = new StringBuffer();
		metaInfo
				.append("*****************setUserID***********************\n");
		metaInfo.append("UserId   =" + userId + "\n");
		metaInfo
				.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService",
				metaInfo.toString());
		// The same converted value, possibly null, goes to the service and then to each provider.
		metricsService
				.setUserId(userId != null ? (String) userId : null);

		if (KonyAPM.getProviderCount() > 0) {
			Iterator it = KonyAPM.providers.iterator();
			while (it.hasNext()) {
				IKonyAPMProvider prov = (IKonyAPMProvider) it.next();
				prov.setUserId(userId != null ? (String) userId : null);
			}
		}
	}

	/*
	 * Set FlowTag to MetricsService
	 */

	public final void setEventFlowTag(Object[] arguments) {
		// Guarded like setUserId. Flow tag rejections from the service arrive as KonyException and
		// are only logged.
		if (initState != 1) {
			return;
		}
		Object flowTag = null;
		if (arguments.length > 1) {
			flowTag = ValueConverter.convert(arguments[1], 2);
		}
		StringBuffer metainfo = new StringBuffer();
		metainfo
				.append("*****************setEventFlowTag***********************\n");
		metainfo.append("FlowTag   =" + flowTag + "\n");
		metainfo
				.append("**************************************************");
		KonyApplication
				.getLogger()
				.log(0, "KonyAPMMetricsService",
						metainfo.toString());
		try {
			metricsService.setFlowTag(flowTag != null ? (String) flowTag
					: null);
		} catch (KonyException e) {
			KonyApplication
					.getLogger()
					.log(2, "KonyAPMMetricsService",
							android.util.Log.getStackTraceString(e));
		}
	}

	/*
	 * Clear FlowTag set to MetricsService
	 */
	public final void clearFlowTag() {
		if (initState != 1) {
			return;
		}
		// Guarded like the others. Unlike setEventFlowTag, no exception is caught here.
		metricsService.clearFlowTag();
	}

	/*
	 * Sets the event reporting mode and buffer limits
	 */

	public final void setEventConfig(Object[] arguments) {
		if (initState != 1) {
			return;
		}
		// Fewer than three entries means no reporting mode and no flush count, so the whole call
		// is ignored.
		if (arguments.length < 3) {
			return;
		}
		// Defaults are buffer mode, auto-flush after 15 and a maximum of 1000. A mode string other
		// than "Instant" or "Buffer" keeps buffer mode. For example, ("instant", 20) gives
		// INSTANT, 20, 1000.
		MetricsService.EventConfigType event = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
		int autoFlushcount = 15;
		int maxCount = 1000;

		Object reportingMode = ValueConverter.convert(arguments[1], 2);
		if (reportingMode != null) {
			if (reportingMode instanceof String) {
				String reportingModeStr = (String) reportingMode;
				if (reportingModeStr.equalsIgnoreCase("Instant")) {
					event = MetricsService.EventConfigType.CONF_TYPE_INSTANT;
				} else if (reportingModeStr.equalsIgnoreCase("Buffer")) {
					event = MetricsService.EventConfigType.CONF_TYPE_BUFFER;
				}
			}
		}
		Object autoFlush = ValueConverter.convert(arguments[2], 1);
		if (autoFlush != null) {
			// The converted number is cast to Double and truncated by intValue. For example, 20.9
			// becomes 20.
			Double auto = (Double) autoFlush;
			autoFlushcount = auto.intValue();
		}
		// The maximum count is optional, so a three-entry call keeps the 1000 default.
		Object maxC = arguments.length > 3 ? ValueConverter.convert(arguments[3], 1) : null;
		if (maxC != null) {
			Double mC = (Double) maxC;
			maxCount = mC.intValue();
		}

		StringBuffer metaInfo = new StringBuffer();
		metaInfo
				.append("*****************setEventConfig***********************\n");
		// The log shows the raw script arguments, not the converted values sent below.
		metaInfo.append("reportingmode   =" + arguments[1] + "\n");
		metaInfo.append("eventBufferAutoFlushCount   =" + arguments[2] + "\n");
		metaInfo.append("eventBufferMaxCount   =" + (arguments.length > 3 ? arguments[3] : null) + "\n");
		metaInfo
				.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService",
				metaInfo.toString());
		try {
			metricsService.setEventConfig(event, autoFlushcount, maxCount);
		} catch (KonyException e) {
			KonyApplication
					.getLogger()
					.log(2, "KonyAPMMetricsService",
							android.util.Log.getStackTraceString(e));
		}

	}

	/*
	 * Check is the Event is Tracked or not
	 */
	public final boolean isEventTracked(String eventName) {
		boolean retValue = false;
		if (trackedEvents == null) {
			return retValue;
		}
		if (eventName == null) {
			return retValue;
		}
		// Interning both sides makes == a content comparison. Every element of trackedEvents must
		// be a String, or the iterator cast fails.
		String eventN = eventName.intern();
		Iterator<String> ib = trackedEvents.iterator();
		while (ib.hasNext()) {
			String e = ib.next();
			if (e.intern() == eventN) {
				retValue = true;
				break;
			}
		}
		return retValue;
	}

	/*
	 * Set Event Tracking
	 */

	public final void setEventTracking(Object[] arguments) {
		// Nil or null clears tracking. A value that is neither nil nor a table leaves the previous
		// list in place.
		if (arguments[1] == LuaNil.nil || arguments[1] == null) {
			trackedEvents = null;
		} else {
			if (arguments[1] instanceof LuaTable) {
				trackedEvents = ((LuaTable) arguments[1]).list;
			}
		}
		// Only this object's entry is updated. Entries for other bridge instances stay as they
		// were.
		if (isEventTracked("Crash")) {
			crashTrackingMap.put(getJSObject(), true);
		} else {
			crashTrackingMap.put(getJSObject(), false);
		}
		// The loop ends with trackCrash true if any entry is true. For example, {A:false, B:true}
		// registers EventRegistry, while {A:false} unregisters it.
		boolean trackCrash = false;
		Iterator<Long> it = crashTrackingMap.keySet().iterator();
		while (it.hasNext()) {
			Long key = it.next();
			if (trackCrash || (crashTrackingMap.get(key).booleanValue())) {
				trackCrash = true;
				continue;
			}
		}
		if (trackCrash) {
			// Register or unregister is called on every setEventTracking call, even when the
			// result is unchanged.
			EventRegistry.register();
		} else {
			EventRegistry.unregister();
		}
		StringBuffer metaInfo = new StringBuffer();
		metaInfo
				.append("*****************setEventTracking***********************\n");
		metaInfo.append("Events   =" + trackedEvents + "\n");
		metaInfo
				.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService",
				metaInfo.toString());
	}

	/*
	 * Flush events from buffer
	 */
	public final void flushEvents() {
		if (initState != 1) {
			return;
		}
		// Guarded like the other methods. Nothing is caught around the flush.
		metricsService.flushEvents();
	}

	/*
	 * Report Error occurred in application to service
	 */
	public final void reportError(Object[] arguments) {
		if (initState != 1) {
			return;
		}
		String errorcode = null, errorType = null, errorMessage = null, errorDetails = null;
		Object errCode = null, errType = null, errMessage = null, errDetail = null;
		// Each position is optional, and missing or non-converting entries stay null. For example,
		// reportError(bridge, "E1") sends errorcode "E1" with type, message and details null.
		if (arguments.length > 1) {
			errCode = ValueConverter.convert(arguments[1], 2);
			if (errCode != null) {
				errorcode = (String) errCode;
			}
		}
		if (arguments.length > 2) {
			errType = ValueConverter.convert(arguments[2], 2);
			if (errType != null) {
				errorType = (String) errType;
			}
		}
		if (arguments.length > 3) {
			errMessage = ValueConverter.convert(arguments[3], 2);
			if (errMessage != null) {
				errorMessage = (String) errMessage;
			}
		}
		if (arguments.length > 4) {
			errDetail = ValueConverter.convert(arguments[4], 2);
			if (errDetail != null) {
				errorDetails = (String) errDetail;
			}
		}
		StringBuffer metaInfo = new StringBuffer();
		metaInfo
				.append("*****************reportError***********************\n");
		metaInfo.append("errorcode   =" + errorcode + "\n");
		metaInfo.append("errorType   =" + errorType + "\n");
		metaInfo.append("errorMessage   =" + errorMessage + "\n");
		metaInfo.append("errorDetails   =" + errorDetails + "\n");
		metaInfo
				.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService",
				metaInfo.toString());
		try {
			metricsService.reportError(errorcode, errorType, errorMessage,
					errorDetails);
		} catch (KonyException e) {
			KonyApplication
					.getLogger()
					.log(2, "KonyAPMMetricsService",
							android.util.Log.getStackTraceString(e));
		}
	}

	/*
	 * Report HandledException occurred in application to service
	 */
	public final void reportHandledException(Object[] arguments) {
		if (initState != 1) {
			return;
		}
		// Argument handling is the same as in reportError. Only the log labels and the service
		// call differ.
		String errorcode = null, errorType = null, errorMessage = null, errorDetails = null;
		Object errCode = null, errType = null, errMessage = null, errDetail = null;
		if (arguments.length > 1) {
			errCode = ValueConverter.convert(arguments[1], 2);
			if (errCode != null) {
				errorcode = (String) errCode;
			}
		}
		if (arguments.length > 2) {
			errType = ValueConverter.convert(arguments[2], 2);
			if (errType != null) {
				errorType = (String) errType;
			}
		}
		if (arguments.length > 3) {
			errMessage = ValueConverter.convert(arguments[3], 2);
			if (errMessage != null) {
				errorMessage = (String) errMessage;
			}
		}
		if (arguments.length > 4) {
			errDetail = ValueConverter.convert(arguments[4], 2);
			if (errDetail != null) {
				errorDetails = (String) errDetail;
			}
		}
		StringBuffer metaInfo = new StringBuffer();
		metaInfo
				.append("*****************reportHandledException***********************\n");
		metaInfo.append("exceptioncode   =" + errorcode + "\n");
		metaInfo.append("exceptionType   =" + errorType + "\n");
		metaInfo.append("exceptionMessage   =" + errorMessage + "\n");
		metaInfo.append("exceptionDetails   =" + errorDetails + "\n");
		metaInfo
				.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService",
				metaInfo.toString());
		try {
			metricsService.reportHandledException(errorcode, errorType,
					errorMessage, errorDetails);
		} catch (KonyException e) {
			KonyApplication
					.getLogger()
					.log(2, "KonyAPMMetricsService",
							android.util.Log.getStackTraceString(e));
		}

	}

	/*
	 * Send event based on input parameters
	 */
	public final void sendEventFromScript(Object[] arguments) {
		// Unlike the other guarded methods, this one logs that initialization has not happened
		// before it returns.
		if (initState != 1) {
			KonyApplication
					.getLogger()
					.log(0, "KonyAPMMetricsService",
							"%%%%%%% KONY APM not initialized %%%%%%%");
			return;
		}
		Object arguObj = null;
		String eventType = null;
		// Positions 1 to 6 hold event type, sub event, form, widget, flow tag and metadata. Each
		// one is optional and defaults to null.
		if (arguments.length > 1) {
			arguObj = ValueConverter.convert(arguments[1], 2);
			if (arguObj != null) {
				eventType = (String) arguObj;
			}
		}

		String subEventNameStr = null;
		if (arguments.length > 2) {
			arguObj = ValueConverter.convert(arguments[2], 2);
			if (arguObj != null) {
				subEventNameStr = (String) arguObj;
			}
		}

		String formNameStr = null;
		if (arguments.length > 3) {
			arguObj = ValueConverter.convert(arguments[3], 2);
			if (arguObj != null) {
				formNameStr = (String) arguObj;
			}
		}

		String widgetNameStr = null;
		if (arguments.length > 4) {
			arguObj = ValueConverter.convert(arguments[4], 2);
			if (arguObj != null) {
				widgetNameStr = (String) arguObj;
			}
		}

		String flowTag = null;
		if (arguments.length > 5) {
			arguObj = ValueConverter.convert(arguments[5], 2);
			if (arguObj != null) {
				flowTag = (String) arguObj;
			}
		}

		String metaInfo = null;
		if (arguments.length > 6) {
			arguObj = ValueConverter.convert(arguments[6], 2);
			if (arguObj != null) {
				metaInfo = (String) arguObj;
			}
		}

		// eventType must be non-null here because Hashtable.get rejects null keys. A name not in
		// the map gives a null evtType.
		MetricsService.EventType evtType = eventTypeMap.get(eventType);
		StringBuffer metaInfoBuf = new StringBuffer();
		metaInfoBuf
				.append("*****************sendEvent***********************\n");
		metaInfoBuf.append("event     =" + eventType + "\n");
		metaInfoBuf.append("Sub event =" + subEventNameStr + "\n");
		metaInfoBuf.append("Form ID   =" + formNameStr + "\n");
		metaInfoBuf.append("Widget ID =" + widgetNameStr + "\n");
		metaInfoBuf.append("FlowTag   =" + flowTag + "\n");
		metaInfoBuf.append("MetaInfo   =" + metaInfo + "\n");
		metaInfoBuf
				.append("**************************************************");
		KonyApplication.getLogger().log(0, "KonyAPMMetricsService",
				metaInfoBuf.toString());
		try {
			metricsService.sendEvent(evtType, subEventNameStr, formNameStr,
					widgetNameStr, flowTag, metaInfo);
		} catch (Exception ex) {
			KonyApplication
					.getLogger()
					.log(2,
							"KonyAPMMetricsService",
							android.util.Log.getStackTraceString(ex));
		}
		// A pooled event is built only when providers exist. It carries the same values sent to
		// the service and is recycled after every provider has seen it.
		if (KonyAPM.getProviderCount() > 0) {
			KonyAPMEvent kpe = KonyAPMEvent.obtain(widgetNameStr, eventType,
					subEventNameStr);
			kpe.formId = formNameStr;
			kpe.flowTag = flowTag;
			kpe.metaData = metaInfo;
			Iterator it = KonyAPM.providers.iterator();
			while (it.hasNext()) {
				IKonyAPMProvider prov = (IKonyAPMProvider) it.next();
				prov.sendEvent(kpe);
			}
			kpe.recycle();
		}
	}

	/*
	 * Parse and send custom metrics object to SDK
	 */

	public final void sendCustomMetrics(Object[] arguments) {
		if (initState != 1) {
			return;
		}
		if (arguments.length < 3) {
			return;
		}
		String groupId = null;
		Object metricsData = null;
		// The group id is taken with toString rather than the converter. Both nil and null count
		// as absent.
		if (arguments[1] != LuaNil.nil && arguments[1] != null) {
			groupId = arguments[1].toString();
		}
		if (arguments[2] != LuaNil.nil && arguments[2] != null) {
			metricsData = arguments[2];
		}
		KonyApplication
				.getLogger()
				.log(0, "KonyAPMMetricsService",
						"*****************sendCustomMetrics***********************");
		if (groupId != null) {
			KonyApplication.getLogger().log(0,
					"KonyAPMMetricsService", "GroupID =" + groupId);
		} else {
			KonyApplication.getLogger().log(0,
					"KonyAPMMetricsService", "GroupID = null");
		}
		if (metricsData != null) {
			KonyApplication.getLogger().log(0,
					"KonyAPMMetricsService", "custom metrics =" + metricsData);
		} else {
			KonyApplication.getLogger().log(0,
					"KonyAPMMetricsService", "custom metrics = null");
		}
		KonyApplication
				.getLogger()
				.log(0, "KonyAPMMetricsService",
						"**************************************************");
		try {
			// A table with an array part becomes a JSON array, and its hash part is ignored.
			// Otherwise the hash part becomes a JSON object. For example, {1,2} becomes a list and
			// {a=1} becomes a map. Other values are passed through unchanged.
			if (metricsData instanceof LuaTable) {
				LuaTable dataMap = (LuaTable) metricsData;
				if (dataMap.list.size() > 0) {
					metricsData = JsonUtil.listToJson(dataMap.list);
				} else {
					metricsData = JsonUtil.mapToJson(dataMap.map);
				}
			}
			metricsService.sendCustomMetrics(groupId, metricsData);
		} catch (Exception ex) {
			KonyApplication
					.getLogger()
					.log(2, "KonyAPMMetricsService",
							android.util.Log.getStackTraceString(ex));
		}
	}

	/*
	 * Set SessionId to service
	 */
	public final void setSessionId(Object[] arguments) {
		if (initState != 1) {
			return;
		}
		String sessionId = null;
		Object sessionIdObj = null;
		if (arguments.length > 1) {
			sessionIdObj = ValueConverter.convert(arguments[1], 2);
			if (sessionIdObj != null) {
				sessionId = (String) sessionIdObj;
			}
		}
		// The same session id, possibly null, goes to both the service and EventRegistry.
		metricsService.setSessionId(sessionId);
		EventRegistry.setSessionId(sessionId);
	}

	/*
	 * Set BatchSize for metrics to report
	 */
	public final void setBatchSize(Object[] arguments) {
		int batchSize;
		KonyApplication
				.getLogger()
				.log(0, "KonyAPMMetricsService",
						"*****************setBatchSize***********************");
		// Without an initState guard, this method logs and applies the size whenever at least one
		// script value is present.
		if (arguments.length >= 2) {
			KonyApplication.getLogger().log(0,
					"KonyAPMMetricsService", "batchsize   =" + arguments[1]);
		}
		KonyApplication
				.getLogger()
				.log(0, "KonyAPMMetricsService",
						"**************************************************");
		if (arguments.length >= 2) {
			try {
				// If the value does not convert, it is logged and ignored. Otherwise the Double is
				// truncated, so 7.5 becomes a batch size of 7.
				Object batchObj = ValueConverter.convert(arguments[1], 1);
				if (batchObj == null) {
					KonyApplication
							.getLogger()
							.log(0, "KonyAPMMetricsService",
									"Improper value is passed to setBatchSize");
					return;
				}
				Double d = (Double) batchObj;
				batchSize = d.intValue();
				metricsService.setBatchSize(batchSize);
			} catch (KonyException e) {
				KonyApplication
						.getLogger()
						.log(2, "KonyAPMMetricsService",
								android.util.Log.getStackTraceString(e));
			}
		}
	}
}
