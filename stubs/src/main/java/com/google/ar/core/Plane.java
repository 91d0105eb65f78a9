// Stand-in for Google ARCore (com.google.ar.core; its runtime needs a device and native libraries): no AR session here, objects only hold their values.
package com.google.ar.core;

public class Plane implements Trackable {
    public enum Type {
        HORIZONTAL_UPWARD_FACING, HORIZONTAL_DOWNWARD_FACING, VERTICAL
    }

    private final Type type;

    public Plane(Type type) {
        this.type = type;
    }

    public Type getType() {
        return type;
    }

    @Override
    public TrackingState getTrackingState() {
        // Always TRACKING here, unlike ARCore.
        return TrackingState.TRACKING;
    }
}
