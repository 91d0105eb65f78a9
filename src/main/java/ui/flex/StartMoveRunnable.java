/*
 * Posted after the remove delay; starts the move with a MoveEndListener bound to the same info.
 */
package ui.flex;

final class StartMoveRunnable implements Runnable {
    private ItemAnimInfo info;
    private LuaItemAnimator owner;

    StartMoveRunnable(LuaItemAnimator owner, ItemAnimInfo info) {
        this.owner = owner;
        this.info = info;
    }

    public final void run() {
        info.startAnimation(new MoveEndListener(owner, info));
    }
}
