/*
 * Centers a map on the pin at the given coordinates and, once the camera stops, reports that pin
 * as selected if its callout is showing. run holds WidgetAutomation.uiLock, searches the map's
 * pins for an exact coordinate match and starts a camera animation whose callback does the check.
 * A wrong widget type or no matching pin notifies the lock and raises LuaError 208. On a match,
 * run returns without notifying, and the callback's finish or cancel notifies instead.
 */
package app.ar;

import android.app.Dialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.vm.LuaError;

import automation.WidgetAutomation;

import java.util.ArrayList;

public final class MapCalloutTask implements Runnable
{
    private LuaWidget widget;
    private float     latitude;
    private float     longitude;

    public MapCalloutTask(LuaWidget widget, float latitude, float longitude)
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

                /**
                 * notify as run() is synchronized and blocking the call to next function
                 */
               WidgetAutomation.uiLock.notify();
               throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
            final KonyMapV2 mapView = (KonyMapV2) widget.getViewForAutomation();
            ArrayList pins = mapView.getPinLocations();
            int i = 0;
            // The linear search stops at the first pin whose latitude and longitude both equal the
            // requested values exactly, leaving i at that pin's index.
            while (i < pins.size()) {
                final KonyMap.LocationPin pin = (KonyMap.LocationPin) pins.get(i);
                if (pin.latitude == latitude && pin.longitude == longitude) {
                    mapView.getGoogleMap().animateCamera(
                            CameraUpdateFactory.newLatLng(new LatLng(pin.latitude, pin.longitude)),
                            new GoogleMap.CancelableCallback()
                            {

                                @Override
                                public void onFinish()
                                {
                                    synchronized (WidgetAutomation.uiLock)
                                    {
                                        // A callout counts as shown when the marker's info window
                                        // is open, when the map's pin dialog is showing, or when
                                        // the pin shows its callout. A non-null dialog must be a
                                        // Dialog for the cast.
                                        if((((Marker) pinCopy.getMarker()).isInfoWindowShown() || (KonyMapV2.getPinDialog(mapViewCopy) != null && ((Dialog) KonyMapV2.getPinDialog(mapViewCopy)).isShowing()))|| pinCopy.isCalloutShown())
                                        {
                                            // The map's select listener receives the pin as if it
                                            // had been selected, before the waiting thread is
                                            // released.
                                            mapViewCopy.getOnSelectListener().onLocationSelect(pinCopy);
                                            WidgetAutomation.uiLock.notify();
                                        }
                                        else
                                        {
                                            WidgetAutomation.uiLock.notify();
                                            // The lock is notified before the throw so a waiting
                                            // thread is not left blocked by the failed check.
                                            throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
                                        }
                                    }

                                }

                                @Override
                                public void onCancel()
                                {
                                    // A cancelled animation only releases the waiting thread, with
                                    // no callout check or selection.
                                    synchronized (WidgetAutomation.uiLock)
                                    {
                                        WidgetAutomation.uiLock.notify();
                                    }
                                }

                                // The instance initializer fills these fields from the loop's
                                // final locals, so the callback keeps the matched pin and map
                                // after run returns.
                                private KonyMap.LocationPin pinCopy;
                                private KonyMapV2 mapViewCopy;
                                { this.pinCopy = pin; this.mapViewCopy = mapView; }
                            });
                    break;
                }
                i++;
            }
            // The loop ends with i equal to the pin count only when nothing matched. That includes
            // an empty pin list, where i stays 0.
            if(i==pins.size())
            {
                WidgetAutomation.uiLock.notify();
                throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
            }
        }

    }
}
