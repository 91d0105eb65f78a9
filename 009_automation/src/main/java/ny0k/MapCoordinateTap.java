/*
 * Taps a map widget at a given latitude and longitude. run() checks that the widget is a Map, then
 * animates the Google map camera to that point. The tap and the notify on JasmineAutomation.lock
 * wait for the animation's callback, so the waiting thread resumes only after the camera has
 * arrived or the move was cancelled.
 */
package ny0k;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.KonyMapView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

/*class which implements the scenario of taping on specified co-ordinates in Map*/
final class MapCoordinateTap implements Runnable{
	private float latitude, longitude;
	private LuaWidget widget;
	MapCoordinateTap(LuaWidget w,float lat, float lon){
		this.widget=w;
		this.latitude=lat;
		this.longitude=lon;
	}
	public final void run() {
		synchronized (JasmineAutomation.lock) {
			// A null or non-Map widget releases the waiter and then raises a LuaError.
			if (this.widget==null|| this.widget.getType().intern()!= "Map" ) {
				JasmineAutomation.lock.notify();
				throw new LuaError(208,
								"jasmineException",
		                        "The widgettype mentioned in the widgetpath doesnot comply with the API being used."
		                        );
			}
			else
			{
				KonyMapView konyMapView=(KonyMapView)this.widget.getViewForAutomation();
				konyMapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(latitude,longitude)), new GoogleMap.CancelableCallback() { 
					
					private KonyMapView mapView = konyMapView;
					private MapCoordinateTap outer = MapCoordinateTap.this;
					@Override
					public void onFinish() {
						synchronized (JasmineAutomation.lock) {
							// The map view's own click handler gets the stored coordinates, as if
							// the user had tapped there.
							mapView.onMapClick(new LatLng(outer.latitude, outer.longitude));
							JasmineAutomation.lock.notify();
						}
					}
					
					@Override
					public void onCancel() {
						// On cancel the waiter is released with no tap.
						synchronized (JasmineAutomation.lock) {
							JasmineAutomation.lock.notify();
						}
					} 
				});
			}
		}	
	}	
}
