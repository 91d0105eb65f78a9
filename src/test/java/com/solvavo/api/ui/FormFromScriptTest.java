/*
 * Drives the UI layer as app scripts do: most tests run JavaScript through AppScript with the
 * Form, FlexContainer and Widget libraries, sometimes mvc too, then inspect the Android views that
 * LuaForm and its widgets built. Other tests build a label model, a flex container or a FormLayout
 * directly to check state changes, layout arithmetic and per-form settings. A KonyMain activity is
 * set up before each test. The paused main looper is idled by hand so posted layout, click and
 * animation work runs at a known point.
 */
package com.solvavo.api.ui;

import static com.solvavo.api.ui.ViewSearch.findText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.solvavo.api.util.ThemeManager;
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
import org.robolectric.shadows.ShadowChoreographer;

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
        LuaLabel label = new LuaLabel(config, null, null);
        label.setTable(LuaWidget.ATTR_WIDGET_LABEL, "early");
        // Before getWidget builds a view the label is in the backup state, so the text can only be
        // held in the model.
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, label.widgetState);

        View first = label.getWidget();
        // findText searches the tree for a TextView showing that text; that view is kept to see
        // whether later sets reach it.
        TextView text = findText(first, "early");
        label.setTable(LuaWidget.ATTR_WIDGET_LABEL, "late");
        assertEquals("late", text.getText().toString());

        // cleanup drops the view and goes back to backup; a set made afterwards must not reach the
        // old TextView, which keeps late.
        label.cleanup();
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, label.widgetState);
        assertNull(label.widgetView);
        label.setTable(LuaWidget.ATTR_WIDGET_LABEL, "while backed up");
        assertEquals("late", text.getText().toString());

        // getWidget builds a new view, which must show the value set while the label was backed
        // up.
        View second = label.getWidget();
        assertNotSame(first, second);
        assertNotNull(findText(second, "while backed up"));
    }

    @Test
    public void aFreeFormContainerPlacesChildrenByTheirFlexValues() {
        app.animation.FlexNativeView flex = new app.animation.FlexNativeView(KonyMain.getActContext());
        // -2 is Android's WRAP_CONTENT for both sides; the flex values set next decide the child's
        // real size and place.
        app.animation.FlexNativeView.FlexLayoutParams p = new app.animation.FlexNativeView.FlexLayoutParams(-2, -2);
        p.width = app.animation.FlexNativeView.FlexUnits.parse("50%");
        p.height = app.animation.FlexNativeView.FlexUnits.parse("20px");
        p.right = app.animation.FlexNativeView.FlexUnits.parse("10px");
        p.centerY = app.animation.FlexNativeView.FlexUnits.parse("50%");
        View child = new View(KonyMain.getActContext());
        flex.addChildView(child, p);
        // Measuring exactly 200 by 100 and laying out at the origin gives a known container area.
        flex.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        flex.layout(0, 0, 200, 100);
        // Width 50% of 200 is 100, and right 10px puts the right edge at 190, so left is 90.
        // Height is 20 and centerY 50% of 100 is 50, so top is 50 - 10 = 40 and bottom 60.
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
        // The script shows a form with a flex container of two labels, then changes the second
        // label's text; the second label's onClick writes into the first.
        AppScript app = new AppScript();
        app.run(libraries, "var form = new voltmx.ui.Form({id: 'frmHome', title: 'Home'});"
                + "var box = new voltmx.ui.FlexContainer({id: 'flxBox', layoutType: 3, width: '100%'});"
                + "var one = new voltmx.ui.Label({id: 'lblOne', text: 'Hello'});"
                + "var two = new voltmx.ui.Label({id: 'lblTwo', text: 'World',"
                + "  onClick: function (w) { one.text = 'clicked ' + w.id; }});"
                + "box.add(one, two); form.add(box); form.show(); two.text = 'Changed';");
        shadowOf(Looper.getMainLooper()).idle();
        // app.message is printed if the script's status is not 0.
        assertEquals(app.message, 0, app.status);

        LuaForm form = LuaForm.getCurrentForm();
        assertEquals("frmHome", form.getID());
        // The form's root view must be the view the activity holds as its current form.
        assertSame(form.rootView, KonyMain.getActContext().getCurrentForm());
        assertNotNull(findText(form.rootView, "Hello"));
        TextView two = findText(form.rootView, "Changed");
        assertNotNull(two);
        // The column container stacks its labels: the second starts where the first ends.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        TextView one = findText(form.rootView, "Hello");
        assertTrue(one.getBottom() > 0);
        assertEquals(one.getBottom(), two.getTop());

        // The handler gets the clicked label as w, so the first label must now show clicked
        // lblTwo.
        two.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(findText(form.rootView, "clicked lblTwo"));
    }

    /**
     * Adds the mvc library to the three UI ones, runs js, and idles the main looper for a second
     * so delayed posts run. It fails with the script's message on a nonzero status, and returns
     * the AppScript for tests that read what it recorded.
     */
    private AppScript runForm(String js) throws Exception {
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("FlexContainer", new FlexContainerLib());
        libraries.put("Widget", new WidgetLib());
        libraries.put("mvc", new com.solvavo.js.api.MvcLib());
        AppScript app = new AppScript();
        app.run(libraries, js);
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(app.message, 0, app.status);
        return app;
    }

    @Test
    public void containersOnAShownFormTakeChildrenThatTheFormThenShows() throws Exception {
        // Children added after show, by add on the outer container and addAt on the nested one,
        // must reach the live view tree.
        runForm("var form = new voltmx.ui.Form({id: 'frmAdd'});"
                + "var outer = new voltmx.ui.FlexContainer({id: 'flxOuter', layoutType: 3, width: '100%'});"
                + "var inner = new voltmx.ui.FlexContainer({id: 'flxInner', layoutType: 3, width: '100%'});"
                + "outer.add(inner); form.add(outer); form.show();"
                + "outer.add(new voltmx.ui.Label({id: 'lblA', text: 'in outer'}));"
                + "inner.addAt(new voltmx.ui.Label({id: 'lblB', text: 'in inner'}), 0);");
        LuaForm form = LuaForm.getCurrentForm();
        assertNotNull(findText(form.rootView, "in outer"));
        assertNotNull(findText(form.rootView, "in inner"));
        // The form also finds the nested label's model by its id.
        assertTrue(form.getTable("lblB") instanceof LuaWidget);
    }

    @Test
    public void aFormDestroyedWhileItsAddAtAnimationWaitsForADrawLetsTheWindowDraw() throws Exception {
        // Add's onClick calls addAt with an animation of duration 1; Close's onClick destroys the
        // form.
        runForm("var form = new voltmx.ui.Form({id: 'frmAnim'});"
                + "var added = new voltmx.ui.Label({id: 'lblNew', text: 'New'});"
                + "form.add(new voltmx.ui.Label({id: 'lblAdd', text: 'Add',"
                + "  onClick: function () { form.addAt(added, 0, {duration: 1}); }}),"
                + "  new voltmx.ui.Label({id: 'lblClose', text: 'Close', onClick: function () { form.destroy(); }}));"
                + "form.show();");
        // Frames now wait for the clock, so no draw runs the animation before the form is destroyed.
        ShadowChoreographer.setPaused(true);
        LuaForm form = LuaForm.getCurrentForm();
        TextView close = findText(form.rootView, "Close");
        findText(form.rootView, "Add").performClick();
        // Add's onClick posts addAt's task; Close's onClick queues behind it and destroys the form
        // once the task has added the label and hung the animation on the next pre-draw.
        shadowOf(Looper.getMainLooper()).runOneTask();
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The label added before the destroy must be in the tree, and the form must be in the
        // backup state.
        assertNotNull(findText(close.getRootView(), "New"));
        assertEquals(LuaWidget.KONY_WIDGET_BACKUP, form.widgetState);
        // The listener waits while the form is backed up, without cancelling the window's draw.
        assertFalse(close.getRootView().getViewTreeObserver().dispatchOnPreDraw());
    }

    @Test
    public void aSliderOnAFormTakesItsFlexSizeAndPlace() throws Exception {
        runForm("var form = new voltmx.ui.Form({id: 'frmSlider'});"
                + "form.add(new voltmx.ui.Slider({id: 'sld', width: '100%', height: '40px', top: '10px', min: 0, max: 10}));"
                + "form.show();");
        LuaForm form = LuaForm.getCurrentForm();
        // The slider is the form's only child, and widgetView is the view its flex parent sized
        // and placed.
        View slider = form.getChildWidgets().get(0).widgetView;
        // It must fill its parent's width, be 40 pixels tall and start 10 pixels from the top.
        assertEquals(((View) slider.getParent()).getWidth(), slider.getWidth());
        assertEquals(40, slider.getHeight());
        assertEquals(10, slider.getTop());
    }

    /** The blur overlay beside the widget's view in its parent, laid out over it, or null. */
    private static View overlayOf(LuaWidget widget) {
        View view = widget.widgetView;
        android.view.ViewGroup parent = (android.view.ViewGroup) view.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // A BlurView counts only with the widget's top, width and height; its left is not
            // compared.
            if (child instanceof BlurView && child.getTop() == view.getTop() && child.getWidth() == view.getWidth()
                    && child.getHeight() == view.getHeight()) {
                return child;
            }
        }
        return null;
    }

    @Test
    public void aButtonsBlurInAContainerShowsOverItAndANegativeOneShowsNone() throws Exception {
        // Value 40 must add an overlay and value -5 none. Without btnBad's 60px top both buttons
        // could share a top, and if they also matched in size, overlayOf could take btnBlur's
        // overlay for btnBad's.
        runForm("var form = new voltmx.ui.Form({id: 'frmBlur'});"
                + "var box = new voltmx.ui.FlexContainer({id: 'flxBox', width: '100%', height: '200px'});"
                + "box.add(new voltmx.ui.Button({id: 'btnBlur', text: 'Blurred', blur: {enabled: true, value: 40}}),"
                + "  new voltmx.ui.Button({id: 'btnBad', text: 'Negative', top: '60px', blur: {enabled: true, value: -5}}));"
                + "form.add(box); form.show();");
        // Widgets inside the container are looked up on the container's model, not on the form.
        LuaWidget box = (LuaWidget) LuaForm.getCurrentForm().getTable("flxBox");
        assertNotNull(overlayOf((LuaWidget) box.getTable("btnBlur")));
        assertNull(overlayOf((LuaWidget) box.getTable("btnBad")));
    }

    @Test
    public void aButtonALabelAndATextBoxWithAFocusSkinShowOnTheForm() throws Exception {
        // The test asserts only that the theme loads and that the script, whose three widgets use
        // sknFocus, shows its form with status 0.
        assertTrue(ThemeManager.loadThemeFromJson("{\"sknFocus\": {\"backgroundColor\": \"ffcc0000\"}}", "focus"));
        ThemeManager.setCurrentTheme("focus");
        try {
            runForm("var form = new voltmx.ui.Form({id: 'frmFocus'});"
                    + "form.add(new voltmx.ui.Button({id: 'btnFocus', text: 'Button', focusSkin: 'sknFocus'}),"
                    + "  new voltmx.ui.Label({id: 'lblFocus', text: 'Label', focusSkin: 'sknFocus', highlightOnParentFocus: true}),"
                    + "  new voltmx.ui.TextBox2({id: 'txtFocus', text: 'Text', focusSkin: 'sknFocus'}));"
                    + "form.show();");
        } finally {
            // Reset in finally so the focus theme is not left current for later tests.
            ThemeManager.reset();
        }
    }

    @Test
    public void aContainersRippleWithoutARippleColorStillShowsARipple() throws Exception {
        // An empty object as rippleBackground, set after show, must still give the container a
        // RippleDrawable background.
        runForm("var form = new voltmx.ui.Form({id: 'frmRipple'});"
                + "var box = new voltmx.ui.FlexContainer({id: 'flxRipple', width: '100%', height: '50px'});"
                + "form.add(box); form.show(); box.rippleBackground = {};");
        LuaWidget box = (LuaWidget) LuaForm.getCurrentForm().getTable("flxRipple");
        assertTrue(box.widgetView.getBackground() instanceof android.graphics.drawable.RippleDrawable);
    }

    @Test
    public void aWidgetPlacedOnTheFormShowsItsBlur() throws Exception {
        runForm("var form = new voltmx.ui.Form({id: 'frmBlur'});"
                + "form.add(new voltmx.ui.Label({id: 'lblBlur', text: 'Blurred', blur: {enabled: true, value: 40}}),"
                + "  new voltmx.ui.Label({id: 'lblPlain', text: 'Plain'}));"
                + "form.show();");
        // Unlike the container case above, these labels sit directly on the form, and only the
        // blurred one may have an overlay.
        LuaForm form = LuaForm.getCurrentForm();
        assertNotNull(overlayOf((LuaWidget) form.getTable("lblBlur")));
        assertNull(overlayOf((LuaWidget) form.getTable("lblPlain")));
    }

    @Test
    public void aFormsEventsComeInOrderAndItsConstructorsOnClickFires() throws Exception {
        // on(e) returns a handler that records e through probe.event, which app.seen lists in
        // order with an event: prefix.
        AppScript app = runForm("function on(e) { return function () { probe.event(e); }; }"
                + "var one = new voltmx.ui.Form({id: 'frmOne', init: on('one init'), preShow: on('one preShow'),"
                + "  postShow: on('one postShow'), onHide: on('one onHide'), onClick: function () { two.show(); }});"
                + "var two = new voltmx.ui.Form({id: 'frmTwo', init: on('two init'), preShow: on('two preShow'),"
                + "  postShow: on('two postShow')});"
                + "one.show();");
        // Clicking the first form's root view runs its onClick, which shows the second form; the
        // idle lets that switch finish.
        LuaForm.getCurrentForm().rootView.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Two's init and preShow run before one's onHide, and two's postShow comes last, after one
        // is hidden.
        assertEquals("[event:one init, event:one preShow, event:one postShow, event:two init, event:two preShow,"
                + " event:one onHide, event:two postShow]", app.seen.toString());
    }

    @Test
    public void theAppLevelWidgetsGoFromFormToFormAboveAndBelowTheContent() throws Exception {
        // The test expects bar, given type 1, to become KonyMain.appLevelWidget in the top
        // container, as its 50 pixel height confirms. It expects foot, with no type, to become
        // appLevelWidgetAlt in the bottom one.
        runForm("var bar = new voltmx.ui.FlexContainer({id: 'flxBar', height: '50px', width: '100%'});"
                + "var foot = new voltmx.ui.FlexContainer({id: 'flxFoot', height: '40px', width: '100%'});"
                + "_kony.mvc.setAppLevelWidget({type: 1, container: bar}); _kony.mvc.setAppLevelWidget({container: foot});"
                + "var one = new voltmx.ui.Form({id: 'frmOne'}); var two = new voltmx.ui.Form({id: 'frmTwo'});"
                + "one.show(); two.show();");
        // After two forms are shown, both app-level views must sit in the second form's
        // containers.
        FormLayout two = (FormLayout) LuaForm.getForm("frmTwo").rootView;
        assertSame(two.topContainer, KonyMain.appLevelWidget.widgetView.getParent());
        assertSame(two.bottomContainer, KonyMain.appLevelWidgetAlt.widgetView.getParent());
        assertEquals(50, KonyMain.appLevelWidget.widgetView.getHeight());
        // Both static fields are cleared so later tests do not see these widgets.
        KonyMain.appLevelWidget = KonyMain.appLevelWidgetAlt = null;
    }

    @Test
    public void aScrollHolderWhoseFirstChildDocksNowhereIsInsertedIntoTheContent() throws Exception {
        runForm("var form = new voltmx.ui.Form({id: 'frmInsert'});"
                + "form.add(new voltmx.ui.Label({id: 'lblA', text: 'A'})); form.show();");
        FormLayout layout = (FormLayout) LuaForm.getCurrentForm().rootView;
        // A PagingScrollView whose first child is a plain TextView is inserted at index 0; the
        // layout must place it inside a FlexNativeView and the text must show.
        PagingScrollView holder = new PagingScrollView(layout.getContext());
        TextView tab = new TextView(layout.getContext());
        tab.setText("Tab");
        holder.addView(tab);
        layout.insertView(holder, 0);
        assertTrue(holder.getParent() instanceof app.animation.FlexNativeView);
        assertNotNull(findText(layout, "Tab"));
    }

    @Test
    public void eachFormKeepsItsOwnDrawerType() {
        FormLayout permanent = new FormLayout(KonyMain.getActContext());
        FormLayout temporary = new FormLayout(KonyMain.getActContext());
        // Two layouts made side by side with different drawer types must get different drawer
        // layout classes, so the type is kept per instance.
        permanent.setDrawerType("permanent");
        temporary.setDrawerType("temporary");
        permanent.initDrawer();
        temporary.initDrawer();
        assertTrue(permanent.getDrawerLayout() instanceof FormLayout.NonInterceptDrawerLayout);
        assertTrue(temporary.getDrawerLayout() instanceof FormLayout.TouchDrawerLayout);
    }
}
