/*
 * Holds the status values that an upload response reports and exposes them through the
 * IBaseResponseMetadata getters.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import sync.kony.com.syncv2library.Android.Interfaces.Metadata.IBaseResponseMetadata;

/** The status of an upload response: its opstatus, HTTP status and its "_metadata" {errorCode, errorMessage}. */
public class UploadResponseMetadata implements IBaseResponseMetadata {

    private int opStatus;
    private int httpStatusCode;
    private int errorCode;
    private String errorMessage;

    /**
     * Leaves the three codes at 0 and the message at null until a caller sets nothing else, since
     * there are no setters.
     */
    public UploadResponseMetadata() {
    }

    /**
     * Takes the values as given; nothing is checked or defaulted here.
     */
    public UploadResponseMetadata(int opStatus, int httpStatusCode, int errorCode, String errorMessage) {
        this.opStatus = opStatus;
        this.httpStatusCode = httpStatusCode;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    @Override
    public int getOpStatus() {
        return opStatus;
    }

    @Override
    public int getHTTPStatusCode() {
        return httpStatusCode;
    }

    @Override
    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String getErrorMessage() {
        return errorMessage;
    }
}
