package com.solvavo.api.ui;

/**
 * Types of the asynchronous blur of images.
 */
public final class BlurSupport {
    /**
     * Holds only nested types and is never instantiated.
     */
    private BlurSupport() {
    }

    /** Receives a blur's result; the Vulkan path hands it to VulkanFilterWrapper.BlurCallback implementations. */
    public interface ResultCallback {
    }
}
