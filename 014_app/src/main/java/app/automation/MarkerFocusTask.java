/*
 * Taps the map pin whose coordinates equal a given latitude and longitude. For a map widget it
 * scans the pin list and animates the Google Maps camera to each match. When the animation
 * finishes it projects the marker's position to screen pixels and taps there with
 * TouchControl.tap. The notify on WidgetActions.lock waits for that camera callback. A cancelled
 * animation, a non-map widget or no match notifies with no tap.
 */
package app.automation;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.MapWidget;

import java.util.ArrayList;

final class MarkerFocusTask implements Runnable {
    private LuaWidget widget;
    private float latitude;
    private float longitude;

    MarkerFocusTask(LuaWidget widget, float latitude, float longitude) {
        this.widget = widget;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            if (widget instanceof MapWidget) {
                final KonyMapV2 mapView = (KonyMapV2) widget.getViewForAutomation();

                ArrayList markers = mapView.getPinLocations();
                boolean found = false;
                for (int i = 0; i < markers.size(); i++) {
                    final KonyMap.LocationPin item = (KonyMap.LocationPin) markers.get(i);

                    // Coordinates are compared with ==, so only an exact match is tapped.
                    if (item.latitude == latitude && item.longitude == longitude) {
                        final Marker marker = (Marker) item.getMarker();
                        found = true;

                        mapView.googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(item.latitude, item.longitude)), new GoogleMap.CancelableCallback() {
                            @Override
                            public final void onFinish() {
                                synchronized (WidgetActions.lock) {
                                    // The projection is read after the camera stops, so the point
                                    // reflects the recentred map.
                                    Point point = mapView.googleMap.getProjection().toScreenLocation(marker.getPosition());

                                    TouchControl.tap(mapView, point.x, point.y);

                                    WidgetActions.lock.notify();
                                }
                            }

                            @Override
                            public final void onCancel() {
                                synchronized (WidgetActions.lock) {
                                    WidgetActions.lock.notify();
                                }
                            }
                        });
                    }
                }
                // found stays false only when no pin matched, the one case in this branch where no
                // callback will notify.
                if (!found) {
                    WidgetActions.lock.notify();
                }
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
