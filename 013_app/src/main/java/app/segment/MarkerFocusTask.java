/*
 * Taps a map marker found by its stored coordinates. The camera is animated onto the marker, and
 * when the animation finishes a touch is injected at the marker's screen point. Only widgets of
 * type np are handled; other widgets, and maps with no matching entry, end the step straight away.
 * On a match, the step is ended in onFinish after the tap.
 */
package app.segment;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.dy;
import com.solvavo.api.ui.ed;
import com.solvavo.api.ui.np;

import java.util.ArrayList;

final class MarkerFocusTask implements Runnable {

    private LuaWidget widget;

    private float longitude, latitude;

    final AutomationHelper owner;


    MarkerFocusTask(AutomationHelper owner, LuaWidget widget, float latitude, float longitude) {
        this.owner = owner;
        this.widget = widget;
        this.latitude = latitude;
        this.longitude = longitude;
    }


    @Override
    public final void run() {
        if (widget instanceof np) {
            final ed mapView =
                    (ed) widget.getViewForAutomation();
            ArrayList mapMarkers = mapView.jx();
            boolean found = false;
            for (int i = 0; i < mapMarkers.size(); i++) {
                dy.i m =
                        (dy.i) mapMarkers.get(i);
                // Matching uses exact float equality of Hz and HA against the stored values, so
                // the coordinates have to be given exactly as the entry holds them. Each matching
                // entry starts its own camera animation.
                if (m.Hz == latitude && m.HA == longitude) {
                    // The Marker is captured before the animation so that the callback can read
                    // its position afterwards.
                    final Marker marker = m.jA();
                    found = true;

                    mapView.jH().animateCamera(
                            CameraUpdateFactory.newLatLng(new LatLng(m.Hz, m.HA)),
                            new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    Projection projection = mapView.jH().getProjection();
                                    // The screen point is computed only after the camera has
                                    // moved, so it reflects where the marker sits in the new view.
                                    Point p = projection.toScreenLocation(marker.getPosition());
                                    TouchInjector.tapAt(mapView, p.x, p.y);
                                    AutomationHelper.finishStep(owner);
                                }

                                @Override
                                public void onCancel() {
                                }
                            }
                    );
                }
            }
            // found stays false when no entry matched. No callback was registered in that case, so
            // the step is ended here.
            if (!found) {
                AutomationHelper.finishStep(owner);
            }
        } else {
            AutomationHelper.finishStep(owner);
        }
    }
}
