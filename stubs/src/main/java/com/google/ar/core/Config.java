// Stand-in for Google ARCore (com.google.ar.core; its runtime needs a device and native libraries): no AR session here, objects only hold their values.
package com.google.ar.core;

public class Config {
    public enum CloudAnchorMode {
        DISABLED, ENABLED
    }

    private CloudAnchorMode cloudAnchorMode = CloudAnchorMode.DISABLED;
    private AugmentedImageDatabase augmentedImageDatabase;

    public Config(Session session) {
    }

    public Config setCloudAnchorMode(CloudAnchorMode mode) {
        cloudAnchorMode = mode;
        return this;
    }

    public CloudAnchorMode getCloudAnchorMode() {
        return cloudAnchorMode;
    }

    public Config setAugmentedImageDatabase(AugmentedImageDatabase database) {
        augmentedImageDatabase = database;
        return this;
    }
}
