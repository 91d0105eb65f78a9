package com.solvavo.api.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Switch;


/**
 * The view of the Switch widget: an on/off switch whose left side text shows when it is on and
 * right side text when it is off. In a box layout it sits in its own LinearLayout (getLayoutView),
 * which carries margins, weight and alignment; size and expand flags go on the switch inside it.
 */
public class SwitchView extends Switch {
    public BlurOverlay blurHelper;
    private final LinearLayout container;
    private final LinearLayout.LayoutParams switchParams;
    private final LinearLayout.LayoutParams containerParams;
    private int[] margins;
    private Skin skin;
    private float weight;

    public SwitchView(Context context) {
        super(context);
        // The layout view exists from the start, but the switch only moves into it in
        // prepareLayout.
        container = new LinearLayout(context);
        switchParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // By default the layout view spans its parent's width; setWeight swaps that for a zero
        // width shared by weight.
        containerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Without this a Switch doesn't draw its on and off texts.
        setShowText(true);
    }

    public void setLeftSideText(String text) {
        setTextOn(text);
        // The switch's size depends on its texts, so a new text needs a new layout.
        requestLayout();
    }

    public void setRightSideText(String text) {
        setTextOff(text);
        requestLayout();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
    }

    /** Applies the skin: its font to the texts and its background color to the track. */
    public void refreshView() {
        if (skin == null) {
            return;
        }
        skin.applyTo(this);
        // A transparent background counts as none and leaves the track's tint as it was.
        if (skin.getBackgroundColor() != Color.TRANSPARENT) {
            setTrackTintList(ColorStateList.valueOf(skin.getBackgroundColor()));
        }
        invalidate();
    }

    /** Draws focused/pressed like the parent when it gets focus. */
    public void setHighlightOnParentFocus(boolean highlight) {
        setDuplicateParentStateEnabled(highlight);
        refreshDrawableState();
    }

    /**
     * mode is the widget's visibility behaviour: a hidden switch keeps its space (INVISIBLE) for
     * mode -1, or for mode 1 when it has a weight; otherwise it is GONE.
     */
    public void applyVisibility(int mode, int visibility) {
        int shown = visibility;
        // E.g. mode 1 with weight 0.5 and GONE gives INVISIBLE, so the row keeps its share. Mode 0
        // stays GONE.
        if (visibility != View.VISIBLE && (mode == -1 || (mode == 1 && weight > 0f))) {
            shown = View.INVISIBLE;
        }
        setVisibility(shown);
        // The layout view follows too, or a gone switch would still leave its layout view's space.
        container.setVisibility(shown);
    }

    public void setVExpand(boolean expand) {
        int height = expand ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        // Switch and layout view grow together, or the switch couldn't fill a layout view that
        // only wraps it.
        switchParams.height = height;
        containerParams.height = height;
    }

    public void setAlignment(int gravity) {
        container.setGravity(gravity);
    }

    /** Margins (left, top, right, bottom, px) around the layout view. */
    public void setMargins(int[] margins) {
        this.margins = margins;
        LayoutUtils.applyMargins(margins, container, containerParams);
    }

    /** Padding (left, top, right, bottom, px) inside the switch. */
    public void setPaddings(int[] paddings) {
        // Null or fewer than four values leave the padding as it is.
        if (paddings != null && paddings.length >= 4) {
            setPadding(paddings[0], paddings[1], paddings[2], paddings[3]);
        }
    }

    /** importance: 0 hidden from accessibility, 1 shown, -1 left to the platform. */
    public void setAccessibility(String text, int importance) {
        setContentDescription(text);
        if (importance == 0) {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
        } else if (importance == 1) {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
        } else {
            setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO);
        }
    }

    @Override
    public void setWidth(int width) {
        // Only stored, not applied at once: relayout or prepareLayout put it on the view.
        switchParams.width = width;
    }

    @Override
    public void setHeight(int height) {
        switchParams.height = height;
    }

    /** A fraction of the row: the layout view takes no width of its own and shares by weight. */
    public void setWeight(float weight) {
        this.weight = weight;
        containerParams.width = 0;
        containerParams.weight = weight;
    }

    /** Puts the switch into its layout view for a box parent. */
    public void prepareLayout() {
        // A view can have only one parent, so the switch leaves its old one before it joins the
        // layout view.
        if (getParent() != container) {
            if (getParent() instanceof ViewGroup) {
                ((ViewGroup) getParent()).removeView(this);
            }
            container.addView(this, switchParams);
        }
        container.setLayoutParams(containerParams);
        // Skin changes made before the switch was laid out are applied now.
        refreshView();
    }

    public View getLayoutView() {
        return container;
    }

    /** Applies changed size, margins or weight. */
    public void relayout() {
        if (getParent() == container) {
            setLayoutParams(switchParams);
            if (margins != null) {
                LayoutUtils.applyMargins(margins, container, containerParams);
            }
            container.setLayoutParams(containerParams);
        } else {
            ViewGroup.LayoutParams params = getLayoutParams();
            // Negative sizes are MATCH_PARENT (-1) or WRAP_CONTENT (-2); only explicit pixel sizes
            // are copied onto another parent's params.
            if (params != null && (switchParams.width >= 0 || switchParams.height >= 0)) {
                if (switchParams.width >= 0) {
                    params.width = switchParams.width;
                }
                if (switchParams.height >= 0) {
                    params.height = switchParams.height;
                }
                setLayoutParams(params);
            }
        }
        requestLayout();
    }

    public void clearBlur() {
        if (blurHelper != null) {
            blurHelper.detachFromView();
            blurHelper = null;
        }
    }

    /** Drops listeners, blur and the layout view, so the switch can be collected. */
    public void release() {
        // The listener is dropped first, so no checked-state callback fires while the switch is
        // torn down.
        setOnCheckedChangeListener(null);
        clearBlur();
        if (getParent() == container) {
            container.removeView(this);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (blurHelper != null) {
            // The blur follows the switch's new bounds after each layout.
            blurHelper.layoutBlur(left, top, right, bottom);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (blurHelper != null) {
            blurHelper.resetBlurState();
        }
    }
}
