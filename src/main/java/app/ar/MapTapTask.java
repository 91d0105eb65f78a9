/*
 * Moves a map's camera to the given coordinates and then delivers a map click at that spot. run
 * holds WidgetAutomation.uiLock and, for a widget of type Map, only starts the animation. The
 * finish or cancel callback is what notifies the lock. Unlike the pin tasks, no pin has to exist
 * at the coordinates.
 */
package app.ar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.vm.LuaError;

import automation.WidgetAutomation;

public final class MapTapTask implements Runnable
{
    private LuaWidget widget;
    /**
     * These package-private finals are read by the anonymous callback through the outer instance
     * when it builds the clicked LatLng.
     */
    final float latitude;
    final float longitude;

    public MapTapTask(LuaWidget widget, float latitude, float longitude)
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
            mapView.getGoogleMap().animateCamera(
                    CameraUpdateFactory.newLatLng(new LatLng(latitude,longitude)),
                    new GoogleMap.CancelableCallback()
                    {

                        @Override
                        public void onFinish()
                        {
                            synchronized (WidgetAutomation.uiLock)
                            {
                                // The click uses the requested coordinates, not the camera's final
                                // target, so the map receives the same point the caller asked for.
                                mapViewCopy.onMapClick(new LatLng(latitude,longitude));
                                WidgetAutomation.uiLock.notify();
                            }
                        }

                        @Override
                        public void onCancel()
                        {
                            synchronized (WidgetAutomation.uiLock)
                            {
                                // A cancelled animation delivers no click and only wakes the
                                // waiting thread.
                                WidgetAutomation.uiLock.notify();
                            }
                        }

                        private KonyMapV2 mapViewCopy;

                        {
                            this.mapViewCopy = mapView;
                        }
                    });

        }

    }
}
