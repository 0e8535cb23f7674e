package com.wellato.sdk.services.sync;

import android.content.Context;

import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.common.KonyException;

/**
 * A factory for getting instance of Sync library.
 */
public class SyncFactory {
	private static Sync syncInstance;
	private static SyncDataStore syncDataStoreInstance;

	/**
	 * Gets the single instance of SyncImpl.
	 *
	 * @throws KonyException
	 *             the kony exception
	 * @return single instance of syncImpl
	 */
	public static Sync getSyncInstance(Context context) throws KonyException {
		synchronized (SyncFactory.class) {
			KonyClient.setContext(context);
			if (null == syncInstance) {
				syncInstance = new com.wellato.sdk.services.sync.SyncImpl();
			}
			return syncInstance;
		}
	}

	/**
	 * Gets the single instance of SyncDataStoreImpl.
	 *
	 * @return single instance of syncDataStoreImpl
	 */
	public static SyncDataStore getSyncDataStoreInstance() {
		synchronized (SyncFactory.class) {
			if (null == syncDataStoreInstance) {
				syncDataStoreInstance = new SyncDataStoreImpl();
			}
			return syncDataStoreInstance;
		}
	}
}
