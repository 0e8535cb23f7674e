/*
 * Serves device position requests through the Google Play fused location provider. Each call
 * builds a PositionRequest that runs a location settings check, asks for the last known location
 * and subscribes to updates. One-shot requests share the static singleRequest slot, and watches
 * live in the static watchRequests table keyed by the caller's watch id. onResume and pauseUpdates
 * walk both in the same way to re-register or unregister requests. Each request also owns an
 * optional timeout timer that reports an error when it fires.
 */
package com.solvavo.api.location;

import android.content.Context;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

public final class GooglePlayLocationManager extends PagerView {
    static String TAG = "KonyGooglePlayLocationManager";
    /**
     * Holds at most one one-shot request, and a new getCurrentPosition2 call replaces it.
     * SettingsCheckListener and run() reset it to null when the request ends.
     */
    static PositionRequest singleRequest = null;
    /**
     * Created on the first watchPosition2 call, so every reader checks it for null first.
     */
    static Hashtable<Long, PositionRequest> watchRequests = null;

    public GooglePlayLocationManager() {
    }

    /**
     * Returns true only when one of the two reflective lookups yields a status equal to
     * ConnectionResult.SUCCESS. If both lookups fail, res stays null and the result is false.
     */
    public static boolean checkPlayServices() {
        Object res = null;

        try {
            Class cls = Class.forName("com.google.android.gms.common.GooglePlayServicesUtil");
            Method m = cls.getMethod("isGooglePlayServicesAvailable", Context.class);
            // The receiver is ignored for a static method, so passing the Class object works. An
            // InvocationTargetException also leaves res null, so the second lookup still runs.
            res = m.invoke(cls, KonyMain.getAppContext());
        } catch (InvocationTargetException e) {
            KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): " + e.getTargetException().getMessage());
        } catch (Exception e) {
            KonyApplication.getLogger().log(0, TAG, "GooglePlayServicesUtil Class Not Available. Checking for GoogleApiAvailability");
        }

        // The second lookup gets an instance from getInstance() and calls the same check method on
        // that object.
        if(res == null) {
            try {
                Class cls = Class.forName("com.google.android.gms.common.GoogleApiAvailability");
                Method m = cls.getMethod("getInstance");
                Object obj = m.invoke(cls);
                m = cls.getMethod("isGooglePlayServicesAvailable", Context.class);
                res = m.invoke(obj,KonyMain.getAppContext());
            } catch (Exception e1) {
                KonyApplication.getLogger().log(0, TAG, "GoogleApiAvailability Class Not Available");
            }
        }

        if (res != null) {

            int status = ((Integer) res).intValue();
            KonyApplication.getLogger().log(0, TAG, "isGooglePlayServicesAvailable(): (0 for SUCCESS) status = " + status);
            if (status == ConnectionResult.SUCCESS) {
                return true;
            }
        }

