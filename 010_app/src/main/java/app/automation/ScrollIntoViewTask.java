/*
 * Scrolls a resolved widget into view on the main thread. It walks from the widget up its parent
 * chain, asking each ag container to scroll by the widget's on-screen offset from that container.
 * At the top container, under a LuaForm or tx, it scrolls by that offset minus the status bar and
 * form header heights. actionDone is set at the end on every path, which releases resolveAndBegin.
 */
package app.automation;

import android.view.View;

import com.solvavo.api.ui.LuaWidget;
import com.solvavo.api.ui.ag;
import com.solvavo.api.ui.dt;
import com.solvavo.api.ui.ml;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.tx;

final class ScrollIntoViewTask implements Runnable {
    private AutomationDriver owner;
    private LuaWidget target;

    ScrollIntoViewTask(AutomationDriver owner, LuaWidget target) {
        this.owner = owner;
        this.target = target;
    }

    @Override
    public final void run() {
        LuaWidget walker = target;
        int[] loc = new int[2];
        int[] parentLoc = new int[2];

        // Stays 0 when the current form gives no dt or that dt has no header view.
        int headerH = 0;
        dt curForm = LuaForm.getCurrentForm().mv();
        if (curForm != null) {
            View header = curForm.getHeaderView();
            if (header != null) {
                headerH = header.getMeasuredHeight();
            }
        }

        // A null target or a form itself needs no scroll, but actionDone is still set below.
        if (walker != null && !(walker instanceof LuaForm)) {
            // Scroll each nested container up to the form level.
            while (!(walker.getParent() instanceof LuaForm) && !(walker.getParent() instanceof tx)) {
                View widgetView = walker.getWidget();
                LuaWidget containerWidget = walker.getParent();
                View containerView = containerWidget.getWidget();
                widgetView.getLocationOnScreen(loc);
                containerView.getLocationOnScreen(parentLoc);

                if (containerView instanceof ContentWrapper) {
                    containerView = ((ContentWrapper) containerView).getContentView();
                }

                if (containerView instanceof ag) {
                    ag vptr = (ag) containerView;
                    vptr.rV = true;
                    vptr.i(loc[0] - parentLoc[0], loc[1] - parentLoc[1]);
                }

                walker = containerWidget;
            }

            View widgetView = walker.getWidget();
            LuaWidget containerWidget = walker.getParent();
            View containerView = containerWidget.getWidget();
            widgetView.getLocationOnScreen(loc);
            containerView.getLocationOnScreen(parentLoc);

            // At the top level the scrolling view is not the container's own widget: for a LuaForm
            // it is hk() of its dt, and for a tx it is the HN field of nF().
            if (containerWidget instanceof LuaForm) {
                dt rm = (dt) containerWidget.getViewForAutomation();
                containerView = rm.hk();
            } else if (containerWidget instanceof tx) {
                tx flex = (tx) containerWidget;
                containerView = flex.nF().HN;
            }

            if (containerView instanceof ag) {
                ag vptr = (ag) containerView;
                vptr.rV = true;
                // Example: a widget at screen y 900 in a container at y 100, with a status bar of
                // 60 and a header of 120, scrolls by 900 - 100 - 180 = 620, leaving the widget
                // just below the bar and header.
                vptr.i(loc[0] - parentLoc[0], loc[1] - parentLoc[1] - (AutomationDriver.statusBarHeight + headerH));
            } else if (containerView instanceof ml) {
                ml scrollView = (ml) containerView;
                scrollView.smoothScrollBy(loc[0] - parentLoc[0], loc[1] - parentLoc[1] - (AutomationDriver.statusBarHeight + headerH));
            }
        }

        this.owner.actionDone = true;
    }
}
