/*
 * Runnable that, for a tk map widget, animates the map camera to each item in iU() at exactly the
 * requested coordinates. Each animation gets a MarkerSelectCallback. When the animation finishes,
 * that callback passes the item to iV().j() if iZ() is true and reports completion; it also
 * reports completion on cancel. For a widget that is not a tk, completion is reported at once.
 */
package app.automation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.hm;
import com.solvavo.api.ui.hn;
import com.solvavo.api.ui.tk;

import java.util.ArrayList;

final class MarkerSelectMove implements Runnable{
	
	private LuaWidget widget;
	
	/**
	 * Package-private so MarkerSelectCallback can report completion through its parent.
	 */
	final AutomationDriver owner;
	
	private float markerLat;
	private float markerLng;
	
	MarkerSelectMove(AutomationDriver owner, LuaWidget widget, float lat, float lon){
		this.owner = owner;
		this.widget = widget;	
		this.markerLat = lat;
		this.markerLng = lon;
	}
	
	public final void run() {
		if(widget instanceof tk){
			
			hn mapView = (hn) widget.getViewForAutomation();
			ArrayList list = mapView.iU();
			boolean found = false;
			
			for(int j = 0; j < list.size(); j++){
				
				hm mapItem = (hm)list.get(j);
				// Coordinates must match exactly as floats. With no match completion is reported
				// directly, and each matching item gets its own animation and callback.
				if(mapItem.Gr == markerLat && mapItem.Gs == markerLng ){
					found = true;
					
					mapView.je().animateCamera(
				    		CameraUpdateFactory.newLatLng(new LatLng
				    				(mapItem.Gr, mapItem.Gs)), 
				    		new MarkerSelectCallback(this, mapItem, mapView));
				}
			}
			if(!found){
				owner.onAutomatedEventCompletion();
			}
		}else{
			owner.onAutomatedEventCompletion();
		}
	}
}
