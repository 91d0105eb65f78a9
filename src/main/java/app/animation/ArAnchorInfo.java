/*
 * Holds per-anchor data as plain mutable fields (a scale, a cloud anchor id and a label) behind
 * getters and setters, with no validation.
 */
package app.animation;

public final class ArAnchorInfo {

    /**
     * Starts at 1, so an anchor that is never given a scale reports 1.0; setScale also accepts
     * null.
     */
    private Double scale = 1d;
    private String cloudAnchorId;
    private String anchorLabel;

    public final Double getScale() {
        return scale;
    }

    public final String getCloudAnchorId() {
        return cloudAnchorId;
    }

    public final void setCloudAnchorId(String cloudAnchorId) {
        this.cloudAnchorId = cloudAnchorId;
    }

    public final String getAnchorLabel() {
        return anchorLabel;
    }

    public final void setAnchorLabel(String anchorLabel) {
        this.anchorLabel = anchorLabel;
    }

    public final void setScale(Double scale) {
        this.scale = scale;
    }
}
