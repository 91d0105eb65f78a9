package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.solvavo.api.location.LocationManagerBase;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** voltmx.location as an app script sees it (platform location provider, permissions granted). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class GeoLocationLibTest {
	private final AppScript app = new AppScript();
	private ShadowLocationManager locations;

	@Before
	public void setUp() throws Exception {
		// the location manager is made once per process with the app context of its first use: drop one an earlier test made
		java.lang.reflect.Field made = LocationManagerBase.class.getDeclaredField("instance");
		// The field is cleared so the next use builds a manager with this test's application
		// context.
		made.setAccessible(true);
		made.set(null, null);
		// The watch id counter is static too. It is reset so the first watch id is 1, as the
		// assertion expects.
		java.lang.reflect.Field ids = LocationManagerBase.class.getDeclaredField("lastWatchId");
		ids.setAccessible(true);
		ids.set(null, 0L);
		Application context = RuntimeEnvironment.getApplication();
		String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
		// The permissions must be declared in the package info as well as granted, or the grant
		// has no effect.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).requestedPermissions = asked;
		shadowOf(context).grantPermissions(asked);
		locations = shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE));
	}

	private void run(String script) throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("location", new GeoLocationLib());
		app.run(libraries, script);
		assertEquals(app.message, 0, app.status);
		// Work the library posted to the main thread runs before the test goes on.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void fix(double latitude) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setTime(System.currentTimeMillis());
		locations.simulateLocation(location);
		// The fix is delivered before the next step, so the probe calls land in the order the
		// fixes were sent.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aWatchReportsPositionsUntilCleared() throws Exception {
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// The watch clears itself on the first latitude above 2, so the fix at 5 is never
		// reported.
		run("var id = voltmx.location.watchPosition(function(p) { probe.lat(p.coords.latitude); if (p.coords.latitude > 2) voltmx.location.clearWatch(id); },"
				+ " function(e) { probe.err(e.code); }, {enableHighAccuracy: true, minimumTime: 0, minimumDistance: 0});"
				+ "probe.id(id);");
		fix(1);
		fix(3);
		fix(5);
		// "id:1.0" comes first because probe.id runs inside the script, before any fix.
		assertEquals("[id:1.0, lat:1.0, lat:3.0]", app.seen.toString());
	}

	@Test
	public void settingsCheckTellsWhetherLocationIsOn() throws Exception {
		locations.setLocationEnabled(false);
		String check = "voltmx.location.checkLocationSettings({onSuccess: function(r) { probe.on(r.gpsEnabled); }, onFailure: function(e) { probe.off(e.code); }});";
		// A call without onFailure throws synchronously; the check with location off reports its
		// failure later.
		run(check + "try { voltmx.location.checkLocationSettings({onSuccess: function() {}}); } catch (e) { probe.bad(e.message); }");
		locations.setLocationEnabled(true);
		locations.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		run(check);
		// "bad" comes before "off" because the settings result is delivered on the looper, after
		// the script has finished.
		assertEquals("[bad:onFailure callback is null or invalid callback object passed,Expected:Type Function, off:7.0, on:true]", app.seen.toString());
	}
}
