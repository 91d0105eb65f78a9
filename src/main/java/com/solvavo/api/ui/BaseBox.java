/*
 * Holds a box's children in a LinearLayout and keeps one shared LayoutParams object for the box
 * itself. Every size, weight and margin setter edits that object and re-applies it, and buildView
 * installs it. The unused weight goes to a WeightSpacerManager, which prepareLayout refreshes.
 * finishLayout does that refresh once and marks the layout finished; after that, each insertView
 * refreshes the spacer again, and cleanup clears both the children and that mark.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The box widget's view: a LinearLayout whose children are the box's widgets, side by side
 * (horizontal) or one below the other (vertical). A child's LinearLayout weight is its share of
 * the box; the share the children leave unused goes to a spacer at the end (WeightSpacerManager),
 * set when the layout is finished. ScrollableBox puts such a box inside a scroll view.
 */
public class BaseBox extends LinearLayout {
    /** The box's share of the device width (setWidth(float)), used when widthSet. */
    protected float baseWidth = 1f;
    /**
     * widthSet becomes true only through setWidth(float). layoutFinished gates the spacer refresh
     * in insertView, and cleanup resets it.
     */
    protected boolean widthSet;
    protected boolean layoutFinished;
    /** A box that is the header or footer of the scrolling box that holds it. */
    boolean header;
    boolean footer;

    /**
     * Starts as wide as the parent and as tall as the content; the setters below change it in
     * place.
     */
    private final LinearLayout.LayoutParams boxParams =
            new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    private final WeightSpacerManager spacer = new WeightSpacerManager(this);

    public BaseBox(Context context) {
        super(context);
    }

    public boolean isHeader() {
        return header;
    }

    public boolean isFooter() {
        return footer;
    }

    /** The view to place in the parent: the box itself. */
    public View buildView() {
        setLayoutParams(boxParams);
        return this;
    }

    /** Gives the unused weight to the spacer (again after a child is added to a finished box). */
    protected void prepareLayout() {
        spacer.updateSpacer();
    }

    /** Runs once: the box's layout is done. */
    public void finishLayout() {
        if (!layoutFinished) {
            prepareLayout();
            layoutFinished = true;
        }
    }

    /** A child at pos (clamped to the end). */
    public void insertView(View view, int pos) {
        // A position past the end is clamped, so with 3 children, pos 10 appends at index 3.
        addView(view, Math.min(pos, getChildCount()));
        if (layoutFinished) {
            prepareLayout();
        }
    }

    /** A plain box has no header or footer area: the view is its last child. */
    public void addHeaderOrFooterView(View view) {
        insertView(view, getChildCount());
    }

    public void setWidth(int width) {
        boxParams.width = width;
        setLayoutParams(boxParams);
    }

    public void setWidth(float width) {
        baseWidth = width;
        widthSet = true;
    }

    public void setHeight(int height) {
        boxParams.height = height;
        setLayoutParams(boxParams);
    }

    public void setWeight(float weight) {
        // A width of 0 lets the LinearLayout weight alone size the box along its parent's axis.
        boxParams.width = 0;
        boxParams.weight = weight;
        setLayoutParams(boxParams);
    }

    /** left, top, right, bottom */
    public void setMargins2(int[] margins) {
        boxParams.setMargins(margins[0], margins[1], margins[2], margins[3]);
        setLayoutParams(boxParams);
    }

    public void setViewVisibility(int visibility) {
        setVisibility(visibility);
    }

    public void cleanup() {
        removeAllViews();
        // Reset so that the next finishLayout refreshes the spacer again.
        layoutFinished = false;
    }
}
