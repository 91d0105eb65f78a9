package app.bridge;

import com.google.android.gms.maps.model.LatLng;

/** Points on a circle drawn on the earth's surface (a sphere of the mean earth radius). */
public final class CircleUtil {
    private static final double EARTH_RADIUS_METERS = 6371009.0;

    private CircleUtil() {
    }

    /** The point radius metres from center in the direction bearing (degrees clockwise from north). */
    public static LatLng computeCirclePoint(LatLng center, double radius, double bearing) {
        double distance = radius / EARTH_RADIUS_METERS;
        double heading = Math.toRadians(bearing);
        double lat = Math.toRadians(center.latitude);
        double lon = Math.toRadians(center.longitude);
        double sinLat = Math.sin(lat) * Math.cos(distance) + Math.cos(lat) * Math.sin(distance) * Math.cos(heading);
        double newLat = Math.asin(sinLat);
        double newLon = lon + Math.atan2(Math.sin(heading) * Math.sin(distance) * Math.cos(lat),
                Math.cos(distance) - Math.sin(lat) * sinLat);
        return new LatLng(Math.toDegrees(newLat), Math.toDegrees(newLon));
    }
}
