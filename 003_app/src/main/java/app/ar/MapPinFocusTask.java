package app.ar;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ci;
import com.solvavo.api.ui.cn;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

/**
 * Runs with WidgetAutomation.lock held and notifies it on every exit, so a thread waiting on the
 * lock is released. When a pin matches, that notify is done later, from the camera callback,
 * instead of from run().
 */
final class MapPinFocusTask implements Runnable
{
    private LuaWidget widget;
    private float     latitude;
    private float     longitude;

    MapPinFocusTask(LuaWidget widget, float latitude, float longitude)
    {
        this.widget = widget;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run()
    {
        synchronized (WidgetAutomation.lock)
        {
            // intern() returns the canonical copy of the string, and string literals are interned,
            // so the reference comparison with "Map" holds for equal text.
            if (widget == null || widget.getType().intern() != "Map")
            {
                /*
                 * notify as run() is synchronized and blocking the call to next function
                 */
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
            final cn mapView = (cn) widget.getViewForAutomation();
            ArrayList pins = mapView.jP();
            int i = 0;
            while (i < pins.size()) {
                final ci.i pin = (ci.i) pins.get(i);
                // Exact equality with no tolerance. The requested coordinates must equal the
                // stored Kn and Ko values exactly.
                if (pin.Kn == latitude && pin.Ko == longitude) {
                    final Marker marker = pin.jS();
                    // The tap point is taken from the marker's screen position, which is only
                    // right once the camera has stopped moving. A cancelled animation wakes the
                    // caller without tapping.
                    mapView.jZ().animateCamera(
                            CameraUpdateFactory.newLatLng(new LatLng(pin.Kn, pin.Ko)),
                            new GoogleMap.CancelableCallback()
                            {

                                @Override
                                public void onFinish()
                                {
                                    synchronized (WidgetAutomation.lock)
                                    {
                                        final Point pressedPoint = mapViewCopy.jZ().getProjection().toScreenLocation(markerCopy.getPosition());
                                        KNMapUtils.tap(mapViewCopy, pressedPoint.x, pressedPoint.y);
                                        WidgetAutomation.lock.notify();
                                    }

                                }

                                @Override
                                public void onCancel()
                                {
                                    synchronized (WidgetAutomation.lock)
                                    {
                                        WidgetAutomation.lock.notify();
                                    }
                                }

                                private cn mapViewCopy;
                                private Marker markerCopy;
                                { this.mapViewCopy = mapView; this.markerCopy = marker; }
                            });
                    break;
                }
                i++;
            }
            // A match breaks out with i below pins.size(), so this is true only when nothing
            // matched, including an empty list.
            if(i==pins.size())
            {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
            }
        }

    }
}
