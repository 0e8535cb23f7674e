package com.wellato.sdk.services.sync;

import com.wellato.sdk.common.KonyException;

public class SyncOptions {

    public enum UploadErrorPolicy {
        CONTINUE_ON_ERROR(0),
        ABORT_ON_ERROR(1);

        private final int policyType;

        UploadErrorPolicy(int policyType) {
            this.policyType = policyType;
        }

        public int getValue() {
            return policyType;
        }
    }

    public enum SchemaUpgradePolicy {
        ABORT(0),
        UPLOAD_AND_ABORT(1),
        UPGRADE(2),
        UPLOAD_AND_UPGRADE(3);

        private final int schemaUpgradePolicyType;

        SchemaUpgradePolicy(int schemaUpgradePolicyType) {
            this.schemaUpgradePolicyType = schemaUpgradePolicyType;
        }

        public int getValue() {
            return schemaUpgradePolicyType;
        }
    }

    private long optionsPtr = 0;

    /**
     * Constructs an instance of the SyncOptions class.
     *
     * @throws KonyException
     */
    public SyncOptions() throws KonyException {
        optionsPtr = createOptions();
    }

    /**
     * Set the scope of rows to be downloaded during sync
     * @param scopeName Name of the scope
     * @param shouldParticipate If true, a particular scope is to be downloaded
     * @throws KonyException
     */
    public void setScopeDownload(String scopeName, boolean shouldParticipate) throws KonyException {
        setScopeDownloadJNI(optionsPtr, scopeName, shouldParticipate);
    }

    /**
     *
     *@param scopeName Name of the scope
     *@param shouldParticipate If true, a particular scope is to be uploaded
     * @throws KonyException
     */
    public void setScopeUpload(String scopeName, boolean shouldParticipate) throws KonyException {
        setScopeUploadJNI(optionsPtr, scopeName, shouldParticipate);
    }

    /**
     * Set the policy for upload operation
     * @param kpopository
     * @param errorPolicy
     * @throws KonyException
     */
    public void setUploadErrorPolicy(String kpopository, UploadErrorPolicy errorPolicy) throws KonyException {
        setUploadErrorPolicyJNI(optionsPtr, kpopository, errorPolicy.getValue());
    }

    public long getOptionsPtr() {
        return optionsPtr;
    }

    /**
     * Add the Sync filter object to SyncOptions
     * @param tableName
     * @param filter
     * @throws KonyException
     */
    public void addFilter(String tableName, SyncFilter filter) throws KonyException {
        addFilterJNI(optionsPtr, tableName, filter.getFilterPtr());
    }

    /**
     * Clear the Sync Filters
     * @throws KonyException
     */
    public void clearFilter() throws KonyException {
        clearFilterJNI(optionsPtr);
    }

    /**
     *Add key-value pair for context information
     * @param key Indicates the name of column as string
     * @param value A string to be saved as context value
     * @throws KonyException
     */
    public void setContextVariable(String key, String value) throws KonyException {
        setContextVariableJNI(optionsPtr, key, value);
    }

    /**
     * Sets flag for removing the data from local database after upload
     * @param removeAfterUpload
     * @throws KonyException
     */
    public void setRemoveAfterUpload(boolean removeAfterUpload) throws KonyException {
        setRemoveAfterUploadJNI(optionsPtr, removeAfterUpload);
    }

    /**
     *
     * @param scopeName
     * @param remvoeAfterUpload
     * @throws KonyException
     */
    public void setRemoveAfterUploadForScope(String scopeName, boolean remvoeAfterUpload) throws KonyException {
        setRemoveAfterUploadForScopeJNI(optionsPtr, scopeName, remvoeAfterUpload);
    }

    /**
     *
     * @param kpoporyName
     * @param removeAfterUpload
     * @throws KonyException
     */
    public void setRemoveAfterUploadForObject(String kpoporyName, boolean removeAfterUpload) throws KonyException {
        setRemoveAfterUploadForObjectJNI(optionsPtr, kpoporyName, removeAfterUpload);
    }

    /**
     * Sets the SchemaUpgrade policy to resolve the schema mismatch
     * @param schemaUpgradePolicy
     * @throws KonyException
     */
    public void setSchemaUpgradePolicy(SchemaUpgradePolicy schemaUpgradePolicy) throws KonyException {
        setSchemaUpgradePolicyJNI(optionsPtr, schemaUpgradePolicy.getValue());
    }

    @Override
    protected void finalize() throws Throwable {
        clearJNI(optionsPtr);
        super.finalize();
    }

    // Private method(s)
    private native long createOptions() throws KonyException;
    private native void clearJNI(long optionsPtr);
    private native void setScopeDownloadJNI(long optionsPtr, String scopeName, boolean shouldParticipate) throws KonyException;
    private native void setScopeUploadJNI(long optionsPtr, String scopeName, boolean shouldParticipate) throws KonyException;
    private native void setUploadErrorPolicyJNI(long optionsPtr, String kpoporyName, int errorPolicy) throws KonyException;
    private native void addFilterJNI(long optionsPtr, String tableName, long filterObjPtr) throws KonyException;
    private native void clearFilterJNI(long optionsPtr) throws KonyException;
    private native void setContextVariableJNI(long optionsPtr, String key, String value) throws KonyException;
    private native void setRemoveAfterUploadJNI(long optionsPtr, boolean removeAfterUpload);
    private native void setRemoveAfterUploadForScopeJNI(long optionsPtr, String scopeName, boolean removeAfterUpload);
    private native void setRemoveAfterUploadForObjectJNI(long optionsPtr, String kpoporyName, boolean removeAfterUpload);
    private native void setSchemaUpgradePolicyJNI(long optionsPtr, int schemaUpgradePolicy) throws KonyException;
}
