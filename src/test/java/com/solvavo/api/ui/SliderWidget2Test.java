package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Slider model on a live bar. */
@RunWith(RobolectricTestRunner.class)
public class SliderWidget2Test {

    private static SliderWidget bar(View view) {
        if (view instanceof SliderWidget) {
            return (SliderWidget) view;
        }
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
        assertEquals(80, bar.getMax());
        assertEquals(80, bar.getMaxValue());
    }
}
