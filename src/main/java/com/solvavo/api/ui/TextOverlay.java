package com.solvavo.api.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.View;

/**
 * A line of text drawn centred over a view's content, in the font color and size of a skin.
 */
public final class TextOverlay {
    /**
     * The view supplies the scroll offsets, size and display metrics used to place and size the
     * text.
     */
    private final View owner;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private String text = "";

    public TextOverlay(View owner) {
        this.owner = owner;
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                owner.getResources().getDisplayMetrics()));
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
    }

    public void setStyle(Skin style) {
        paint.setColor(style.getTextColor());
        // A size of 0 or less keeps the current size, which starts at 14sp.
        if (style.getTextSize() > 0) {
            paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.getTextSize(),
                    owner.getResources().getDisplayMetrics()));
        }
    }

    public void draw(Canvas canvas) {
        if (text.length() == 0) {
            return;
        }
        CharSequence shown = text;
        // The scroll offsets keep the text centred over the visible part of a scrolled view.
        float x = owner.getScrollX() + owner.getWidth() / 2f;
        // Ascent is negative and descent positive, so subtracting half their sum centres the
        // glyphs on the middle: ascent -20 and descent 6 put the baseline 7 px below the centre.
        float y = owner.getScrollY() + owner.getHeight() / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(shown, 0, shown.length(), x, y, paint);
    }
}
