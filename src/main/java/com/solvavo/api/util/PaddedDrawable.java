package com.solvavo.api.util;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A background that reports padding to its view (Drawable.getPadding), drawn by the wrapped
 * drawable. As a pressed-state background it is drawn darkened.
 */
public class PaddedDrawable extends Drawable {
    private final Drawable content;
    private final Rect padding = new Rect();
    private boolean pressed;

    public PaddedDrawable(Drawable content) {
        this.content = content;
    }

    public void applyPadding(Rect rect) {
        padding.set(rect);
        invalidateSelf();
    }

    @Override
    public boolean getPadding(Rect rect) {
        rect.set(padding);
        return padding.left != 0 || padding.top != 0 || padding.right != 0 || padding.bottom != 0;
    }

    public void setPressedState(boolean pressedState) {
        pressed = pressedState;
        if (pressed) {
            content.setColorFilter(Color.argb(60, 0, 0, 0), PorterDuff.Mode.SRC_ATOP);
        } else {
            content.clearColorFilter();
        }
        invalidateSelf();
    }

    public Drawable getContent() {
        return content;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        content.setBounds(bounds);
    }

    @Override
    public void draw(Canvas canvas) {
        content.draw(canvas);
    }

    @Override
    public void setAlpha(int alpha) {
        content.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        content.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
