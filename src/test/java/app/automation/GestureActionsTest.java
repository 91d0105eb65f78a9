/*
 * Tests tap gestures on a flex container under Robolectric. The first test drives a tap through
 * GestureActions on an automation thread, and the script's _getWidgetInstance resolves the widget
 * path to the container. The second sends real touch events to the container's view. Both read the
 * result from the label's text after idling the paused main looper, which is where the callbacks
 * run.
 */
package app.automation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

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
		// _getWidgetInstance looks only at the last path entry, so ["frmTap", "flxBox"] resolves
		// to the box.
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
		// The point supplies the gesture's coordinates. The callback writes gestureX into the
		// label, so "tapped 5" is expected.
		LuaTable point = new LuaTable();
		point.list.add(Double.valueOf(5));
		point.list.add(Double.valueOf(7));
		LuaTable settings = new LuaTable();
		settings.setTable("point", point);
		// The gesture is run on an automation thread, the same way the app's automation calls run.
		AutomationThread.call(() -> new GestureActions().execute(0, new Object[] {path, settings}));
		// Runs the tap callback queued on the main looper before the label is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("tapped 5", LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text"));
	}

	/** A tap on the container reaches the recognizer left after one of the same fingers was removed and another added. */
	@Test
	public void aRecognizerAddedAfterARemovalLeavesTheOtherOneTapped() throws Exception {
		AutomationThread.startApp("var form = new voltmx.ui.Form({id: 'frmTap'});"
				+ "var label = new voltmx.ui.Label({id: 'lblStatus', text: 'waiting'});"
				+ "var box = new voltmx.ui.FlexContainer({id: 'flxBox', layoutType: 3, width: '100%', height: '40dp'});"
				+ "box.add(new voltmx.ui.Button({id: 'btnIn', text: 'in', width: '100%', height: '100%', onClick: function () {}}));"
				+ "form.add(label, box); form.show();"
				+ "var first = box.setGestureRecognizer(1, {fingers: 1, taps: 1}, function () { label.text = 'first'; });"
				+ "box.setGestureRecognizer(1, {fingers: 1, taps: 1}, function () { label.text = 'second'; });"
				+ "box.removeGestureRecognizer(first);"
				+ "box.setGestureRecognizer(2, {fingers: 1}, function () { label.text = 'swiped'; });");
		View box = LuaForm.getCurrentForm().getChildWidget("flxBox").getWidget();
		long down = SystemClock.uptimeMillis();
		// A down and an up at the same point, 20 ms apart, make a single tap.
		box.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 5, 7, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, 5, 7, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// Only the remaining tap recognizer's text shows: neither the removed one nor the swipe
		// fired.
		assertEquals("second", LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text"));
	}
}
