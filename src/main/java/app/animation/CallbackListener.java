/*
 * Drives a WidgetAnimator through an Android animation's lifecycle. On start with no delay, it
 * applies start values from the style map and fires the start callback. Each repeat runs the
 * iteration callback. On an uncancelled end, it rebuilds animators from the same styles and posts
 * the widget-end notification; the end callback then runs either way.
 */
package app.animation;

import android.animation.Animator;
import android.util.Log;
import android.util.SparseArray;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

final class CallbackListener implements Animator.AnimatorListener {

    private SparseArray styles;

    final WidgetAnimator animator;

    CallbackListener(final WidgetAnimator animator, SparseArray styles) {
        this.animator = animator;
        this.styles = styles;
    }

    public final void onAnimationStart(final Animator animation) {
        // Start work happens here only when the start delay is zero.
        if (animator.startDelay == 0) {
            if (animator.handler != null) {
                animator.applyStartValues(styles, animator.delayValueMode);
            }

            if (animator.startCallback != null && animator.startCallback != LuaNil.nil) {
                animator.invokeCallback(animator.startCallback, animator.startDelay);
            }
        }
    }

    @Override
    public final void onAnimationRepeat(Animator animation) {
        if (animator.iterationEndCallback != null && animator.iterationEndCallback != LuaNil.nil) {
            try {
                Function callback = (Function) animator.iterationEndCallback;
                Object [] params = {animator};
                callback.execute(params);
            }
            catch (Exception e) {
                // A failing iteration callback is only logged at level 2, so the animation keeps
                // running.
                KonyApplication.getKonyLoggerInstance().log(2, "CSSObjectAnimators",
                                                          Log.getStackTraceString(e));
            }
        }
    }

    public final void onAnimationEnd(final Animator animation) {
        if (!animator.cancelled) {
            animator.buildAnimators(styles);

            if (animator.handler != null) {
                animator.handler.post(new Runnable() {
                    @Override
                    public final void run() {
                        animator.listener.onWidgetAnimationEnd();
                    }
                });
            }
        }

        if (animator.endCallback != null && animator.endCallback != LuaNil.nil) {
            // The delay passed is the total elapsed time: start delay 100, repeat count 2 and
            // duration 300 give 100 + 3 × 300 = 1000.
            animator.invokeCallback(animator.endCallback, animator.startDelay + ((animator.animator.getRepeatCount() + 1) * animator.animationDuration));
        }
    }

    public final void onAnimationCancel(Animator animation) {

    }
}
