/*
 * Posted after a pager switches page, it clicks the first child of the first view in the pager's
 * container, then reports completion to the driver through the originating ScrollAndClickTask.
 */
package app.automation;

import android.view.ViewGroup;

final class ClickChildTask implements Runnable {

    private ScrollAndClickTask parentTask;
    private PagerWidget pagerWidget;

    ClickChildTask(ScrollAndClickTask task, PagerWidget pagerWidget) {
        parentTask = task;
        this.pagerWidget = pagerWidget;
    }


    public final void run() {
        Object object = pagerWidget.getPager()
                .getContainer()
                .getChildAt(0);


        ViewGroup vg = (ViewGroup) object;
        vg.getChildAt(0).performClick();
        parentTask.host.onAutomatedEventCompletion();
    }
}
