package com.wellato.cms.client;

/** The CMS client's name for the SDK's batches of stored events. */
class BatchEventManager extends com.wellato.sdk.client.BatchEventManager {
}
