package app.animation;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Interpolator;

/**
 * The accelerate-decelerate curve played backwards, 1 - f(1 - t); a class of its own so that it pairs
 * back with AccelerateDecelerateInterpolator.
 */
public final class AccelerateDecelerateInterpolatorCompat implements Interpolator {
    private final AccelerateDecelerateInterpolator curve = new AccelerateDecelerateInterpolator();

    @Override
    public float getInterpolation(float input) {
        // Example: input 0.25 gives 1 - f(0.75) = 1 - 0.854 = 0.146, which equals f(0.25), since
        // this curve is symmetric.
        return 1.0f - curve.getInterpolation(1.0f - input);
    }
}
