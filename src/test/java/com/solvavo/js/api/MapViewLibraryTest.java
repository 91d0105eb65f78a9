/*
 * Runs scripts through AppScript against map widgets and inspects the pins stored on the KonyMapV2
 * view, since no GoogleMap exists on the JVM to receive them. runWithMap registers MapViewLibrary
 * plus a maps library whose every call returns the given widget, so the script reaches it as
 * maps.get(). Errors are caught inside the script and passed to probe calls, which AppScript
 * collects in seen.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.KonyMap;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.MapWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** kony.ui.Map calls from a script reach the map widget's pins (no GoogleMap on the JVM: pins wait for it). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MapViewLibraryTest {
	/** A map widget with the given id, on a started KonyMain. */
	private static MapWidget newMap(String id) {
		// Starts KonyMain before building the widget, which is given only an id.
		Robolectric.buildActivity(KonyMain.class).setup();
		LuaTable config = new LuaTable();
		config.setTable("id", id);
		return new MapWidget(config, null, null);
	}

	/** Runs the script with kony.ui.Map, where maps.get() gives the map widget. */
	private static AppScript runWithMap(final MapWidget map, String js) throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("mapview", new MapViewLibrary());
		libraries.put("maps", new JSLibrary() {
			public String getNameSpace() {
				return "maps";
			}

			// Whatever method name the script calls, the result is this one map widget.
			public Object[] execute(String name, Object[] args) {
				return new Object[] {map};
			}
		});
		AppScript script = new AppScript();
		script.run(libraries, js);
		return script;
	}

	@Test
	public void aScriptAddsUpdatesAndRemovesPinsAndBadArgumentsRaiseAScriptError() throws Exception {
		final MapWidget map = newMap("mapA");
		// The script adds two pins, updates p1's name and description, removes p2, and calls
		// addPin without a pin, which must throw; the catch turns that error into one probe.error
		// entry.
		AppScript script = runWithMap(map, "var m = maps.get(); var M = kony.ui.Map;"
				+ "M.addPins(m, [{id: 'p1', lat: 17.5, lon: 78.25, name: 'Home'}, {id: 'p2', lat: 1, lon: 2}]);"
				+ "M.updatePin(m, {id: 'p1', lat: 17.5, lon: 78.25, name: 'Office', desc: 'moved'});"
				+ "M.removePin(m, {id: 'p2'});"
				+ "try { M.addPin(m); } catch (e) { probe.error(e.message); }");
		assertEquals(script.message, 0, script.status);

		KonyMapV2 view = (KonyMapV2) map.getViewForAutomation();
		// Only p1 remains after the removal, carrying the updated name and desc as its title and
		// description.
		assertEquals(1, view.pinLocations.size());
		KonyMap.LocationPin pin = view.pinLocations.get(0);
		assertEquals("p1", pin.pinId);
		assertEquals(17.5f, pin.latitude, 0f);
		assertEquals("Office", pin.title);
		assertEquals("moved", pin.description);
		assertEquals(1, script.seen.size());
		// Each seen entry is prefixed with the probe method's name, here error: followed by the
		// message.
		assertTrue(script.seen.get(0), script.seen.get(0).startsWith("error:Invalid number of arguments"));
	}

	/** fitToBounds before the map is shown (no map fragment or GoogleMap yet) leaves the map as it is. */
	@Test
	public void aScriptFitsAMapNotShownYetWithoutAnError() throws Exception {
		// The bounds cover two locations; with no map fragment or GoogleMap the call must still
		// finish with status 0.
		AppScript script = runWithMap(newMap("mapC"), "kony.ui.Map.fitToBounds(maps.get(), {locations: [{lat: 10, lon: 20}, {lat: 5, lon: 25}]});");
		assertEquals(script.message, 0, script.status);
	}

	/** voltmx.ui.Map made by WidgetLib takes kony.ui.Map's methods on the instance; a tapped pin runs onPinClick (no GoogleMap here to tap it). */
	@Test
	public void aScriptMapTakesPinsOnTheInstanceShowsAndAPinTapRunsItsHandler() throws Exception {
		Robolectric.buildActivity(KonyMain.class).setup();
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("Form", new FormLib());
		libraries.put("Widget", new WidgetLib());
		AppScript script = new AppScript();
		// Pins are added on the instance before the map is on a shown form; the idle that follows
		// lets the form show, so the map fragment gets attached.
		script.run(libraries, "var form = new voltmx.ui.Form({id: 'frmMap'});"
				+ "var map = new voltmx.ui.Map({id: 'mapB', height: '300px', onPinClick: function (m, pin) { probe.pin(m.id + ' ' + pin.name); }});"
				+ "map.addPin({id: 'p1', lat: 17.45, lon: 78.38, name: 'Home'}); map.addPin({id: 'p2', lat: 12.97, lon: 77.59, name: 'Office'});"
				+ "form.add(map); form.show();");
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(script.message, 0, script.status);
		KonyMapV2 view = (KonyMapV2) ((MapWidget) com.solvavo.api.ui.LuaForm.getCurrentForm().getChildWidgets().get(0)).getWidget();
		assertTrue(view.mapFragment.isAdded());
		assertEquals(2, view.pinLocations.size());
		// No GoogleMap exists to tap, so the second pin is handed straight to the view's pin
		// selection listener. onPinClick receives the map and that pin, which records mapB Office.
		view.ipinSelectionListener.onPinSelect(view.pinLocations.get(1));
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("[pin:mapB Office]", script.seen.toString());
	}
}
