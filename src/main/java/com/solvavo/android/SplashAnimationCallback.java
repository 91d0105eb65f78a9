package com.solvavo.android;

import android.graphics.drawable.Animatable2;
import android.graphics.drawable.Drawable;
import android.window.SplashScreenView;

/**
 * Removes the splash screen view once its animated icon has finished.
 */
final class SplashAnimationCallback extends Animatable2.AnimationCallback {
    private final SplashScreenView splashScreenView;

    SplashAnimationCallback(SplashExitListener listener, SplashScreenView splashScreenView) {
        this.splashScreenView = splashScreenView;
    }

    @Override
    public void onAnimationEnd(Drawable drawable) {
        // This runs from onAnimationEnd, so the splash view is removed only after the icon
        // animation has ended.
        splashScreenView.remove();
    }
}
