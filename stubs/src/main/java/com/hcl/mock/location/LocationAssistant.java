package com.hcl.mock.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for LocationAssistant, the outside single-file helper that VerifyMock was written against and that no
 * registry serves. Only what VerifyMock calls, over Android's LocationManager: it asks for the location permission
 * when it is missing, then hands each location of the GPS provider to the listener, or reports a location that comes
 * from a mock provider, unless mock locations are allowed.
 */
public class LocationAssistant {

    public enum Accuracy { HIGH }

    public enum ErrorType { SETTINGS, RETRIEVAL }

    public interface Listener {
        void onNeedLocationPermission();

        void onExplainLocationPermission();

        void onLocationPermissionPermanentlyDeclined(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNeedLocationSettingsChange();

        void onFallBackToSystemSettings(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onNewLocationAvailable(Location location);

        void onMockLocationsDetected(View.OnClickListener fromView, DialogInterface.OnClickListener fromDialog);

        void onError(ErrorType type, String message);
    }

    private static final String TAG = "LocationAssistant";
    private static final int REQUEST_LOCATION_PERMISSION = 1;

    private final Context context;
    private final Listener listener;
    private final long updateInterval;
    private final boolean allowMockLocations;
    private final LocationManager locationManager;
    private boolean verbose;
    private final LocationListener locationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            boolean mock = Build.VERSION.SDK_INT >= 31 ? location.isMock() : location.isFromMockProvider();
            log("location " + location + (mock ? " (mock)" : ""));
            if (mock && !allowMockLocations) {
                // Both click listeners are null in this stub, so a view or dialog built on them
                // does nothing; the real helper passes listeners that open the developer settings.
                listener.onMockLocationsDetected(null, null);
            } else {
                listener.onNewLocationAvailable(location);
            }
        }
    };

    /**
     * The accuracy argument is ignored in this stub, which always asks the GPS provider; the real
     * helper sets the priority of its location request from it.
     */
    public LocationAssistant(Context context, Listener listener, Accuracy accuracy, long updateInterval, boolean allowMockLocations) {
        this.context = context;
        this.listener = listener;
        this.updateInterval = updateInterval;
        this.allowMockLocations = allowMockLocations;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setVerbose(boolean verbose) {
        this.verbose = verbose;
    }

    public void start() {
        if (context.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            log("location permission missing");
            if (context instanceof Activity) {
                ((Activity) context).requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION);
            }
            listener.onNeedLocationPermission();
            return;
        }
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            listener.onError(ErrorType.SETTINGS, "The GPS provider is disabled");
            return;
        }
        try {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, updateInterval, 0f, locationListener, Looper.getMainLooper());
        } catch (RuntimeException e) {
            listener.onError(ErrorType.RETRIEVAL, String.valueOf(e.getMessage()));
        }
    }

    public void stop() {
        locationManager.removeUpdates(locationListener);
    }

    private void log(String message) {
        if (verbose) {
            Log.d(TAG, message);
        }
    }
}
