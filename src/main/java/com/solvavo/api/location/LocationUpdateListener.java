/*
 * Serves one GeoLocationManager request through a GoogleApiClient and the fused location API.
 * connect builds the client, checks the location settings (answered in onResult) and connects
 * (answered in onConnected). onConnected delivers a recent last known location and then requests
 * updates, onLocationChanged delivers each fix, and run is the timeout posted through KonyMain. A
 * single-shot request ends after one fix, a timeout or a failure by unregistering and clearing
 * GeoLocationManager.singleListener. A watch keeps running and restarts its timeout, and leaves
 * the table only on failure. The stopped flag makes callbacks that arrive after unregister do
 * nothing.
 */
package com.solvavo.api.location;

import android.location.Location;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

/**
 * Represents the state of a single-shot or constant location update request to
 * the Google Play Services location provider for Lua callbacks.
 */
public final class LocationUpdateListener implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, ResultCallback, LocationListener, Runnable {
	/** owning location manager */
	private GeoLocationManager owner;
	/**
	 * Null until connect builds it and again after unregister, so the next connect builds a fresh
	 * client.
	 */
	private GoogleApiClient client;
	/** callback that receives a location */
	private Object successCallback;
	/** callback that receives an error code and message */
	private Object errorCallback;
	/** true for single-shot mode, false for location watching/every-update mode */
	private boolean singleUpdate;
	/** key of this request in GeoLocationManager.listeners */
	long requestKey;
	/** timeout in milliseconds; 0 or less means none */
	private long timeoutMillis;
	/** maximum age in milliseconds of a last known location that may be delivered */
	private long maxAge;
	/**
	 * Chooses high-accuracy or balanced-power priority for updates; the settings check in connect
	 * always asks for high accuracy.
	 */
	private boolean highAccuracy;
	/** true once a last known location was delivered in single-shot mode */
	private boolean delivered;
	/** true once this request was unregistered */
	private boolean stopped;
	
	/**
	 * -1 means not set, in which case watches use the LocationManagerBase defaults.
	 */
	private long minTime;
	private long minDistance;
	
	public LocationUpdateListener(GeoLocationManager ownerManager, Object successCallback, Object errorCallback, LuaTable options, boolean singleUpdate) {
		this.owner = ownerManager;
		this.client = null;
		this.successCallback = null;
		this.errorCallback = null;
		this.singleUpdate = true;
		this.requestKey = 0;
		this.timeoutMillis = 0;
		this.maxAge = 0;
		this.highAccuracy = false;
		this.delivered = false;
		this.stopped = false;
		this.minTime = -1;
		this.minDistance = -1;
		
		this.successCallback = successCallback;
		this.errorCallback = errorCallback;
		this.singleUpdate = singleUpdate;
		
		// Values of another type are ignored and keep their defaults. Numbers are truncated by
		// longValue, so a timeout of 2500.9 becomes 2500 ms.
		if (options != null) {
			Object value;
			if ((value = options.getTable("enableHighAccuracy")) instanceof Boolean) {
				this.highAccuracy = ((Boolean) value).booleanValue();
			}
			if ((value = options.getTable("timeout")) instanceof Double) {
				this.timeoutMillis = ((Double) value).longValue();
			}
			if ((value = options.getTable("maximumAge")) instanceof Double) {
				this.maxAge = ((Double) value).longValue();
			}
			if ((value = options.getTable("minimumTime")) instanceof Double) {
				this.minTime = ((Double) value).longValue();
			}
			if ((value = options.getTable("minimumDistance")) instanceof Double) {
				this.minDistance = ((Double) value).longValue();
			}
		}
	}
	
	public final void connect() {
		this.stopped = false;
		// An existing client is kept, so repeated connect calls only clear stopped.
		if (this.client == null) {
			this.client = new GoogleApiClient.Builder(KonyMain.getAppContext())
			        .addConnectionCallbacks(this)
			        .addOnConnectionFailedListener(this)
			        .addApi(LocationServices.API)
			        .build();	
        
        LocationRequest locationRequest = new LocationRequest();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder().addLocationRequest(locationRequest);
        LocationSettingsRequest locationSettingsRequest = builder.build();
        // The timeout is armed only when this check succeeds in onResult, not when connect is
        // called.
        PendingResult result = LocationServices.SettingsApi.checkLocationSettings(client, locationSettingsRequest);
        result.setResultCallback(this);
			
			client.connect();
		}
	}
	
	public final void unregister() {
		// Errors while removing updates are ignored, so the timeout is still cancelled and the
		// state below is still reset.
		if (this.client != null && (this.client.isConnected() || this.client.isConnecting())) {
			try {
				LocationServices.FusedLocationApi.removeLocationUpdates(this.client, this);
				this.client.disconnect();
			} catch (Exception skip) {
			}
		}
		cancelTimeout();
		this.client = null;
		this.stopped = true;
	}
	
	private void postTimeout() {
		// Posts this object itself, so run() is the timeout handler.
		if (timeoutMillis > 0)
			KonyMain.postDelayed(this, timeoutMillis);
	}
	
	private void resetTimeout() {
		if (timeoutMillis > 0) {
			// Cancelling first keeps at most one pending timeout.
			cancelTimeout();
			postTimeout();
		}
	}
	
