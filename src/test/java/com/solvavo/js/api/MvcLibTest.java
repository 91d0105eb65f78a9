package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyMain;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** _kony.mvc.setAppLevelWidget as an app script sees it: a flex container becomes the app-level widget (type 1) or the other one. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MvcLibTest {
	@Test
	public void setAppLevelWidgetTakesOnlyFlexContainers() throws Exception {
		Robolectric.buildActivity(KonyMain.class).setup();
		AppScript app = new AppScript();
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("mvc", new MvcLib());
		libraries.put("FlexContainer", new FlexContainerLib());
		libraries.put("Widget", new WidgetLib());
		// The two containers end up as the two app-level widgets: "top" with type 1, "side" with
		// no type.
		app.run(libraries, "var top = new voltmx.ui.FlexContainer({id: 'flxTop', layoutType: 3});"
				+ "var side = new voltmx.ui.FlexContainer({id: 'flxSide', layoutType: 3});"
				+ "probe.main(_kony.mvc.setAppLevelWidget({type: 1, container: top}));"
				+ "probe.alt(_kony.mvc.setAppLevelWidget({container: side}));"
				+ "probe.notFlex(_kony.mvc.setAppLevelWidget({type: 1, container: 'x'}));"
				+ "probe.notTable(_kony.mvc.setAppLevelWidget(5));"
				+ "try { _kony.mvc.setAppLevelWidget({type: 2, container: 'x'}); } catch (e) { probe.altNotFlex(e.message); }");
		assertEquals(app.message, 0, app.status);
		// Both valid calls return 8000. With type 1, a container that is not flex returns 8003,
		// and a non-table argument returns 8002. With type 2, a container that is not flex throws
		// instead of returning a code.
		assertEquals("[main:8000.0, alt:8000.0, notFlex:8003.0, notTable:8002.0, altNotFlex:Invalid arguments for kony.application.setAppLevelWidget]",
				app.seen.toString());
		assertEquals("flxTop", KonyMain.appLevelWidget.getTable("id"));
		assertEquals("flxSide", KonyMain.appLevelWidgetAlt.getTable("id"));
		// The widget set with type 1 is marked as coming from the app-level widget.
		assertEquals(true, KonyMain.appLevelWidget.isFromAppLevelWidget);
		// These fields are static, so they are cleared to keep later tests from seeing these
		// widgets.
		KonyMain.appLevelWidget = KonyMain.appLevelWidgetAlt = null;
	}
}
