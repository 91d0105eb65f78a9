package com.solvavo.api.filters;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * The Vulkan blur of the native library vulkan_wrapper (loaded by VulkanFilterWrapper). Without the library the
 * constructor fails with IllegalStateException.
 */
final class VulkanImageProcessor {
    private final long handle;
    private Bitmap output;

    VulkanImageProcessor(Context context) {
        try {
            // Without the native library the call throws UnsatisfiedLinkError, which is turned
            // into IllegalStateException.
            handle = nativeCreate(context.getAssets());
        } catch (UnsatisfiedLinkError e) {
            throw new IllegalStateException("vulkan_wrapper is not loaded", e);
        }
        // A zero handle is the native side's sign that no Vulkan device could be set up.
        if (handle == 0) {
            throw new IllegalStateException("no Vulkan device");
        }
    }

    /** Uploads input and makes an output bitmap of its size; bufferCount buffers rotate between frames. */
    void configureInputAndOutput(Bitmap input, int bufferCount) {
        // A new output bitmap is made on every configure. blur returns this one until the next
        // configure.
        output = Bitmap.createBitmap(input.getWidth(), input.getHeight(), Bitmap.Config.ARGB_8888);
        nativeConfigure(handle, input, output, bufferCount);
    }

    Bitmap blur(float radius, int frameIndex) {
        nativeBlur(handle, radius, frameIndex);
        // Every call returns the same Bitmap object, not a fresh one.
        return output;
    }

    void cleanup() {
        nativeCleanup(handle);
    }

    private static native long nativeCreate(android.content.res.AssetManager assets);

    private static native void nativeConfigure(long handle, Bitmap input, Bitmap output, int bufferCount);

    private static native void nativeBlur(long handle, float radius, int frameIndex);

    private static native void nativeCleanup(long handle);
}
