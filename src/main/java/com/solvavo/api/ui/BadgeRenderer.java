/*
 * Paints a text badge inside the top-right corner of an anchor view's bounds onto a supplied
 * canvas. The constructor sets up white bold centred text on a red fill with a white border, and
 * setStyle can replace these from a Skin, including an image used in place of the painted box.
 * draw recomputes the box on every call from the anchor's current right and top and from the
 * text's measured bounds. setText must therefore receive non-null text before the first draw.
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

/**
 * Draws a badge at the top right corner of a view.
 */
public final class BadgeRenderer {
    /**
     * Read once when the class loads. The text size is scaled by this context's display density.
     */
    private static final Context appContext = KonyMain.getAppContext();
    private Skin style = null;
    private Paint textPaint;
    private Paint fillPaint;
    private Paint strokePaint;
    private String text;
    private View anchorView;
    /**
     * These paddings are converted from dp once for each renderer.
     */
    private int horizontalPadding = Skin.dpToPx(5);
    private int verticalPadding = Skin.dpToPx(2);
    private int cornerRadius = Skin.dpToPx(6);
    private int textAscent;
    private int textDescent;
    private Drawable backgroundDrawable;
    
    public BadgeRenderer(final View anchorView) {
        this.anchorView = anchorView;
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(12 * appContext.getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        fillPaint.setColor(Color.RED);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStrokeWidth(2);
    }

    public final void setText(String text) {
        this.text = text;
    }

    /**
     * A null skin keeps the current paints. A resolvable background image is kept even if a later
     * skin has none, and it replaces the rounded box in draw.
     */
    public final void setStyle(Skin customClassBtnRdr) {
        this.style = customClassBtnRdr;
        if (style != null) {
            String background = style.getBackgroundImage();
            if( background != null) {
                backgroundDrawable = Skin.toDrawable(background);
            }
            textPaint.setTextSize(style.getTextSize() * appContext.getResources().getDisplayMetrics().density);
            textPaint.setColor(style.getTextColor());
            fillPaint.setColor(style.getBackgroundColor());
            strokePaint.setColor(style.getBorderColor());
            strokePaint.setStrokeWidth(style.getBorderWidth());
        }
    }

    public final void draw(Canvas canvas) {
        textAscent = (int) textPaint.ascent();
        textDescent = (int) textPaint.descent();

        int xPos = 0, yPos = 0;
        int left = 0;
        int right = 0;
        int top = 0;
        int bottom = 0;
        textPaint.measureText(text);
        text.length();
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Worked example with density 1, anchor right 100, top 0 and text bounds 20 by 9: right =
        // 100 - 2 = 98, left = 98 - (20 + 5) = 73, top = 2, bottom = 2 + 9 + 5 = 16. The
        // horizontal padding is also used for the height.
        right = anchorView.getRight() - verticalPadding;
        left = right - getTextWidth(text, textPaint, horizontalPadding);
        top = anchorView.getTop() + verticalPadding;
        bottom = top + getTextHeight(text, textPaint, horizontalPadding);

        xPos = (right + left) / 2;
        // Ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // to centre the glyphs. For example, with top 10, bottom 30, ascent -11 and descent 3,
        // yPos = 20 - (-8 / 2) = 24.
        yPos = (int) ((bottom + top) / 2 - (textPaint.descent() + textPaint.ascent()) / 2);

        // When the badge would start left of zero, its left edge is pinned and the text switches
        // to left alignment from a fixed offset. The right edge is left unchanged.
        if (left < 0) {
            left = verticalPadding;
            xPos = horizontalPadding + verticalPadding;
            textPaint.setTextAlign(Paint.Align.LEFT);
        }

        if (backgroundDrawable != null) {
            backgroundDrawable.setBounds(new Rect(left, top, right, bottom));
            backgroundDrawable.draw(canvas);
        } else {
            RectF rect = new RectF();
            rect.set(left, top, right, bottom);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, fillPaint);
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, strokePaint);
        }

        canvas.drawText(text, xPos, yPos, textPaint);
    }

    private static int getTextWidth(String text, Paint paint, int padding) {
        String measured = text;
        // single characters are measured as two so the badge keeps a minimum width
        if (text.length() <= 1) {
            measured = "ab";
        }
        Rect bounds = new Rect();
        paint.getTextBounds(measured, 0, measured.length(), bounds);
        // The padding is added once in total, not once per side.
        return bounds.width() + padding;
    }

    /**
     * Uses the real text, so the badge height follows the glyphs actually drawn.
     */
    private static int getTextHeight(String text, Paint paint, int padding) {
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        return bounds.height() + padding;
    }
}
