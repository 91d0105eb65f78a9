/*
 * Runs the add or change animation of one row, built from the Lua table that matches the holder's
 * animationState. It configures the holder's animation, stores the result of AnimatorSets.create
 * as its animator, attaches the end listener and reports the start to the owner's callback.
 * Without an animation object, it finishes the row at once.
 */
package ui.flex;

import app.animation.WidgetAnimator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v7.widget.RecyclerView;

final class AddAnimator extends AddInfo {
    private LuaRowAnimator owner;

    AddAnimator(LuaRowAnimator owner, RecyclerView.ViewHolder holder) {
        super(holder);
        this.owner = owner;
    }

    @Override
    final void startAnimation(AnimEndListener listener) {
        Object animation = null;
        Object callbacks = null;
        Object config = null;
        LuaViewHolder lHolder = holder;

        // Uses the same state and table test as animateAdd, which queued this add.
        if (lHolder.animationState == 0 && lHolder.addTable != null) {
            animation = lHolder.addTable.getTable("definition");
            callbacks = lHolder.addTable.getTable("callbacks");
            config = lHolder.addTable.getTable("config");
        } else if (lHolder.animationState == 2 && lHolder.changeTable != null) {
            animation = lHolder.changeTable.getTable("definition");
            callbacks = lHolder.changeTable.getTable("callbacks");
            config = lHolder.changeTable.getTable("config");
        }

        lHolder.animation.setAnimation(animation, config, callbacks, false);
        lHolder.animation.applyAnimationButDontStart();
        // Undoes the zero alpha set by prepareForAdd so the row is visible while its animation
        // runs.
        holder.itemView.setAlpha(1.0F);

        WidgetAnimator anim = lHolder.animation.getAnimationObject();
        if (anim != null) {
            ValueAnimator animator = (ValueAnimator) anim.getAnimator();
            animator.addListener(listener);
            this.animator = AnimatorSets.create(new WidgetAnimator[]{anim});
            if (lHolder.animationState == 2) {
                owner.invokeCallback(lHolder, 2);
            } else {
                owner.invokeCallback(lHolder, 0);
            }
        } else {
            // With no animation object, the row is dropped from the running list and reported as
            // added without any animation.
            owner.endRunningAnimation(this);
        }
    }

    @Override
    final void cancel() {
        if (animator instanceof ObjectAnimator) {
            ((ObjectAnimator) animator).cancel();
        } else if (animator instanceof AnimatorSet) {
            ((AnimatorSet) animator).cancel();
        }
    }
}
