// Stand-in for Google ARCore (com.google.ar.core; its runtime needs a device and native libraries): no AR session here, objects only hold their values.
package com.google.ar.core;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class AugmentedImageDatabase {
    private final List<String> names = new ArrayList<>();

    public AugmentedImageDatabase(Session session) {
    }

    /**
     * Takes any decoded bitmap; ARCore also rejects low-quality images.
     */
    public int addImage(String name, Bitmap bitmap) {
        if (bitmap == null) {
            throw new IllegalArgumentException("image " + name + " could not be decoded");
        }
        names.add(name);
        return names.size() - 1;
    }
}
