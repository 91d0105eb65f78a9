package com.solvavo.api.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Gesture callbacks for the picker: a tap selects the row under the finger, a fling starts a
 * message-driven scroll.
 */
final class PickerView2$1
  extends GestureDetector.SimpleOnGestureListener
{
  private Rect hitRect;
  private int touchedIndex;
  private final PickerView2 picker;
  
  PickerView2$1(PickerView2 paramPickerView2)
  {
    this.picker = paramPickerView2;
  }
  
  public final boolean onDown(MotionEvent paramMotionEvent)
  {
    int i = (int)paramMotionEvent.getX();
    int j = (int)paramMotionEvent.getY();
    if (this.hitRect == null) {
      this.hitRect = new Rect();
    }
    // Children are tested from last to first so that, where hit rects overlap, the view drawn on
    // top wins; only visible children count.
    int k = this.picker.getChildCount();
    int m = k - 1;
    // walk the visible children from the top-most one to find the one under the touch point
    for (;;)
    {
      if (m < 0)
      {
        // No child under the touch point: -1 tells the tap handler to skip selection and the
        // listener callback.
        this.touchedIndex = -1;
        return true;
      }
      View localView = this.picker.getChildAt(m);
      if (localView.getVisibility() == 0)
      {
        localView.getHitRect(this.hitRect);
        Rect localRect = this.hitRect;
        int n = i;
        int i1 = j;
        if (localRect.contains(n, i1)) {
          break;
        }
      }
      m -= 1;
    }
    // In layout mode 1985 the child position is shifted down by 2 before baseIndex is added, e.g.
    // child 3 with baseIndex 10 gives item 11.
    if (this.picker.layoutMode == 1985) {
      m = this.picker.baseIndex + (m - 2);
    } else {
      m = this.picker.baseIndex + m;
    }
    this.touchedIndex = m;
    return true;
  }
  
  public final boolean onFling(MotionEvent paramMotionEvent1, MotionEvent paramMotionEvent2, float paramFloat1, float paramFloat2)
  {
    // A new fling is refused while a scrollingDown or scrollingUp animation is running, so two
    // scroll loops never drive the scroller at once.
    if ((!this.picker.flingable) || (this.picker.scrollingDown) || (this.picker.scrollingUp)) {
      return false;
    }
    this.picker.flinging = true;
    double d = paramFloat2;
    // Fling velocity is damped to 75%, and the unbounded Y range leaves stopping to the scroller's
    // own deceleration.
    this.picker.scroller.fling(0, 0, 0, (int)(0.75D * d), 0, 0, -2147483648, Integer.MAX_VALUE);
    this.picker.handler.sendEmptyMessage(1729);
    return true;
  }
  
  public final boolean onSingleTapConfirmed(MotionEvent paramMotionEvent)
  {
    if (this.touchedIndex >= 0) {
      this.picker.selectItem(this.touchedIndex);
    } else if (this.picker.highlightColor != -1) {
      ((TextView)this.picker.getChildAt(2)).setTextColor(this.picker.highlightColor);
    }
    // The listener only fires after a tap on a row, and only while currentIndex stays within
    // itemCount - 4.
    if ((this.picker.listener != null) && (this.picker.currentIndex <= -1 + this.picker.itemCount - 4) && (this.touchedIndex != -1)) {
      this.picker.listener.onItemSelected(this.picker, this.picker.adapter.getItemAt(this.picker.currentIndex));
    }
    return true;
  }
  
  public final boolean onSingleTapUp(MotionEvent paramMotionEvent)
  {
    this.picker.setDragging(false);
    return true;
  }
}