	private void cancelTimeout() {
		if (timeoutMillis > 0)
			KonyMain.removeCallbacks(this, null);
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (this.client == null || this.stopped) {
			return;
		}
		
		// grab last known...
		Location location = LocationServices.FusedLocationApi.getLastLocation(client);
		// A fix is accepted if its time is no earlier than now minus maxAge: with maxAge 30000 a
		// fix 20 s old is delivered, and with maxAge 0 only one stamped now or later.
		if (location != null &&
				location.getTime() >= System.currentTimeMillis() - maxAge) {
			GeoLocationManager.notifyLocation(this.successCallback, location);
			
			// After a last known location in single-shot mode, a 60 s timeout is armed whatever
			// the caller set. Because delivered suppresses later notifications, the next fix or
			// this timeout only unregisters.
			if (this.singleUpdate) {
				this.delivered = true;
				timeoutMillis = 60 * 1000;
				resetTimeout();
			}
		}
		
		LocationRequest r = LocationRequest.create();
		if (this.highAccuracy) {
			r.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
		} else {
			r.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY); 
		}
		
		long interval;
		long smallestDisplacement;
		if (this.singleUpdate) {
			// A single-shot request asks for one update. For watches the interval and the fastest
			// interval are equal, so updates arrive no more often than minTime.
			r.setNumUpdates(1);
		} else {
			interval = (this.minTime > -1) ? this.minTime : LocationManagerBase.DEFAULT_MIN_TIME; 
			smallestDisplacement = (this.minDistance > -1) ? this.minDistance : LocationManagerBase.DEFAULT_MIN_DISTANCE;
			r.setInterval(interval);
			r.setFastestInterval(interval);
			r.setSmallestDisplacement(smallestDisplacement);
		}
		
		LocationServices.FusedLocationApi.requestLocationUpdates(
				client, r, this);
	}

	@Override
	public void onConnectionSuspended(int cause) {
		if (this.stopped) {
			return;
		}
		
		// Only single-shot requests react; a suspended watch keeps its state.
		if (this.singleUpdate) {
			if (!delivered) {
			GeoLocationManager.notifyError(this.errorCallback, LocationManagerBase.UNAVAILABLE_CODE,
					LocationManagerBase.UNAVAILABLE_MESSAGE);
			}
			this.unregister();
			GeoLocationManager.singleListener = null;
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		if (this.stopped) {
			return;
		}
		
		// A request without an error callback is left as it is.
		if (this.errorCallback != null) {
			if (!delivered) {
			GeoLocationManager.notifyError(this.errorCallback, LocationManagerBase.UNAVAILABLE_CODE,
					LocationManagerBase.UNAVAILABLE_MESSAGE);
			}
			this.unregister();
			if (this.singleUpdate) {
				GeoLocationManager.singleListener = null;
			} else {
				// A watch drops its own entry, so isWatching and startAll no longer see it.
				GeoLocationManager.listeners.remove(this.requestKey);
			}
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		if (this.stopped) {
			return;
		}
		
		if (this.successCallback != null) {
			if (!delivered) {
			GeoLocationManager.notifyLocation(this.successCallback, location);
			}
			// Watches restart the timeout on every fix, so a timeout error only follows a full
			// period with no fix.
			if (this.singleUpdate) {
				this.unregister();
				GeoLocationManager.singleListener = null;
			} else {
				this.resetTimeout();
			}
		}
	}
	
	/*
	 * error timeout
	 */
	public void run() {
		if (this.stopped) {
			return;
		}
		
		// Reposted through the handler when running off its thread; the timeout work runs on the
		// handler's thread.
		if (Thread.currentThread() != KonyMain.getHandler().getLooper().getThread()) {
			KonyMain.getHandler().post(this);
		} else {		
			if (this.errorCallback == null) {
				return;
			}
			
			if (!delivered) {
				GeoLocationManager.notifyError(this.errorCallback,
						LocationManagerBase.TIMEOUT_CODE, LocationManagerBase.TIMEOUT_MESSAGE);
			}
			
			// For a watch the timeout is re-armed, so the error repeats after each further period
			// without a fix.
			if (this.singleUpdate) {
				this.unregister();
				GeoLocationManager.singleListener = null;
			} else {
				this.resetTimeout();
			}
		}
	}

	@Override
	public void onResult(Result result) {
	    LocationSettingsResult locationSettingsResult = (LocationSettingsResult) result;
	    
	    Status status;
	    // Any other status, or RESOLUTION_REQUIRED without an error callback, does nothing and
	    // leaves the request running without a timeout.
	    if ( (status = locationSettingsResult.getStatus()) != null &&
	            status.getStatusCode() == LocationSettingsStatusCodes.SUCCESS ) {
	        postTimeout();
	    } else if ( status != null && status.getStatusCode() == LocationSettingsStatusCodes.RESOLUTION_REQUIRED && this.errorCallback != null) {
		if (!delivered) {
	            GeoLocationManager.notifyError(this.errorCallback, LocationManagerBase.UNAVAILABLE_CODE,
	                    LocationManagerBase.UNAVAILABLE_MESSAGE);
		}
            unregister();
            if (singleUpdate) {
                GeoLocationManager.singleListener = null;
            } else {
                GeoLocationManager.listeners.remove(this.requestKey);
            }	        
	    }
    }
}
