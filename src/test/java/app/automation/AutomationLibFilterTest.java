/*
 * Tests the automation library's getWidgetsByFilter call under Robolectric. Each test starts an
 * app script that defines _getWidgetsByFilter, then calls the library on an automation thread
 * through AutomationThread.call while the main looper runs. The filter helper turns the returned
 * table of paths into text, or a LuaError into "error <code>", so each assertion compares one
 * string. The script file returned by startApp is deleted at the end of each test.
 */
package app.automation;

import static org.junit.Assert.assertEquals;

import automation.AutomationThread;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** voltmx.automation.getWidgetsByFilter: the app's _getWidgetsByFilter picks the widgets, the automation answers their widget paths. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutomationLibFilterTest {
	@Test
	public void matchesComeBackAsPathsAndJasmineErrorsAsLuaErrors() throws Exception {
		// For the "text" filter the script returns the label and a plain string; any other filter
		// returns an error object with code 201.
		String app = "var form = new voltmx.ui.Form({id: 'frmHome'});"
				+ "var flex = new voltmx.ui.FlexContainer({id: 'flxMain', width: '100%', height: '200dp'});"
				+ "var label = new voltmx.ui.Label({id: 'lblOne', text: 'one', width: '100%', height: '50dp'});"
				+ "flex.add(label); form.add(flex); form.show();"
				+ "function _getWidgetsByFilter(path, filter, value) {"
				+ "  if (filter == 'text') return [label, 'not a widget'];"
				+ "  return {exceptionType: 'Jasmine', errorCode: 201, errorMsg: 'no such filter'}; }";
		File script = AutomationThread.startApp(app);

		// Plain containers on the way up are left out of the path; entries that are no widgets are dropped.
		assertEquals("[[frmHome, lblOne]]", filter("text"));
		// The error object's errorCode reaches Java as the LuaError's code.
		assertEquals("error 201", filter("skin"));
		script.delete();
	}

	/** A filter function that fails reaches the script as error 200, not as a null pointer. */
	@Test
	public void aFilterFunctionThatThrowsIsReportedAsAnError() throws Exception {
		File script = AutomationThread.startApp("var form = new voltmx.ui.Form({id: 'frmHome'}); form.show();"
				+ "function _getWidgetsByFilter(path, filter, value) { throw new Error('no filter ' + filter); }");
		assertEquals("error 200", filter("text"));
		script.delete();
	}

	/** Runs getWidgetsByFilter("frmHome", filter) on an automation thread while the main looper runs. */
	private static String filter(final String filter) throws Exception {
		return AutomationThread.call(() -> {
			try {
				// The first return value is read as a table of paths, each a list of widget ids.
				LuaTable paths = (LuaTable) new automation.AutomationLib().execute("getWidgetsByFilter", new Object[] {"frmHome", filter})[0];
				StringBuilder text = new StringBuilder();
				for (Object path : paths.list) {
					text.append(text.length() == 0 ? "" : ", ").append(((LuaTable) path).list);
				}
				return "[" + text + "]";
			} catch (LuaError e) {
				// Errors come back as text, so a match and an error are asserted the same way.
				return "error " + e.getErrorCode();
			}
		});
	}
}
