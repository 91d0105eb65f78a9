package com.solvavo.android;

import android.graphics.drawable.AnimatedVectorDrawable;
import android.graphics.drawable.Drawable;
import android.window.SplashScreen;
import android.window.SplashScreenView;

import androidx.annotation.NonNull;

/**
 * Plays an animated vector icon on the splash screen when it exits.
 */
final class SplashExitListener implements SplashScreen.OnExitAnimationListener {

    private KonyMain konyMain;

    private Drawable animatedIcon;

    /**
     * Instantiates a new Splash exit listener.
     *
     * @param konyMain     the kony main
     * @param animatedIcon the animated icon
     */
    SplashExitListener(KonyMain konyMain,Drawable animatedIcon){
        this.konyMain = konyMain;
        this.animatedIcon = animatedIcon;
    }

    @Override
    public final void onSplashScreenExit(@NonNull SplashScreenView splashScreenView) {

        // The cast requires the icon to be an AnimatedVectorDrawable; any other Drawable throws
        // ClassCastException.
        AnimatedVectorDrawable animatedVector = (AnimatedVectorDrawable)this.animatedIcon;

    /*
     * Setting animated VectorDrawable as a background
     * onto the 'IconView' of SplashScreenView
     */

        splashScreenView.getIconView().setBackground(this.animatedIcon);

        animatedVector.start();

    // The callback gets the splash view so that it can act when the animation ends; it is
    // registered after start().
    animatedVector.registerAnimationCallback(new SplashAnimationCallback(this,splashScreenView));
    }
}
