// Stand-in for Google ARCore (com.google.ar.core; its runtime needs a device and native libraries): no AR session here, objects only hold their values.
package com.google.ar.core;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/** A camera frame: without a device it holds only the trackables and hits handed to it. */
public class Frame {
    private final List<Trackable> updatedTrackables = new ArrayList<>();
    private final List<HitResult> hits = new ArrayList<>();

    public Frame(Collection<? extends Trackable> updatedTrackables, Collection<HitResult> hits) {
        this.updatedTrackables.addAll(updatedTrackables);
        this.hits.addAll(hits);
    }

    public <T extends Trackable> Collection<T> getUpdatedTrackables(Class<T> filterType) {
        List<T> result = new ArrayList<>();
        for (Trackable t : updatedTrackables) {
            if (filterType.isInstance(t)) {
                result.add(filterType.cast(t));
            }
        }
        return result;
    }

    /**
     * The coordinates are ignored and every given hit is returned; ARCore casts a ray.
     */
    public List<HitResult> hitTest(float xPx, float yPx) {
        return new ArrayList<>(hits);
    }
}
