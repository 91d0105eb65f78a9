package com.solvavo.api.ui;

/**
 * The controller that 010's ExecutionRunnable and ControllerActionListener drive: it keeps a drag
 * state, is told of a drag with it, and runs its action when posted. No part holds a controller of
 * this kind or says what a drag reports or what the action runs, so the body is left to its subclass.
 */
abstract class WidgetController {
    int dragState;

    /**
     * dragState is passed as is; what its values mean is left to the subclass.
     */
    abstract void notifyDragging(int dragState);

    abstract void execute();
}
