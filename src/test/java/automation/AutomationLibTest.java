/*
 * scrollToWidget drives a JS app started by AutomationThread.startApp through AutomationLib on the
 * automation thread while the test pumps the paused main looper; each test deletes the returned
 * script file at the end. The scrollToWidget helper builds the path frmHome/flxScroll/id and
 * returns "" on success or the LuaError's code. The report test writes a plan whose only line ends
 * the automation context, starts AutomationManager with settings, waits for its script thread to
 * end, then runs report with two kinds of fetchScriptsFromLocalStorage entry.
 */
package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.view.View;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.FileSystem;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** voltmx.automation.scrollToWidget, called from the automation thread, scrolls the app's scroll container to the widget. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutomationLibTest {
	@Test
	public void scrollToWidgetScrollsTheContainerToTheWidget() throws Exception {
		// Three 300dp labels stack in a 100dp scroll container, so lblLast starts below the
		// visible area; _getWidgetInstance resolves a path by its last name.
		String app = "var form = new voltmx.ui.Form({id: 'frmHome'});"
				+ "var scroll = new voltmx.ui.FlexContainer({id: 'flxScroll', isScrollContainer: true, layoutType: 3, width: '100%', height: '100dp'});"
				+ "var widgets = {frmHome: form, flxScroll: scroll};"
				+ "['lblOne', 'lblTwo', 'lblLast'].forEach(function (id) {"
				+ "  widgets[id] = new voltmx.ui.Label({id: id, text: id, width: '100%', height: '300dp'}); scroll.add(widgets[id]); });"
				+ "form.add(scroll); form.show();"
				+ "function _getWidgetInstance(path) { return widgets[path[path.length - 1]]; }";
		File script = AutomationThread.startApp(app);

		LuaWidget scroll = LuaForm.getCurrentForm().getChildWidget("flxScroll");
		View last = scroll.getChildWidget("lblLast").getWidget();
		assertEquals(0, scroll.getWidget().getScrollY());
		assertTrue(last.getTop() > 0);

		// "" means no LuaError was raised, and the container's scrollY then equals lblLast's top.
		assertEquals("", scrollToWidget("lblLast"));
		assertEquals(last.getTop(), scroll.getWidget().getScrollY());
		// A path the app's _getWidgetInstance does not resolve is reported to the test script as error 201.
		assertEquals("201", scrollToWidget("lblNone"));
		script.delete();
	}

	@Test
	public void statusReportTakesSettingsWithoutABooleanLocalStorageEntry() throws Exception {
		File script = AutomationThread.startApp("var form = new voltmx.ui.Form({id: 'frmHome'}); form.show();");
		String scripts = FileSystem.getExternalFilesDirPath() + "/AutomationScripts";
		// The plan lies in a folder named after the projectName setting, "app".
		File plan = new File(scripts, "app/Test Plans/testPlan.js");
		plan.getParentFile().mkdirs();
		Files.write(plan.toPath(), "voltmx.automation.endAutomationContext();".getBytes("UTF-8"));
		LuaTable settings = new LuaTable();
		settings.setTable("projectName", "app");
		// Settings with no fetchScriptsFromLocalStorage entry start the run as with false.
		AutomationManager run = KonyApplication.getKonyAutomationVM();
		run.initialize(scripts, settings);
		// The loop pumps the main looper for at most 500 rounds of 10 ms each, about 5 s, until
		// the plan's script thread ends.
		for (int i = 0; i < 500 && run.getScriptThread().isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			run.getScriptThread().join(10);
		}

		// Settings with no entry, then with a non-Boolean one: the report ends as with false.
		settings.setTable("fetchScriptsFromLocalStorage", null);
		// There is no assertion: the test passes as long as neither report call throws.
		new AutomationLib().execute("report", new Object[] {"jasmineStatusReport", "jasmineDone", LuaNil.nil});
		settings.setTable("fetchScriptsFromLocalStorage", "yes");
		new AutomationLib().execute("report", new Object[] {"jasmineStatusReport", "jasmineDone", LuaNil.nil});
		script.delete();
	}

	/** Runs voltmx.automation.scrollToWidget on an automation thread while the main looper runs; "" or the error code. */
	private static String scrollToWidget(String id) throws Exception {
		final LuaTable path = new LuaTable();
		path.list.add("frmHome");
		path.list.add("flxScroll");
		path.list.add(id);
		// A LuaError is turned into its code, so the test compares "201" instead of catching the
		// exception itself.
		return AutomationThread.call(() -> {
			try {
				new AutomationLib().execute("scrollToWidget", new Object[] {path});
				return "";
			} catch (LuaError e) {
				return String.valueOf(e.getErrorCode());
			}
		});
	}
}
