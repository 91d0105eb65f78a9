/*
 * A ScrollView that changes touch dispatch and child focus requests depending on the platform
 * version reported by KonyMain.mSDKVersion.
 */
package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

import com.solvavo.android.KonyMain;

public final class CustomScrollView extends ScrollView {
   private boolean hasDrawn;
   public CustomScrollView(Context context) {
      super(context);
   }

   protected final void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      if (!this.hasDrawn) {
            this.hasDrawn = true;
      }

   }

   public final boolean dispatchTouchEvent(MotionEvent event) {
      // Below Ice Cream Sandwich, each ACTION_DOWN clears any earlier request that blocked
      // interception, so this view can again take over a new gesture for scrolling.
      if (KonyMain.mSDKVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH && event.getAction() == MotionEvent.ACTION_DOWN) {
         this.requestDisallowInterceptTouchEvent(false);
      }

      return super.dispatchTouchEvent(event);
   }

   public final void requestChildFocus(View child, View focused) {
      // From N_MR1 on, a call with a null focused view is dropped instead of being passed to
      // ScrollView; on older versions every call is passed on.
      if (KonyMain.mSDKVersion < Build.VERSION_CODES.N_MR1 || focused != null) {
         super.requestChildFocus(child, focused);
      }
   }

   public interface FormHeightListener {
      void onFormHeightChanged(int height);
   }
}
