package ui.flex;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * One section of a SegmentLayout: its header (holder, when it has one), its row views and the
 * divider lines between them, in one vertical layout.
 */
public final class SegmentSection extends LinearLayout {
    /**
     * The owning SegmentLayout, fixed when the section is created.
     */
    final SegmentLayout layout;
    ArrayList rows = new ArrayList();
    /**
     * Unlike rows, this list starts as null until something assigns it, so readers must check for
     * null.
     */
    ArrayList dividers;
    BackgroundHolder holder;

    SegmentSection(SegmentLayout layout, Context context) {
        super(context);
        this.layout = layout;
    }

    /** The section's row views, in order. */
    public ArrayList getRowViews() {
        // The live list, not a copy: a caller's changes change the section's rows.
        return rows;
    }
}
