// Stand-in for Google ARCore (com.google.ar.core; its runtime needs a device and native libraries): no AR session here, objects only hold their values.
package com.google.ar.core;

import android.content.Context;

/** An AR session. Without the ARCore service no session can be made; anchors are plain value holders. */
public class Session {
    private Config config = new Config(this);

    public Session(Context context) {
    }

    public Config getConfig() {
        return config;
    }

    public void configure(Config config) {
        this.config = config;
    }

    public Anchor createAnchor(Pose pose) {
        return new Anchor(pose);
    }

    public Anchor hostCloudAnchor(Anchor anchor) {
        if (config.getCloudAnchorMode() != Config.CloudAnchorMode.ENABLED) {
            throw new IllegalStateException("Cloud anchors are not enabled in the session configuration");
        }
        Anchor hosted = new Anchor(anchor.getPose());
        // Always fails here; ARCore starts at TASK_IN_PROGRESS and contacts the service.
        hosted.setCloudAnchorState(Anchor.CloudAnchorState.ERROR_SERVICE_UNAVAILABLE, null);
        return hosted;
    }

    public Anchor resolveCloudAnchor(String cloudAnchorId) {
        if (config.getCloudAnchorMode() != Config.CloudAnchorMode.ENABLED) {
            throw new IllegalStateException("Cloud anchors are not enabled in the session configuration");
        }
        Anchor resolved = new Anchor(null);
        resolved.setCloudAnchorState(Anchor.CloudAnchorState.ERROR_SERVICE_UNAVAILABLE, cloudAnchorId);
        return resolved;
    }
}
