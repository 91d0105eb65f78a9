/*
 * Moves the map camera to the pin at a given latitude and longitude and then hands that pin to
 * mapView.jT().j. When the widget is an oa, the list from its ef view's jS() is scanned for
 * entries whose Iy and Iz equal the stored values with ==. Each match starts a camera animation
 * through kc() with a CameraUpdateFactory target. The notify on WidgetActions.lock waits for
 * onFinish or onCancel; with no match or another widget type it happens at once.
 */
package app.automation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ea;
import com.solvavo.api.ui.ef;
import com.solvavo.api.ui.oa;

import java.util.ArrayList;

final class MarkerSelectTask implements Runnable {
    private LuaWidget widget;
    private float latitude;
    private float longitude;

    MarkerSelectTask(LuaWidget widget, float latitude, float longitude) {
        this.widget = widget;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run() {
        synchronized (WidgetActions.lock) {
            if (widget instanceof oa) {
                final ef mapView = (ef) widget.getViewForAutomation();

                ArrayList markers = mapView.jS();
                boolean found = false;
                for (int i = 0; i < markers.size(); i++) {
                    final ea.i item = (ea.i) markers.get(i);

                    // Exact equality means a pin is matched only when both values are identical to
                    // the stored ones.
                    if (item.Iy == latitude && item.Iz == longitude) {
                        found = true;
                        mapView.kc().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(item.Iy, item.Iz)), new GoogleMap.CancelableCallback() {
                            @Override
                            public final void onFinish() {
                                synchronized (WidgetActions.lock) {
                                    // The hand-off happens only when item.jX() returns true; the
                                    // notify always happens.
                                    if (item.jX()) {
                                        mapView.jT().j(item);
                                    }
                                    WidgetActions.lock.notify();
                                }
                            }

                            @Override
                            public final void onCancel() {
                                synchronized (WidgetActions.lock) {
                                    // A cancelled animation skips the hand-off but still notifies.
                                    WidgetActions.lock.notify();
                                }
                            }
                        });
                    }
                }
                // Without a match no callback exists, so the notify has to happen here.
                if (!found) {
                    WidgetActions.lock.notify();
                }
            } else {
                WidgetActions.lock.notify();
            }
        }
    }
}
