package app.automation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import automation.AutomationThread;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** 014's applyTapGesture, from the automation thread, runs the tap the app's script set up on a widget (setGestureRecognizer). */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class GestureActionsTest {
	@Test
	public void applyTapGestureRunsTheWidgetsTapCallback() throws Exception {
		AutomationThread.startApp("var form = new voltmx.ui.Form({id: 'frmTap'});"
				+ "var label = new voltmx.ui.Label({id: 'lblStatus', text: 'waiting'});"
				+ "var box = new voltmx.ui.FlexContainer({id: 'flxBox', layoutType: 3, width: '100%', height: '40dp'});"
				+ "box.setGestureRecognizer(1, {fingers: 1, taps: 1}, function (w, g) { label.text = 'tapped ' + g.gestureX; });"
				+ "form.add(label, box); form.show();"
				+ "function _getWidgetInstance(path) { return {frmTap: form, flxBox: box}[path[path.length - 1]] || null; }");
		automation.AutomationUtil.setWaitTimeout(0);
		LuaTable path = new LuaTable();
		path.list.add("frmTap");
		path.list.add("flxBox");
		LuaTable point = new LuaTable();
		// Point (5, 7) is where the tap lands; the callback prints its gestureX, 5.
		point.list.add(Double.valueOf(5));
		point.list.add(Double.valueOf(7));
		LuaTable settings = new LuaTable();
		settings.setTable("point", point);
		AutomationThread.call(() -> new GestureActions().execute(0, new Object[] {path, settings}));
		// The tap callback runs on the main looper, so it is idled before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tapped 5", LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text"));
	}
}
