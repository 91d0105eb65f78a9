package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.PaddedDrawable;
import com.solvavo.api.util.RoundedDrawable;

/**
 * A widget skin: background (color or gradient), border, corner radius and font. Skins come from
 * the theme by name or from a script table (SkinUtil.toSkin). Sizes are in dp, the font size in sp.
 */
public class Skin {
    public static final int TEXT_TRANSFORM_NONE = 0;
    public static final int TEXT_TRANSFORM_UPPER = 1;
    public static final int TEXT_TRANSFORM_LOWER = 2;

    private int backgroundColor = Color.TRANSPARENT;
    private int[] gradientColors;
    private int gradientOrientation;
    private int borderColor = Color.TRANSPARENT;
    private int borderWidth;
    private int cornerRadius;
    private int textColor = Color.BLACK;
    private float textSize;
    private int typefaceStyle = Typeface.NORMAL;
    private int textTransform = TEXT_TRANSFORM_NONE;
    private int shadowColor;
    private float shadowRadius, shadowDx, shadowDy;
    private float shadowDepth;

    public Skin() {
    }

    public Skin(Skin other) {
        backgroundColor = other.backgroundColor;
        gradientColors = other.gradientColors != null ? other.gradientColors.clone() : null;
        gradientOrientation = other.gradientOrientation;
        borderColor = other.borderColor;
        borderWidth = other.borderWidth;
        cornerRadius = other.cornerRadius;
        textColor = other.textColor;
        textSize = other.textSize;
        typefaceStyle = other.typefaceStyle;
        textTransform = other.textTransform;
        shadowColor = other.shadowColor;
        shadowRadius = other.shadowRadius;
        shadowDx = other.shadowDx;
        shadowDy = other.shadowDy;
        shadowDepth = other.shadowDepth;
    }

    public static int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics()));
    }

    /**
     * An image by name from the app's drawables ("logo.png" and "logo" both name R.drawable.logo);
     * a Drawable is returned as it is. Null when there is no such image.
     */
    public static Drawable toDrawable(Object image) {
        if (image instanceof Drawable) {
            return (Drawable) image;
        }
        Context context = KonyMain.getAppContext();
        if (!(image instanceof String) || context == null) {
            return null;
        }
        String name = (String) image;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        int id = context.getResources().getIdentifier(name.toLowerCase(), "drawable", context.getPackageName());
        return id != 0 ? context.getResources().getDrawable(id, context.getTheme()) : null;
    }

    /** Detaches a drawable that is no longer shown, so it no longer holds its view. */
    public static void releaseDrawable(Drawable drawable) {
        if (drawable != null) {
            drawable.setCallback(null);
        }
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
        gradientColors = null;
    }

    /** orientation: 0 top to bottom, 1 left to right, 2 bottom to top, 3 right to left. */
    public void setGradient(int[] colors, int orientation) {
        gradientColors = colors != null ? colors.clone() : null;
        gradientOrientation = orientation;
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    public void setBorderWidth(int width) {
        borderWidth = width;
    }

    public void setCornerRadius(int radius) {
        cornerRadius = radius;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float sp) {
        textSize = sp;
    }

    public void setTypefaceStyle(int style) {
        typefaceStyle = style;
    }

    public void setTextTransform(int transform) {
        textTransform = transform;
    }

    public void setTextShadow(int color, float radius, float dx, float dy) {
        shadowColor = color;
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
    }

    public void setShadowDepth(float dp) {
        shadowDepth = dp;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    /**
     * The background drawable; with padding it is a PaddedDrawable, which passes the view's
     * padding on, otherwise the plain rounded/gradient shape.
     */
    public Drawable createBackground(boolean withPadding) {
        Drawable shape;
        int radius = dpToPx(cornerRadius);
        int stroke = dpToPx(borderWidth);
        if (gradientColors != null && gradientColors.length > 1) {
            GradientDrawable.Orientation[] orientations = {GradientDrawable.Orientation.TOP_BOTTOM,
                    GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BOTTOM_TOP,
                    GradientDrawable.Orientation.RIGHT_LEFT};
            GradientDrawable gradient = new GradientDrawable(orientations[Math.floorMod(gradientOrientation, 4)], gradientColors);
            gradient.setCornerRadius(radius);
            if (stroke > 0) {
                gradient.setStroke(stroke, borderColor);
            }
            shape = gradient;
        } else {
            RoundedDrawable rounded = new RoundedDrawable(backgroundColor);
            rounded.setCornerRadius(radius);
            if (stroke > 0) {
                rounded.setStroke(borderColor, stroke);
            }
            shape = rounded;
        }
        return withPadding ? new PaddedDrawable(shape) : shape;
    }

    /** Font color, size and style onto a text view. */
    public void applyTo(TextView view) {
        view.setTextColor(textColor);
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        view.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
        view.setShadowLayer(dpToPx((int) shadowRadius), dpToPx((int) shadowDx), dpToPx((int) shadowDy), shadowColor);
        view.setElevation(dpToPx((int) shadowDepth));
    }

    /** The look of a text view without a skin: black text in the normal style, no shadow. */
    public static void applyDefault(TextView view, boolean focused) {
        view.setTextColor(Color.BLACK);
        view.setTypeface(Typeface.DEFAULT);
        view.setShadowLayer(0, 0, 0, 0);
    }

    public CharSequence formatText(String text) {
        if (text == null) {
            return null;
        }
        switch (textTransform) {
            case TEXT_TRANSFORM_UPPER:
                return text.toUpperCase();
            case TEXT_TRANSFORM_LOWER:
                return text.toLowerCase();
            default:
                return text;
        }
    }
}
