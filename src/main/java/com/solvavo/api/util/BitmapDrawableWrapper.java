package com.solvavo.api.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import com.solvavo.android.KonyMain;

/**
 * A bitmap drawable at the app's display density that draws nothing once its bitmap was recycled
 * (the owning view may recycle the bitmap before it drops the drawable).
 */
public class BitmapDrawableWrapper extends BitmapDrawable {

    public BitmapDrawableWrapper(Bitmap bitmap) {
        super(KonyMain.getAppContext().getResources(), bitmap);
    }

    @Override
    public void draw(Canvas canvas) {
        Bitmap bitmap = getBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        super.draw(canvas);
    }
}
