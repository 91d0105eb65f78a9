// Stand-in for Google ARCore (com.google.ar.core; its runtime needs a device and native libraries): no AR session here, objects only hold their values.
package com.google.ar.core;

public class Anchor {
    public enum CloudAnchorState {
        NONE, TASK_IN_PROGRESS, SUCCESS, ERROR_INTERNAL, ERROR_NOT_AUTHORIZED, ERROR_SERVICE_UNAVAILABLE;

        public boolean isError() {
            return name().startsWith("ERROR");
        }
    }

    private final Pose pose;
    private String cloudAnchorId;
    private CloudAnchorState cloudAnchorState = CloudAnchorState.NONE;

    public Anchor(Pose pose) {
        this.pose = pose;
    }

    public Pose getPose() {
        return pose;
    }

    /**
     * Does nothing here; in ARCore, detach stops tracking the anchor.
     */
    public void detach() {
        // no device tracking to stop
    }

    public String getCloudAnchorId() {
        return cloudAnchorId;
    }

    public CloudAnchorState getCloudAnchorState() {
        return cloudAnchorState;
    }

    /** Sets the cloud state and id, as the cloud service would report them. */
    void setCloudAnchorState(CloudAnchorState state, String cloudAnchorId) {
        this.cloudAnchorState = state;
        this.cloudAnchorId = cloudAnchorId;
    }
}
