package com.solvavo.api.ui;

/**
 * A top-level view (form or popup) whose look comes from a skin.
 */
public interface FormStyleable extends NamedWidget {
    void setStyle(Skin style);

    void applyBackground();
}
