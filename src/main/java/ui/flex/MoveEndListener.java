/*
 * Ends a move: resets the row's translation first, then drops the move from the running list,
 * reports it finished and checks for idle.
 */
package ui.flex;

final class MoveEndListener extends AnimEndListener {
    private LuaItemAnimator owner;

    MoveEndListener(LuaItemAnimator owner, ItemAnimInfo info) {
        super(owner, info);
        this.owner = owner;
    }

    @Override
    public final void onAnimationEnd() {
        this.owner.resetView(this.info.holder);
        super.onAnimationEnd();
        this.owner.dispatchMoveFinished(this.info.holder);
        this.owner.dispatchIfIdle();
    }
}
