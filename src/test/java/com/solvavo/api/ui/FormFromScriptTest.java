package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class FormFromScriptTest {
    @Before
    public void startActivity() {
        Robolectric.buildActivity(KonyMain.class).setup();
    }

    @Test
    public void aPropertyReachesTheViewWhenSetBeforeOrAfterItExistsAndSurvivesCleanup() {
        LuaTable config = new LuaTable();
        config.setTable("id", "lbl");
        StateKeys label = new StateKeys(config, null, null);
        label.setTable(LuaWidget.ATTR_WIDGET_LABEL, "early");
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, label.widgetState);

        View first = label.getWidget();
        TextView text = findText(first, "early");
        label.setTable(LuaWidget.ATTR_WIDGET_LABEL, "late");
        assertEquals("late", text.getText().toString());

        label.cleanup();
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, label.widgetState);
        assertNull(label.widgetView);
        label.setTable(LuaWidget.ATTR_WIDGET_LABEL, "while backed up");
        assertEquals("late", text.getText().toString());

        View second = label.getWidget();
        assertNotSame(first, second);
        assertNotNull(findText(second, "while backed up"));
    }

    @Test
    public void aFreeFormContainerPlacesChildrenByTheirFlexValues() {
        app.animation.FlexNativeView flex = new app.animation.FlexNativeView(KonyMain.getActContext());
        app.animation.FlexNativeView.FlexLayoutParams p = new app.animation.FlexNativeView.FlexLayoutParams(-2, -2);
        p.width = app.animation.FlexNativeView.FlexUnits.parse("50%");
        p.height = app.animation.FlexNativeView.FlexUnits.parse("20px");
        p.right = app.animation.FlexNativeView.FlexUnits.parse("10px");
        p.centerY = app.animation.FlexNativeView.FlexUnits.parse("50%");
        View child = new View(KonyMain.getActContext());
        flex.addChildView(child, p);
        flex.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        flex.layout(0, 0, 200, 100);
        assertEquals(90, child.getLeft());
        assertEquals(190, child.getRight());
        assertEquals(40, child.getTop());
        assertEquals(60, child.getBottom());
    }

    @Test
    public void aScriptShowsAFormWithTwoLabelsChangesOneAndGetsItsClick() throws Exception {
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        AppScript app = new AppScript();
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frmHome', title: 'Home'});"
                + "var box = new voltmx.ui.FlexContainer({id: 'flxBox', layoutType: 3, width: '100%'});"
                + "var one = new voltmx.ui.Label({id: 'lblOne', text: 'Hello'});"
                + "var two = new voltmx.ui.Label({id: 'lblTwo', text: 'World',"
                + "  onClick: function (w) { one.text = 'clicked ' + w.id; }});"
                + "box.add(one, two); form.add(box); form.show(); two.text = 'Changed';");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.message, 0, app.status);

        LuaForm form = LuaForm.getCurrentForm();
        assertEquals("frmHome", form.getID());
        assertSame(form.rootView, KonyMain.getActContext().getCurrentForm());
        assertNotNull(findText(form.rootView, "Hello"));
        TextView two = findText(form.rootView, "Changed");
        assertNotNull(two);
        // The column container stacks its labels: the second starts where the first ends.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView one = findText(form.rootView, "Hello");
        assertTrue(one.getBottom() > 0);
        assertEquals(one.getBottom(), two.getTop());

        two.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(form.rootView, "clicked lblTwo"));
    }
}
