/*
 * Routes the sync library's log messages through one lazily created KonyNativeFacade logger, and
 * falls back to android.util.Log when that logger fails. The first getSharedInstance call builds
 * the instance, and building it needs the application object's context. Each level method passes
 * only the message to the facade; the tag appears only in the fallback line. The static
 * setLogLevel works on the facade class directly, without the instance.
 */
package sync.kony.com.syncv2library.Android.Logger;

import android.util.Log;

import com.wellato.logger.Core.KonyNativeFacade;

import sync.kony.com.syncv2library.Android.ApplicationObjects.KSApplicationObject;

public class SyncLogger
{
    /**
     * Stays null if construction throws; every log call then fails, catches the exception and
     * writes through android.util.Log instead.
     */
    private KonyNativeFacade konyNativeFacadeLogger;

    //region logger infrastructure.
    private static class LazyLoader
    {
        /**
         * The JVM initializes this holder class, and so builds the logger, only once, on the first
         * getSharedInstance call.
         */
        private final static SyncLogger INSTANCE = new SyncLogger();
    }

    private SyncLogger()
    {
        try
        {
            konyNativeFacadeLogger = new KonyNativeFacade("KNYObjects",null, KSApplicationObject.getInstance().getApplicationContext());
            konyNativeFacadeLogger.setIndirectionLevel(1);
        } catch (Throwable e)
        {
            // A failure is reported here rather than thrown, so getting the shared instance never
            // fails.
            Log.wtf("SyncLogger : ","Error instantiating logger - " + e.getMessage());
        }
    }

    public static SyncLogger getSharedInstance() {
        return LazyLoader.INSTANCE;
    }

    public void logTrace(String tag, String message)
    {
        try
        {
            konyNativeFacadeLogger.logTrace(message);
        }
        catch (Throwable e)
        {
            Log.d("SyncLogger : logTrace "+ tag, message);
        }
    }

    public void logDebug(String tag, String message)
    {
        try
        {
            konyNativeFacadeLogger.logDebug(message);
        }
        catch (Throwable e)
        {
            Log.d("SyncLogger : logDebug "+ tag, message);
        }
    }

    public void logWarning(String tag, String message)
    {
        try
        {
            konyNativeFacadeLogger.logWarning(message);
        }
        catch (Throwable e)
        {
            Log.w("SyncLogger: logWarning "+ tag, message);
        }
    }

    public void logInfo(String tag, String message)
    {
        try
        {
            konyNativeFacadeLogger.logInfo(message);
        }
        catch (Throwable e)
        {
            Log.d("SyncLogger : logInfo "+ tag, message);
        }
    }

    public void logError(String tag, String message)
    {
        try
        {
            konyNativeFacadeLogger.logError(message);
        }
        catch (Throwable e)
        {
            Log.e("SyncLogger : logError "+ tag, message);
        }
    }

    public void logFatal(String tag, String message)
    {
        try
        {
            konyNativeFacadeLogger.logFatal(message);
        }
        catch (Throwable e)
        {
            Log.w("SyncLogger : logFatal "+ tag, message);
        }
    }

    public void logPerformance(String tag, String message)
    {
        // Logged at info level. The prefixed tag shows up only in fallback output, because the
        // facade never receives the tag.
        logInfo("SyncPerf " + tag , message);
    }

    public static void setLogLevel(String logLevel)
    {
        try
        {
            // Errors are swallowed so the caller carries on.
            KonyNativeFacade.setLogLevelAndActivateNetworkPersistor(logLevel);
        }
        catch (Throwable e)
        {
            Log.w("Log Level Setting", "error in setting log level from server response headers");
        }
    }
}
