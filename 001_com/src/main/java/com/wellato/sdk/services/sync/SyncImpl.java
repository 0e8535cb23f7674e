/*
 * Wraps a native sync engine reached through a handle that the constructor creates, and forwards
 * each setter's argument with that handle to a matching native method. initSync pushes device
 * details, builds the database directory under the app's data directory, and, if setSchema
 * supplied no DDLs, reads a static "ddls" string array by reflection from a generated metadata
 * class before calling native init. Blocking calls have background variants: AsyncTask ones report
 * through a SyncCallback, while plain-thread ones report nothing back here. The schema must be set
 * before initSync for it to be used; the listener and context are only stored.
 */
package com.wellato.sdk.services.sync;

import android.os.AsyncTask;
import android.util.Log;

import com.wellato.sdk.client.KonyClient;
import com.wellato.sdk.client.KonyLogger;
import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.sync.callback.SyncCallback;
import com.wellato.sdk.services.sync.listener.SyncContext;
import com.wellato.sdk.services.sync.listener.SyncListener;

import java.lang.reflect.Field;

final class SyncImpl implements Sync {

	/**
	 * Handle returned by createSync; it is the first argument of every native call, so each setter
	 * relies on the constructor having succeeded.
	 */
	private long syncPtr;
	private SyncOptions syncOptions;
	private SyncListener listener;
	private SyncContext syncContext;

	/**
	 * Null until setSchema is called or the first initSync loads the generated DDLs; initSync only
	 * loads them while this is still null.
	 */
	private String[] metaDataDdls;

	public SyncImpl() throws KonyException {
		// Libraries must be loaded before createSync, because a native method cannot be linked
		// until its library is loaded.
		KonyClient.loadLibs();
		syncPtr = createSync();
	}

	@Override
	public void setServerURL(String serverUrl) throws KonyException {
		this.ndkSetServerURL(syncPtr, serverUrl);
	}

	@Override
	public void setServerURL(String serverUrl, int port) throws KonyException {
		// The port travels to native code as a decimal string, so 8443 becomes "8443".
		this.ndkSetServerURL1(syncPtr, serverUrl, "" + port);
	}

	@Override
	public void setServerURL(String serverUrl, int port, boolean secure) throws KonyException {
		this.ndkSetServerURL2(syncPtr, serverUrl, "" + port, secure);
	}

	@Override
	public void setUserId(String userId) throws KonyException {
		this.ndkSetUserId(syncPtr, userId);
	}

	@Override
	public void setPassword(String password) throws KonyException {
		this.ndkSetPassword(syncPtr, password);
	}

	private void setDeviceInfo() throws KonyException {
		// Sends the OS, model, version, device id, user agent, channel and platform in one call;
		// initSync runs this first, before native init.
		this.ndkSetDeviceInfo(syncPtr, DeviceInfo.getOS(), DeviceInfo.getModel(), DeviceInfo.getVersion(),
				DeviceInfo.getDeviceId_2(), DeviceInfo.getUserAgent(), DeviceInfo.getChannel(),
				DeviceInfo.getPlatform());
	}

	@Override
	public void initSync() throws KonyException {
		setDeviceInfo();
		// Native init receives this directory: with a dataDir of "/data/x", the path is
		// "/data/x/databases".
		String dbPath = KonyClient.getContext().getApplicationInfo().dataDir + "/databases";

		if (null == metaDataDdls) {
			try {
				// Load the generated schema DDLs when none were set via setSchema
				Class<?> clazz = Class.forName("com.wellato.sdk.services.sync.metadata.SyncGeneratedMetadata");

				Field ddlField = clazz.getDeclaredField("ddls");

				// Passing null as the instance reads the field as a static field.
				String[] ddlArray = (String[]) ddlField.get(null);

				// Caching the array means a later initSync call skips the reflection and reuses
				// these DDLs.
				metaDataDdls = ddlArray;

				for (int index = 0; index < metaDataDdls.length; index++) {
					KonyLogger.println(Log.DEBUG, " metaDataDdls[ " + index + " ] : " + metaDataDdls[index]);
				}
			} catch (NoSuchFieldException e) {
				// Each reflection failure becomes a KonyException with its own code, so callers
				// can tell a missing field from a missing class.
				throw new KonyException(e.getMessage(), "KNY2003E", e.getCause());
			} catch (SecurityException e) {
				throw new KonyException(e.getMessage(), "KNY2004E", e.getCause());
			} catch (IllegalArgumentException e) {
				throw new KonyException(e.getMessage(), "KNY2009E", e.getCause());
			} catch (IllegalAccessException e) {
				throw new KonyException(e.getMessage(), "KNY2002E", e.getCause());
			} catch (ClassNotFoundException e) {
				throw new KonyException(e.getMessage(), "KNY2006E", e.getCause());
			}
		}

		// The database name is fixed as "SyncDB"; the DDL array is either the one set by setSchema
		// or the generated one.
		this.ndkInit(syncPtr, dbPath, metaDataDdls, "SyncDB");
	}

	@Override
	public void initSync(String passPhrase) throws KonyException {
		// The passphrase is set on the native object first, so it is already in place when
		// initSync reaches ndkInit.
		this.ndkSetPassPhrase(syncPtr, passPhrase);
		initSync();
	}

