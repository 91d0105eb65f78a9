package app.segment;

// Row reordering by drag: which rows may move and the drag's start (0), move (1) and end (2) events.
public interface DragListener {
    boolean canDragRow(int position);

    int getDragState();

    void setDragState(int dragState, int position, int targetPosition);

    /**
     * fromPosition and toPosition are the dragged row's old and new positions.
     */
    void onDragEvent(int event, int fromPosition, int toPosition);
}
