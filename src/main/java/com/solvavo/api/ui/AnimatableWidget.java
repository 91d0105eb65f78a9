package com.solvavo.api.ui;

import android.view.View;

/**
 * A widget that takes part in a form transition with a view of its own: the transition moves
 * getAnimatedView(), and the widget is told when its form enters or leaves.
 */
public interface AnimatableWidget {
    /**
     * May be a different view from the widget's own; the transition moves this one.
     */
    View getAnimatedView();

    void onEnterAnimation();

    void onExitAnimation();
}
