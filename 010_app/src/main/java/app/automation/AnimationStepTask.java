/*
 * Runs when one step of a chained animation pass reaches position index, and decides whether to
 * start another pass or to finish. When index equals the number of animation sets and more than
 * one repeat remains, it resets every animation's interpolator in the alternating modes, restarts
 * the chain through the controller from the first or last set, then decrements remainingRepeats
 * and reports an iteration. When the last repeat ends, it applies the fill mode, clears the
 * animations and reports both the iteration and the end. The repeat count, direction and fill
 * settings live on the holder's controller and are read and changed there, not on this task.
 */
package app.automation;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

import java.util.Iterator;

final class AnimationStepTask implements Runnable {

    /**
     * Position the step reached. Only a value equal to animationSets.size() marks the end of a
     * pass; any smaller value makes run do nothing.
     */
    private int index;
    /**
     * Direction flag passed to startAnimations in the two alternating modes. The plain mode uses
     * the holder's own forward flag instead.
     */
    private boolean forward;
    private AnimationHolder host;


    AnimationStepTask(AnimationHolder holder, int index, boolean forward) {
        host = holder;
        this.index = index;
        this.forward = forward;
    }


    public final void run() {
        // The last animation of this pass has finished and more repeats remain
        if (index == host.animationSets.size() && host.controller.remainingRepeats > 1) {
            Iterator<Animation> iter = null;
            if (host.controller.direction == 2) {
                // Alternate: the interpolator and start index flip with every pass
                for (int i = 0; i < host.animationSets.size(); i++) {
                    iter = ((AnimationSet) host.animationSets.valueAt(i)).getAnimations().iterator();
                    // Parity of remainingRepeats picks the interpolator. With 4 repeats left the
                    // primary one is set, and with 3 left the paired one, so successive passes
                    // alternate.
                    if (host.controller.remainingRepeats % 2 == 0) {
                        while (iter.hasNext()) {
                            Animation a = iter.next();
                            a.setInterpolator(((InterpolatorProvider) a).getPrimaryInterpolator());
                        }
                    } else {
                        while (iter.hasNext()) {
                            Animation a = iter.next();
                            a.setInterpolator(((InterpolatorProvider) a).getPairedInterpolator());
                        }
                    }

                }
                if (host.controller.remainingRepeats % 2 == 0) {
                    // An even count restarts from set 0, which matches the primary interpolator.
                    // An odd count restarts from the last set, size() - 1.
                    host.controller.startAnimations(host.view, host.animationSets, 0, forward);
                } else {
                    host.controller.startAnimations(host.view,
                            host.animationSets,
                            host.animationSets.size() - 1,
                            forward);
                }
            } else if (host.controller.direction == 3) {
                // Alternate, beginning with the reversed pass
                for (int i = 0; i < host.animationSets.size(); i++) {
                    iter = ((AnimationSet) host.animationSets.valueAt(i)).getAnimations().iterator();
                    // Same parity test as direction 2 with the roles swapped: an even count sets
                    // the paired interpolator and an odd count sets the primary one.
                    if (host.controller.remainingRepeats % 2 == 0) {

                        while (iter.hasNext()) {
                            Animation a = iter.next();
                            a.setInterpolator(((InterpolatorProvider) a).getPairedInterpolator());
                        }
                    } else {
                        while (iter.hasNext()) {
                            Animation a = iter.next();
                            a.setInterpolator(((InterpolatorProvider) a).getPrimaryInterpolator());
                        }
                    }

                }
                if (host.controller.remainingRepeats % 2 == 0) {
                    host.controller.startAnimations(host.view,
                            host.animationSets,
                            host.animationSets.size() - 1,
                            forward);
                } else {
                    host.controller.startAnimations(host.view, host.animationSets, 0, forward);
                }
            } else {
                // Any other direction value restarts from set 0 on every pass and leaves the
                // interpolators unchanged.
                host.controller.startAnimations(host.view,
                        host.animationSets,
                        0,
                        host.forward);
            }
            // The decrement comes after the restart, so the parity tests above saw the value
            // before it changed. For example, 3 left is odd, and the count then becomes 2.
            host.controller.remainingRepeats--;
            host.controller.notifyIterationDone();
        } else if (index == host.animationSets.size() && host.controller.remainingRepeats == 1) {
            // Final pass finished: apply the fill mode and clean up
            if (host.controller.fillMode == 1) {
                host.controller.applyFillMode(host.controller.fillTarget, 1);
            } else if (host.controller.fillMode == 3) {
                host.controller.applyBothFill();
            } else if (host.controller.fillMode == 0 ||
                    host.controller.fillMode == 2) {
                host.controller.applyFillMode(host.controller.fillTarget, 0);
            }
            host.controller.clearAnimations();
            host.controller.notifyIterationDone();
            host.controller.notifyAnimationEnd();
            // Decrementing from 1 leaves 0, so a later call with the same index matches neither
            // branch and does nothing.
            host.controller.remainingRepeats--;
        }
    }
}
