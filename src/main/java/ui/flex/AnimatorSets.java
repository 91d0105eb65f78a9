package ui.flex;

import android.animation.Animator;
import android.animation.AnimatorSet;

import app.animation.WidgetAnimator;

import java.util.ArrayList;

/**
 * Plays the prepared, unstarted animations of rows (LuaWidget.getAnimationObject after
 * applyAnimationButDontStart) together as one set, and cancels them. A null entry is skipped.
 */
final class AnimatorSets {
    private AnimatorSets() {
    }

    static AnimatorSet create(WidgetAnimator[] animations) {
        ArrayList<Animator> animators = new ArrayList<>();
        for (WidgetAnimator animation : animations) {
            // Rows with no prepared animator are left out, so the set may hold nothing at all.
            if (animation != null && animation.getAnimator() != null) {
                // getAnimator gives an Object, which must be an android Animator or this cast
                // throws.
                animators.add((Animator) animation.getAnimator());
            }
        }
        AnimatorSet set = new AnimatorSet();
        set.playTogether(animators);
        // The set is started here, so callers get back a running set.
        set.start();
        return set;
    }

    static void cancelAll(WidgetAnimator[] animations) {
        for (WidgetAnimator animation : animations) {
            if (animation != null) {
                // Cancels each row's animation on its own; this does not touch a set returned by
                // create.
                animation.cleanAnimations(false);
            }
        }
    }
}
