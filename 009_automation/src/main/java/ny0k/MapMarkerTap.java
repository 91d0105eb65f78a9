/*
 * Taps a map pin by its screen position rather than through a marker call. run() finds the first
 * pin whose coordinates equal the inputs and animates the camera to it. Once the animation
 * finishes, it converts the marker's position to screen pixels and dispatches a tap there.
 * JasmineAutomation.lock is notified from the camera callback when a pin is found, or at once with
 * a LuaError when none is.
 */
package ny0k;

import android.graphics.Point;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

/*class which implements the scenario of clicking the specified pin in Map*/ 
final class MapMarkerTap implements Runnable{
	private float latitude, longitude;
	private LuaWidget widget;
	MapMarkerTap(LuaWidget w,float f, float l){
		this.widget=w;
		this.latitude=f;
		this.longitude=l;
	}
	public final void run() {
		synchronized (JasmineAutomation.lock) {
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
				int i;
				ArrayList<KonyMap.Pin> pinList = konyMapView.getPins();
				for(i=0;i<pinList.size();i++)
				{
					KonyMap.Pin pin=pinList.get(i);
					if(pin.latitude==latitude&&pin.longitude==longitude)
					{
						// The marker is captured now so that the callback can read its position
						// after the move.
						Marker pinMarker =pin.getMarker();
						konyMapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pin.latitude,pin.longitude)), new GoogleMap.CancelableCallback() { 
							
							private KonyMapView mapView = konyMapView;
							private Marker marker = pinMarker;

							@Override
							public void onFinish() {
								synchronized (JasmineAutomation.lock) {
									// The projection is taken after the camera stops, so the pixel
									// point matches where the marker is drawn at that moment.
									Point p = mapView.getGoogleMap()
										      .getProjection()
										      .toScreenLocation(marker.getPosition());
									SwipeDispatcher.sendTap(mapView, p.x, p.y);
									JasmineAutomation.lock.notify();
								}
							}
							
							@Override
							public void onCancel() {
								synchronized (JasmineAutomation.lock) {
									JasmineAutomation.lock.notify();
								}
							} 
						});
						break;
					}	
				}
				// True only when no pin matched, including when the pin list is empty.
				if(i==pinList.size())
				{
					JasmineAutomation.lock.notify();
					throw new LuaError(208,
									"jasmineException","No pin is present for the specified co-ordinates"
			                        );
				}
			}
		}	
	}
}
