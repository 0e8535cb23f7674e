package com.wellato.sdk.services.sync.listener;

import java.util.List;

/**
 * Listener for Sync operations
 */
public interface SyncListener {

    /**
     * This callback will be invoked when register device operation starts
     */
    void onRegisterDeviceStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when registering the device is completed successfully.
     */
    void onRegisterDeviceSuccess(SyncContext syncContext);

    /**
     * This Callback will be invoked when error occurs during Registering Device
     * @param errorContext
     */
    void onRegisterDeviceError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then sync operation starts
     */
    void onSyncStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when Sync is completed successfully.
     */
    void onSyncSuccess(SyncSummaryContext syncSummaryContext);

    /**
     * This Callback will be invoked when error occurs during Sync
     * @param errorContext
     */
    void onSyncError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then download operation starts
     */
    void onDownloadStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when Download is completed successfully.
     */
    void onDownloadSuccess(SyncSummaryContext syncSummaryContext);

    /**
     * This Callback will be invoked when error occurs during Download
     * @param errorContext
     */
    void onDownloadError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then download batch operation starts
     */
    void onDownloadBatchStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when Download batch is completed successfully.
     */
    void onDownloadBatchSuccess(SyncBatchContext syncBatchContext);

    /**
     * This Callback will be invoked when error occurs during Download batch operation
     * @param errorContext
     */
    void onDownloadBatchError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then upload operation starts
     */
    void onUploadStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when Upload is completed successfully.
     */
    void onUploadSuccess(SyncSummaryContext syncSummaryContext);

    /**
     * This Callback will be invoked when error occurs during Upload
     * @param errorContext
     */
    void onUploadError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then upload batch operation starts
     */
    void onUploadBatchStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when Upload batch is completed successfully.
     */
    void onUploadBatchSuccess(SyncBatchContext syncBatchContext);

    /**
     * This Callback will be invoked when error occurs during Upload batch operation
     * @param errorContext
     */
    void onUploadBatchError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then isSchemaUpgradeRequired operation starts
     */
    void onIsSchemaUpgradeRequiredStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when isSchemaUpgradeRequired is completed successfully.
     */
    void onIsSchemaUpgradeRequiredSuccess(SyncContext syncContext);

    /**
     * This Callback will be invoked when error occurs during isSchemaUpgradeRequired operation
     * @param errorContext
     */
    void onIsSchemaUpgradeRequiredError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then download Upgrade Scripts operation starts
     */
    void onUpgradeScriptsDownloadStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when download Upgrade Scripts is completed successfully.
     */
    void onUpgradeScriptsDownloadSuccess(SyncUpgradeScriptsContext syncUpgradeScriptsContext);

    /**
     * This Callback will be invoked when error occurs during download Upgrade Scripts
     * @param errorContext
     */
    void onUpgradeScriptsDownloadError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then Upgrade Scripts execution operation starts
     */
    List<String> onUpgradeScriptsExecutionStart(SyncUpgradeScriptsContext syncUpgradeScriptsContext);

    /**
     * This Callback will be invoked when Upgrade Scripts execution is completed successfully.
     */
    void onUpgradeScriptsExecutionSuccess(SyncUpgradeScriptsContext syncUpgradeScriptsContext);

    /**
     * This Callback will be invoked when error occurs during Upgrade Scripts execution
     * @param errorContext
     */
    void onUpgradeScriptsExecutionError(SyncErrorContext errorContext);

    /**
     * This callback will be invoked then perform Upgrade operation starts
     */
    void onPerformUpgradeStart(SyncContext syncContext);

    /**
     * This Callback will be invoked when perform Upgrade is completed successfully.
     */
    void onPerformUpgradeSuccess(SyncSummaryContext syncSummaryContext);

    /**
     * This Callback will be invoked when error occurs during perform Upgrade
     * @param errorContext
     */
    void onPerformUpgradeError(SyncErrorContext errorContext);
}
