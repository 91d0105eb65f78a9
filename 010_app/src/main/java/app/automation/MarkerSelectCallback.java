package app.automation;

import com.google.android.gms.maps.GoogleMap;
import com.solvavo.api.ui.hm;
import com.solvavo.api.ui.hn;

final class MarkerSelectCallback implements GoogleMap.CancelableCallback{
	
	private MarkerSelectMove parent;
	
	private hm markerItem;
	
	private hn mapView;
	
	MarkerSelectCallback(MarkerSelectMove parent, hm mapItem, hn mapView){
		this.parent = parent;
		this.markerItem = mapItem;
		this.mapView = mapView;
		
	}

	public void onCancel() {
	}

	public void onFinish() {
		// Completion is reported only when iZ() is true. Otherwise, or on cancel, the owner is
		// never notified.
		if(markerItem.iZ()){
			mapView.iV().j(markerItem);
			parent.owner.onAutomatedEventCompletion();
		}
	}
}
