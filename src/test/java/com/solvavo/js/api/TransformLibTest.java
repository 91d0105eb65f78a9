package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import android.view.View;

import app.animation.FlexContainer;
import app.animation.TransformState;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.Skin;
import com.solvavo.libintf.JSLibrary;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** makeAffineTransform() and its rotate/scale/translate as an app script sees them, applied to a widget's view matrix. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class TransformLibTest {
	/**
	 * Holds the transform and the widget the script passes to keep.it, for the checks after run.
	 */
	private final Object[] kept = new Object[2];

	@Test
	public void operationsComposeOnTheWidgetsViewMatrix() throws Exception {
		Robolectric.buildActivity(KonyMain.class).setup();
		AppScript app = new AppScript();
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("ui", new UILib());
		libraries.put("AnimationTransform", new TransformLib());
		libraries.put("FlexContainer", new FlexContainerLib());
		libraries.put("Widget", new WidgetLib());
		libraries.put("keep", new JSLibrary() {
			public String getNameSpace() {
				return "keep";
			}

			// Every keep function stores its first two arguments.
			public Object[] execute(String name, Object[] args) {
				kept[0] = args[0];
				kept[1] = args[1];
				return null;
			}
		});
		app.run(libraries, "var box = new voltmx.ui.FlexContainer({id: 'flxBox', layoutType: 3});"
				+ "var t = makeAffineTransform(); t.rotate(90); t.scale(2, 3); t.translate(10, '20px'); t.scale(2, 3);"
				+ "keep.it(t, box);");
		assertEquals(app.message, 0, app.status);
		FlexContainer box = (FlexContainer) kept[1];
		View view = box.getWidget();
		// This is set after the script has run, so getMatrix must read the view's translation at
		// the time it is called.
		view.setTranslationX(5);
		TransformState t = (TransformState) kept[0];
		t.getMatrix(box);
		// points: rotated, then translated, then scaled (one scale only: the last), then the view's own translation
		assertEquals(-90f, t.getRotation(), 0.01f);
		assertEquals(2f, t.getScaleX(), 0.001f);
		assertEquals(3f, t.getScaleY(), 0.001f);
		// Translation is scaled: x = 5 + 2 × dpToPx(10), y = 3 × 20 = 60.
		assertEquals(5f + 2 * Skin.dpToPx(10), t.getTranslateX(), 0.001f);
		assertEquals(3 * 20f, t.getTranslateY(), 0.001f);
	}
}
