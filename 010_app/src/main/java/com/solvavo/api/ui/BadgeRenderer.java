/*
 * Draws a rounded badge with a text label near the top-right corner of a host view onto a canvas
 * passed in by the caller. The constructor sets default paints (white bold text, red fill, white 2
 * px border) and dp-based padding, inset and corner radius. setStyle can then override these from
 * a Skin and load a background drawable, and setText supplies the label. draw measures the label
 * through getTextWidth and getTextHeight to size the badge, so setText must have been called with
 * a non-null string first, or this.text.length() throws.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solvavo.android.KonyMain;

public final class BadgeRenderer {
    private View view;
    private String text;
    private Paint textPaint;
    private Paint strokePaint;
    private Paint fillPaint;
    
    private int textAscent;
    private int textDescent;

    private Drawable background;

    private int cornerRadius;
    private int padding;
    private int inset;

    /**
     * Read once when the class loads, and used only to get the display density that turns font
     * sizes into pixels.
     */
    private static final Context appContext = KonyMain.getAppContext();
    private Skin style = null;

    public BadgeRenderer(final View view) {
        this.padding = Skin.dpToPx(5);
        this.inset = Skin.dpToPx(2);
        this.cornerRadius = Skin.dpToPx(6);

        this.view = view;
        this.textPaint = new Paint();
        this.textPaint.setAntiAlias(true);
        this.textPaint.setTextAlign(Paint.Align.CENTER);
        this.textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        // Default size is 12 times the density, so at density 2.0 the text is 24 px.
        this.textPaint.setTextSize(12 * appContext.getResources().getDisplayMetrics().density);
        this.textPaint.setColor(Color.WHITE);

        this.fillPaint = new Paint();
        this.fillPaint.setAntiAlias(true);
        this.fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        this.fillPaint.setColor(Color.RED);

        this.strokePaint = new Paint();
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setColor(Color.WHITE);
        this.strokePaint.setStrokeWidth(2);
    }

    public final void setText(final String text) {
        this.text = text;
    }

    /**
     * A null style leaves every paint as it was. The drawable is only replaced when the skin names
     * a background image, so a drawable loaded by an earlier style stays when a later style has
     * none.
     */
    public final void setStyle(final Skin style) {
        this.style = style;
        if(this.style != null) {
            final String skin = this.style.getBackgroundImage();

            if (skin != null) {
                this.background = Skin.toDrawable(skin);
            }

            this.textPaint.setTextSize(this.style.getFontSize() * appContext.getResources().getDisplayMetrics().density);
            this.textPaint.setColor(this.style.getFontColor());
            this.fillPaint.setColor(this.style.getBackgroundColor());
            this.strokePaint.setColor(this.style.getBorderColor());
            this.strokePaint.setStrokeWidth(this.style.getBorderWidth());
        }
    }

    public final void draw(final Canvas canvas) {
        // Ascent is negative and descent positive, measured from the baseline.
        this.textAscent = (int) this.textPaint.ascent();
        this.textDescent = (int) this.textPaint.descent();
        float textWidth = this.textPaint.measureText(this.text);

        int textLength = this.text.length();

        // Draw the background and the text
        int left, right, top, bottom;
        int textX, textY;

        // Reset on every call because an earlier call may have switched to LEFT in the overflow
        // branch below.
        this.textPaint.setTextAlign(Paint.Align.CENTER);

        // Uses the view's position within its parent, so the badge is placed relative to the
        // view's top-right corner in parent coordinates. For example, with right 300, inset 4,
        // text width 20 and padding 10, right becomes 296 and left 266.
        right = this.view.getRight() - this.inset;
        top = this.view.getTop() + this.inset;

        left = right - (this.getTextWidth(this.text) + this.padding);

        bottom = top + this.getTextHeight(this.text) + this.padding;
        textX = (left + right) / 2;
        // Centers the text vertically by moving the baseline below the box middle. For example,
        // top 10, bottom 40, ascent -18 and descent 5 give 25 - (-6.5) = 31.5, truncated to 31.
        textY = (int) ((top + bottom) / 2 - ((this.textPaint.descent() + this.textPaint.ascent()) / 2));

        // When the badge would extend past the left edge, left is pinned to the inset while right
        // stays the same, and the text is drawn left-aligned after the padding instead of
        // centered.
        if(left < 0) { // Recompute for text on the left corner
            left = this.inset;
            textX = left + this.padding;
            this.textPaint.setTextAlign(Paint.Align.LEFT);
        }

        // A background drawable replaces the fill and border entirely, so the fill and border
        // colors from setStyle are not visible in that case.
        if(this.background != null) {
            background.setBounds(new Rect(left, top, right, bottom));
            background.draw(canvas);

        } else {
            RectF rect = new RectF();

            rect.set(left, top, right, bottom);
            // The fill is drawn first so that the border stroke sits on top of its edge.
            canvas.drawRoundRect(rect, this.cornerRadius,
                    this.cornerRadius, this.fillPaint);
            canvas.drawRoundRect(rect, this.cornerRadius,
                    this.cornerRadius, this.strokePaint);
        }

        canvas.drawText(this.text, textX, textY, this.textPaint);
    }

    // Single characters are measured as "ab" so the badge keeps a minimum width
    private int getTextWidth(final String text) {
        // An empty string is also measured as "ab". The result is the width of the glyph bounds,
        // not the advance width.
        String measured = text;
        if (text.length() <= 1) {
            measured = "ab";
        }
        Rect bounds = new Rect();
        this.textPaint.getTextBounds(measured, 0, measured.length(), bounds);
        return bounds.width();
    }

    /**
     * Returns the height of the actual glyph bounds, so text without tall or descending characters
     * produces a shorter badge.
     */
    private int getTextHeight(final String text) {
        Rect bounds = new Rect();
        this.textPaint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height();
    }

}
