// Stand-in for Google Sceneform (com.google.ar.sceneform; not on Maven Central, its renderer needs a device): nodes only hold their values, nothing is drawn.
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.view.View;

import java.util.concurrent.CompletableFuture;

/** An Android view placed in the scene; the stand-in keeps the view. */
public class ViewRenderable extends Renderable {
    public enum VerticalAlignment {
        BOTTOM, CENTER, TOP
    }

    private final View view;

    private ViewRenderable(View view) {
        this.view = view;
    }

    public static Builder builder() {
        return new Builder();
    }

    public View getView() {
        return view;
    }

    public static final class Builder {
        private View view;

        public Builder setView(Context context, View view) {
            this.view = view;
            return this;
        }

        /**
         * Ignored here; Sceneform uses the alignment to place the view.
         */
        public Builder setVerticalAlignment(VerticalAlignment alignment) {
            return this;
        }

        public CompletableFuture<ViewRenderable> build() {
            CompletableFuture<ViewRenderable> future = new CompletableFuture<>();
            if (view == null) {
                future.completeExceptionally(new IllegalStateException("ViewRenderable view is not set"));
            } else {
                future.complete(new ViewRenderable(view));
            }
            return future;
        }
    }
}
