/*
 * Reads a row value for ValueLookupTask after a scroll. When the list becomes idle, it takes the
 * view holder at the stored position and writes its rowValue into the task's result array. It then
 * unregisters itself and ends the step.
 */
package app.segment;

import app.recycler.SegmentCollectionView;
import android.support.v7.widget.RecyclerView;

final class ValueCaptureScrollListener extends RecyclerView.OnScrollListener {

    private ValueLookupTask parentTask;

    private SegmentCollectionView recycler;

    private int position;


    ValueCaptureScrollListener(ValueLookupTask task, SegmentCollectionView recycler, int position) {
        super();
        parentTask = task;
        this.recycler = recycler;
        this.position = position;
    }


    @Override
    public void onScrollStateChanged(RecyclerView v, int newState) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            SegAdapterBase.RowHolder checkHolder = (SegAdapterBase.RowHolder)
                    recycler.findViewHolderForAdapterPosition(position);
            // Slot 0 of the array given to the task is the only output, and it is written before
            // the step ends.
            parentTask.result[0] = checkHolder.rowValue;

            v.removeOnScrollListener(this);
            AutomationHelper.finishStep(parentTask.owner);
        }
    }
}
