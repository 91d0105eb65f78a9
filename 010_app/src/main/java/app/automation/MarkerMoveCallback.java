package app.automation;

import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.solvavo.api.ui.hn;

/**
 * After the camera settles, taps the marker's screen position and reports completion. A cancelled
 * animation reports completion without tapping.
 */
final class MarkerMoveCallback implements GoogleMap.CancelableCallback{
	
	private MarkerCameraMove parent;
	
	private hn mapView;
	
	private Marker marker;
	
	MarkerMoveCallback(MarkerCameraMove parent, hn mapView, Marker markerObj){
		this.parent = parent;
		this.mapView = mapView;
		this.marker = markerObj;
	}

	public void onCancel() {
		parent.owner.onAutomatedEventCompletion();
	}

	/**
	 * The projection is read only now because screen coordinates depend on the final camera
	 * position.
	 */
	public void onFinish() {
		Point graphPoints;
		graphPoints = mapView.je().getProjection()
				.toScreenLocation(marker.getPosition());
		AutomationUtil.tap(mapView, graphPoints.x, graphPoints.y);
		parent.owner.onAutomatedEventCompletion();
		
	}
}
