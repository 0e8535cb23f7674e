/*
 * Dispatches kony.location calls by method index. Position and watch requests pass a permission
 * check and then go to the abstract methods that the single GooglePlayLocationManager instance
 * implements, while geofence calls go straight to GeofenceManager. Results and errors reach JS
 * only as messages that send posts to the main handler. The instance is registered for activity
 * lifecycle events when it is first created, so onStart can recreate pending geofences and onPause
 * can pause updates.
 */
package com.solvavo.api.location;

import android.Manifest;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Message;

import com.solvavo.android.KonyMain;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

/**
 * The base of the location manager (named PagerView in this code): the JS API kony.location. It checks the location
 * permission, numbers the watches, hands positions and errors to the JS callbacks, and pauses and resumes the
 * requests with the app's activity. Geofences go to {@link GeofenceManager}.
 */
public abstract class PagerView extends KonyActivityLifeCycleListener implements Library {

    /**
     * Code and message pairs, sent as the code and message fields of the error table.
     */
    public static final int permissionCode = 1;
    public static final String permissionMessage = "Location permission denied";
    public static final int resolutionCode = 2;
    public static final String resolutionMessage = "Location settings are not satisfied";
    public static final int timeoutCode = 3;
    public static final String timeoutMessage = "Timeout";
    /** Milliseconds between updates of a watch, and metres between them, unless the options say otherwise. */
    public static long defaultInterval = 1000L;
    /**
     * Public and mutable, so a change affects every later request that falls back on these values.
     */
    public static long defaultDistance = 0L;

    private static final String[] methods = {"getCurrentPosition", "watchPosition", "clearWatch", "createGeofences",
            "clearAndCreateGeofences", "clearGeofences", "setGeofencesCallbacks"};
    private static PagerView instance;
    private static long lastWatchId = 0L;

    /** The location manager, following the app's activity from its first use. */
    public static synchronized PagerView getInstance() {
        // The instance is created and registered only once; the method's lock keeps two
        // simultaneous first calls from making two instances.
        if (instance == null) {
            instance = new GooglePlayLocationManager();
            KonyMain.addActivityLifeCycleListener(instance);
        }
        return instance;
    }

    public abstract void getCurrentPosition2(Object callBack, Object error, LuaTable options);

    public abstract long watchPosition2(Object callBack, Object error, LuaTable options, long watchId);

    public abstract void clearWatch(long watchId);

    @Override
    public abstract void onResume();

    public abstract void pauseUpdates(boolean background);

    public abstract boolean hasWatch(long watchId);

    @Override
    public final String getNameSpace() {
        return "kony.location";
    }

    @Override
    public final String[] getMethods() {
        return methods;
    }

    @Override
    public final Object[] execute(int methodIndex, Object[] params) {
        // params is read without a null check, so every call must pass an array, even an empty
        // one.
        Object arg0 = params.length > 0 ? params[0] : null;
        switch (methodIndex) {
            case 0:
            case 1:
                Object error = params.length > 1 ? params[1] : null;
                // Options are used only when the third argument is a table; anything else falls
                // back to null.
                LuaTable options = params.length > 2 && params[2] instanceof LuaTable ? (LuaTable) params[2] : null;
                // Either fine or coarse permission is enough; with neither, the error callback
                // gets code 1 and no request is made.
                if (!hasPermission()) {
                    notifyError(error, permissionCode, permissionMessage);
                    return null;
                }
                if (methodIndex == 0) {
                    getCurrentPosition2(arg0, error, options);
                    return null;
                }
                // The value that watchPosition2 returns goes back to JS as a double, since JS
                // numbers are doubles.
                return new Object[]{(double) watchPosition2(arg0, error, options, nextWatchId())};
            case 2:
                // A JS id such as 3.0 becomes 3, and a non-numeric id is ignored.
                if (arg0 instanceof Number) {
                    clearWatch(((Number) arg0).longValue());
                }
                return null;
            case 3:
                GeofenceManager.getInstance().createGeofences(params);
                return null;
            case 4:
                GeofenceManager.getInstance().clearAndCreateGeofences(params);
                return null;
            case 5:
                // null is passed here, where the other geofence calls pass the JS arguments.
                GeofenceManager.getInstance().clearAllGeofences(null);
                return null;
            case 6:
                GeofenceManager.getInstance().setGeoFenceCallbacks(params);
                return null;
            default:
                return null;
        }
    }

    private static synchronized long nextWatchId() {
        // Ids start at 1 and rise by one per watch for the life of the process; the lock keeps
        // concurrent watches from sharing an id.
        return ++lastWatchId;
    }

    private static boolean hasPermission() {
        return KonyMain.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || KonyMain.getAppContext().checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onStart() {
        // Recreates the geofences that GeofenceManager has flagged as pending, once an activity
        // starts.
        if (GeofenceManager.recreatePending) {
            GeofenceManager.getInstance().recreateFences();
        }
    }

    @Override
    public void onPause() {
        pauseUpdates(false);
    }

    /** Hands the position to the JS callback: { coords: {latitude, longitude, altitude, accuracy, heading, speed}, timestamp }. */
    public static void notifyLocation(Object callBack, Location location) {
        LuaTable coords = new LuaTable();
        coords.setTable("latitude", location.getLatitude());
        coords.setTable("longitude", location.getLongitude());
        coords.setTable("altitude", location.getAltitude());
        // Accuracy, bearing and speed are floats in Location and are widened to doubles to become
        // JS numbers.
        coords.setTable("accuracy", (double) location.getAccuracy());
        coords.setTable("heading", (double) location.getBearing());
        coords.setTable("speed", (double) location.getSpeed());
        LuaTable position = new LuaTable();
        position.setTable("coords", coords);
        // Location time is in milliseconds since the epoch, UTC, and is passed on unchanged.
        position.setTable("timestamp", (double) location.getTime());
        send(callBack, position);
    }

    /** Hands the error to the JS callback: { code, message }. */
    public static void notifyError(Object callBack, int code, String message) {
        LuaTable error = new LuaTable();
        error.setTable("code", (double) code);
        error.setTable("message", message);
        send(callBack, error);
    }

    private static void send(Object callBack, LuaTable value) {
        // A callback that is not a JS function, including null, is dropped silently.
        if (callBack instanceof Function) {
            Message msg = Message.obtain();
            // The message carries the function in obj and its single argument under key0. Since it
            // is queued on the main handler, send returns before the callback runs.
            msg.what = 1;
            msg.obj = callBack;
            Bundle data = new Bundle();
            data.putSerializable("key0", value);
            msg.setData(data);
            KonyMain.getHandler().sendMessage(msg);
        }
    }
}
