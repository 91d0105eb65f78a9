/*
 * Checks how AutomationUtil handles widget paths. It splits a path at its bracketed segment
 * element, rejects bad row indices with error 207, and builds a widget's path from the form
 * through master containers. Failed lookups raise error 201. Widgets are made directly from config
 * tables, except in the last test, which starts a script app and runs the lookup on the automation
 * thread.
 */
package automation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import app.animation.FlexContainer;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.LuaLabel;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Widget paths of the voltmx automation scripts: "form/seg[section,row]/child" splitting. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AutomationUtilTest {
	@Before
	public void context() {
		// The @Config names no application, so the app context is set by hand before widgets are
		// built.
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
	}

	@Test
	public void splitsASegmentPathIntoPathRowAndChildren() {
		String[] path = {"frmHome", "flxMain", "segList[1,3]", "lblName"};
		assertEquals(2, AutomationUtil.indexOfBracket(path));
		// Splitting at index 2 gives three parts: the path with the brackets cut off, the indices
		// as Doubles (1 and 3 become 1.0 and 3.0), and the elements after it.
		Object[] parts = AutomationUtil.parseSegmentPath(path, 2);
		assertEquals("[frmHome, flxMain, segList]", ((LuaTable) parts[0]).list.toString());
		assertEquals("[1.0, 3.0]", ((LuaTable) parts[1]).list.toString());
		assertEquals("[lblName]", ((LuaTable) parts[2]).list.toString());
		assertEquals(-1, AutomationUtil.indexOfBracket(new String[] {"frmHome", "btn"}));
	}

	@Test
	public void rejectsBadRowIndices() {
		// More than two indices, a negative one and a non-number each raise LuaError 207; two
		// indices, as in segList[1,3], are accepted.
		for (String bad : new String[] {"seg[1,2,3]", "seg[-1]", "seg[x]"}) {
			try {
				AutomationUtil.parseSegmentPath(new String[] {"frm", bad}, 1);
				fail(bad);
			} catch (LuaError e) {
				assertEquals(bad, 207, e.getErrorCode());
			}
		}
	}

	private static LuaTable config(String id, boolean master) {
		LuaTable c = new LuaTable();
		c.setTable("id", id);
		if (master) c.setTable("isMaster", true);
		return c;
	}

	@Test
	public void widgetPathHoldsTheFormMasterContainersAndTheWidget() {
		LuaForm form = new LuaForm(config("frmHome", false), null, null);
		FlexContainer component = new FlexContainer(config("comp", true), null, null);
		FlexContainer box = new FlexContainer(config("box", false), null, null);
		LuaLabel label = new LuaLabel(config("lbl", false), null, null);
		box.addWidgets(new Object[] {box, label});
		component.addWidgets(new Object[] {component, box});
		form.add(new Object[] {component});
		// box is not a master, so it is left out of the label's path; comp, marked isMaster,
		// stays.
		assertEquals("[frmHome, comp, lbl]", AutomationUtil.getWidgetPathTable(label).list.toString());
		assertEquals("[frmHome, comp, box]", AutomationUtil.getWidgetPathTable(box).list.toString());
		assertEquals("[frmHome, comp]", AutomationUtil.getWidgetPathTable(component).list.toString());
	}

	@Test
	public void aChildIdMissingFromItsContainerIsNotFound() {
		FlexContainer box = new FlexContainer(config("box", false), null, null);
		try {
			// The container holds no child of that id, so the lookup raises 201.
			AutomationUtil.findWidget(new Object[] {box, "lblMissing"});
			fail();
		} catch (LuaError e) {
			assertEquals(201, e.getErrorCode());
		}
	}

	/** The lookup waits at most the wait time for a child the app keeps hidden, then answers 201. */
	@Test
	public void aChildThatStaysHiddenIsNotFoundAfterTheWaitTime() throws Exception {
		AutomationThread.startApp("var form = new voltmx.ui.Form({id: 'frmHome'});"
				+ "var box = new voltmx.ui.FlexContainer({id: 'flxBox', layoutType: 3, width: '100%', height: '40dp'});"
				+ "box.add(new voltmx.ui.Label({id: 'lblHidden', text: 'hidden', isVisible: false}));"
				+ "form.add(box); form.show();");
		// flxBox is shown, but lblHidden inside it has isVisible false.
		final Object box = LuaForm.getCurrentForm().getChildWidget("flxBox");
		try {
			AutomationThread.call(() -> AutomationUtil.findWidget(new Object[] {box, "lblHidden"}));
			fail();
		} catch (LuaError e) {
			assertEquals(201, e.getErrorCode());
		}
	}
}
