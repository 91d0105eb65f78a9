/*
 * Contract that reports drag state, checks target positions, and receives drag start and move
 * coordinates.
 */
package app.automation;

public interface DragCallbacks {
   int getDragState();

   boolean canDragTo(int position);

   void onDragStarted(int position, int x, int y);

   void onDragMoved(int position, int x, int y);
}
