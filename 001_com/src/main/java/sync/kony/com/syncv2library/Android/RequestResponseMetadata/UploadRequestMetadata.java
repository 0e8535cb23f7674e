/*
 * Holds the session fields sent with an upload request. Every field is fixed when the object is
 * built, and each instance gets its own new session ID.
 */
package sync.kony.com.syncv2library.Android.RequestResponseMetadata;

import java.util.UUID;

/** The session fields of an upload request body. */
public class UploadRequestMetadata {

    /**
     * A random UUID is drawn per instance, so two upload requests built from separate objects
     * never share a session ID.
     */
    private final String sessionID = UUID.randomUUID().toString();
    private final String checksum = "";
    private final boolean hasMoreRecords = false;
    private final boolean shouldAbortOnError = false;

    public String getChecksum() {
        return checksum;
    }

    public String getSessionID() {
        return sessionID;
    }

    public boolean isHasMoreRecords() {
        return hasMoreRecords;
    }

    public boolean isShouldAbortOnError() {
        return shouldAbortOnError;
    }
}
