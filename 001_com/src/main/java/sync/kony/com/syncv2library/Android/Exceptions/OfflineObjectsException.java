package sync.kony.com.syncv2library.Android.Exceptions;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The error of every offline objects operation: a code (23xx ORM/setup, 24xx sync, 25xx binary, 20xx database and
 * network), the domain "OfflineObjectsError", user info for the caller and the sync errors of a failed sync session.
 */
public class OfflineObjectsException extends Exception {

    private static final String DOMAIN = "OfflineObjectsError";

    private final int errorCode;
    private final String domain;
    private Object userInfo;
    private HashMap<String, Object> syncErrors;

    public OfflineObjectsException(int errorCode, String domain, String message) {
        super(message);
        this.errorCode = errorCode;
        this.domain = domain == null ? DOMAIN : domain;
    }

    public OfflineObjectsException(int errorCode, String domain, String message, Throwable cause) {
        super(message, cause);
        this.errorCode = errorCode;
        this.domain = domain == null ? DOMAIN : domain;
    }

    /** An error of a task, whose user info holds the task's error context. */
    public OfflineObjectsException(int errorCode, String domain, String message, ArrayList<String> errorContext) {
        this(errorCode, domain, message);
        this.userInfo = errorContext;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDomain() {
        return domain;
    }

    public Object getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(Object userInfo) {
        this.userInfo = userInfo;
    }

    public HashMap<String, Object> getSyncErrors() {
        return syncErrors;
    }

    public void setSyncErrors(HashMap syncErrors) {
        this.syncErrors = syncErrors;
    }

    /** A copy of this error without its cause, as it is handed to the app's callbacks. */
    public OfflineObjectsException nullifyCause() {
        OfflineObjectsException copy = new OfflineObjectsException(errorCode, domain, getMessage());
        copy.userInfo = userInfo;
        copy.syncErrors = syncErrors;
        return copy;
    }

    @Override
    public String toString() {
        return domain + " " + errorCode + ": " + getMessage();
    }
}
