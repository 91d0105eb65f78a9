/*
 * Lets rows be dragged up or down, with no swipe, and reports each drag to a DragListener that
 * decides which rows may move. The start position is recorded when movement flags are requested
 * and then used as the source position for every later move event. Event code 0 marks a drag start
 * and 1 a move over a target.
 */
package app.automation;

import app.segment.DragListener;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class ItemMoveCallback extends ItemTouchHelper.Callback {

    private DragListener moveController = null;
    /**
     * -1 until a drag starts; after that it holds the position where the drag began.
     */
    private int dragPosition = -1;

    public ItemMoveCallback(DragListener moveController) {
        this.moveController = moveController;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = 0;
        if (moveController != null) {
            this.dragPosition = viewHolder.getAdapterPosition();
            // Rows the controller rejects get no drag flags, so ItemTouchHelper never starts a
            // drag on them.
            if (moveController.canDragRow(dragPosition)) {
                dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                // drag started
                moveController.onDragEvent(0, dragPosition, -1);
                moveController.setDragState(0, dragPosition, -1);
            }
        }
        // A swipe direction of 0 disables swiping, so onSwiped is not reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder targetViewHolder) {
        if (moveController != null) {
            // drag moved over a target
            moveController.onDragEvent(1, this.dragPosition, targetViewHolder.getAdapterPosition());
            moveController.setDragState(1, viewHolder.getAdapterPosition(), targetViewHolder.getAdapterPosition());
        }
        // Returning true tells ItemTouchHelper the move is accepted.
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

}
