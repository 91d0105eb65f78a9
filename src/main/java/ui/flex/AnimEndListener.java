/*
 * Base end listener that removes its animation from the owner's running list when the animator
 * ends. Subclasses call it before dispatching, so isRunning already reflects the removal.
 */
package ui.flex;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

public class AnimEndListener extends AnimatorListenerAdapter {
    private LuaItemAnimator owner;
    ItemAnimInfo info;

    AnimEndListener(LuaItemAnimator owner, ItemAnimInfo info) {
        this.owner = owner;
        this.info = info;
    }

    public void onAnimationEnd() {
        this.owner.runningAnimations.remove(this.info);
    }

    public void onAnimationEnd(Animator animation) {
        this.onAnimationEnd();
    }
}
