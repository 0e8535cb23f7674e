package sync.kony.com.syncv2library.Android.Constants;

/** The command that an upload subtask hands on with its output. */
public enum DelegateTaskCommand {
    /**
     * The single command: the output goes on to the data upload.
     */
    DataUpload
}
