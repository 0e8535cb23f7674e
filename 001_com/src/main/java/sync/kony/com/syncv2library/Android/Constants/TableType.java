package sync.kony.com.syncv2library.Android.Constants;

/** The tables of an object: its rows, their state before local edits (_ORIGINAL) and the pending changes (_HISTORY). */
public enum TableType {
    Main, Original, History
}
