package ui.flex;

import android.content.Context;
import android.widget.ScrollView;

/** The vertical scroll view that a SegmentLayout shows itself in when its rows outgrow the screen. */
final class ScrollContainer extends ScrollView {
    /**
     * The list shown inside; the constructor does not add it as a child.
     */
    private final SegmentLayout list;

    ScrollContainer(SegmentLayout list, Context context) {
        super(context);
        this.list = list;
    }

    /** The color behind the rows. */
    void setScrollBackground(int color) {
        setBackgroundColor(color);
    }
}
