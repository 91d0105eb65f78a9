package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

/**
 * ScrollView that adjusts touch interception on older SDK levels and focus requests on newer ones.
 */
public final class KonyScrollView extends ScrollView {

    private boolean drawn;
    
    /**
     * Default constructor for ScrollView
     * 
     * @param context -- the Android context.
     */
    public KonyScrollView(Context context) {
        super(context);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Mark the tracker variable as drawn.
        if ( !drawn ) {
            drawn = true;
        }

    }

    @Override
    public final boolean dispatchTouchEvent(MotionEvent ev) {

        // Below Ice Cream Sandwich, each new gesture clears any earlier request to stop this view
        // intercepting touches, so scrolling can resume.
        if (KonyMain.mSDKVersion < android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH ) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                requestDisallowInterceptTouchEvent(false);
            }
        }

        return super.dispatchTouchEvent(ev);
    }

    @Override
    public final void requestChildFocus(View child, View focused) {
        // On newer SDK versions, a request without a focused view is ignored.
        if (KonyMain.mSDKVersion >= android.os.Build.VERSION_CODES.N_MR1 && focused == null) {
            // No need to request for focus change
            return;
        }
        super.requestChildFocus(child, focused);
    }

}
