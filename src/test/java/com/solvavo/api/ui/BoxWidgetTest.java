/*
 * Runs small scripts straight in a JavaScript VM, not through an app launch, after setting up the
 * activity so forms can show. Each test writes a script file, binds only the widget libraries it
 * needs, compiles the file with a callback that records status and message, drains the main
 * looper, then inspects the native views behind the current form's child widgets.
 */
package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FlexContainerLib;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** voltmx.ui.Box and ScrollBox made by a script show their widgets in a BaseBox and in a ScrollableBox's scroll view. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class BoxWidgetTest {
    /**
     * Stays -1 until compileFile reports; the tests expect 0 and use message as the failure text.
     */
    private int status = -1;
    private String message;

    @Test
    public void aBoxSharesItsWidthByWeightAndAScrollBoxScrollsItsWidgets() throws Exception {
        // setup creates, starts, resumes and shows the activity, so the script's form can be shown
        // in it.
        Robolectric.buildActivity(KonyMain.class).setup();
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "boxes.js");
        // The last add comes after form.show(), so the test also checks that a widget added to a
        // shown ScrollBox appears.
        Files.write(script.toPath(), ("var form = new voltmx.ui.Form({id: 'frmB'});"
                + "var row = new voltmx.ui.Box({id: 'row', orientation: 1});"
                + "var a = new voltmx.ui.Label({id: 'a', text: 'A'}); a.containerWeight = 30;"
                + "var b = new voltmx.ui.Label({id: 'b', text: 'B'}); b.containerWeight = 40;"
                + "row.add(a, b);"
                + "var list = new voltmx.ui.ScrollBox({id: 'list', scrollDirection: 2});"
                + "list.add(new voltmx.ui.Label({id: 'one', text: 'One'}));"
                + "form.add(row, list); form.show();"
                + "list.add(new voltmx.ui.Label({id: 'two', text: 'Two'}));").getBytes("UTF-8"));
        // This VM knows only the libraries put into the table passed to initContext below.
        KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("Widget", new WidgetLib());
        vm.initContext(libraries, null);
        vm.compileFile(script.getParent(), "boxes.js", (msg, code, ex) -> {
            status = code;
            message = msg;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, 0, status);

        ArrayList<LuaWidget> children = LuaForm.getCurrentForm().getChildWidgets();
        BaseBox row = (BaseBox) children.get(0).getWidget();
        assertEquals(LinearLayout.HORIZONTAL, row.getOrientation());
        // The row holds one view more than its two labels.
        assertEquals(3, row.getChildCount());
        // containerWeight 30 becomes a layout weight of 0.3, a fraction of the whole row.
        assertEquals(0.3f, ((LinearLayout.LayoutParams) row.getChildAt(0).getLayoutParams()).weight, 0.001f);
        // The 30% the labels leave goes to the spacer at the end.
        assertEquals(0.3f, ((LinearLayout.LayoutParams) row.getChildAt(2).getLayoutParams()).weight, 0.001f);

        // The ScrollBox's widget is the scroll view, and the box holding its labels is the scroll
        // view's first child.
        PagingScrollView scroll = (PagingScrollView) children.get(1).getWidget();
        assertTrue(scroll.getChildAt(0) instanceof ScrollableBox);
        assertNotNull(findText(scroll, "One"));
        assertNotNull(findText(scroll, "Two"));
        // The label added after show can also be found by id through its parent and still has its
        // text.
        assertEquals("Two", children.get(1).getChildWidget("two").getTable("text"));
    }

    @Test
    public void aFlexContainerInARowWithoutAWeightResolvesItsPercentWidthAgainstItsSlot() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "flexrow.js");
        Files.write(script.toPath(), ("var form = new voltmx.ui.Form({id: 'frmF'});"
                + "var row = new voltmx.ui.Box({id: 'row', orientation: 1});"
                + "var flex = new voltmx.ui.FlexContainer({id: 'flex', width: '50%', height: '40dp'});"
                + "row.add(flex); form.add(row); form.show();").getBytes("UTF-8"));
        KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        vm.initContext(libraries, null);
        vm.compileFile(script.getParent(), "flexrow.js", (msg, code, ex) -> {
            status = code;
            message = msg;
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(message, 0, status);

        BaseBox row = (BaseBox) LuaForm.getCurrentForm().getChildWidgets().get(0).getWidget();
        View flex = row.getChildAt(0);
        // Without a containerWeight the layout weight is 0, so the width comes only from 50%: half
        // the row's width, rounded down by integer division as in the assertion.
        assertEquals(0f, ((LinearLayout.LayoutParams) flex.getLayoutParams()).weight, 0f);
        assertEquals(row.getWidth() / 2, flex.getWidth());
    }
}
