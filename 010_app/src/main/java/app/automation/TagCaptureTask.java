/*
 * Posted after a pager shows a page, it reads the tag on the first child of the first container
 * view. It stores the tag's value in slot 0 of the owning ItemPositionTask's output and reports
 * completion through that task's owner.
 */
package app.automation;

import android.view.ViewGroup;

final class TagCaptureTask implements Runnable {

    private ItemPositionTask host;
    private PagerWidget pagerWidget;

    TagCaptureTask(ItemPositionTask task, PagerWidget pagerWidget) {
        host = task;
        this.pagerWidget = pagerWidget;
    }

    public final void run() {
        Object object = pagerWidget.getPager()
                .getContainer()
                .getChildAt(0);
        ViewGroup vg = (ViewGroup) object;
        ViewTag tag = (ViewTag) vg.getChildAt(0).getTag();
        host.output[0] = tag.getValue();
        host.owner.onAutomatedEventCompletion();
    }
}
