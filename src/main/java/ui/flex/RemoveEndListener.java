/*
 * Ends a remove animation: drops it from the running list, reports the holder removed, then
 * signals completion if nothing else runs.
 */
package ui.flex;

final class RemoveEndListener extends AnimEndListener {
    private LuaItemAnimator owner;

    RemoveEndListener(LuaItemAnimator owner, ItemAnimInfo info) {
        super(owner, info);
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd() {
        super.onAnimationEnd();
        this.owner.dispatchRemoveFinished(this.info.holder);
        this.owner.dispatchIfIdle();
    }
}
