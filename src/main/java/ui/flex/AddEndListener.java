/*
 * Ends an add animation: drops it from the running list, reports the holder as added, then signals
 * completion if nothing else runs.
 */
package ui.flex;

final class AddEndListener extends AnimEndListener {
    private LuaItemAnimator owner;

    AddEndListener(LuaItemAnimator owner, ItemAnimInfo info) {
        super(owner, info);
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();
        this.owner.dispatchAddFinished(this.info.holder);
        this.owner.dispatchIfIdle();
    }
}
