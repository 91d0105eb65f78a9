/*
 * Drives each widget call of the automation libraries the way a test plan does, then reads the
 * form's state. A call looks its library up in LibraryProxy's registry by key and runs execute
 * with a method name and arguments on the automation thread. The example app reports what the
 * calls did as text in its lblStatus label, which status() reads; other tests read widget
 * properties or views. A fresh app is started before every test.
 */
package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import automation.AutomationThread;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.LibraryProxy;
import com.solvavo.api.io.FileSystem;
import com.solvavo.api.ui.AlertDialogWrapper;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/**
 * The widget calls of 010's kony.automation generation, as a test plan makes them: each goes through
 * its LibraryProxy key on the automation thread and drives examples/automation-widgets-app.js.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class, shadows = {com.solvavo.api.ui.FrameworkTabHost.class, com.solvavo.api.ui.FrameworkTabHost.FrameworkTabSpec.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class WidgetCallsTest {
	@Before
	public void startApp() throws Exception {
		AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-widgets-app.js")), "UTF-8"));
		// A wait time of 0 makes widget lookups give up at once instead of waiting for a widget to
		// show.
		automation.AutomationUtil.setWaitTimeout(0);
	}

	@Test
	public void checkBoxGroupClickTicksTheKey() throws Exception {
		call("checkboxgroup", "click", path("chkFruit"), "p");
		assertEquals("ticked p", status());
	}

	@Test
	public void radioButtonGroupClickSelectsTheKey() throws Exception {
		call("radiobuttongroup", "click", path("rbgSize"), "l");
		assertEquals("chose l", status());
	}

	@Test
	public void pickerViewSelectItemPicksTheShownValue() throws Exception {
		LuaTable values = new LuaTable();
		values.list.add("Tue");
		// One value per picker wheel: the shown text 'Tue' is matched, and the app's handler
		// reports it as 'picked tue'.
		call("pickerview", "selectItem", path("pckDay"), values);
		assertEquals("picked tue", status());
	}

	@Test
	public void pickerViewSelectItemWithFewerValuesThanWheelsGivesError200() throws Exception {
		final LibraryProxy library = (LibraryProxy) LibraryProxy.getLibraryRegistry().get("pickerview");
		try {
			AutomationThread.call(() -> {
				library.execute("selectItem", new Object[] {path("pckDay"), new LuaTable()});
				// throwPostedError is called right after execute so that an error posted during
				// the call is raised here too, before the lambda returns and fail would run.
				KonyMain.throwPostedError();
				return null;
			});
			fail("no error");
		} catch (LuaError e) {
			assertEquals(200, e.getErrorCode());
		}
	}

	@Test
	public void calendarSelectDateTakesDayMonthYear() throws Exception {
		LuaTable date = new LuaTable();
		// Day, month and year in that order, as Doubles: 20, 5, 2024 reads back as formattedDate
		// 20/05/2024.
		date.list.add(Double.valueOf(20));
		date.list.add(Double.valueOf(5));
		date.list.add(Double.valueOf(2024));
		call("calendar", "selectDate", path("calDue"), date);
		assertEquals("20/05/2024", LuaForm.getCurrentForm().getChildWidget("calDue").getTable("formattedDate"));
	}

	@Test
	public void tabPaneClickShowsThatTab() throws Exception {
		call("tabpane", "click", path("tabMain"), "tabTwo");
		com.solvavo.api.ui.TabWidget tabs = (com.solvavo.api.ui.TabWidget) LuaForm.getCurrentForm().getChildWidget("tabMain").getWidget();
		// The tab is checked on the TabHost behind the widget's view, by its tag tabTwo.
		assertEquals("tabTwo", tabs.getTabHost().getCurrentTabTag());
	}

	@Test
	public void flexContainerClickRunsItsOnClick() throws Exception {
		call("flexcontainer", "click", path("flxBox"));
		assertEquals("box flxBox", status());
	}

	@Test
	public void alertClickPressesTheConfirmationsYes() throws Exception {
		call("button", "click", path("btnAsk"));
		assertEquals(1, AlertDialogWrapper.showing.size());
		// The alert is chosen by index 0, the one alert showing; clicking it answers the
		// confirmation with true and closes it.
		call("alert", "click", Double.valueOf(0));
		assertEquals("answered true", status());
		assertEquals(0, AlertDialogWrapper.showing.size());
	}

	@Test
	public void captureSavesTheFormAsAnImage() throws Exception {
		call("automation", "capture");
		// Screenshots go into one folder per app under Automation/Screenshots, so a single capture
		// leaves one folder holding one non-empty .jpg file.
		File[] apps = new File(FileSystem.getExternalFilesDirPath(), "Automation/Screenshots").listFiles();
		assertEquals(1, apps.length);
		File[] shots = apps[0].listFiles();
		assertEquals(1, shots.length);
		assertTrue(shots[0].getName().endsWith(".jpg") && shots[0].length() > 0);
	}

	// Every widget the tests use sits directly on form frmWidgets.
	private static LuaTable path(String id) {
		LuaTable path = new LuaTable();
		path.list.add("frmWidgets");
		path.list.add(id);
		return path;
	}

	/** Runs the call of the library under key on an automation thread while the main looper runs. */
	private static void call(String key, final String method, final Object... args) throws Exception {
		final LibraryProxy library = (LibraryProxy) LibraryProxy.getLibraryRegistry().get(key);
		// Arguments go to execute as given; the result is dropped, since the tests read the app's
		// state instead.
		AutomationThread.call(() -> library.execute(method, args));
	}

	private static String status() {
		return (String) LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text");
	}
}
