package sync.kony.com.syncv2library.Android.MetadataParser.Constants;

import java.util.Locale;

/** The action of an object, field or relationship in metadata; an incremental metadata response names what changed. */
public enum Action {
    CREATE, UPDATE, DELETE;

    /** The action for the given metadata string; UPDATE when it is empty or unknown. */
    public static Action lookup(String value) {
        if (value != null) {
            for (Action action : values()) {
                if (action.name().equals(value.trim().toUpperCase(Locale.ENGLISH))) {
                    return action;
                }
            }
        }
        return UPDATE;
    }
}
