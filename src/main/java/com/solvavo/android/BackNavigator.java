package com.solvavo.android;

/**
 * The device back press of the main activity, as the back task (MainLoopTask) sees it.
 */
final class BackNavigator {
    /**
     * The activity the back task acts on; it is fixed at construction.
     */
    final KonyMain mainActivity;

    BackNavigator(KonyMain mainActivity) {
        this.mainActivity = mainActivity;
    }
}
