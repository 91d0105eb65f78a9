package ui.flex;

import android.view.View;

/**
 * The tag of a segment row: its own skin, whether it reacts to a tap (clickable, selectable), the
 * selection indicator it shows in the selection modes and the row's selection widget.
 */
final class ItemTag {
    com.solvavo.api.ui.Skin skin;
    /**
     * Both flags default to true, so a new tag reacts to taps.
     */
    boolean clickable = true;
    boolean selectable = true;
    View indicator;
    View widget;

    /** Forgets the views, so a cleaned list keeps none of its rows. */
    void cleanup() {
        indicator = null;
        widget = null;
    }
}
