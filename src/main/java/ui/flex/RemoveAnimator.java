/*
 * Runs the remove animation of one row, built from the definition, callbacks and config in the
 * holder's removeTable. The resulting ValueAnimator is stored on the owner as currentAnimator, and
 * a following MoveAnimator reads it for its timing. The given listener is attached to that
 * animator. When there is no table or no animation object, the step ends at once through
 * endRunningAnimation. cancel stops whichever animator or set was stored.
 */
package ui.flex;

import app.animation.WidgetAnimator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

final class RemoveAnimator extends RemoveInfo {
    private LuaRowAnimator owner;

    RemoveAnimator(LuaRowAnimator owner, RecyclerView.ViewHolder holder) {
        super(holder);
        this.owner = owner;
    }

    @Override
    final void startAnimation(AnimEndListener listener) {
        // Without a removeTable or an animation, the step finishes at once and currentAnimator is cleared.
        if(holder.removeTable != null) {
            Object animation = holder.removeTable.getTable("definition");
            Object callbacks = holder.removeTable.getTable("callbacks");
            Object config = holder.removeTable.getTable("config");
            holder.animation.setAnimation(animation, config, callbacks, false);
            holder.animation.applyAnimationButDontStart();
            WidgetAnimator anim = holder.animation.getAnimationObject();
            if (anim != null) {
                // Kept on the owner so a following MoveAnimator can copy its duration, start delay
                // and repeat count.
                owner.currentAnimator = (ValueAnimator) anim.getAnimator();
                owner.currentAnimator.addListener(listener);
                // Stored in animator so that cancel can stop this set.
                animator = AnimatorSets.create(new WidgetAnimator[]{anim});
            } else {
                owner.currentAnimator = null;
                owner.endRunningAnimation(this);
            }
        } else {
            owner.currentAnimator = null;
            owner.endRunningAnimation(this);
        }
    }

    @Override
    final void cancel() {
        // animator is null until startAnimation stores one, so a cancel before then does nothing.
        if (animator instanceof ObjectAnimator) {
            ((ObjectAnimator) animator).cancel();
        } else if (animator instanceof AnimatorSet) {
            ((AnimatorSet) animator).cancel();
        }
    }
}
