/*
 * Turns an app JSON object into static configuration maps that the rest of the client reads.
 * setAppConfig first rebuilds appConfiguration from the name, baseId and appId fields. It then
 * builds reportConfiguration from the custom and session URLs under reportingsvc, and returns true
 * only when both were read. An exception escaping either step is logged, its message is stored in
 * currentException, and reportConfiguration is cleared.
 */
package com.wellato.cms.client;

import com.wellato.sdk.common.KonyException;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class KonyCMSSettings {
	
	private static String									TAG						= "KonyCMSSettings";
	
	public static Map<String, String>	appConfiguration;
	public static Map<String, String>	reportConfiguration;
	public static String																									currentException		= null;
	
	
	protected static boolean setAppConfig(JSONObject app) {
		
		boolean isValidConfig = false;
		try {
			addExtraInfotoAppConfiguration(app);
			isValidConfig = extractReportConfiguration(app);
			setException(null);
		} catch (Exception e) {
			KonyLogger.getSharedInstance().logException("setAppConfig :", e);
			KonyCMSSettings.setException(e.getMessage());
			
			// Only reportConfiguration is dropped here; appConfiguration keeps whatever entries
			// were already put into it.
			cleanExistingConfiguration();
			isValidConfig = false;
		}
		return isValidConfig;
	}
	
	private static void addExtraInfotoAppConfiguration(JSONObject app) {

		try {
			
			// Each call replaces the map, so keys from an earlier app object do not carry over;
			// absent fields simply leave their key out.
			appConfiguration = new HashMap<String, String>();
			
			if (app.has("name")) {
				appConfiguration.put("mfaname", app.getString("name"));
			}
			
			if (app.has("baseId")) {
				appConfiguration.put("mfbaseid", app.getString("baseId"));
			}
			
			if (app.has("appId")) {
				appConfiguration.put("mfaid", app.getString("appId"));
			}

		} catch (JSONException e) {
			KonyLogger.getSharedInstance().logException("JSONException",e);
		}
		
	}
	
	private static boolean extractReportConfiguration(JSONObject app) throws KonyException {
		
		boolean isValidReportConfiguration = false;
		JSONObject reportingconfig = null;
		
		try {
			
			if (app.has("reportingsvc"))
			{
				reportingconfig = app.getJSONObject("reportingsvc");
				
				// getString throws JSONException when custom or session is missing, so the method
				// returns false and any earlier reportConfiguration is left as it was.
				String customevent = reportingconfig.getString("custom");
				String session = reportingconfig.getString("session");
				if(customevent != null && session != null)
				{
					reportConfiguration = new HashMap<String, String>();
					reportConfiguration.put("customurl", customevent);
					reportConfiguration.put("sessionurl", session);
					isValidReportConfiguration = true;
				}
			}
		} catch (JSONException e){
			KonyLogger.getSharedInstance().logException("While Extracting the Report Configuration Value :", e);	
			KonyCMSSettings.setException("Report Configuration error :" + e.getMessage());
		}
		return isValidReportConfiguration;
	}
	
	private static void cleanExistingConfiguration() {
		
		reportConfiguration = null;
		
	}
	
	protected static void setException(String message) {
		KonyCMSSettings.currentException = message;
	}
	
	protected static String getException() {
		return KonyCMSSettings.currentException;
	}
	
	
}
