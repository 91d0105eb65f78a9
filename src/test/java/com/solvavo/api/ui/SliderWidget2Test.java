/*
 * Checks SliderWidget2 against the SliderWidget bar inside its view: setting min on a live slider,
 * mapping bar progress back to the onSlide value, and setting labels on a mirrored slider. Each
 * test sets up a KonyMain activity first, and bar finds the SliderWidget by a depth-first walk of
 * the widget's views.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.js.api.FormLib;
import com.solvavo.js.api.WidgetLib;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The Slider model on a live bar. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class SliderWidget2Test {
    /**
     * Stays -1 until the compile callback reports a code.
     */
    private int status = -1;

    private static SliderWidget bar(View view) {
        if (view instanceof SliderWidget) {
            return (SliderWidget) view;
        }
        // The instanceof check in the loop condition stops the search at views that are not groups
        // before any cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SliderWidget found = bar(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void minSetOnALiveSliderKeepsTheBarRangeAtMaxMinusMin() {
        Robolectric.buildActivity(KonyMain.class).setup();
        LuaTable table = new LuaTable();
        table.setTable("id", "sld");
        table.setTable("min", 0D);
        table.setTable("max", 100D);
        SliderWidget2 slider = new SliderWidget2(table, null, null);
        SliderWidget bar = bar(slider.getWidget());
        slider.setTable("min", 20D);
        // With min 0 and max 100, setting min to 20 must give a range of 100 - 20 = 80 in both
        // getMax and getMaxValue.
        assertEquals(80, bar.getMax());
        assertEquals(80, bar.getMaxValue());
    }

    @Test
    public void onSlideGetsTheValueNearTheTopOfARangeThatStartsAboveZero() throws Exception {
        Robolectric.buildActivity(KonyMain.class).setup();
        // The script file is written to the files directory, whose path compileFile gets as the
        // folder.
        File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "slider.js");
        Files.write(script.toPath(), ("var form = new voltmx.ui.Form({id: 'frmS'});"
                + "var s = new voltmx.ui.Slider({id: 'sld', min: 10, max: 50, selectedValue: 20,"
                + "  onSlide: function (w, v) { w.seen = v; }});"
                + "form.add(s); form.show();").getBytes("UTF-8"));
        // A standalone VM with only the Form and Widget libraries; the callback stores the compile
        // status, which must be 0.
        KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
        Hashtable<String, Object> libraries = new Hashtable<String, Object>();
        libraries.put("Form", new FormLib());
        libraries.put("Widget", new WidgetLib());
        vm.initContext(libraries, null);
        vm.compileFile(script.getParent(), "slider.js", (msg, code, ex) -> status = code);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, status);
        SliderWidget2 slider = (SliderWidget2) LuaForm.getCurrentForm().getTable("sld");
        // The test marks the slider as dragged by the user before moving the bar.
        slider.userSeeking = true;
        bar(slider.getWidget()).setProgress(35);
        shadowOf(Looper.getMainLooper()).idle();
        // Progress counts from min, so 35 on a range from 10 to 50 gives 10 + 35 = 45, which
        // onSlide stored as seen on the widget.
        assertEquals(45.0, slider.getTable("seen"));
    }

    /**
     * The ar-ldrtl qualifier runs the test in Arabic with right-to-left layout, so the slider is
     * built mirrored.
     */
    @Test
    @Config(qualifiers = "ar-ldrtl")
    public void labelsSetOnALiveMirroredSliderStayOnTheSidesGetWidgetGaveThem() {
        Robolectric.buildActivity(KonyMain.class).setup();
        LuaTable table = new LuaTable();
        table.setTable("id", "sld");
        LuaTable skin = new LuaTable();
        skin.setTable("minLabel", "Low");
        skin.setTable("maxLabel", "High");
        SliderWidget2 slider = new SliderWidget2(table, null, skin);
        // Child 1 of the slider's view is the label row; mirrored, its first TextView shows the
        // max label.
        RelativeLayout labels = (RelativeLayout) ((ViewGroup) slider.getWidget()).getChildAt(1);
        assertEquals("High", ((TextView) labels.getChildAt(0)).getText().toString());
        slider.setTable("minLabel", "Lower");
        slider.setTable("maxLabel", "Higher");
        // Labels set later must go to the same TextViews, max in child 0 and min in child 1,
        // keeping the mirrored sides.
        assertEquals("Higher", ((TextView) labels.getChildAt(0)).getText().toString());
        assertEquals("Lower", ((TextView) labels.getChildAt(1)).getText().toString());
    }
}
