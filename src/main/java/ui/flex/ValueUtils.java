package ui.flex;

import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;

import java.util.ArrayList;

/** What a segment's adapter does with the template clones it shows as rows. */
public final class ValueUtils {
    private ValueUtils() {
    }

    /** The clones that got a script object of their own give it up; they are no longer the segment's rows. */
    public static void releaseViews(LuaWidget segment, ArrayList clones) {
        // Every entry is cast to LuaWidget, so a list holding anything else throws
        // ClassCastException.
        for (Object clone : clones) {
            ((LuaWidget) clone).setJsObjectCloneCreated(false);
            ((LuaWidget) clone).setParent(null);
        }
    }

    /** A flex row clone belongs to the segment: it is laid out as one of its rows. */
    public static void bindWidget(ContainerWidget clone, LuaWidget segment) {
        clone.setParent(segment);
    }

    /** Whether a bound flex row still has to be laid out (its view has no size yet). */
    public static boolean isLayoutRequired(ContainerWidget clone) {
        // A clone with no view yet answers false, so only an existing view of width 0 counts as
        // needing layout.
        return clone.getWidget() != null && clone.getWidget().getWidth() == 0;
    }
}
