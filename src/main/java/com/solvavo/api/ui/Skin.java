/*
 * Holds a widget's visual style and turns it into Android drawables and text settings. Setters
 * record the values: colors as ARGB ints, sizes in dp and the font size in sp. createBackground,
 * getBorderDrawable, getTitleDrawable and applyTo then convert dp to pixels with the system
 * display metrics. backgroundSet records whether any background was chosen, so a view can keep its
 * platform background when none was. Gradient arrays are cloned on the way in and out, so callers
 * never share the skin's array.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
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
    /**
     * Null means no gradient. A single color is not drawn as a gradient either, because
     * getGradientMode and createBackground both need more than one color.
     */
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
    /**
     * Both stay null until set. getTitleDrawable builds its gradient only when both are non-null.
     */
    private Integer startColor, endColor;
    private String backgroundImage;
    private boolean underlined;
    /**
     * Null means no tint; hasTint and getTintColor test this.
     */
    private Integer tintColor;
    /**
     * Set by setBackgroundColor, setGradient and setBackgroundImage, and never cleared here.
     * usesBackgroundFallback reads it.
     */
    private boolean backgroundSet;

    public Skin() {
    }

    /**
     * Copies every field. The gradient array is cloned, so a later change to either skin's array
     * leaves the other intact; the Integer colors and the String are immutable and are shared as
     * they are.
     */
    public Skin(Skin other) {
        backgroundImage = other.backgroundImage;
        underlined = other.underlined;
        tintColor = other.tintColor;
        backgroundSet = other.backgroundSet;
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
        startColor = other.startColor;
        endColor = other.endColor;
    }

    /**
     * Uses the system metrics, not an activity's, and rounds. For example, at density 2.0 a value
     * of 8 dp gives 16 px, and at density 1.5 a value of 3 dp gives 4.5, which rounds to 5 px.
     */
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
        // Only a dot after the first character starts an extension, so "a.b.png" becomes "a.b" and
        // ".png" stays whole.
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            name = name.substring(0, dot);
        }
        // Resource names are looked up in lower case. getIdentifier returns 0 when no drawable has
        // that name, and that leads to the null below.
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
        backgroundSet = true;
        backgroundColor = color;
        // Dropping the gradient makes the plain color win in createBackground. A background image,
        // if set, still takes precedence.
        gradientColors = null;
    }

    /** orientation: 0 top to bottom, 1 left to right, 2 bottom to top, 3 right to left. */
    public void setGradient(int[] colors, int orientation) {
        backgroundSet = true;
        // The caller's array is cloned, so later changes to it do not reach the skin. The
        // orientation is stored unwrapped and is wrapped into 0 to 3 only when drawn.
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

    /** The elevation (dp) of a view with this skin. */
    public float getShadowDepth() {
        return shadowDepth;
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

    /** An image (name in the app's resources) drawn as the background instead of the color. */
    public void setBackgroundImage(String image) {
        backgroundSet = true;
        backgroundImage = image;
    }

    public String getBackgroundImage() {
        return backgroundImage;
    }

    public void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public boolean isUnderlined() {
        return underlined;
    }

    /** A tint over the view's own background (e.g. a button's). */
    public void setTintColor(int color) {
        tintColor = color;
    }

    public boolean hasTint() {
        return tintColor != null;
    }

    public int getTintColor() {
        // With no tint set this gives transparent, so callers should check hasTint first.
        return tintColor != null ? tintColor : Color.TRANSPARENT;
    }

    public PorterDuff.Mode getTintMode() {
        return PorterDuff.Mode.SRC_IN;
    }

    /** The skin sets no background (color, gradient or image): the view keeps its platform one. */
    public boolean usesBackgroundFallback() {
        // A border alone also counts as a background, because createBackground draws its stroke;
        // only a skin with no background and a border width of 0 or less falls back.
        return !backgroundSet && borderWidth <= 0;
    }

    /** 1 when the background is a gradient, 0 when it is a plain color. */
    public int getGradientMode() {
        return gradientColors != null && gradientColors.length > 1 ? 1 : 0;
    }

    /** The start and end colors of a title bar's gradient. */
    public void setStartColor(int color) {
        startColor = color;
    }

    public void setEndColor(int color) {
        endColor = color;
    }

    /** A title bar's background: the start-to-end gradient when both are set, else the skin's background. */
    public Drawable getTitleDrawable() {
        if (startColor != null && endColor != null) {
            // The title gradient is always top to bottom, with no corner radius and no border.
            return new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{startColor, endColor});
        }
        return createBackground(false);
    }

    /** The border alone, as a filled shape in the border color that a background is inset on; null without a border. */
    public Drawable getBorderDrawable() {
        // A zero or negative width means no border drawable at all.
        if (borderWidth <= 0) {
            return null;
        }
        RoundedDrawable border = new RoundedDrawable(borderColor);
        border.setCornerRadius(dpToPx(cornerRadius));
        return border;
    }

    /** The space the content keeps from the edges: the border's width in pixels. */
    public int getPadding() {
        // For example, a 2 dp border at density 3.0 gives 6 px of padding.
        return dpToPx(borderWidth);
    }

    public Typeface getTypeface() {
        return Typeface.defaultFromStyle(typefaceStyle);
    }

    public int getTypefaceStyle() {
        return typefaceStyle;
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
        // Precedence: a resolvable image first, then a gradient of two or more colors, then the
        // plain color. An image that cannot be resolved falls through to the other two, and an
        // image gets no corner radius or stroke.
        Drawable image = backgroundImage != null ? toDrawable(backgroundImage) : null;
        int radius = dpToPx(cornerRadius);
        int stroke = dpToPx(borderWidth);
        if (image != null) {
            shape = image;
        } else if (gradientColors != null && gradientColors.length > 1) {
            GradientDrawable.Orientation[] orientations = {GradientDrawable.Orientation.TOP_BOTTOM,
                    GradientDrawable.Orientation.LEFT_RIGHT, GradientDrawable.Orientation.BOTTOM_TOP,
                    GradientDrawable.Orientation.RIGHT_LEFT};
            // floorMod keeps any stored orientation in range: -1 maps to 3 (right to left) and 5
            // maps to 1 (left to right).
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
        applyTo(view, underlined);
    }

    /** Font color, size and style onto a text view, underlined or not as given. */
    public void applyTo(TextView view, boolean underlined) {
        view.setTextColor(textColor);
        // A size of 0 or less leaves the view's own text size in place.
        if (textSize > 0) {
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        }
        view.setTypeface(Typeface.defaultFromStyle(typefaceStyle));
        // Each shadow float is cut to a whole dp before conversion, so a 1.5 dp offset is drawn as
        // 1 dp. A radius of 0 turns the shadow layer off.
        view.setShadowLayer(dpToPx((int) shadowRadius), dpToPx((int) shadowDx), dpToPx((int) shadowDy), shadowColor);
        view.setElevation(dpToPx((int) shadowDepth));
        int flags = view.getPaintFlags();
        // Only the underline bit is changed; the view's other paint flags are kept.
        view.setPaintFlags(underlined ? flags | android.graphics.Paint.UNDERLINE_TEXT_FLAG
                : flags & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
    }

    /** The look of a text view without a skin: black text in the normal style, no shadow. */
    public static void applyDefault(TextView view, boolean focused) {
        view.setTextColor(Color.BLACK);
        view.setTypeface(Typeface.DEFAULT);
        view.setShadowLayer(0, 0, 0, 0);
    }

    public static void applyDefault(TextView view, boolean focused, boolean underlined) {
        applyDefault(view, focused);
        int flags = view.getPaintFlags();
        view.setPaintFlags(underlined ? flags | android.graphics.Paint.UNDERLINE_TEXT_FLAG
                : flags & ~android.graphics.Paint.UNDERLINE_TEXT_FLAG);
    }

    public CharSequence formatText(String text) {
        if (text == null) {
            return null;
        }
        // Any transform other than upper or lower returns the text unchanged. The case change uses
        // the default locale.
        switch (textTransform) {
            case TEXT_TRANSFORM_UPPER:
                return text.toUpperCase();
            case TEXT_TRANSFORM_LOWER:
                return text.toLowerCase();
            default:
                return text;
        }
    }

    /** The gradient's colors, or null for a plain background. */
    public int[] getGradientColors() {
        return gradientColors != null ? gradientColors.clone() : null;
    }

    /** Where each gradient color sits, in percent: evenly spread (the skin keeps no stops of its own). */
    public float[] getGradientColorStops() {
        if (gradientColors == null) {
            return null;
        }
        float[] stops = new float[gradientColors.length];
        for (int i = 0; i < stops.length; i++) {
            // The stops are spread evenly from 0 to 100: three colors give 0, 50 and 100, and a
            // single color gives 0.
            stops[i] = stops.length > 1 ? 100f * i / (stops.length - 1) : 0f;
        }
        return stops;
    }

    /** The gradient's direction in degrees (0 top to bottom, 90 left to right, ...). */
    public int getGradientAngle() {
        // The stored orientation is multiplied by 90 as it is, so 2 gives 180; it is not wrapped
        // here the way createBackground wraps it.
        return gradientOrientation * 90;
    }
}
