package com.solvavo.api.ui;

/** A segment view whose rows come from a segment adapter: the row skins the adapter draws rows with. */
public interface SegmentView {
    /**
     * One skin per row state: normal, disabled, selected and focused.
     */
    Skin getNormalSkin();

    Skin getDisabledSkin();

    Skin getSelectedSkin();

    Skin getFocusedSkin();
}
