package com.solvavo.api.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingEvent;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

/**
 * The target of the geofences' PendingIntent: hands each transition to the JS callback, or keeps it until one is
 * set. After a reboot it creates the kept geofences again.
 */
public class KonyGeofenceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        GeofenceManager manager = GeofenceManager.getInstance();
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) {
            manager.recreateFences();
            return;
        }
        GeofencingEvent event = GeofencingEvent.fromIntent(intent);
        if (event == null || event.hasError()) {
            KonyApplication.getLogger().log(2, GeofenceManager.TAG, "geofencingEvent error " + (event == null ? "" : event.getErrorCode()));
            return;
        }
        if (manager.callback != null) {
            for (Geofence geofence : event.getTriggeringGeofences()) {
                manager.notifyCallback(geofence.getRequestId(), event.getTriggeringLocation().getLatitude(),
                        event.getTriggeringLocation().getLongitude(),
                        KonyGeoTransitionsJobIntentService.getTransitionName(event.getGeofenceTransition()), null, null);
            }
        } else if (KonyMain.appState != 1) {
            // kept until a callback is set
            synchronized (manager.pendingEvents) {
                manager.pendingEvents.add(event);
            }
            manager.hasPendingEvents = true;
        }
    }
}
