/*
 * Lets RecyclerView rows be dragged but not swiped, asking a SwipeListener which rows may move and
 * forwarding drag and move events to it.
 */
package ui.flex;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

public final class SwipeTouchCallback extends ItemTouchHelper.Callback {
    private SwipeListener listener;
    /**
     * Adapter position of the row last queried for flags; -1 until the first query.
     */
    private int touchedPosition;

    public SwipeTouchCallback(SwipeListener listener) {
        this.listener = listener;
        this.touchedPosition = -1;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int flag = 0;

        if (this.listener != null) {
            this.touchedPosition = viewHolder.getAdapterPosition();
            if (this.listener.canMoveRow(this.touchedPosition)) {
                // Drag up and down; swiping stays disabled.
                flag = 3;
                this.listener.onDragEvent(0, this.touchedPosition, -1);
                this.listener.onMoveEvent(0, this.touchedPosition, -1);
            }
        }

        // With a null listener or a row that may not move, both flag sets are zero and the row
        // cannot be dragged.
        return makeMovementFlags(flag, 0);
    }

    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder sourceHolder, RecyclerView.ViewHolder targetHolder) {
        if (this.listener != null) {
            // onDragEvent receives the position recorded when the row was picked up, while
            // onMoveEvent receives the source holder's current position.
            this.listener.onDragEvent(1, this.touchedPosition, targetHolder.getAdapterPosition());
            this.listener.onMoveEvent(1, sourceHolder.getAdapterPosition(), targetHolder.getAdapterPosition());
        }

        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }
}
