package com.wellato.cms.client;

/** What a metrics request sends: a session, custom metrics, or a batch of events. */
enum MetricsRequestType {
	TYPE_SESSION, TYPE_CUSTOM_METRICS, TYPE_METRICS
}
