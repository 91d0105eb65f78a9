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
		parent.owner.onAutomatedEventCompletion();
	}

	public void onFinish() {
		// The marker is selected only when iZ() is true. Completion is always reported to the
		// owner, also on cancel.
		if(markerItem.iZ()){
			mapView.iV().j(markerItem);
		}
		parent.owner.onAutomatedEventCompletion();
	}
}
