package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;


import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** kony.map (009 MapServiceLibrary, index style) as an app script sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MapServiceLibraryTest {
	private final AppScript app = new AppScript();

	private void run(String script) throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("map", new MapServiceLibrary());
		app.run(libraries, script);
	}

	@Test
	public void decodesPolylineAndMeasuresDistance() throws Exception {
		// The polyline decodes to three points; the third point's coordinates are checked in the
		// assertion.
		run("var pts = kony.map.decode('_p~iF~ps|U_ulLnnqC_mqNvxq`@');"
				+ "probe.n(pts.length); probe.last(pts[2].lat + ',' + pts[2].lon);"
				+ "var d = kony.map.distanceBetween({lat: 0, lon: 0}, {lat: 0, lon: 1});"
				+ "probe.km(Math.round(d / 1000));"
				+ "probe.inside(kony.map.containsLocation('polygon', {lat: 1, lon: 1},"
				+ " {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 2}, {lat: 2, lon: 2}, {lat: 2, lon: 0}]}));"
				+ "try { kony.map.distanceBetween({lat: 0, lon: 0}); } catch (e) { probe.bad('caught'); }");
		assertEquals(app.message, 0, app.status);
		assertEquals("[n:3.0, last:43.252,-126.453, km:111.0, inside:true, bad:caught]", app.seen.toString());
	}
}
