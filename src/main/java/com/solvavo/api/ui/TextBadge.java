/*
 * Draws a small rounded badge with text at the top-right corner of an anchor view, onto a canvas
 * the caller passes in. Positions come from the anchor's getRight and getTop, which are in its
 * parent's coordinates. The default look is white bold text on a red fill with a white 2 px
 * border, and applyStyle replaces it from a Skin. setText must supply a non-null string before
 * drawBadge.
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

public final class TextBadge {

    private String      text;
    private int         margin;
    private int         padding;
    private int         textWidth;
    private int         textHeight;
    private int         ascent;
    private int         descent;
    private int         cornerRadius;
    private Paint       textPaint;
    private Paint       backgroundPaint;
    private Paint       borderPaint;

    private Drawable    background;
    private boolean     hasText     = false;
	private View 		anchorView;

    /**
     * Read once when the class loads; only its display density is used, to scale text sizes.
     */
    private static final Context context    = KonyMain.getAppContext();

    private Skin style = null;

    public TextBadge(View anchor){
        padding         = Skin.dpToPx(5);
        margin          = Skin.dpToPx(2);
        cornerRadius    = Skin.dpToPx(6);

        anchorView      = anchor;

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().density);
        textPaint.setColor(Color.WHITE);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        backgroundPaint.setColor(Color.RED);

        borderPaint = new Paint();
        borderPaint.setAntiAlias(true);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(Color.WHITE);
        borderPaint.setStrokeWidth(2);
    }

    public final void setText(String text){
        this.text = text;
    }

    /**
     * A null Skin changes nothing. A background image replaces the fill and border only when the
     * Skin names one. The text size is multiplied by density, so 12 at density 2 becomes 24 px,
     * while the border width is used as given.
     */
    public final void applyStyle(Skin borderStyle){

        style = borderStyle;
        if( style != null ){
            String left;
            if( (left = style.getBackgroundImage()) != null)
                background = Skin.toDrawable(left);
            textPaint.setTextSize(style.getTextSize() * context.getResources().getDisplayMetrics().density);
            textPaint.setColor(style.getTextColor());
            backgroundPaint.setColor(style.getBackgroundColor());
            borderPaint.setColor(style.getBorderColor());
            borderPaint.setStrokeWidth(style.getBorderWidth());
        }
    }

    public final void drawBadge(Canvas canvas){

        ascent = (int) textPaint.ascent();
        descent = (int) textPaint.descent();
        textHeight = descent - ascent;
        textWidth = (int)textPaint.measureText(text);

        if (text.length() > 0)
            hasText = true;
        else
            hasText = false;

        // Reset on each draw because the overflow branch below switches the shared paint to LEFT.
        textPaint.setTextAlign(Paint.Align.CENTER);

        int right = anchorView.getRight() - margin;

        int top = anchorView.getTop() + margin;

        // Width is the text bounds plus padding, applied once on the left. Example with margin 4,
        // padding 10 and anchor right 300: right is 296, and text 40 px wide gives textLeft 246.
        int textLeft = right - padding - getTextWidth(text,textPaint);
        int textRight = right;
        int textBottom = top + padding+ getTextHeight(text,textPaint);
        int textCenterY = (top + textBottom) / 2;
        int textCenterX = (textLeft + textRight) / 2;

        // ascent is negative, so subtracting half of descent+ascent moves the baseline down to
        // center the glyphs; ascent -22 and descent 6 put it 8 px below textCenterY.
        int baseLine = (int) (textCenterY - ((textPaint.descent() + textPaint.ascent()) / 2));

        // badge does not fit to the left: pin it to the margin
        if (textLeft < 0) {
            // The right edge stays where it is, so the badge widens out to the margin, and the
            // text starts at padding+margin from the left.
            textLeft = margin;
            textCenterX = padding + margin;
            textPaint.setTextAlign(Paint.Align.LEFT);
        }

        if( background != null){
            Rect bounds = new Rect(textLeft, top, textRight, textBottom);
            background.setBounds(bounds);
            background.draw(canvas);
        }
        else {
            RectF drawBounds = new RectF();
            drawBounds.set(textLeft, top, textRight, textBottom);
            canvas.drawRoundRect(drawBounds, cornerRadius, cornerRadius, backgroundPaint);
            // The border is stroked over the same rectangle after the fill, so it lies on the
            // fill's edge.
            canvas.drawRoundRect(drawBounds, cornerRadius, cornerRadius, borderPaint);

        }
        canvas.drawText(text, textCenterX, baseLine, textPaint);
    }

    /**
     * Texts of zero or one character are measured as "ab", so a one-digit badge is as wide as a
     * two-letter one and an empty badge still has width.
     */
    private static int getTextWidth(String text,Paint paint){
        if(text.length()<=1)
            text = "ab";
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect.width();
    }
    /**
     * Height comes from the real text's bounds; an empty text gives 0, leaving only the padding.
     */
    private static int getTextHeight(String text,Paint paint){
        Rect rect = new Rect();
        paint.getTextBounds(text,0,text.length(),rect);
        return rect.height();
    }
}
