/*
 * Builds and holds one touch detector for a gesture kind: kind 1 gets the platform GestureDetector
 * and any other kind gets a KonyGestureDetector. withTarget returns a fresh wrapper whose callback
 * is bound to a target.
 */
package com.solvavo.api.ui;

import android.view.GestureDetector;

import com.solvavo.api.util.GestureCallback;

import app.animation.FlexContainer;

public final class GestureWrapper {
    
    public GestureDetector detector;
    public GestureCallback listener;
    public int gestureType;

    public GestureWrapper(int type, GestureCallback listener) {
        this.gestureType = type;
        this.listener = listener;
        GestureDetector gd;
        // Any value other than 1 doubles as the finger count, so type 3 yields a detector whose
        // callbacks fire only with three pointers down.
        if (gestureType == 1) {
            gd = new GestureDetector(listener);
        } else {
            ((KonyGestureDetector) (gd = new KonyGestureDetector(listener))).setFingerCount(this.gestureType);
        }
        detector = gd;
    }

    public final GestureWrapper withTarget(FlexContainer target) {
        GestureCallback newListener =  listener.forTarget(target);
        return new GestureWrapper(gestureType, newListener);
    }

    public final void removeTarget(FlexContainer target) {
        listener.removeTarget(target);
    }
}
