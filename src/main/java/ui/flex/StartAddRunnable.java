/*
 * Posted by runPendingAnimations after the add delay; starts the add with an AddEndListener bound
 * to the same info.
 */
package ui.flex;

final class StartAddRunnable implements Runnable {
    private ItemAnimInfo info;
    private LuaItemAnimator owner;

    StartAddRunnable(LuaItemAnimator owner, ItemAnimInfo info) {
        this.owner = owner;
        this.info = info;
    }

    public final void run() {
        info.startAnimation(new AddEndListener(owner, info));
    }
}
