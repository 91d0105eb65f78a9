package com.solvavo.api.ui;

/** A label view whose state updates can be suppressed (while its model replays properties). */
public interface LabelStateHost {
    /**
     * True while updates are to be ignored; the host applies no state then.
     */
    boolean isSuppressed();
}
