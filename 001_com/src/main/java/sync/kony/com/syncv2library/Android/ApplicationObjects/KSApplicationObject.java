package sync.kony.com.syncv2library.Android.ApplicationObjects;

import android.content.Context;

/** Holds the app's context for the database, the network calls and the binary downloads of the sync library. */
public final class KSApplicationObject {

    private static final KSApplicationObject INSTANCE = new KSApplicationObject();

    private volatile Context applicationContext;

    private KSApplicationObject() {
    }

    public static KSApplicationObject getInstance() {
        return INSTANCE;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }

    public void setApplicationContext(Context context) {
        this.applicationContext = context == null ? null : context.getApplicationContext();
    }
}
