// Stand-in for Google ARCore (com.google.ar.core; its runtime needs a device and native libraries): no AR session here, objects only hold their values.
package com.google.ar.core;

public class AugmentedImage implements Trackable {
    public enum TrackingMethod {
        NOT_TRACKING, FULL_TRACKING, LAST_KNOWN_POSE
    }

    private final String name;
    private final Pose centerPose;
    private final float extentX;
    private final float extentZ;
    /**
     * Fixed here; ARCore reports the image's changing tracking state.
     */
    private final TrackingState trackingState = TrackingState.TRACKING;
    private final TrackingMethod trackingMethod = TrackingMethod.FULL_TRACKING;

    public AugmentedImage(String name, Pose centerPose, float extentX, float extentZ) {
        this.name = name;
        this.centerPose = centerPose;
        this.extentX = extentX;
        this.extentZ = extentZ;
    }

    public String getName() {
        return name;
    }

    public Pose getCenterPose() {
        return centerPose;
    }

    public float getExtentX() {
        return extentX;
    }

    public float getExtentZ() {
        return extentZ;
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }

    @Override
    public TrackingState getTrackingState() {
        return trackingState;
    }

    public TrackingMethod getTrackingMethod() {
        return trackingMethod;
    }
}
