package sync.kony.com.syncv2library.Android.Binary;

/** Download state of a binary column, as bit flags of the getBinaryStatus query type. */
public enum BinaryStatus {
    Pending(2), Success(4), Errored(8);

    private final int queryStatus;

    BinaryStatus(int queryStatus) {
        this.queryStatus = queryStatus;
    }

    public int getQueryStatus() {
        return queryStatus;
    }
}
