/*
 * Measures where WidgetBridge places a 4 by 2 bitmap in a 100 by 100 layout by reading the image
 * matrix's scale and translation after layout, for each scale mode and gravity. The last test
 * checks that a bitmap set after a source URL survives attaching the view to an activity.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Image2's scale modes and image gravity: where a 4x2 image lands in a 100x100 view. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class WidgetBridgeTest {
    /**
     * Returns scale x, scale y, translate x and translate y in that order. Mode 2 selects fit to
     * dimensions and mode 3 selects crop; any other value keeps the view's default, which the
     * first test expects to maintain aspect ratio.
     */
    private static float[] placed(int gravity, int mode) {
        WidgetBridge view = new WidgetBridge(RuntimeEnvironment.getApplication());
        view.setImageBitmap(Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888));
        view.setImageGravity(gravity);
        if (mode == 2) {
            view.setScaleModeFitToDimensions();
        } else if (mode == 3) {
            view.setScaleModeCrop();
        }
        view.layout(0, 0, 100, 100);
        float[] v = new float[9];
        view.getImageMatrix().getValues(v);
        return new float[]{v[Matrix.MSCALE_X], v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]};
    }

    @Test
    public void maintainAspectRatioFitsAndPlacesByGravity() {
        float[] top = placed(Gravity.TOP | Gravity.LEFT, 1);
        // Aspect fit scales by min(100/4, 100/2) = 25, giving a 100 by 50 image. Top gravity
        // leaves y at 0, centre moves it to (100 - 50) / 2 = 25, and bottom moves it to 100 - 50 =
        // 50.
        assertEquals(25f, top[0], 0.01f);
        assertEquals(25f, top[1], 0.01f);
        assertEquals(0f, top[3], 0.01f);
        assertEquals(25f, placed(Gravity.CENTER, 1)[3], 0.01f);
        assertEquals(50f, placed(Gravity.BOTTOM | Gravity.RIGHT, 1)[3], 0.01f);
    }

    @Test
    public void cropFillsAndFitStretches() {
        // Crop scales by max(25, 50) = 50, so the image becomes 200 by 100 and centring moves it
        // (100 - 200) / 2 = -50 in x. Fit stretches each axis separately: 100/4 = 25 across and
        // 100/2 = 50 down.
        float[] crop = placed(Gravity.CENTER, 3);
        assertEquals(50f, crop[0], 0.01f);
        assertEquals(-50f, crop[2], 0.01f);
        float[] fit = placed(Gravity.CENTER, 2);
        assertEquals(25f, fit[0], 0.01f);
        assertEquals(50f, fit[1], 0.01f);
    }

    @Test
    public void aBitmapSetAfterAUrlIsKeptWhenTheViewIsAttached() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WidgetBridge view = new WidgetBridge(activity);
        view.setSource("https://example.com/old.png");
        Bitmap bitmap = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        // The bitmap arrives after the URL source was set; once the view is attached to the
        // activity, its drawable must still wrap this exact bitmap.
        view.setImageBitmap(bitmap);
        activity.setContentView(view);
        assertTrue(view.getDrawable() instanceof BitmapDrawable);
        assertSame(bitmap, ((BitmapDrawable) view.getDrawable()).getBitmap());
    }
}
