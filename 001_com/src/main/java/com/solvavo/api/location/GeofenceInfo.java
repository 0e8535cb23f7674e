package com.solvavo.api.location;

import java.io.Serializable;

/** A geofence as it was created, kept in the persistent store so that it can be created again after a restart. */
final class GeofenceInfo implements Serializable {

    final String id;
    final Double lat;
    final Double lon;
    final Float radius;

    GeofenceInfo(String id, Double lat, Double lon, Float radius) {
        this.id = id;
        this.lat = lat;
        this.lon = lon;
        this.radius = radius;
    }
}
