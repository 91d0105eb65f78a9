/*
 * Paints a rounded badge with a text label near the top-right corner of an anchor view onto a
 * given canvas. The constructor sets default paints: bold white text at 12 scaled by screen
 * density, a red fill and a white 2-pixel border. setStyle can replace those values from a Skin
 * and can supply a background drawable that is drawn instead of the rounded rectangle. draw reads
 * the current text and paints on every call, so setText must supply a non-null text before the
 * first draw.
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

public final class BadgeDrawer {
  /**
   * Fetched once when the class loads; it is used only for the display density that scales text
   * sizes.
   */
  private final static Context appContext = KonyMain.getAppContext();

  private Paint   textPaint       = null;
  private Paint   fillPaint       = null;
  private Paint   strokePaint     = null;
  private String  text            = null;
  private boolean hasText         = false;
  /**
   * gap, inset and radius are given in dp and converted to pixels by Skin.dpToPx.
   */
  private int     gap             = Skin.dpToPx(5);
  private int     inset           = Skin.dpToPx(2);
  private int     radius          = Skin.dpToPx(6);
  private int     ascent          = 0;
  private int     descent         = 0;
  private int     paddingLeft     = 0;
  private int     paddingRight    = 0;
  private int     paddingTop      = 0;
  private int     paddingBottom   = 0;
  private int     width           = 0;
  private int     height          = 0;
  private View    anchorView      = null;
  private Drawable icon = null;

  private Skin style = null;

  public BadgeDrawer(View view) {
    anchorView = view;
    textPaint = new Paint();
    textPaint.setAntiAlias(true);
    textPaint.setTextAlign(Paint.Align.CENTER);
    textPaint.setTypeface(Typeface.DEFAULT_BOLD);
    // Text size is 12 times the display density, so a density of 2 gives 24 pixels.
    textPaint.setTextSize((12 * appContext.getResources().getDisplayMetrics().density));
    textPaint.setColor(Color.WHITE);

    fillPaint = new Paint();
    fillPaint.setAntiAlias(true);
    fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
    fillPaint.setColor(Color.RED);

    strokePaint = new Paint();
    strokePaint.setAntiAlias(true);
    strokePaint.setStyle(Paint.Style.STROKE);
    strokePaint.setColor(Color.WHITE);
    strokePaint.setStrokeWidth((2));
  }

  public void setText(String text) {
    this.text = text;
  }

  public void setStyle(final Skin style) {
    this.style = style;
    if (null != style) {
        String iconPath = style.getBackgroundImage();
        if(null != iconPath) {
            // A style without a background image leaves any icon loaded by an earlier style in
            // place.
            icon = Skin.toDrawable ((iconPath));
        }

        // Scaled by density in the same way as the default size in the constructor.
        textPaint.setTextSize(style.getTextSize()
                * appContext.getResources().getDisplayMetrics().density);
        textPaint.setColor(style.getTextColor());
        fillPaint.setColor(style.getBackgroundColor());
        strokePaint.setColor(style.getBorderColor());
        strokePaint.setStrokeWidth(style.getBorderWidth());
    }
  }

  public void draw (final Canvas canvas) {
    ascent = (int) textPaint.ascent();
    descent = (int) textPaint.descent();
    // ascent is negative, so -ascent + descent is the full line height, with padding added to it.
    height = -ascent + descent + paddingTop + paddingBottom;
    width = (int) textPaint.measureText(text) + paddingLeft + paddingRight;

    if (text.length () > 0) {
        hasText = true;
    } else {
        hasText = false;
    }

    textPaint.setTextAlign(Paint.Align.CENTER);
    // getRight and getTop are in the parent's coordinates, so the canvas is expected to be the
    // parent's.
    int right = anchorView.getRight() - inset;
    // short texts are measured as two characters so the badge keeps a minimum width
    String measured = text;
    // A one-character or empty text is sized as two characters, so the badge keeps a minimum
    // width.
    if (text.length() <= 1) {
        measured = "ab";
    }
    Rect widthBounds = new Rect();
    textPaint.getTextBounds(measured, 0, measured.length(), widthBounds);
    // Example: right 300, bounds width 14 and gap 10 give left 276.
    int left = right - (widthBounds.width() + gap);
    int top = anchorView.getTop() + inset;
    Rect heightBounds = new Rect();
    textPaint.getTextBounds(text, 0, text.length(), heightBounds);
    // The height comes from the real text's bounds plus gap, not from the two-character sample.
    int bottom = top + heightBounds.height() + gap;
    int textX = (right + left) / 2;
    // Centres the text vertically. Example: top 10, bottom 40, ascent -22 and descent 6 give 25 +
    // 8 = 33.
    int textY = (int) ((top + bottom) / 2 - (textPaint.descent() + textPaint.ascent()) / 2.0F);
    // When the badge would extend past the left edge, it is pinned at inset and the text switches
    // to left alignment at gap + inset.
    if (left < 0) {
        left = inset;
        textX = gap + inset;
        textPaint.setTextAlign(Paint.Align.LEFT);
    }

    // An icon from the style fills the same rectangle and replaces both the fill and the border.
    if (null != icon) {
        icon.setBounds(new Rect(left, top, right, bottom));
        icon.draw(canvas);
    } else {
        RectF oval = new RectF();
        oval.set(left, top, right, bottom);
        // The fill is drawn first so the border stroke lies on top of it.
        canvas.drawRoundRect(oval, radius, radius, fillPaint);
        canvas.drawRoundRect(oval, radius, radius, strokePaint);
    }
    canvas.drawText(text, textX, textY, textPaint);
  }
}
