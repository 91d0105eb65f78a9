/*
 * Taps the callout of the map pin that sits exactly at the given coordinates. run() searches the
 * map view's pins for the first one whose latitude and longitude equal the inputs and centers the
 * camera on it. In the animation's onFinish callback it taps the callout if one is showing. The
 * notify on JasmineAutomation.lock comes from the camera callback when a pin is found, and comes
 * at once, with a LuaError, when none is.
 */
package ny0k;

import android.app.Dialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapView;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;

import java.util.ArrayList;

/*class which implements the scenario of Tapping on the pins callout and verifying for it's presence */
final class MapMarkerCallout implements Runnable{
	private float latitude, longitude;
	private LuaWidget widget;
	MapMarkerCallout(LuaWidget w,float f, float l){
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
				// Coordinates are compared with ==, so a pin matches only on exact values, not on
				// nearness; the break makes the first match win.
				for(i=0;i<pinList.size();i++)
				{
					KonyMap.Pin pinEntry=pinList.get(i);
					if(pinEntry.latitude==latitude&&pinEntry.longitude==longitude)
					{
						konyMapView.getGoogleMap().animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pinEntry.latitude,pinEntry.longitude)), new GoogleMap.CancelableCallback() { 
							
							private KonyMapView mapView = konyMapView;
							private KonyMap.Pin pin = pinEntry;


							@SuppressWarnings("deprecation")
							@Override
							public void onFinish() {
								synchronized (JasmineAutomation.lock) {
									// A callout counts as shown when the marker's info window is
									// up, the map's callout dialog is showing, or the pin reports
									// its callout as shown; any one of these is enough to pass the
									// tap to the callout handler.
									if(pin.getMarker().isInfoWindowShown()||(mapView.getCalloutDialog()!=null&&((Dialog)mapView.getCalloutDialog()).isShowing())||pin.isCalloutShown()){
												mapView.getCalloutHandler().onCalloutTapped(pin);
												JasmineAutomation.lock.notify();
												return;
									}
									
									// With no callout open, the waiter is released before the
									// error is raised from inside the callback.
									JasmineAutomation.lock.notify();
									throw new LuaError(208,
											"jasmineException",
					                        "No callout is shown for the specified co-ordinates"
					                        );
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
				// i reaches pinList.size() only when the loop ran out without a break, which
				// includes an empty pin list.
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
