package app.segment;

import android.view.View;

// View helpers of the segment's row binding.
final class ViewUtil {
    private ViewUtil() {
    }

    /**
     * A recycled row view may still carry what a row animation left on it (a running animation,
     * an alpha, a translation, a scale or a rotation); this puts the view back to its plain state
     * before the template widget is reset for the next row.
     */
    static void prepareForReset(View view) {
        // A null view is ignored.
        if (view == null) {
            return;
        }
        // The running animation is cancelled first, so it cannot write its values back over the
        // resets below.
        view.animate().cancel();
        view.clearAnimation();
        view.setAlpha(1f);
        view.setTranslationX(0f);
        view.setTranslationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setRotation(0f);
    }
}
