/*
 * ScrollView whose touch handling never throws: an exception from the normal handling is logged
 * and the event is still reported as consumed.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

final class PopupScrollView extends ScrollView {
    public PopupScrollView(Context context) {
        super(context);
    }


    public boolean onTouchEvent(MotionEvent evt) {
        // Starts as true, so a failing super call still reports the event as handled.
        boolean retValue = true;
        try {
            retValue = super.onTouchEvent(evt);
        } catch (Exception e) {

            KonyApplication.getKonyLoggerInstance().log(0, "PopupScrollView", "PopupScrollView onTouchEvent Exception -- " + e);
        }
        return retValue;
    }

    @Override public void requestChildFocus( View child, View focused) {

        // on API 25 and above, ignore requests without a focused view
        if( KonyMain.mSDKVersion >= Build.VERSION_CODES.N_MR1 && focused == null ) return;
        super.requestChildFocus(child, focused);
    }
}
