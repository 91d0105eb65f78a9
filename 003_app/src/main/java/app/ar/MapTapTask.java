package app.ar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.cn;
import com.solvavo.vm.LuaError;

/**
 * Centres the camera on the given coordinates, then delivers a map click there once the animation
 * ends.
 */
final class MapTapTask implements Runnable
{
    private LuaWidget widget;
    final float latitude;
    final float longitude;

    MapTapTask(LuaWidget widget, float latitude, float longitude)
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
            // intern() makes the reference comparison with the "Map" literal hold for equal text.
            if (widget == null || widget.getType().intern() != "Map")
            {

                /**
                 * notify as run() is synchronized and blocking the call to next function
                 */
               WidgetAutomation.lock.notify();
               throw new LuaError(208, "jasmineException", "The widgettype mentioned in the widgetpath doesnot comply with the API being used.");
            }
            final cn mapView = (cn) widget.getViewForAutomation();
            // The lock is notified from the camera callback, not from run(). The waiting thread
            // resumes only after the click is delivered or the animation is cancelled.
            mapView.jZ().animateCamera(
                    CameraUpdateFactory.newLatLng(new LatLng(latitude,longitude)),
                    new GoogleMap.CancelableCallback()
                    {

                        @Override
                        public void onFinish()
                        {
                            synchronized (WidgetAutomation.lock)
                            {
                                // The click uses the requested coordinates, not a marker position,
                                // so no pin needs to exist there.
                                mapViewCopy.onMapClick(new LatLng(latitude,longitude));
                                WidgetAutomation.lock.notify();
                            }
                        }

                        @Override
                        public void onCancel()
                        {
                            synchronized (WidgetAutomation.lock)
                            {
                                // A cancelled animation wakes the caller without delivering a
                                // click.
                                WidgetAutomation.lock.notify();
                            }
                        }

                        private cn mapViewCopy;

                        {
                            this.mapViewCopy = mapView;
                        }
                    });

        }

    }
}
