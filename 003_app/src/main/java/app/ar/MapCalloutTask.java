package app.ar;

import android.app.Dialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ci;
import com.solvavo.api.ui.cn;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

/**
 * Centres the camera on the pin at the given coordinates, then checks that a callout is showing
 * for it. When a pin matches, the lock is notified from the camera callback rather than from
 * run().
 */
final class MapCalloutTask implements Runnable
{
    private LuaWidget widget;
    private float     latitude;
    private float     longitude;

    MapCalloutTask(LuaWidget widget, float latitude, float longitude)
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
            // intern() makes the reference comparison with the interned "Map" literal hold for
            // equal text.
            if (widget == null || widget.getType().intern() != "Map")
            {

                /**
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
                // Exact float equality with no tolerance, as in MapPinFocusTask.
                if (pin.Kn == latitude && pin.Ko == longitude) {
                    mapView.jZ().animateCamera(
                            CameraUpdateFactory.newLatLng(new LatLng(pin.Kn, pin.Ko)),
                            new GoogleMap.CancelableCallback()
                            {

                                @Override
                                public void onFinish()
                                {
                                    synchronized (WidgetAutomation.lock)
                                    {
                                        // A callout counts as shown when the marker's info window
                                        // is open, when ka() gives a Dialog that is showing, or
                                        // when jU() is true. A non-null ka() result must be a
                                        // Dialog for the cast.
                                        if((pinCopy.jS().isInfoWindowShown() || (mapViewCopy.ka() != null && ((Dialog) mapViewCopy.ka()).isShowing()))|| pinCopy.jU())
                                        {
                                            mapViewCopy.jQ().j(pinCopy);
                                            WidgetAutomation.lock.notify();
                                        }
                                        else
                                        {
                                            // Notify comes before the throw so the waiting thread
                                            // is still released when this callback ends in an
                                            // error.
                                            WidgetAutomation.lock.notify();
                                            throw new LuaError(208, "jasmineException", "No callout is shown for the specified co-ordinates");
                                        }
                                    }

                                }

                                @Override
                                public void onCancel()
                                {
                                    synchronized (WidgetAutomation.lock)
                                    {
                                        // A cancelled animation wakes the caller without checking
                                        // for or reporting a callout.
                                        WidgetAutomation.lock.notify();
                                    }
                                }

                                private ci.i pinCopy;
                                private cn mapViewCopy;
                                { this.pinCopy = pin; this.mapViewCopy = mapView; }
                            });
                    break;
                }
                i++;
            }
            // Reached only when no pin matched, including an empty pin list.
            if(i==pins.size())
            {
                WidgetAutomation.lock.notify();
                throw new LuaError(208, "jasmineException", "No pin is present for the specified co-ordinates");
            }
        }

    }
}
