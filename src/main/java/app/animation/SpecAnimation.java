package app.animation;

import android.view.animation.Animation;
import android.view.animation.Interpolator;

/** A view animation of this package's own (clip, scroll, weight) as an AnimationSpec: its curve, the curve's mirror, its start offset. */
abstract class SpecAnimation extends Animation implements AnimationSpec {
    private Interpolator primaryInterpolator;
    private Interpolator secondaryInterpolator;

    void setBaseInterpolator(Interpolator i) {
        primaryInterpolator = i;
        secondaryInterpolator = AnimatorBase.mirrorOf(i);
    }

    @Override
    public Interpolator getPrimaryInterpolator() {
        return primaryInterpolator;
    }

    @Override
    public Interpolator getSecondaryInterpolator() {
        return secondaryInterpolator;
    }

    @Override
    public long readStartOffset() {
        return getStartOffset();
    }

    @Override
    public void clearStartOffset(long currentTime) {
        setStartOffset(0);
    }

    @Override
    public Animation asAnimation() {
        return this;
    }
}
