package com.wellato.sdk.services.sync;

import com.wellato.sdk.common.KonyException;
import com.wellato.sdk.services.sync.callback.SyncCallback;
import com.wellato.sdk.services.sync.listener.SyncListener;

public interface Sync {

    /**
     * Initialize and start the synchronization framework in background.
     * Need to set option Before calling initsync async
     * Example:
     * Sync service = KonyClient.getSyncService(true);
     * service.setSyncOptions(new SyncOptions(sampleOptions));
     * service.initSyncInBackground(new SyncCallback() {
     *
     * @Override public void onError(KonyException exception) {
     * Log.i("sync", "init error");
     * }
     * @Override public void onSuccess() {
     * Log.i("sync", "init success");
     * }
     * });
     *
     * @param callback Takes in a callback onSuccess/onError
     */
    void initSyncInBackground(SyncCallback callback);

    /**
     * Initialize and start the synchronization framework in blocking synchronous manner
     * Alphanumeric userID :
     * Without SetSyncOptions , Sync will try to load the options from .sync file under course/conf folder.
     * With setSyncOptions , Sync will use the provided options to initialize the framework.
     * Example:
     * Sync service = KonyClient.getSyncService(false);
     * try {
     * service.setSyncOptions(new SyncOptions(sampleOptions));
     * service.setUserId("sampleUser");
     * service.initSync();
     * } catch (KonyException e) {
     * Log.i("sync", "init error");
     * }
     *
     * @throws KonyException if any error will throw a KonyException
     */
    void initSync() throws KonyException;

    /**
     * Initialize and start the synchronization framework in blocking synchronous manner
     * Can have alphanumeric userID :

     * Without SetSyncOptions , Sync will try to load the options from .sync file under course/conf folder.
     * With setSyncOptions , Sync will use the provided options to initialize the framework.
     *
     * Example:
     * Sync service = KonyClient.getSyncService(false);
     * SyncOptions options = new SyncOptions(sampleOptions);
     * try {
     * service.setSyncOptions(options);
     * service.initSync("sampleUser");
     * } catch (KonyException e) {
     * Log.i("sync", "init error");
     * }
     *
     * @param userId Need to supply the userId
     * @throws KonyException if any error will throw a KonyException
     */
    void initSync(String userId) throws KonyException;

    /**
     * Initialize and start the synchronization framework in background.
     * Can have alphanumeric userID :
     *
     * Without SetSyncOptions , Sync will try to load the options from .sync file under course/conf folder.
     * With setSyncOptions , Sync will use the provided options to initialize the framework.
     *
     * Example:
     * Sync service = KonyClient.getSyncService(true);
     * service.setSyncOptions(new SyncOptions(sampleOptions));
     * service.initSyncInBackground("sampleUser",new SyncCallback() {
     * @Override public void onError(KonyException exception) {
     * Log.i("sync", "init error");
     * }
     * @Override public void onSuccess() {
     * Log.i("sync", "init success");
     * }
     * });
     *
     * @param userId Need to Pass the userId
     * @param callback Takes in a callback onSuccess/onError
     */
    void initSyncInBackground(String userId, final SyncCallback callback);

    /**
     * Kept for backward compatibility
     * @param serverURL Var is used for backward compatibility
     * @throws KonyException Any error will throw a konyException
     */
    void setServerURL(String serverURL) throws KonyException;

    /**
     * Set the app id and appkey to be used for synchronization
     *
     * @param postData Provide postData
     * @throws KonyException Any error will throw a konyException
     */
    void setPassword(String postData) throws KonyException;

    void setUserId(String userId) throws KonyException;

    /**
     * Stop and blows the sync tables.
     * Example:
     * Sync service = KonyClient.getSyncService();
     * try {
     * service.resetSync();
     * } catch (KonyException e) {
     * Log.i("sync", "reset error");
     * }
     *
     * @throws KonyException Any error will throw a konyException
     */
    void resetSync() throws KonyException;

    /**
     * Stop and blows the sync tables in background.
     * Example:
     * Sync service = KonyClient.getSyncService(true);
     * service.resetSyncInBackground(new SyncCallback() {
     *
     * @Override public void onError(KonyException exception) {
     * Log.i("sync", "reset error");
     * }
     * @Override public void onSuccess() {
     * Log.i("sync", "reset success");
     * }
     * });
     * @param callback Takes in a callback onSuccess/onError
     */
    void resetSyncInBackground(SyncCallback callback);

    /**
     * Resets the sync options, forcing enterprise sync options refresh
     * @throws KonyException Any error will throw a konyException
     */
    void resetSyncOptions() throws KonyException;

    /**
     * Define how large batches should be downloaded
     * @param batchSize Int value passed for batchSize
     * @throws KonyException Any error will throw a konyException
     */
    void setDownloadBatchSize(int batchSize) throws KonyException;

    /**
     * Define how large batches should be uploaded
     * @param batchSize Int value passed for batchSize
     * @throws KonyException Any error will throw a konyException
     */
    void setUploadBatchSize(int batchSize) throws KonyException;

    /**
     * Give an URL of the server to connect. Will be passed to KonyClientSDK
     * @param serverURL URL to be passed to kony client sdk
     * @param port Port value
     * @throws KonyException Any error will throw a konyException
     */
    void setServerURL(String serverURL, int port) throws KonyException;

    /**
     * Give an URL of the server to connect. Will be passed to KonyClientSDK
     * @param url Server url
     * @param port Port number
     * @param isHTTPS Does it needs to be HTTPS or not
     * @throws KonyException any error will throw a konyException
     */
    void setServerURL(String url, int port, boolean isHTTPS) throws KonyException;

    /**
     * Give the authentication token
     * @param authToken Need to be passed to server
     * @throws KonyException any error will throw a konyException
     */
    void setAuthToken(final String authToken) throws KonyException;

    /**
     * Register to a sync event
     * @param listener Listener
     */
    void addListener(SyncListener listener);

    /**
     * Start a session to sync in background
     */
    void startSessionInBackground();
    /**
     * Passes the local schema, which can be downloaded from enterprise console
     * @param schema Json stringified
     */
    void setSchema(String[] schema);


    /**
     * Takes in sync options
     *
     * @param sampleOptions Sync options should be set
     * @throws KonyException Any error will throw a konyException
     */
    void setSyncOptions(SyncOptions sampleOptions) throws KonyException;

    /**
     * Checks in background whether an upgrade is required
     */
    void isUpgradeRequiredInBackground();

    /**
     * Performs the upgrade if required
     */
    void performUpgradeInBackground();
}
