package sync.kony.com.syncv2library.Android.Constants;

/**
 * The action of a record, stored in the column konysyncchangetype by its action code. Deferred actions are kept
 * out of upload until they are marked for upload; dontTrackIntermediateUpdates (80) keeps one history row per record.
 */
public enum SDKObjectRecordAction {
    create(0),
    update(1),
    partialupdate(2),
    delete(3),
    read(4),
    deferredcreate(10),
    deferredupdate(11),
    deferreddelete(13),
    dontTrackIntermediateUpdates(80),
    deferredAndDontTrackIntermediateUpdates(81);

    private final int actionCode;

    SDKObjectRecordAction(int actionCode) {
        this.actionCode = actionCode;
    }

    public int getActionCode() {
        return actionCode;
    }

    public static SDKObjectRecordAction getActionType(int actionCode) {
        for (SDKObjectRecordAction action : values()) {
            if (action.actionCode == actionCode) {
                return action;
            }
        }
        throw new IllegalArgumentException("Unknown record action code " + actionCode);
    }
}
