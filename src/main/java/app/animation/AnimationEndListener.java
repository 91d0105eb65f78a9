/*
 * Forwards the end of an Android animation to the owning WidgetAnimator by posting its listener's
 * onWidgetAnimationEnd to that animator's handler. Start, repeat and cancel events do nothing.
 */
package app.animation;

import android.animation.Animator;

final class AnimationEndListener implements Animator.AnimatorListener {

    final WidgetAnimator animator;

    AnimationEndListener(final WidgetAnimator animator) {
        this.animator = animator;
    }

    public final void onAnimationStart(final Animator animation) {
    }

    public final void onAnimationRepeat(final Animator animation) {
    }

    public final void onAnimationEnd(final Animator animation) {
        // With no handler nothing is posted, so the end notification is dropped.
        if (this.animator.handler != null) {
            this.animator.handler.post(new Runnable() {
                @Override
                public final void run() {
                    AnimationEndListener.this.animator.listener.onWidgetAnimationEnd();
                }
            });
        }
    }

    public final void onAnimationCancel(Animator animation) {
    }
}
