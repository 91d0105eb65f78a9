package com.solvavo.api.util;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * Slider progress for platforms without layer gravity: the track (else the platform's progress
 * drawable) as a centred band of the given thickness, and over it the progress image clipped to the
 * current level (0..10000 of the width).
 */
public class SliderProgressDrawable extends Drawable {
    private final Drawable platform;
    private final Drawable progress;
    private final Drawable track;
    private final int thickness;
    private final Rect band = new Rect();

    public SliderProgressDrawable(Drawable platform, Drawable progress, Drawable track, int thickness) {
        this.platform = platform;
        this.progress = progress;
        this.track = track;
        this.thickness = thickness;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        int top = bounds.centerY() - thickness / 2;
        band.set(bounds.left, top, bounds.right, top + thickness);
        if (platform != null) {
            platform.setBounds(band);
        }
        if (track != null) {
            track.setBounds(band);
        }
        if (progress != null) {
            progress.setBounds(band);
        }
    }

    @Override
    protected boolean onLevelChange(int level) {
        if (platform != null) {
            platform.setLevel(level);
        }
        invalidateSelf();
        return true;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable base = track != null ? track : platform;
        if (base != null) {
            base.draw(canvas);
        }
        if (progress != null) {
            canvas.save();
            canvas.clipRect(band.left, band.top, band.left + band.width() * getLevel() / 10000, band.bottom);
            progress.draw(canvas);
            canvas.restore();
        }
    }

    @Override
    public int getIntrinsicHeight() {
        return thickness;
    }

    @Override
    public void setAlpha(int alpha) {
        for (Drawable d : new Drawable[] {platform, progress, track}) {
            if (d != null) {
                d.setAlpha(alpha);
            }
        }
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        for (Drawable d : new Drawable[] {platform, progress, track}) {
            if (d != null) {
                d.setColorFilter(colorFilter);
            }
        }
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
