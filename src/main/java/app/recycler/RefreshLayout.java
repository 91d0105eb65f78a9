package app.recycler;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import app.segment.ScrollEventHandler;

// The pull-to-refresh row above a segment list's rows (header) or push-to-refresh row below them (footer).
final class RefreshLayout extends LinearLayout implements PullRefreshConfig, PullRefreshHandler {
    private final boolean header;
    private final ScrollEventHandler handler;
    final TextView label;

    /**
     * handler may be null. Both refresh modes then read as off, and pull and push events are
     * dropped.
     */
    RefreshLayout(Context context, boolean header, ScrollEventHandler handler) {
        super(context);
        this.header = header;
        this.handler = handler;
        setGravity(Gravity.CENTER);
        label = new TextView(context);
        addView(label, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        setLayoutParams(new MarginLayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean isPullToRefreshEnabled() {
        // A header never reports push and a footer never reports pull, whatever the handler says.
        return header && handler != null && handler.isPullToRefreshEnabled();
    }

    @Override
    public boolean isPushToRefreshEnabled() {
        return !header && handler != null && handler.isPushToRefreshEnabled();
    }

    @Override
    public void onPullToRefresh(int state) {
        // state is not forwarded, so the handler only learns that the event happened.
        if (handler != null) {
            handler.onPull();
        }
    }

    @Override
    public void onPushToRefresh(int state) {
        if (handler != null) {
            handler.onPush();
        }
    }
}
