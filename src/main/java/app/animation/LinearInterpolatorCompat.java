package app.animation;

import android.view.animation.Interpolator;

/**
 * The linear curve played backwards: mirrored (1 - f(1 - t)) it is linear again. It is a class of its
 * own so that the animations can tell a backwards curve from a forwards LinearInterpolator and pair
 * each with the other.
 */
public final class LinearInterpolatorCompat implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        // Identity, so 0.25 maps to 0.25; only the type differs from LinearInterpolator.
        return input;
    }
}
