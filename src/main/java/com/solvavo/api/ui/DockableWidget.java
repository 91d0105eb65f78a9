package com.solvavo.api.ui;

/** A widget view a form can dock: kept in the form's top or bottom container instead of scrolling. */
public interface DockableWidget {
    /**
     * Top and bottom are separate flags, each with its own setter.
     */
    boolean isDockedTop();

    boolean isDockedBottom();

    void setDockedTop(boolean docked);

    void setDockedBottom(boolean docked);
}
