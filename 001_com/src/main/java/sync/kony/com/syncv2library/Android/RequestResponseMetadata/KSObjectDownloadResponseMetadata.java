/*
 * Holds the outcome of a download for a single object: five record counts, an error message, and
 * HTTP and operation status. All setters are private, so setValueForKey is the only way to fill an
 * instance from outside; the aggregate download metadata stores these instances by object name.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import org.json.JSONObject;

import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IBaseResponseMetadata;

    public class KSObjectDownloadResponseMetadata implements IBaseResponseMetadata {

    private int recordCount;
    private int createdRecords;
    private int updatedRecords;
    private int partialUpdatedRecords;
    private int deletedRecords;
    /**
     * Set only from the errmsg key; stays null if that key never arrives.
     */
    private String errorMessage;
    private int opStatus;
    private int httpStatusCode;

    private void setRecordCount(int recordCount) {
        this.recordCount = recordCount;
    }

    private void setCreatedRecords(int createdRecords) {
        this.createdRecords = createdRecords;
    }

    private void setUpdatedRecords(int updatedRecords) {
        this.updatedRecords = updatedRecords;
    }

    private void setPartialUpdatedRecords(int partialUpdatedRecords) {
        this.partialUpdatedRecords = partialUpdatedRecords;
    }

    private void setErrorMessage(String errorMessage) {
        this.errorMessage  = errorMessage;
    }

    public int getDeletedRecords() {
        return deletedRecords;
    }
    private void setDeletedRecords(int deletedRecords) {
        this.deletedRecords = deletedRecords;
    }
    public int getRecordCount() {
        return recordCount;
    }
    public int getCreatedRecords() {
        return createdRecords;
    }
    public int getUpdatedRecords() {
        return updatedRecords;
    }
    public int getPartialUpdatedRecords() {
        return partialUpdatedRecords;
    }
    @Override
    public int getOpStatus() {
        return opStatus;
    }

    private void setHttpStatusCode(int httpStatus) {
        this.httpStatusCode = httpStatus;
    }

    private void setOpStatus(int opStatus) {
        this.opStatus = opStatus;
    }

    @Override
    public int getHTTPStatusCode() {
        return httpStatusCode;
    }

    /**
     * Unlike the aggregate download metadata, there is no null check here: a null value under
     * httpStatusCode or opstatus throws NullPointerException from toString, while a null under
     * errmsg is stored as null. Unknown keys are ignored.
     */
    public void setValueForKey(String key, Object value) {
        switch(key) {
            case "httpStatusCode":
                this.setHttpStatusCode(Integer.parseInt(value.toString()));
                break;
            case "opstatus":
                this.setOpStatus(Integer.parseInt(value.toString()));
                break;

            case "metadata":
                // Metadata arrives either as raw JSON or as an already parsed object. For JSON, a
                // missing or non-numeric count becomes 0 through optInt; for example,
                // {"recordCount":5} yields recordCount 5 and all other counts 0. A value of any
                // other type, including null, matches neither branch and leaves the counts
                // unchanged.
                if (value instanceof JSONObject) {
                    JSONObject metadataObject = (JSONObject) value;
                    this.setRecordCount(metadataObject.optInt("recordCount", 0));
                    this.setCreatedRecords(metadataObject.optInt("createdRecords", 0));
                    this.setUpdatedRecords(metadataObject.optInt("updatedRecords", 0));
                    this.setPartialUpdatedRecords(metadataObject.optInt("partialUpdatedRecords", 0));
                    this.setDeletedRecords(metadataObject.optInt("deletedRecords", 0));
                }
                else if (value instanceof MetadataInDownloadResponse) {
                    MetadataInDownloadResponse metadataObject = (MetadataInDownloadResponse) value;
                    this.setRecordCount(metadataObject.getRecordCount());
                    this.setCreatedRecords(metadataObject.getCreatedRecords());
                    this.setUpdatedRecords(metadataObject.getUpdatedRecords());
                    this.setPartialUpdatedRecords(metadataObject.getPartialUpdatedRecords());
                    this.setDeletedRecords(metadataObject.getDeletedRecords());
                }
                break;
            case "errmsg":
                this.setErrorMessage(value != null ? value.toString() : null);
                break;
            default:
                break;
        }
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public int getErrorCode() {
        // No error code is ever parsed, so this is always 0.
        return 0;
    }
}
