// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform.rendering;

import java.util.HashMap;
import java.util.Map;

public class Material {
    private final Map<String, ExternalTexture> externalTextures = new HashMap<>();

    public void setExternalTexture(String name, ExternalTexture texture) {
        externalTextures.put(name, texture);
    }
}
