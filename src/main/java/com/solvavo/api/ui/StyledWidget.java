package com.solvavo.api.ui;

/**
 * A styled widget view that can draw a text overlay over its content.
 */
public interface StyledWidget extends NamedWidget {
    /**
     * When this is false no text overlay is drawn.
     */
    boolean isOverlayEnabled();
}
