/*
 * Holds the ID, centre and radius of one registered geofence. These records are the values of the
 * persisted table that GeofenceManager writes and reads back to rebuild geofences, which is why
 * the class is Serializable.
 */
package com.solvavo.api.location;

import java.io.Serializable;

public final class GeofenceRecord implements Serializable {

    private Double longitude;

    private String requestId;

    private Double latitude;

    private Float radius;

    public GeofenceRecord(String requestId, Double latitude, Double longitude, Float radius) {
        this.requestId = requestId;
        this.latitude = latitude;
        this.longitude = longitude;
        this.radius = radius;
    }

    public final String getRequestId() {
        return this.requestId;
    }

    public final Double getLatitude() {
        return this.latitude;
    }

    public final Double getLongitude() {
        return this.longitude;
    }

    public final Float getRadius() {
        return this.radius;
    }

}
