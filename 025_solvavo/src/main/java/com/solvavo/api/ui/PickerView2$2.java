package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Drives every scroll animation by reposting a message to itself each step; arg1 carries the
 * previous Y so each step moves by the difference only.
 */
final class PickerView2$2
  extends Handler
{
  private final PickerView2 picker;
  
  PickerView2$2(PickerView2 paramPickerView2, Looper paramLooper)
  {
    super(paramLooper);
    this.picker = paramPickerView2;
  }
  
  public final void handleMessage(Message paramMessage)
  {
    // The scroller is advanced once per message, before any branch reads its current Y.
    this.picker.scroller.computeScrollOffset();
    if (paramMessage.what == 1729)
    {
      int i1 = paramMessage.arg1;
      int i2 = this.picker.scroller.getCurrY();
      int i3 = i2 - i1;
      PickerView2 pickerView = this.picker;
      // totalScrolled adds the absolute step size, so moving up and down both increase it.
      pickerView.totalScrolled = (Math.abs(i3) + pickerView.totalScrolled);
      this.picker.scrollContent(i3);
      int i4 = this.picker.scroller.getFinalY();
      // A stop request ends the fling at once, ahead of the check for the final Y.
      if (this.picker.stopRequested)
      {
        this.picker.setScrollInProgress(false);
        this.picker.flinging = false;
      }
      else if (i4 == i2)
      {
        this.picker.onFlingEnd();
      }
      else
      {
        // If scrollingDown or scrollingUp got set during the fling, the fling loop hands over to
        // the 1731 phase over scrollDistance.
        if ((this.picker.scrollingDown) || (this.picker.scrollingUp))
        {
          this.picker.scroller.startScroll(0, 0, 0, this.picker.scrollDistance);
          this.picker.handler.sendEmptyMessage(1731);
          return;
        }
        Message nextMessage = Message.obtain();
        nextMessage.what = 1729;
        nextMessage.arg1 = i2;
        this.picker.handler.sendMessage(nextMessage);
      }
      return;
    }
    if (paramMessage.what == 1730)
    {
      int n = paramMessage.arg1;
      int i1 = paramMessage.arg2;
      int i2 = this.picker.scroller.getCurrY();
      int i3 = i2 - n;
      PickerView2 pickerView = this.picker;
      pickerView.totalScrolled = (Math.abs(i3) + pickerView.totalScrolled);
      // Direction 1037 flips the sign of each step, so the same rising scroller Y can move content
      // either way.
      if (this.picker.direction == 1037) {
        i3 = -i3;
      }
      this.picker.scrollContent(i3);
      // arg2 holds the target Y; the loop finishes once the scroller reaches or passes it.
      if (i2 >= i1)
      {
        this.picker.setDirection(-1);
        this.picker.flinging = false;
        this.picker.onScrollEnd();
        if (this.picker.listener != null) {
          this.picker.listener.onItemSelected(this.picker, this.picker.adapter.getItemAt(this.picker.currentIndex));
        }
        return;
      }
      Message nextMessage = Message.obtain();
      nextMessage.what = 1730;
      nextMessage.arg1 = i2;
      nextMessage.arg2 = i1;
      this.picker.handler.sendMessage(nextMessage);
      return;
    }
    if (paramMessage.what == 1731)
    {
      int m = paramMessage.arg1;
      int n = this.picker.scroller.getCurrY();
      int i1 = n - m;
      if (this.picker.scrollingDown) {
        this.picker.scrollBy(i1);
      } else if (this.picker.scrollingUp) {
        this.picker.scrollBy(-i1);
      }
      // Phase 1731 moves scrollDistance one way; phase 1732 then moves the same distance back with
      // the signs swapped.
      if (n >= this.picker.scroller.getFinalY())
      {
        this.picker.scroller.startScroll(0, 0, 0, this.picker.scrollDistance);
        this.picker.handler.sendEmptyMessage(1732);
        return;
      }
      Message nextMessage = Message.obtain();
      nextMessage.what = 1731;
      nextMessage.arg1 = n;
      this.picker.handler.sendMessage(nextMessage);
      return;
    }
    if (paramMessage.what == 1732)
    {
      int k = paramMessage.arg1;
      int m = this.picker.scroller.getCurrY();
      int n = m - k;
      if (this.picker.scrollingDown) {
        this.picker.scrollBy(-n);
      } else if (this.picker.scrollingUp) {
        this.picker.scrollBy(n);
      }
      if (m < this.picker.scroller.getFinalY())
      {
        Message nextMessage = Message.obtain();
        nextMessage.what = 1732;
        nextMessage.arg1 = m;
        this.picker.handler.sendMessage(nextMessage);
        return;
      }
      this.picker.setScrollingDown(false);
      this.picker.setScrollingUp(false);
      this.picker.flinging = false;
      this.picker.setScrollInProgress(false);
      this.picker.onScrollEnd();
      if (this.picker.listener != null)
      {
        PickerView2.ItemData values = this.picker.adapter.getItemAt(this.picker.currentIndex);
        this.picker.listener.onItemSelected(this.picker, values);
        return;
      }
    }
  }
}
