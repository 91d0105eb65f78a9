/*
 * Selects a map marker found by its stored coordinates. The camera is animated to the marker, and
 * when the animation finishes and m.jC() is true, the entry is passed to jy().j(m) and the step
 * ends. Widgets that are not np, and maps with no entry at those coordinates, end the step at
 * once.
 */
package app.segment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.dy;
import com.solvavo.api.ui.ed;
import com.solvavo.api.ui.np;

import java.util.ArrayList;

final class MarkerSelectTask implements Runnable {

    private LuaWidget widget;

    private float longitude, latitude;

    final AutomationHelper owner;


    MarkerSelectTask(AutomationHelper owner, LuaWidget widget, float latitude, float longitude) {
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
            boolean matched = false;
            for (int i = 0; i < mapMarkers.size(); i++) {
                // m is final so the anonymous callback can still use it after the camera stops.
                final dy.i m =
                        (dy.i) mapMarkers.get(i);
                // This is an exact float comparison: both stored values must equal the entry's Hz
                // and HA.
                if (m.Hz == latitude && m.HA == longitude) {
                    matched = true;
                    mapView.jH().animateCamera(
                            CameraUpdateFactory.newLatLng(new LatLng(m.Hz, m.HA)),
                            new GoogleMap.CancelableCallback() {
                                @Override
                                public void onFinish() {
                                    if (m.jC()) {
                                        mapView.jy().j(m);
                                        AutomationHelper.finishStep(owner);
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            }
                    );
                }
            }
            // With no match, no callback was registered, so the step has to end here.
            if (!matched) {
                AutomationHelper.finishStep(owner);
            }
        } else {
            AutomationHelper.finishStep(owner);
        }
    }
}
