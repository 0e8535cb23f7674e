package com.solvavo.apm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The APM's state: whether it is active (set once the metrics bridge is up), and the providers registered with it. */
public final class KonyAPM {

	/** The third-party providers that the APM's events are forwarded to; an app adds its own. */
	public static final List<IKonyAPMProvider> providers = new CopyOnWriteArrayList<IKonyAPMProvider>();
	static volatile boolean active;

	private KonyAPM() {
	}

	public static int getProviderCount() {
		return providers.size();
	}

	public static void setActive(boolean isActive) {
		active = isActive;
	}

	public static boolean isActive() {
		return active;
	}
}
