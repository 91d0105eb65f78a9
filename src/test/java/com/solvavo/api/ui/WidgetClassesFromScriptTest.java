/*
 * Runs scripts in a KonyJavaScriptVM that create widget, toast, picker, sheet, collection, map and
 * native container classes and show them on a form. The tests then check the models on
 * LuaForm.getCurrentForm() and the Android views those models produce. Every test goes through
 * run, which starts KonyMain, writes the script to a file and compiles it with the Form and Widget
 * libraries plus any extra ones. run records the completion status and message in the fields. The
 * looper is paused, so the main looper is idled after the script and after each simulated click or
 * selection before assertions.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.BottomSheetLibrary;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.PickerViewLibrary;
import com.solvavo.js.api.ToastLibrary;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** voltmx.ui.Slider / TextArea2 / Switch / Image2 / Button / RadioButtonGroup / ListBox / CheckBoxGroup / Toast / PickerView / BottomSheet made by a script land on the form as their models, with their views. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
@LooperMode(LooperMode.Mode.PAUSED)
public class WidgetClassesFromScriptTest {
    /**
     * Set as an Image2's base64 property in the first test, which then expects the resulting
     * drawable to be 4 pixels wide.
     */
    private static final String PNG_4X2 = "iVBORw0KGgoAAAANSUhEUgAAAAQAAAACCAYAAAB/qH1jAAAAEklEQVR4nGP4z8DwHxkzoAsAAA8hD/EEN8afAAAAAElFTkSuQmCC";
    /**
     * Starts at -1, so a run whose completion callback never fires fails the status check; the
     * callback overwrites both this and message.
     */
    private int status = -1;
    private String message;

    /**
     * Searches depth-first in pre-order and returns the first view of the given type, including
     * the starting view itself, or null when the tree holds none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Starts KonyMain and runs the script with the Form and Widget libraries and the given ones. */
    private void run(Hashtable<String, Object> libraries, String js) throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "widgets.js");
        // Compilation reads from a file, so the script is written to the app's files directory and
        // deleted once it has run.
        Files.write(script.toPath(), js.getBytes("UTF-8"));
        KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
        // Form and Widget are put after the caller's entries, so they replace anything a caller
        // passed under those keys.
        libraries.put("Form", new FormLib());
        libraries.put("Widget", new WidgetLib());
        vm.initContext(libraries, null);
        vm.compileFile(script.getParent(), "widgets.js", (msg, code, ex) -> {
            status = code;
            message = msg;
        });
        // Work posted to the paused main looper, such as showing the form, runs here before the
        // status is checked.
        shadowOf(Looper.getMainLooper()).idle();
        script.delete();
        // Fails with the script's error message when the callback reported a non-zero code.
        assertEquals(message, 0, status);
    }

    @Test
    public void aScriptMakesTheWidgetClassesAndAButtonClickRunsItsHandler() throws Exception {
        // The Map is created but never added, so the form ends up with exactly the eight widgets
        // passed to form.add, in that order.
        run(new Hashtable<String, Object>(), "var form = new voltmx.ui.Form({id: 'frmW'});"
                + "var s = new voltmx.ui.Slider({id: 'sld', min: 0, max: 10, selectedValue: 4});"
                + "var t = new voltmx.ui.TextArea2({id: 'txt', text: 'notes'});"
                + "var w = new voltmx.ui.Switch({id: 'swt', selectedIndex: 0});"
                + "var i = new voltmx.ui.Image2({id: 'img'}); i.base64 = '" + PNG_4X2 + "';"
                + "var b = new voltmx.ui.Button({id: 'btn', text: 'Go', onClick: function (x) { t.text = 'pressed ' + x.id; }});"
                + "var r = new voltmx.ui.RadioButtonGroup({id: 'rbg', masterData: [['m', 'Male'], ['f', 'Female']], selectedKey: 'm',"
                + "  onSelection: function (g) { t.text = 'picked ' + g.selectedKey; }});"
                + "var l = new voltmx.ui.ListBox({id: 'lst', masterData: [['a', 'One'], ['b', 'Two'], ['c', 'Three']], selectedKey: 'b',"
                + "  onSelection: function (x) { t.text = 'listed ' + x.selectedKey; }});"
                + "var c = new voltmx.ui.CheckBoxGroup({id: 'chk', masterData: [['x', 'X'], ['y', 'Y']], selectedKeys: ['y'],"
                + "  onSelection: function (g) { t.text = 'ticked ' + g.selectedKeys.length; }});"
                + "var m = new voltmx.ui.Map({id: 'map'});"
                + "form.add(s, t, w, i, b, r, l, c); form.show();");

        ArrayList<LuaWidget> children = LuaForm.getCurrentForm().getChildWidgets();
        assertEquals(8, children.size());
        assertTrue(children.get(0) instanceof SliderWidget2);
        assertTrue(children.get(1) instanceof TextAreaWidget);
        assertTrue(children.get(2) instanceof SwitchWidgetModel);
        WidgetBridge image = ((Image2Widget) children.get(3)).getImageView();
        assertEquals(4, image.getDrawable().getIntrinsicWidth());
        assertEquals("notes", find(children.get(1).getWidget(), TextView.class).getText().toString());
        // selectedIndex 0 is "on"; a switch without one starts "off".
        assertTrue(find(children.get(2).getWidget(), CompoundButton.class).isChecked());
        SwitchWidgetModel off = new SwitchWidgetModel(new com.solvavo.vm.LuaTable(), null, null);
        assertFalse(find(off.getWidget(), CompoundButton.class).isChecked());
        TextView button = find(children.get(4).getWidget(), android.widget.Button.class);
        assertEquals("Go", button.getText().toString());
        // The onClick handler receives the button model, so its id btn ends up in the text area's
        // text property.
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("pressed btn", children.get(1).getTable("text"));
        android.widget.RadioGroup group = find(children.get(5).getWidget(), android.widget.RadioGroup.class);
        // Each masterData pair becomes one radio button. selectedKey m checks the first one, and
        // clicking the second must set selectedKey to f and run onSelection.
        assertEquals(2, group.getChildCount());
        assertTrue(((CompoundButton) group.getChildAt(0)).isChecked());
        group.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("f", children.get(5).getTable("selectedKey"));
        assertEquals("picked f", children.get(1).getTable("text"));
        // The list box's view is a Spinner. The idle lets its initial selection of key b, at
        // position 1, settle before the check that onSelection has not fired.
        android.widget.Spinner list = (android.widget.Spinner) children.get(6).getWidget();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getSelectedItemPosition());
        assertEquals("picked f", children.get(1).getTable("text")); // showing selectedKey is no user choice
        // A real selection change to position 2 maps back to key c and does run onSelection.
        list.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("c", children.get(6).getTable("selectedKey"));
        assertEquals("listed c", children.get(1).getTable("text"));
        ViewGroup boxes = (ViewGroup) children.get(7).getWidget();
        // selectedKeys ['y'] checks only the second box; ticking x then gives two selected keys,
        // so the handler writes ticked 2.
        assertFalse(((CompoundButton) boxes.getChildAt(0)).isChecked());
        assertTrue(((CompoundButton) boxes.getChildAt(1)).isChecked());
        boxes.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ticked 2", children.get(1).getTable("text"));
    }

    @Test
    public void aSliderBelowZeroShowsItsValue() throws Exception {
        run(new Hashtable<String, Object>(), "var form = new voltmx.ui.Form({id: 'frmS'});"
                + "form.add(new voltmx.ui.Slider({id: 'sld', min: -50, max: 50, selectedValue: 0})); form.show();");
        SliderWidget bar = find(LuaForm.getCurrentForm().getChildWidgets().get(0).getWidget(), SliderWidget.class);
        // With min -50 and max 50 the bar's progress runs from 0 to 100. A value of 0 sits at
        // progress 0 - (-50) = 50, and getValue converts that back to 0.
        assertEquals(50, bar.getProgress());
        assertEquals(0, bar.getValue());
    }

    /** Toast, PickerView and BottomSheet come from WidgetLib's classes; their own libraries' methods (show, dismiss) work on them. */
    @Test
    public void aScriptMakesAToastAPickerAndABottomSheetAndShowsThem() throws Exception {
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Toast", new ToastLibrary());
        libraries.put("PickerView", new PickerViewLibrary());
        libraries.put("BottomSheet", new BottomSheetLibrary());
        // The toast's duration 1 must come out as Toast.LENGTH_LONG. p.setVisibility(false),
        // called after form.show(), must leave the picker's view GONE.
        run(libraries, "var t = new voltmx.ui.Toast({text: 'Hi', duration: 1}, {}, {}); t.show();"
                + "var form = new voltmx.ui.Form({id: 'frmP'});"
                + "var p = new voltmx.ui.PickerView({id: 'pck', masterData: [[['a', 'One'], ['b', 'Two'], 50]]}, {}, {});"
                + "form.add(p); form.show(); p.setVisibility(false);"
                + "var sheet = new voltmx.ui.BottomSheet(new voltmx.ui.Label({id: 'lblS', text: 'Sheet'})); sheet.show();");
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        LuaWidget picker = LuaForm.getCurrentForm().getChildWidgets().get(0);
        assertTrue(picker instanceof PickerView3);
        assertEquals(View.GONE, picker.getWidget().getVisibility());
        // The bottom sheet is found as the latest dialog Robolectric saw; its decor view must
        // contain the label passed to the constructor.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet instanceof KonyBottomSheetDialog);
        assertTrue(sheet.isShowing());
        assertEquals("Sheet", find(sheet.getWindow().getDecorView(), TextView.class).getText().toString());
    }

    /** kony.ui.CollectionView and voltmx.ui.NativeContainer are made by their own libraries, whose methods the instances take. */
    @Test
    public void aScriptMakesACollectionViewThatShowsItsItemsAndANativeContainerThatShowsItsView() throws Exception {
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("FlexContainer", new com.solvavo.js.api.FlexContainerLib());
        libraries.put("CollectionView", new com.solvavo.js.api.CollectionViewLibrary());
        libraries.put("NativeContainer", new com.solvavo.js.api.NativeContainerLib());
        // The template label's id lblName is also the key in each data record, so each row's label
        // shows that record's value. onCreated stores on the form whether the view it receives is
        // nc.getContainerView().
        run(libraries, "var form = new voltmx.ui.Form({id: 'frmC'});"
                + "var tpl = new voltmx.ui.FlexContainer({id: 'flxItem', width: '100%', height: '40px'});"
                + "tpl.add(new voltmx.ui.Label({id: 'lblName', text: 'name'}));"
                + "var cv = new kony.ui.CollectionView({id: 'cv', width: '100%', height: '200px', itemTemplate: tpl});"
                + "cv.setData([{lblName: 'Apple'}, {lblName: 'Banana'}]);"
                + "var nc = new voltmx.ui.NativeContainer({id: 'nc', height: '60px', onCreated: function (h) { form.handed = nc.getContainerView() === h; }});"
                + "form.add(cv, nc); form.show();");
        View root = LuaForm.getCurrentForm().rootView;
        androidx.recyclerview.widget.RecyclerView list = find(root, androidx.recyclerview.widget.RecyclerView.class);
        // Two records give two rows, and the second row's first TextView shows Banana.
        assertEquals(2, list.getChildCount());
        assertEquals("Banana", find(list.getChildAt(1), TextView.class).getText().toString());
        assertEquals(60, find(root, NativeContainerLayout.class).getHeight());
        // handed is a property the script set on the form, read back here through getTable.
        assertEquals(Boolean.TRUE, LuaForm.getCurrentForm().getTable("handed"));
    }

    /** A Toast whose template is named after it is made shows that template, its widgets filled from data. */
    @Test
    public void aToastTemplateNamedLaterIsShownFilledFromItsData() throws Exception {
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Toast", new ToastLibrary());
        libraries.put("FlexContainer", new com.solvavo.js.api.FlexContainerLib());
        // The template is a widget on the shown form and is named only after the toast exists.
        // widgetDataMap maps lblA to data key a, so that label shows Apple, while lblB inside the
        // nested container has no mapping.
        run(libraries, "var form = new voltmx.ui.Form({id: 'frmT'});"
                + "var tpl = new voltmx.ui.FlexContainer({id: 'flxToast', width: '200px', height: '80px'});"
                + "tpl.add(new voltmx.ui.Label({id: 'lblA', text: 'a'}));"
                + "var inner = new voltmx.ui.FlexContainer({id: 'flxInner', width: '100%', height: '40px'});"
                + "inner.add(new voltmx.ui.Label({id: 'lblB', text: 'b'})); tpl.add(inner);"
                + "form.add(tpl); form.show();"
                + "var t = new voltmx.ui.Toast({text: 'Hi', data: {a: 'Apple'}, widgetDataMap: {lblA: 'a'}}, {}, {});"
                + "t.template = 'flxToast'; t.show();");
        View shown = ShadowToast.getLatestToast().getView();
        assertTrue(shown != null);
        // find returns the first TextView depth-first, which is lblA because it was added to the
        // template before the nested container.
        assertEquals("Apple", find(shown, TextView.class).getText().toString());
    }

    /** A NativeContainer disabled before its form is shown shows a disabled view. */
    @Test
    public void aNativeContainerDisabledBeforeItIsShownShowsADisabledView() throws Exception {
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("NativeContainer", new com.solvavo.js.api.NativeContainerLib());
        // enabled is set to false before form.add and form.show, so the state has to carry over to
        // the view created later.
        run(libraries, "var form = new voltmx.ui.Form({id: 'frmN'});"
                + "var nc = new voltmx.ui.NativeContainer({id: 'nc', height: '60px'}); nc.enabled = false;"
                + "form.add(nc); form.show();");
        assertFalse(find(LuaForm.getCurrentForm().rootView, NativeContainerLayout.class).isEnabled());
    }

    /** A PickerView column that holds only its width still gives the picker its wheels. */
    @Test
    public void aPickerWithAColumnOfOnlyItsWidthIsShown() throws Exception {
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("PickerView", new PickerViewLibrary());
        // The second column holds only a width and no items, yet the picker still has two child
        // views.
        run(libraries, "var form = new voltmx.ui.Form({id: 'frmE'});"
                + "var p = new voltmx.ui.PickerView({id: 'pck', masterData: [[['a', 'One'], ['b', 'Two'], 50], [50]]}, {}, {});"
                + "form.add(p); form.show();");
        assertEquals(2, find(LuaForm.getCurrentForm().rootView, PickerView.class).getChildCount());
    }
}
