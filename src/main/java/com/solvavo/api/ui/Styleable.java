package com.solvavo.api.ui;

/**
 * A widget view (or its container) that takes a normal and a focus skin, and whose padding scales
 * by a percentage that reapplyPadding applies again; isSkipPadding tells that it is left unscaled.
 */
public interface Styleable {
    void setNormalSkin(Skin skin);

    void setFocusedSkin(Skin skin);

    /**
     * Applies the scaled padding again, e.g. after the padding or the size it scales against has
     * changed.
     */
    void reapplyPadding();

    boolean isSkipPadding();
}