        return false;
    }

    @Override
    public final void getCurrentPosition2(Object callBack, Object error, LuaTable options) {
        KonyApplication.getLogger().log(0, TAG, "getCurrentPosition(): options=" + options);

        // Stops the previous one-shot request before its slot is overwritten, so its callback gets
        // no more updates or timer fires.
        if (singleRequest != null)
            singleRequest.unregister();
        singleRequest = new PositionRequest(callBack, error, options, true);
        singleRequest.register2();
    }

    @Override
    public final long watchPosition2(Object callBack, Object error, LuaTable options, long watchId) {
        KonyApplication.getLogger().log(0, TAG, "watchPosition(): options=" + options);
        PositionRequest request = new PositionRequest(callBack, error, options, false);
        if (watchRequests == null) {
            watchRequests = new Hashtable<Long, PositionRequest>();
        }
        watchRequests.put(watchId, request);
        // The id is stored on the request so SettingsCheckListener can remove the request from
        // watchRequests later.
        request.watchId = watchId;
        request.register2();
        // Returns the caller's id unchanged; no id is generated here.
        return watchId;
    }

    @Override
    public final void clearWatch(long watchId) {
        if (watchRequests == null || watchRequests.isEmpty()) {
            return;
        }
        // An unknown id yields null and nothing happens.
        PositionRequest request = watchRequests.remove(Long.valueOf(watchId));
        if (request != null) {
            request.unregister();
        }
    }

    @Override
    public final void onResume() {
        // Requests that need background access are skipped here; pauseUpdates(false) leaves those
        // registered.
        if (singleRequest != null && !singleRequest.requireBackgroundAccess) {
            singleRequest.register2();
        }
        if (watchRequests != null && watchRequests.size() > 0) {
            Enumeration<PositionRequest> reqenum = watchRequests.elements();
            while (reqenum.hasMoreElements()) {
                PositionRequest request = reqenum.nextElement();
                if (!request.requireBackgroundAccess) {
                    request.register2();
                }
            }
        }
    }

    @Override
    public final void pauseUpdates(boolean background) {
        // With background true every request is stopped. With false, only requests without
        // requireBackgroundAccess are stopped.
        if (singleRequest != null && (!singleRequest.requireBackgroundAccess || background)) {
            singleRequest.unregister();
        }
        if (watchRequests != null && watchRequests.size() > 0) {
            Enumeration<PositionRequest> reqenum = watchRequests.elements();
            while (reqenum.hasMoreElements()) {
                PositionRequest request = reqenum.nextElement();
                if (!request.requireBackgroundAccess || background)
                    request.unregister();
            }
        }
    }

    @Override
    public final boolean hasWatch(long watchId) {
        if (watchRequests == null) return false;
        return watchRequests.containsKey(Long.valueOf(watchId));
    }

    /**
     * A single or repeated position request served by the fused location provider.
     */
    public final class PositionRequest implements Runnable {
        Object successCallback = null;
        Object errorCallback = null;
        boolean singleShot = true;
        long watchId = 0L;
        long timeout = 0L;
        long maximumAge = 0L;
        private boolean highAccuracy = false;
        boolean requireBackgroundAccess = false;
        boolean skipCallbacks = false;
        boolean stopped = false;
        /**
         * The value -1 means the option was not given; register2 then uses its own defaults.
         */
        private long minimumTime = -1L;
        private long minimumDistance = -1L;
        private long fastestInterval = -1L;
        private LocationCallback locationCallback;
        private FusedLocationProviderClient fusedClient;

        public PositionRequest(Object callBack, Object errorCallback, LuaTable options, boolean singleShot) {
            locationCallback = new LocationUpdateCallback(this);
            this.successCallback = callBack;
            this.errorCallback = errorCallback;
            this.singleShot = singleShot;

            if (options != null) {
                Object value;
                // Options come from a Lua table. Numbers must arrive as Double and flags as
                // Boolean, and any value of another type is ignored. Fractions are truncated, so a
                // timeout of 5000.7 becomes 5000.
                if ((value = options.getTable("enableHighAccuracy")) instanceof Boolean) {
                    this.highAccuracy = ((Boolean) value).booleanValue();
                }

                if ((value = options.getTable("timeout")) instanceof Double) {
                    this.timeout = ((Double) value).longValue();
                }

                if ((value = options.getTable("maximumAge")) instanceof Double) {
                    this.maximumAge = ((Double) value).longValue();
                }

                if ((value = options.getTable("minimumTime")) instanceof Double) {
                    this.minimumTime = ((Double) value).longValue();
                }

                if ((value = options.getTable("minimumDistance")) instanceof Double) {
                    this.minimumDistance = ((Double) value).longValue();
                }

                if ((value = options.getTable("fastestInterval")) instanceof Double) {
                    this.fastestInterval = ((Double) value).longValue();
                }

                if ((value = options.getTable("requireBackgroundAccess")) instanceof Boolean) {
                    this.requireBackgroundAccess = ((Boolean) value).booleanValue();
                }
            }
            fusedClient = LocationServices.getFusedLocationProviderClient(KonyMain.getAppContext());
        }

        public final void register2() {
            KonyApplication.getLogger().log(0, TAG, "register()");
            // Clears the flag that unregister set, so run() and the update path treat the request
            // as active again.
            this.stopped = false;

            try {

                // This request is used only for the settings check, always at high accuracy.
                // SettingsCheckListener later starts the timeout or reports that a resolution is
                // required.
                LocationRequest locationRequest = new LocationRequest();
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
                builder.addLocationRequest(locationRequest);
                LocationSettingsRequest locationSettingsRequest = builder.build();
                Task<LocationSettingsResponse> task = LocationServices.getSettingsClient(KonyMain.getAppContext())
                        .checkLocationSettings(locationSettingsRequest);
                task.addOnCompleteListener(new SettingsCheckListener(this));

                if (!this.stopped) {
                    KonyApplication.getLogger().log(0, TAG, "onConnected(): Checking for last known location...");
                    // Asks for the cached last location and subscribes to updates in the same
                    // pass.
                    fusedClient.getLastLocation().addOnSuccessListener(new LastLocationListener(this));

                    LocationRequest locationRequestNew = LocationRequest.create();
                    if (this.highAccuracy)
                        locationRequestNew.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                    else
                        locationRequestNew.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
                    long _minimumTime = defaultInterval;
                    // A one-shot request asks for exactly one update and sets an interval only if
                    // minimumTime was given.
                    if (this.singleShot) {
                        locationRequestNew.setNumUpdates(1);
                        if (this.minimumTime > -1L) {
                            locationRequestNew.setInterval(this.minimumTime);
                        }
                    } else {
                        // For a watch, any option left at -1 falls back to a default, and
                        // fastestInterval falls back to the chosen interval. For example,
                        // minimumTime 2000 with no fastestInterval gives interval 2000 and fastest
                        // interval 2000.
                        if (this.minimumTime > -1L) {
                            _minimumTime = this.minimumTime;
                        }
                        long _minimumDistance = defaultDistance;
                        long _fastestInterval = _minimumTime;
                        if (this.minimumDistance > -1L) {
                            _minimumDistance = this.minimumDistance;
                        }
                        if (this.fastestInterval > -1L) {
                            _fastestInterval = this.fastestInterval;
                        }

                        locationRequestNew.setInterval(_minimumTime);
                        locationRequestNew.setFastestInterval(_fastestInterval);
                        locationRequestNew.setSmallestDisplacement((float) _minimumDistance);
                    }

                    fusedClient.requestLocationUpdates(locationRequestNew, locationCallback, null);
                } else {
                    KonyApplication.getLogger().log(0, TAG, "onConnected(): locServClient is null");
                }
            } catch (Exception ex) {
                KonyApplication.getLogger().log(0, TAG, ex.getMessage());
                // A SecurityException is reported with the permission code, and any other
                // exception with the timeout code. skipCallbacks suppresses both.
                if (this.errorCallback != null && !this.skipCallbacks) {
                    if (ex instanceof SecurityException)
                        GooglePlayLocationManager.notifyError(this.errorCallback, PagerView.permissionCode, PagerView.permissionMessage);
                    else
                        GooglePlayLocationManager.notifyError(this.errorCallback, PagerView.timeoutCode, PagerView.timeoutMessage);
                }
            }

        }

        public final void unregister() {
            KonyApplication.getLogger().log(0, TAG, "unregister()");

            try {
                // A failure to remove updates is only logged, so the timer is still cancelled and
                // the request still marked stopped.
                fusedClient.removeLocationUpdates(locationCallback);
            } catch (Exception ex) {
                KonyApplication.getLogger().log(0, TAG, ex.getMessage());
            }

            this.cancelTimer2();
            // With stopped set, a timer that fires late is ignored by run().
            this.stopped = true;

        }

        final void startTimer2() {
            KonyApplication.getLogger().log(0, TAG, "startTimer()");
            // A timeout of 0 or less means no timer is started, and restartTimer2 and cancelTimer2
            // then do nothing as well.
            if (this.timeout > 0L) {
                KonyMain.setTimer(this, this.timeout);
            }

        }

        final void restartTimer2() {
            KonyApplication.getLogger().log(0, TAG, "restartTimer()");
            if (this.timeout > 0L) {
                this.cancelTimer2();
                this.startTimer2();
            }

        }

        private void cancelTimer2() {
            KonyApplication.getLogger().log(0, TAG, "cancelTimer()");
            if (this.timeout > 0L) {
                // Passing null for this request, in place of a delay, is how the timer is
                // cancelled.
                KonyMain.setTimer(this, null);
            }

        }

        @Override
        public final void run() {
            if (!this.stopped) {
                // When run on the main looper's thread, the request posts itself to KonyMain's
                // handler and does nothing more in this call.
                if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
                    KonyMain.getHandler().post(this);
                } else {
                    KonyApplication.getLogger().log(0, TAG, "run(TIMEOUT)");
                    if (!this.stopped && this.errorCallback != null) {
                        if (!this.skipCallbacks) {
                            GooglePlayLocationManager.notifyError(this.errorCallback, PagerView.timeoutCode, PagerView.timeoutMessage);
                        }

                        // A one-shot request ends after its first timeout and frees the shared
                        // slot. A watch restarts its timer, so the error repeats once per timeout
                        // period until a restart or cancel.
                        if (this.singleShot) {
                            this.unregister();
                            GooglePlayLocationManager.singleRequest = null;
                        } else {
                            this.restartTimer2();
                        }
                    }
                }

            }
        }


    }
}
