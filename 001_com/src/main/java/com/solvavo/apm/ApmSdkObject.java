package com.solvavo.apm;

import com.wellato.cms.client.KonyCMSClient;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.Hashtable;

import app.recycler.ValueConverter;
import runtime.JsonUtil;

import org.json.JSONObject;

public final class ApmSdkObject extends KonyJSObject {
	// 0: not initialized, 1: initialized, 3: initialization failed
	private int initState = 0;
	KonyCMSClient cmsClient = null;
	private MetricsBridge metricsBridge = null;
	

	/***********************************************************************
	 * Initialize SDK with given API key, APP_ID and options
	 * 
	 * @param initParams
	 *            Array containing initialization parameters
	 ***********************************************************************/
	public final void initialize(final Object[] initParams) {
		try {
			
			Object	arguObj = null;

			String apiKey = null;
			arguObj = ValueConverter.convert(initParams[1], 2);
			if (arguObj != null) {
				apiKey = (String) arguObj;
			}
			String appId = null;
			arguObj = ValueConverter.convert(initParams[2], 2);
			if (arguObj != null) {
				appId = (String) arguObj;
			}
			
			cmsClient = new KonyCMSClient();
			JSONObject options = JsonUtil.mapToJson(((LuaTable) initParams[3]).map);
			cmsClient.initWithServiceDoc(
					KonyMain.getAppContext(), apiKey,
					appId, options);

			initState = 1;
		} catch (Exception ex) {
			initState = 3;
			KonyApplication
					.getLogger()
					.log(2, "KonyAPMMetricsService",
							android.util.Log.getStackTraceString(ex));
		}

	}

	/**********************************************************************
	 * MetricsBridge instance for accessing APM functionality in JS Calling this
	 * method once again returns cached metricsBridge instance which prevents
	 * creation of object
	 * 
	 * @return {@link MetricsBridge}
	 ***********************************************************************/
	public final KonyJSObject getMetricsBridge() {
		if (initState != 1) {
			return null;
		}
		if (metricsBridge == null || metricsBridge.getJSObject() == 0) {
			metricsBridge = (MetricsBridge) KonyJSVM.createJSObject(
					"kony.internal.sdk.MetricsService", new Object[] { this });
			if (metricsBridge != null) {
				metricsBridge.setInitState(initState);
				ApmController.initialize();
				KonyAPM.setActive(true);
			}
		}
		return metricsBridge;

	}

	/**********************************************************************
	 * if {@link ApmSdkObject#setJSObject(long)} is called with parameter 0 then
	 * the persistent reference held by the {@link MetricsBridge} instance is
	 * disposed
	 * 
	 * @param jsObj
	 *            0 when the JS object is released
	 ***********************************************************************/
	@Override
	public final void setJSObject(long jsObj) {
		super.setJSObject(jsObj);
		if (jsObj == 0) {
			if (metricsBridge != null) {
				if (metricsBridge.persistentRef != 0) {
					KonyJSVM.disposePersistent(metricsBridge.persistentRef);
				}
				metricsBridge.persistentRef = 0;
			}
		}
	}
	
	public final void setClientParams(Hashtable clientParams) {
		if (initState != 1) {
			return;
		}
		if(cmsClient != null) {
			cmsClient.setClientParams(clientParams);
		}
	}
}
