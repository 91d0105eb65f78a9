/*
 * Runnable that, for a tk map widget, finds the items in iU() at exactly the given float
 * coordinates and closes their info display. A shown info window is hidden. Otherwise a Dialog
 * returned by jf() is dismissed if it is showing. Completion is reported once, after the loop,
 * whatever the widget type or number of matches.
 */
package app.automation;

import android.app.Dialog;

import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.hm;
import com.solvavo.api.ui.hn;
import com.solvavo.api.ui.tk;

import java.util.ArrayList;

final class MarkerInfoToggle implements Runnable{
	
	private LuaWidget widget;
	
	private AutomationDriver owner;
	
	private float markerLat;
	private float markerLng;
	
	MarkerInfoToggle(AutomationDriver owner, LuaWidget widget, float lat, float lon){
		this.owner = owner;
		this.widget = widget;
		this.markerLat = lat;
		this.markerLng = lon;
	}

	public final void run() {
		if(widget instanceof tk){
			hn mapView = (hn) widget.getViewForAutomation();
			ArrayList list = mapView.iU();
			for(int j = 0; j < list.size(); j++){
				hm mItem = (hm)list.get(j);
				if(mItem.Gr == markerLat && mItem.Gs == markerLng ){
					Marker markerObj =  mItem.iX();
					if(markerObj.isInfoWindowShown())
						markerObj.hideInfoWindow();
					else if(mapView.jf() != null 
							&& ((Dialog)mapView.jf()).isShowing())
						((Dialog)mapView.jf()).dismiss();
				}
			}
		}
		
        owner.onAutomatedEventCompletion();	
		
	}	
}
