package com.solvavo.apm;

import com.solvavo.libintf.JSLibrary;

/**
 * Backs the JS constructor kony.internal.sdk.MetricsService, through which {@link ApmSdkObject#getMetricsBridge()}
 * makes the {@link MetricsBridge}; the JS bindings call the bridge's script methods on it.
 */
public final class MetricsBridgeLibrary extends JSLibrary {

	@Override
	public Object createInstance(Object[] args, long nativeObjectReference) {
		try {
			return new MetricsBridge(args);
		} catch (Exception e) {
			throw new IllegalStateException("Metrics bridge not created", e);
		}
	}

	@Override
	public String getNameSpace() {
		return "kony.internal.sdk.MetricsService";
	}

	@Override
	public String[] getMethods() {
		return new String[0];
	}

	@Override
	public Object[] execute(int methodIndex, Object[] params) {
		return null;
	}
}
