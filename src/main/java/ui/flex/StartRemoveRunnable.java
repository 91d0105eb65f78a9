/*
 * Posted for the next animation frame; starts the removal with a RemoveEndListener bound to the
 * same info.
 */
package ui.flex;

final class StartRemoveRunnable implements Runnable {
    private ItemAnimInfo info;
    private LuaItemAnimator owner;

    StartRemoveRunnable(LuaItemAnimator owner, ItemAnimInfo info) {
        this.owner = owner;
        this.info = info;
    }

    public final void run() {
        info.startAnimation(new RemoveEndListener(owner, info));
    }
}
