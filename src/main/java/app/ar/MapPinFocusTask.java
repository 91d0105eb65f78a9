/*
 * Centers a map on the pin at the given coordinates and then taps that pin's marker by injecting a
 * touch at its screen position. A non-Map widget or an unmatched coordinate raises LuaError 208
 * after notifying the lock. A match hands the tap and the notify to the camera callback.
 */
package app.ar;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.vm.LuaError;

import automation.TouchInjector;
import automation.WidgetAutomation;

import java.util.ArrayList;

/**
 * Runs with WidgetAutomation.uiLock held and notifies it on every exit, so a thread waiting on the
 * lock is released. When a pin matches, that notify is done later, from the camera callback,
 * instead of from run().
 */
public final class MapPinFocusTask implements Runnable
{
    private LuaWidget widget;
    private float     latitude;
    private float     longitude;

    public MapPinFocusTask(LuaWidget widget, float latitude, float longitude)
    {
        this.widget = widget;
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public final void run()
    {
        synchronized (WidgetAutomation.uiLock)
        {
            if (widget == null || widget.getType().intern() != "Map")
            {
                /*
                 * notify as run() is synchronized and blocking the call to next function
                 */
                WidgetAutomation.uiLock.notify();
                throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
            final KonyMapV2 mapView = (KonyMapV2) widget.getViewForAutomation();
            ArrayList pins = mapView.getPinLocations();
            int i = 0;
            // Pins are scanned in list order and the first exact match wins, so later pins with
            // the same coordinates are never focused.
            while (i < pins.size()) {
                final KonyMap.LocationPin pin = (KonyMap.LocationPin) pins.get(i);
                // Exact equality with no tolerance. The requested coordinates must equal the
                // pin's stored latitude and longitude exactly.
                if (pin.latitude == latitude && pin.longitude == longitude) {
                    // The marker is taken now so the callback projects the marker's own position,
                    // not the requested coordinates.
                    final Marker marker = (Marker) pin.getMarker();
                    mapView.getGoogleMap().animateCamera(
                            CameraUpdateFactory.newLatLng(new LatLng(pin.latitude, pin.longitude)),
                            new GoogleMap.CancelableCallback()
                            {

                                @Override
                                public void onFinish()
                                {
                                    synchronized (WidgetAutomation.uiLock)
                                    {
                                        // The projection is read only after the animation ends,
                                        // which gives the marker's point in the final, centered
                                        // view where the tap lands.
                                        final Point pressedPoint = mapViewCopy.getGoogleMap().getProjection().toScreenLocation(markerCopy.getPosition());
                                        TouchInjector.tapAt(mapViewCopy, pressedPoint.x, pressedPoint.y);
                                        WidgetAutomation.uiLock.notify();
                                    }

                                }

                                @Override
                                public void onCancel()
                                {
                                    // A cancelled animation releases the waiting thread without
                                    // any tap.
                                    synchronized (WidgetAutomation.uiLock)
                                    {
                                        WidgetAutomation.uiLock.notify();
                                    }
                                }

                                // The instance initializer sets these copies of the final locals,
                                // which keep the map and marker for the callback after run has
                                // returned.
                                private KonyMapV2 mapViewCopy;
                                private Marker markerCopy;
                                { this.mapViewCopy = mapView; this.markerCopy = marker; }
                            });
                    break;
                }
                i++;
            }
            // i reaches the pin count only when no pin matched, which includes an empty pin list.
            if(i==pins.size())
            {
                WidgetAutomation.uiLock.notify();
                throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
            }
        }

    }
}
