/*
 * Reacts to global layout callbacks by re-running the manager's layout pass and scheduling
 * follow-up refreshes on the manager's handler. It shares state with the manager through
 * isLayoutPending and pendingDelay. The manager's globalLayoutListener is removed after the
 * scheduled refresh, so one registration produces a single burst of refreshes.
 */
package app.anchor;

import android.view.ViewTreeObserver;

final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final AnchorLayoutManager manager;

    LayoutListener(AnchorLayoutManager manager) {
        this.manager = manager;
    }

    public final void onGlobalLayout() {
        // Ignores callbacks while detached or before a layout pass exists.
        if (!this.manager.isAttached || this.manager.layoutPass == null) {
            return;
        }

        // Without a handler nothing can be scheduled, so the listener is unregistered at once.
        if (this.manager.handler == null) {
            if (this.manager.rootView != null
                    && this.manager.rootView.getViewTreeObserver().isAlive()) {
                this.manager.rootView.getViewTreeObserver()
                        .removeOnGlobalLayoutListener(this.manager.globalLayoutListener);
            }
            return;
        }

        manager.layoutPass.refresh();

        // The computed delay only decides whether an extra refresh is posted; both posts use a
        // fixed 100 ms.
        manager.pendingDelay = manager.computeLayoutDelay();

        if (manager.pendingDelay <= 0) {
            manager.handler.postDelayed(new Runnable() {
                private LayoutListener listener;

                {
                    listener = LayoutListener.this;
                }

                @Override
                public final void run() {
                    listener.manager.layoutPass.refresh();
                    listener.manager.isLayoutPending = false;
                    listener.manager.pendingDelay = 0;
                }
            }, 100);

        }

        // Always posted: the last refresh, listener removal and clearing of isLayoutPending.
        manager.handler.postDelayed(new Runnable() {
            private LayoutListener listener;

            {
                listener = LayoutListener.this;
            }

            @Override
            public final void run() {
                listener.manager.layoutPass.refresh();
                if (listener.manager.rootView != null
                        && listener.manager.rootView.getViewTreeObserver().isAlive()) {
                    listener.manager.rootView.getViewTreeObserver()
                            .removeOnGlobalLayoutListener(listener.manager.globalLayoutListener);
                }
                listener.manager.isLayoutPending = false;
            }
        }, 100);
    }
}
