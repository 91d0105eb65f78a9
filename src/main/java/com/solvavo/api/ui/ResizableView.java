package com.solvavo.api.ui;

/** A view whose width limit the flex layout sets once, from its container's width. */
public interface ResizableView {
    /**
     * true means the width limit is already set and need not be set again.
     */
    boolean isWidthSet();

    void setWidthConstraint(int width);
}
