package com.solvavo.apm;

/** A third-party analytics provider that receives the app's APM events and user id beside the metrics service. */
public interface IKonyAPMProvider {

	void sendEvent(KonyAPMEvent event);

	void setUserId(String userId);
}
