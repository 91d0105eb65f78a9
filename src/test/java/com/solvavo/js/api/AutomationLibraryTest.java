package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** voltmx.automation's recorder address as an app script sees it: only a single string argument sets it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AutomationLibraryTest {
	@Test
	public void setIPAddressKeepsTheLastValidAddress() throws Exception {
		AppScript app = new AppScript();
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("automation", new AutomationLibrary());
		app.run(libraries, "voltmx.automation.setIPAddress('10.0.2.2');"
				+ "voltmx.automation.setIPAddress(5); voltmx.automation.setIPAddress('10.0.0.9', 'extra');"
				+ "probe.ip(voltmx.automation.getIPAddress());");
		assertEquals(app.message, 0, app.status);
		assertEquals("[ip:10.0.2.2]", app.seen.toString());
	}
}
