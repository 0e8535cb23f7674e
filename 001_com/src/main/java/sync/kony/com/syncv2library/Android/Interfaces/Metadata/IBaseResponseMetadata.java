package sync.kony.com.syncv2library.Android.Interfaces.Metadata;

/** The status of a server response. */
public interface IBaseResponseMetadata {
    int getOpStatus();

    int getHTTPStatusCode();

    int getErrorCode();

    String getErrorMessage();
}
