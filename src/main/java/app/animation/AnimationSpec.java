package app.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/**
 * One view animation of a keyframe run (size, position, scale, clip, skew...): the curve for playing
 * it forwards (primary) and its mirror for playing it backwards (secondary), and its start offset,
 * by which CssViewAnimations groups the animations into sets.
 */
public interface AnimationSpec {
    Interpolator getPrimaryInterpolator();

    /**
     * Must retrace the primary curve backwards, so a reversed run eases the same way.
     */
    Interpolator getSecondaryInterpolator();

    long readStartOffset();

    void clearStartOffset(long currentTime);

    /**
     * This spec as an Android view Animation, the form a view or an AnimationSet plays.
     */
    Animation asAnimation();
}
