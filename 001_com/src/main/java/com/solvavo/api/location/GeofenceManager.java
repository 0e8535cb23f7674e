/*
 * Singleton that registers and removes circular geofences with Play services and reports results
 * and transitions to one script callback. createGeofences checks each script-supplied fence,
 * records it under its id in the persisted "geoFenceRequestIds" table, and passes the batch to
 * addGeofences. clearAllGeofences removes every stored id; through GeofenceClearListener it can
 * call createGeofences afterwards, which clearAndCreateGeofences relies on. The persisted table is
 * the shared state behind duplicate checks and removal. notifyCallback posts reports to the main
 * handler and drops them until setGeoFenceCallbacks stores a callback; that method also flushes
 * events queued earlier.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;

import runtime.PersistentStore;
import app.recycler.ValueConverter;

public final class GeofenceManager {
    private static GeofenceManager instance = null;
    public static String TAG = "KonyGeoFenceManager";
    /**
     * Created on the first add and reused, so every add request targets the same broadcast intent.
     */
    private PendingIntent pendingIntent = null;
    private GeofencingClient geofencingClient;
    public Function callback;
    /**
     * Set when recreateFences finds no handler yet, meaning the recreation was not posted.
     */
    public static boolean recreatePending = false;
    public boolean hasPendingEvents = false;
    /**
     * Transition events held until a callback is registered; setGeoFenceCallbacks drains and
     * clears them.
     */
    protected ArrayList<GeofencingEvent> pendingEvents = new ArrayList();

    private GeofenceManager() {
        this.geofencingClient = LocationServices.getGeofencingClient(KonyMain.getAppContext());
    }

    public static GeofenceManager getInstance() {
        if (instance == null) {
            instance = new GeofenceManager();
        }
        return instance;
    }

    public final void clearAndCreateGeofences(Object[] args) {
        KonyApplication.getLogger().log(0, TAG, "clearAndCreateGeofences");
        // Does nothing unless args[0] is a LuaTable of fence definitions.
        if (args != null && args.length > 0 && args[0] instanceof LuaTable) {
            PersistentStore store = new PersistentStore(KonyMain.getAppContext());
            Object stored;
            Hashtable requestIds = (stored = store.read("geoFenceRequestIds")) instanceof Hashtable ? (Hashtable) stored : null;
            // Existing fences are removed first; the new ones are created once removal completes
            if (requestIds != null && requestIds.size() > 0) {
                this.clearAllGeofences(args);
            } else {
                this.createGeofences(args);
            }
        }

    }

    /**
     * Acts only while the GPS provider is enabled; the work itself runs in RecreateFencesTask on
     * the main handler.
     */
    public final void recreateFences() {
        KonyApplication.getLogger().log(0, TAG, "recreateFences");
        LocationManager locationManager = (LocationManager) KonyMain.getAppContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            if (KonyMain.getHandler() != null) {
                KonyMain.getHandler().post(new RecreateFencesTask(this));
                recreatePending = false;
            } else {
                KonyApplication.getLogger().log(0, TAG, "handler is not initialized");
                recreatePending = true;
            }
        }

    }

    /**
     * Casts args[0] to LuaTable without a check; clearAndCreateGeofences checks it before calling,
     * while GeofenceClearListener passes args through as given.
     */
    public final void createGeofences(Object[] args) {
        KonyApplication.getLogger().log(0, TAG, "createGeofences");
        PersistentStore store = new PersistentStore(KonyMain.getAppContext());
        Object value;
        // Starting from the stored table makes ids from earlier calls count as duplicates; a
        // missing or non-table value starts empty.
        Hashtable requestIds = (value = store.read("geoFenceRequestIds")) instanceof Hashtable ? (Hashtable) value : new Hashtable();
        LuaTable fences = (LuaTable) args[0];
        ArrayList<Geofence> geofenceList = new ArrayList<>();

        // Non-table entries are skipped silently; every other invalid entry reports its own error
        // and the loop moves on to the next fence.
        for (Object entry : fences.list) {
            if (!(entry instanceof LuaTable)) {
                continue;
            }
            LuaTable fence = (LuaTable) entry;

            // type 2 converts to a String, type 1 to a Double
            if ((value = ValueConverter.convert(fence.getTable("geofenceID"), 2)) == null) {
                this.notifyCallback(null, 0.0D, 0.0D, "ERROR", "101", "Invalid Parameter geofenceID");
                continue;
            }
            String id = (String) value;

            if ((value = ValueConverter.convert(fence.getTable("lat"), 1)) == null) {
                this.notifyCallback(id, 0.0D, 0.0D, "ERROR", "101", "Invalid Parameter latitude");
                continue;
            }
            Double lat = (Double) value;

            if ((value = ValueConverter.convert(fence.getTable("lon"), 1)) == null) {
                this.notifyCallback(id, 0.0D, 0.0D, "ERROR", "101", "Invalid Parameter longitude");
                continue;
            }
            Double lon = (Double) value;

            // The radius is read as text and parsed below, so "150" becomes 150.0f; text that does
            // not parse reports error 101.
            if ((value = ValueConverter.convert(fence.getTable("radius"), 2)) == null) {
                this.notifyCallback(id, 0.0D, 0.0D, "ERROR", "101", "Invalid Parameter radius");
                continue;
            }
            String radiusText = (String) value;

            Float radius;
            try {
                radius = Float.parseFloat(radiusText);
            } catch (Exception parseError) {
                this.notifyCallback(id, lat.doubleValue(), lon.doubleValue(), "ERROR", "101", "Invalid Parameter radius");
                continue;
            }

            // An id already stored, or one repeated earlier in this same batch, reports code 100
            // and is not added again.
            if (requestIds.containsKey(id)) {
                this.notifyCallback(id, lat.doubleValue(), lon.doubleValue(), "ERROR", "100", "Duplicate Geofence");
                continue;
            }

            // The id is recorded only after its Geofence builds; if building throws, nothing is
            // stored and the exception text is reported as error 101.
            try {
                geofenceList.add(buildGeofence(id, lat, lon, radius));
                requestIds.put(id, new GeofenceInfo(id, lat, lon, radius));
            } catch (Exception buildError) {
                this.notifyCallback(id, lat.doubleValue(), lon.doubleValue(), "ERROR", "101", "Invalid Parameter " + buildError.getMessage());
            }
        }

        // Saved before the add request is sent; an empty list sends no request at all.
        store.write("geoFenceRequestIds", requestIds);
        if (geofenceList.size() > 0) {
            this.addGeofences(geofenceList);
        }
    }

    /**
     * Transition type 3 combines enter (1) and exit (2), and an expiration of -1 means the fence
     * never expires.
     */
    public static Geofence buildGeofence(String id, Double lat, Double lng, Float radius) {
        return (new Geofence.Builder()).setRequestId(id).setCircularRegion(lat, lng, radius).setExpirationDuration(-1L).setTransitionTypes(3).build();
    }

    public final void addGeofences(ArrayList<Geofence> list) {
        try {

            GeofencingClient client = geofencingClient;
            GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
            // Initial trigger 1 fires an enter event at once for fences the device is already
            // inside.
            builder.setInitialTrigger(1);
            builder.addGeofences(list);
            GeofencingRequest fenceingRequest = builder.build();
            PendingIntent pendingIntent;
            if (this.pendingIntent != null) {
                pendingIntent = this.pendingIntent;
            } else {
                Intent intent = new Intent(KonyMain.getAppContext(), KonyGeofenceBroadcastReceiver.class);
                pendingIntent = PendingIntent.getBroadcast(KonyMain.getAppContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                this.pendingIntent = pendingIntent;
            }

            client.addGeofences(fenceingRequest, pendingIntent)
                    .addOnCompleteListener(new GeofenceCreateListener(this));
        } catch (SecurityException err) {
            String stackTrace = Log.getStackTraceString(err);
            KonyApplication.getLogger().log(2, TAG, stackTrace);
        } catch (Exception err) {
            KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(err));
        }

    }

    /**
     * Removes by the stored ids; when none are stored nothing happens and args go unused.
     */
    public final void clearAllGeofences(Object[] args) {
        KonyApplication.getLogger().log(0, TAG, "clearAllGeofences");
        PersistentStore store = new PersistentStore(KonyMain.getAppContext());
        Object stored;
        Hashtable requestIds = (stored = store.read("geoFenceRequestIds")) instanceof Hashtable ? (Hashtable) stored : null;
        if (requestIds != null && requestIds.size() > 0) {
            ArrayList list = Collections.list(requestIds.keys());

            try {
                // The listener gets this same table and store so it can empty and save them once
                // removal succeeds.
                this.geofencingClient.removeGeofences(list).addOnCompleteListener(new GeofenceClearListener(this, requestIds, store, args));
            } catch (Exception err) {
                KonyApplication.getLogger().log(2, TAG, Log.getStackTraceString(err));
            }
        }

    }

    /**
     * A non-Function first argument keeps the previous callback, but pending events are still
     * flushed to it.
     */
    public final void setGeoFenceCallbacks(Object[] args) {
        KonyApplication.getLogger().log(0, TAG, "setGeoFenceCallbacks");
        if (args != null && args.length > 0) {
            if (args[0] != null && args[0] instanceof Function) {
                this.callback = (Function) args[0];
            }

            // Deliver transitions that arrived before a callback was registered
            if (this.hasPendingEvents) {
                // Each triggering fence of each queued event becomes one report whose state is the
                // transition name, with no code or message.
                synchronized (this.pendingEvents) {
                    for (GeofencingEvent event : this.pendingEvents) {
                        for (Geofence geofence : event.getTriggeringGeofences()) {
                            this.notifyCallback(geofence.getRequestId(), event.getTriggeringLocation().getLatitude(), event.getTriggeringLocation().getLongitude(), KonyGeoTransitionsJobIntentService.getTransitionName(event.getGeofenceTransition()), null, null);
                        }
                    }

                    this.pendingEvents.clear();
                }

                this.hasPendingEvents = false;
            }

        }
    }

    /**
     * Without a registered callback the report is dropped.
     */
    public final void notifyCallback(String geofenceId, double lat, double lon, String state, String code, String message) {
        if (this.callback != null) {
            Message callbackMessage = Message.obtain();
            callbackMessage.what = 7;
            callbackMessage.obj = this.callback;
            Bundle data = new Bundle();
            LuaTable result = new LuaTable();
            result.setTable("geofenceID", geofenceId);
            result.setTable("state", state);
            result.setTable("lat", lat);
            result.setTable("lon", lon);
            LuaTable info = new LuaTable();
            // ERROR and SUCCESS attach an info table with the code and message; transition states
            // send only the id, state and position.
            if (state.equals("ERROR")) {
                info.setTable("errorCode", code);
                info.setTable("errorMessage", message);
                result.setTable("errorInfo", info);
            } else if (state.equals("SUCCESS")) {
                info.setTable("successCode", code);
                info.setTable("successMessage", message);
                result.setTable("successInfo", info);
            }

            // The result table travels in the Bundle under "key0" and the callback function in
            // obj, for the main handler to invoke.
            data.putSerializable("key0", result);
            callbackMessage.setData(data);
            KonyMain.getHandler().sendMessage(callbackMessage);
        }

    }
}
