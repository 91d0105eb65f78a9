/*
 * Loads a native library once when the class is initialised. Each instance builds a
 * VulkanImageProcessor and records success in the static available flag, which all instances
 * share. blurAsync runs one blur on a new thread, hands the result to the caller's callback, then
 * cleans up the processor and clears available. After that, later calls return at once until a new
 * instance succeeds.
 */
package com.solvavo.api.filters;

import android.content.Context;
import android.graphics.Bitmap;

import com.solvavo.android.KonyApplication;

public final class VulkanFilterWrapper {
    private static boolean libraryLoaded = false;
    private VulkanImageProcessor processor;
    private int frameIndex = 0;
    private int frameCount = 2;
    public static boolean available = false;

    static {
        String[] requiredFeatures = {
                "blur",
                "brightness",
                "colourClamp",

        };
        // A load failure is only logged, so class initialisation still completes.
        if (!libraryLoaded) {
            try {
                // Load the shared library
                System.loadLibrary("vulkan_wrapper");
                libraryLoaded = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                KonyApplication.getKonyLoggerInstance().log(2, "VulkanFactoryWrapper", "unable load vulkan_wrapper library");
            }
        }

    }

    public VulkanFilterWrapper(Context context) {

        try {
            processor = new VulkanImageProcessor(context);
            available = true;
        } catch (Exception ex) {
            available = false;
            KonyApplication.getKonyLoggerInstance().log(2, "VulkanFactoryWrapper", "unable to intialize  vulkan Context");
        }
    }

    /**
     * The callback runs on the worker thread, not the caller's. The work locks on processor, so
     * two pending blurs on one instance run one after the other.
     */
    public final synchronized void blurAsync(Bitmap inputBitmap, float radius, final BlurCallback callback) {
        if (!available) return;

        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (processor) {
                processor.configureInputAndOutput(inputBitmap, 2);

                // Perform blur
                Bitmap result = processor.blur(radius,0);

                callback.onBlurComplete(result);

                // Cycle to next frame
                frameIndex = (frameIndex + 1) % frameCount;

                // Cleanup this operation's resources
                processor.cleanup();
                available = false;
                }
            }
        }).start();
    }

    public interface BlurCallback {
        void onBlurComplete(Bitmap result);
    }
}