	@Override
	public void initSyncInBackground(final SyncCallback callback) {

		// doInBackground runs initSync on a worker thread; an exception cannot be thrown across
		// threads, so it is kept in a field and onPostExecute reports it on the main thread.
		new AsyncTask<Void, Void, Void>() {
			private KonyException error;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					initSync();
				} catch (KonyException e) {
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				// A null error means initSync returned normally, so onSuccess is called; otherwise
				// onFailure gets the stored exception.
				if (this.error == null) {
					callback.onSuccess();
				} else {
					callback.onFailure(error);
				}
			}
		}.execute();
	}

	@Override
	public void initSyncInBackground(final String passPhrase, final SyncCallback callback) {

		new AsyncTask<Void, Void, Void>() {
			private KonyException error;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					initSync(passPhrase);
				} catch (KonyException e) {
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (this.error == null) {
					callback.onSuccess();
				} else {
					callback.onFailure(error);
				}
			}
		}.execute();
	}

	@Override
	public void startSessionInBackground() {
		// Runs on a new thread with no callback; nothing is returned or reported to the caller
		// from here.
		new Thread() {
			public void run() {
				ndkStartSession(syncPtr);
			};
		}.start();
	}

	@Override
	public void addListener(SyncListener syncListener) {
		// Holds a single listener, so a second call replaces the first.
		this.listener = syncListener;
	}

	public SyncContext getContext() {
		return this.syncContext;
	}

	public void setContext(SyncContext context) {
		this.syncContext = context;
	}

	public SyncListener getListener() {
		return this.listener;
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	private native long createSync();

	private native boolean ndkSetDeviceInfo(long syncPtr, String os, String model, String version, String deviceId,
			String userAgent, String channel, String platform) throws KonyException;

	private native void ndkSetServerURL(long sync_ptr, String serverUrl) throws KonyException;

	private native void ndkSetServerURL1(long sync_ptr, String serverUrl, String port) throws KonyException;

	private native void ndkSetServerURL2(long sync_ptr, String serverUrl, String port, boolean secure)
			throws KonyException;

	private native void ndkSetUserId(long sync_ptr, String userId) throws KonyException;

	private native void ndkSetPassword(long sync_ptr, String password) throws KonyException;

	private native void ndkInit(long sync_ptr, String dbPath, String[] metaDataDdls, String dbName)
			throws KonyException;

	private native void ndkSetPassPhrase(long syncPtr, String passPhrase) throws KonyException;

	private native void ndkStartSession(long sync_ptr);

	private native boolean ndkResetSync(long sync_ptr) throws KonyException;

	private native void setUploadBatchSizeJNI(long syncObject, int nBatchSize);

	private native void setDownloadBatchSizeJNI(long syncObject, int nBatchSize);

	public native void setAuthTokenJNI(long syncObject, String authToken);

	private native void setSyncOptionsJNI(long syncPtr, long syncOptionsPtr);

	private native void resetSyncOptionsJNI(long syncPtr);

	private native boolean ndkIsUpgradeRequired(long sync_ptr);

	private native boolean ndkPerformUpgrade(long sync_ptr);

	@Override
	public void resetSync() throws KonyException {
		// The boolean returned by ndkResetSync is discarded; failures reach the caller only as a
		// KonyException.
		this.ndkResetSync(syncPtr);
	}

	@Override
	public void resetSyncInBackground(final SyncCallback callback) {

		// Follows the same capture-then-report pattern as initSyncInBackground, with resetSync as
		// the blocking call.
		new AsyncTask<Void, Void, Void>() {
			private KonyException error;

			@Override
			protected Void doInBackground(Void... params) {
				try {
					resetSync();
				} catch (KonyException e) {
					this.error = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				if (this.error == null) {
					callback.onSuccess();
				} else {
					callback.onFailure(error);
				}
			}
		}.execute();
	}

	@Override
	public void setAuthToken(String authToken) throws KonyException {
		setAuthTokenJNI(syncPtr, authToken);
	}

	@Override
	public void setDownloadBatchSize(int batchSize) throws KonyException {
		setDownloadBatchSizeJNI(syncPtr, batchSize);
	}

	@Override
	public void setUploadBatchSize(int batchSize) throws KonyException {
		setUploadBatchSizeJNI(syncPtr, batchSize);
	}

	@Override
	public void setSyncOptions(SyncOptions options) throws KonyException {
		// The field is assigned before the pointer is read, so a null options argument throws
		// NullPointerException with the field already set to null.
		syncOptions = options;
		setSyncOptionsJNI(syncPtr, options.getOptionsPtr());
	}

	@Override
	public void resetSyncOptions() throws KonyException {
		resetSyncOptionsJNI(syncPtr);
	}

	@Override
	public void isUpgradeRequiredInBackground() {
		new Thread() {
			public void run() {
				// The boolean result is discarded on this thread.
				ndkIsUpgradeRequired(syncPtr);
			};
		}.start();
	}

	@Override
	public void performUpgradeInBackground() {
		new Thread() {
			public void run() {
				// As with the upgrade check, the boolean result is dropped and no callback is
				// invoked.
				ndkPerformUpgrade(syncPtr);
			};
		}.start();
	}

	@Override
	public void setSchema(String[] metaDataDdls) {
		// Stores the caller's array reference, which is used on the next initSync call and stops
		// the generated DDLs from being loaded.
		this.metaDataDdls = metaDataDdls;
	}

}
