/*
 * A segment is built directly through SegmentedUI2Lib, and an AppScript is then given two
 * libraries: SegmentedUILib under "SegmentedUI" and a stub "page" library whose every call returns
 * that segment. This lets the script obtain the segment as page.segment(). The script sets three
 * rows and removes one. The test then lays the RecyclerView out at 480x800 and expects two items.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.animation.FlexContainer;
import app.segment.RecyclerSegUI;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaLabel;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** voltmx.ui.SegmentedUI's functions as an app script sees them: they act on the segment passed first. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class SegmentedUILibTest {
	private static LuaTable props(Object... kv) {
		LuaTable t = new LuaTable();
		for (int i = 0; i < kv.length; i += 2) {
			t.setTable(kv[i], kv[i + 1]);
		}
		return t;
	}

	@Test
	public void dataCallsReachTheSegment() throws Exception {
		Robolectric.buildActivity(KonyMain.class).setup();
		FlexContainer row = new FlexContainer(props("id", "flxRow"), null, null);
		row.addWidgets(new Object[] {row, new LuaLabel(props("id", "lblName"), null, null)});
		final RecyclerSegUI seg = (RecyclerSegUI) new SegmentedUI2Lib().createInstance(
				new Object[] {props("id", "seg", "rowtemplate", row, "widgetdatamap", props("lblName", "name")), new LuaTable(), null}, 0L);
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("SegmentedUI", new SegmentedUILib());
		// The stub ignores the function name and arguments, so any page.* call yields the same
		// segment.
		libraries.put("page", new JSLibrary() {
			public String getNameSpace() {
				return "page";
			}

			public Object[] execute(String name, Object[] args) {
				return new Object[] {seg};
			}
		});
		AppScript app = new AppScript();
		app.run(libraries, "var seg = page.segment(); voltmx.ui.SegmentedUI.setData(seg, [{name: 'A'}, {name: 'B'}, {name: 'C'}]);"
				+ "voltmx.ui.SegmentedUI.removeAt(seg, 1);");
		// Status 0 means the script ran without error; otherwise the AppScript's message is shown
		// as the failure text.
		assertEquals(app.message, 0, app.status);
		View view = seg.getWidget();
		// The adapter's count is read only after a sized measure and layout, matching how
		// SegmentedUI2LibTest inspects segments.
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		view.layout(0, 0, 480, 800);
		assertEquals(2, ((RecyclerView) view).getAdapter().getItemCount());
	}
}
