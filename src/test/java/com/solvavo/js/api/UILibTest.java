package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** createAnimation (UILib, bound without a namespace) as an app script sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class UILibTest {
	@Test
	public void createAnimationTakesStepsFrom0To100Only() throws Exception {
		AppScript app = new AppScript();
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("ui", new UILib());
		app.run(libraries, "var a = createAnimation({'0': {opacity: 0}, '100': {opacity: 1}}); probe.end(a[100].opacity);"
				+ "try { createAnimation({'0': {opacity: 0}, '120': {opacity: 1}}); } catch (e) { probe.range(e.message); }"
				+ "try { createAnimation({'50': 1}); } catch (e) { probe.step(e.message); }");
		assertEquals(app.message, 0, app.status);
		// Step keys come back as numbers, so "120" shows as "120.0". A step must lie between 0 and
		// 100 and map to a table of properties. Breaking either rule throws an error the script
		// can catch.
		assertEquals("[end:1.0, range:Invalid animation step \"120.0\": expected 0 to 100, step:Invalid animation step \"50.0\": expected a table of properties]",
				app.seen.toString());
	}
}
