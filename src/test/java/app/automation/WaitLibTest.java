package app.automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import automation.AutomationThread;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaTable;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** kony.automation.waitFor, called from the automation thread, waits until the widget at a path is shown on the current form. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class WaitLibTest {
	@Test
	public void waitForTellsWhetherTheWidgetShowsInTime() throws Exception {
		String app = "var form = new voltmx.ui.Form({id: 'frmHome'});"
				+ "var label = new voltmx.ui.Label({id: 'lblOne', text: 'one', width: '100%', height: '50dp'});"
				+ "form.add(label); form.show();"
				+ "var widgets = {frmHome: form, lblOne: label};"
				+ "function _getFormId(id) { return id == 'frmHome' ? id : null; }"
				+ "function _getWidgetInstance(path) { return widgets[path[path.length - 1]] || null; }";
		File script = AutomationThread.startApp(app);

		assertEquals(Boolean.TRUE, waitFor("frmHome", "lblOne"));
		// A widget the app never shows: the wait gives up at its timeout and answers false.
		assertEquals(Boolean.FALSE, waitFor("frmHome", "lblNone"));
		script.delete();
	}

	@Test
	public void waitForAFormAloneTellsThatItShows() throws Exception {
		File script = AutomationThread.startApp("var form = new voltmx.ui.Form({id: 'frmHome'}); form.show();"
				+ "function _getFormId(id) { return id == 'frmHome' ? id : null; }"
				+ "function _getWidgetInstance(path) { return path.length == 1 && path[0] == 'frmHome' ? form : null; }");
		assertEquals(Boolean.TRUE, waitFor("frmHome"));
		script.delete();
	}

	/** A form named in the path by a name other than its id ("appName/frmHome") is found through its id. */
	@Test
	public void waitForAFormByANameOtherThanItsIdTellsThatItShows() throws Exception {
		File script = AutomationThread.startApp("var form = new voltmx.ui.Form({id: 'frmHome'}); form.show();"
				+ "function _getFormId(id) { return id == 'appName/frmHome' ? 'frmHome' : id == 'frmOther' ? id : null; }"
				+ "function _getWidgetInstance(path) { return null; }");
		assertEquals(Boolean.TRUE, waitFor("appName/frmHome"));
		// A form that is not shown is not taken for the one that is.
		assertEquals(Boolean.FALSE, waitFor("frmOther"));
		script.delete();
	}

	@Test
	public void waitForAlertWithNoAlertAnswersFalseAtItsTimeout() throws Exception {
		// The helper that polls for an alert goes on after the timeout; the call itself returns.
		assertEquals(Boolean.FALSE, AutomationThread.call(() -> new WaitLib().execute("waitForAlert", new Object[] {Double.valueOf(500)})[0]));
	}

	/** An animation that never completes: interrupting the automation thread ends waitForAnimationToComplete. */
	@Test
	public void waitForAnimationToCompleteEndsWhenItsThreadIsInterrupted() throws Exception {
		File script = AutomationThread.startApp("var form = new voltmx.ui.Form({id: 'frmHome'});"
				+ "var label = new voltmx.ui.Label({id: 'lblOne', text: 'one', width: '100%', height: '50dp'});"
				+ "form.add(label); form.show();"
				+ "function _getFormId(id) { return id == 'frmHome' ? id : null; }"
				+ "function _getWidgetInstance(path) { return path[path.length - 1] == 'lblOne' ? label : null; }");
		final LuaTable path = new LuaTable();
		path.list.add("frmHome");
		path.list.add("lblOne");
		LuaWidget label = AutomationThread.call(() -> automation.AutomationUtil.findWidget(new String[] {"frmHome", "lblOne"}));
		label.animationIsDone = false;
		Thread automation = new Thread(() -> new WaitLib().execute("waitForAnimationToComplete", new Object[] {path}));
		automation.setDaemon(true);
		automation.start();
		for (int i = 0; i < 100 && automation.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			automation.join(10);
		}
		automation.interrupt();
		automation.join(2000);
		boolean waiting = automation.isAlive();
		label.animationIsDone = true;
		script.delete();
		assertFalse(waiting);
	}

	/** Runs kony.automation.waitFor(path, 1500) on an automation thread while the main looper runs. */
	private static Object waitFor(String... names) throws Exception {
		final LuaTable path = new LuaTable();
		for (String name : names) {
			path.list.add(name);
		}
		return AutomationThread.call(() -> new WaitLib().execute("waitFor", new Object[] {path, Double.valueOf(1500)})[0]);
	}
}
