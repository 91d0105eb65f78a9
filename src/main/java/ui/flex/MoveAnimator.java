/*
 * Runs a move that follows a removal as an ObjectAnimator with no properties, copying the current
 * remove animator's timing, so the row holds the offset from createMoveInfo until its end listener
 * resets it. In any other case the move ends at once.
 */
package ui.flex;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.support.v7.widget.RecyclerView;
import android.view.View;

final class MoveAnimator extends MoveInfo {
    private View movedView;
    private LuaRowAnimator owner;

    MoveAnimator(LuaRowAnimator owner, RecyclerView.ViewHolder holder, View movedView) {
        super(holder);
        this.owner = owner;
        this.movedView = movedView;
    }

    @Override
    final void startAnimation(AnimEndListener listener) {
        // After a removal, the move follows the timing of the remove animation.
        if (owner.animationType == 1 && owner.currentAnimator != null) {
            ObjectAnimator moveAnim = ObjectAnimator.ofPropertyValuesHolder(holder.itemView, new PropertyValuesHolder[0]);
            moveAnim.setDuration(owner.currentAnimator.getDuration());
            moveAnim.addListener(listener);
            moveAnim.setStartDelay(owner.currentAnimator.getStartDelay());
            moveAnim.setRepeatCount(owner.currentAnimator.getRepeatCount());
            animator = moveAnim;
            moveAnim.start();
        } else {
            owner.endRunningAnimation(this);
        }
    }

    @Override
    final void cancel() {
        if (animator instanceof ObjectAnimator) {
            ((ObjectAnimator) animator).cancel();
        }
        // Clears the translation even if no animator ran, so a cancelled move leaves the row at
        // its laid-out place.
        movedView.setTranslationX(0.0F);
        movedView.setTranslationY(0.0F);
    }
}
