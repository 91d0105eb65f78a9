/*
 * Runnable that, for a tk map widget, scans iU() for items whose Gr and Gs equal the requested
 * coordinates. It animates the map camera to each one and hands a MarkerMoveCallback to the
 * animation. That callback taps the marker's screen position and reports completion when the
 * animation finishes, or only reports completion when it is cancelled. With no match, or a widget
 * that is not a tk, completion is reported here at once.
 */
package app.automation;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.hm;
import com.solvavo.api.ui.hn;
import com.solvavo.api.ui.tk;

import java.util.ArrayList;

final class MarkerCameraMove implements Runnable{
	
	private LuaWidget widget;
	
	/**
	 * Package-private so MarkerMoveCallback can report completion through its parent.
	 */
	final AutomationDriver owner;
	
	private float markerLat;
	
	private float markerLng;

	MarkerCameraMove(AutomationDriver owner, LuaWidget widget, float lat, float lng){
		this.owner = owner;
		this.widget = widget;
		this.markerLat = lat;
		this.markerLng = lng;
	}

	public final void run() {
		if(widget instanceof tk){
			hn mapView = (hn) widget.getViewForAutomation();
			ArrayList list = mapView.iU();
			boolean matched = false;
			for(int j = 0; j < list.size(); j++){
				hm mItem = (hm)list.get(j);
				// Coordinates must match exactly as floats. If no item matches, completion is
				// reported right away. Each matching item starts its own animation.
				if(mItem.Gr == markerLat && mItem.Gs == markerLng ){
					matched = true;
					Marker markerObj = mItem.iX();
					mapView.je().animateCamera(
				    		CameraUpdateFactory.newLatLng(new LatLng
				    				(mItem.Gr, mItem.Gs)), new MarkerMoveCallback(this, mapView, markerObj));
				}
			}
			if(!matched){
				owner.onAutomatedEventCompletion();
			}
		}else{
			owner.onAutomatedEventCompletion();	
		}
	}
	
	
}
