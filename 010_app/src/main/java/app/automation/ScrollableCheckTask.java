/*
 * Reports on the main thread whether the widget's scroll container can still move in a direction,
 * writing a Boolean into results[0] and then setting actionDone. Direction 1 checks for content
 * above, 2 below, 3 to the left and 4 to the right.
 */
package app.automation;

import android.view.View;
import android.view.ViewGroup;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ag;
import com.solvavo.api.ui.dt;
import com.solvavo.api.ui.ml;

final class ScrollableCheckTask implements Runnable {
    private AutomationDriver owner;
    private LuaWidget widget;
    private Object[] results;
    private int direction;

    ScrollableCheckTask(AutomationDriver owner, LuaWidget widget, Object[] results, int direction) {
        this.owner = owner;
        this.widget = widget;
        this.results = results;
        this.direction = direction;
    }

    @Override
    public final void run() {
        View v = widget.getWidget();

        // For a dt the scrolling view is hk() of its automation view; a ContentWrapper is
        // unwrapped to its content view.
        if (v instanceof dt) {
            v = ((dt) widget.getViewForAutomation()).hk();
        } else if (v instanceof ContentWrapper) {
            v = ((ContentWrapper) v).getContentView();
        }

        // Default answer: a view that is neither ag nor ml, or a direction outside 1 to 4, yields
        // false.
        results[0] = false;
        ViewGroup group = null;

        if (v instanceof ag) {
            group = (ag) v;
        } else if (v instanceof ml) {
            group = (ml) v;
        }

        if (group != null) {
            int sx = group.getScrollX();
            int sy = group.getScrollY();

            // The first child is taken as the scrolled content.
            int contentH = group.getChildAt(0).getMeasuredHeight();
            int viewH = group.getMeasuredHeight();
            int contentW = group.getChildAt(0).getMeasuredWidth();
            int viewW = group.getMeasuredWidth();

            if (direction == 2) {
                // Example: view height 800, scroll 300, content 1200 gives 1100 < 1200, so true;
                // at scroll 400, 1200 < 1200 fails, so false.
                if (viewH + sy < contentH) {
                    results[0] = true;
                }
            } else if (direction == 1) {
                if (sy > 0) {
                    results[0] = true;
                }
            } else if (direction == 3) {
                if (sx > 0) {
                    results[0] = true;
                }
            } else if (direction == 4) {
                if (viewW + sx < contentW) {
                    results[0] = true;
                }
            }
        }

        owner.actionDone = true;
    }
}
