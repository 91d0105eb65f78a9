// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform.rendering;

import android.content.Context;

import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;

/** A model: the builder reads the source bytes; the model is not drawn. */
public class ModelRenderable extends Renderable {
    private final byte[] source;

    private ModelRenderable(byte[] source) {
        this.source = source;
    }

    public static Builder builder() {
        return new Builder();
    }

    public static final class Builder {
        private Callable<InputStream> source;

        public Builder setSource(Context context, int rawResourceId) {
            source = () -> context.getResources().openRawResource(rawResourceId);
            return this;
        }

        public Builder setSource(Context context, Callable<InputStream> inputStreamCreator) {
            source = inputStreamCreator;
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            if (source == null) {
                future.completeExceptionally(new IllegalStateException("ModelRenderable source is not set"));
                return future;
            }
            // Read at once and any bytes succeed; Sceneform loads asynchronously and parses the
            // model.
            try (InputStream in = source.call()) {
                future.complete(new ModelRenderable(in.readAllBytes()));
            } catch (Exception e) {
                future.completeExceptionally(e);
            }
            return future;
        }
    }
}
