/*
 * Turns touch gestures on a ScrollListView into list actions by reading and writing the owner's
 * fields directly. onDown records the item index under the finger, and onSingleTapConfirmed later
 * uses it to select that item and notify the owner's listener. onFling starts the owner's scroller
 * and posts message 1729 so the owner's handler animates the motion. onSingleTapUp clears the
 * highlight.
 */
package com.solvavo.api.ui;

import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * 
 * This class is used to implement the Flick gesture over the scrollable list view.
 * 
 */
final class FlingGestureListener extends GestureDetector.SimpleOnGestureListener {

	private ScrollListView owner;
	private int pressedIndex;
	private Rect hitRect;

	FlingGestureListener(ScrollListView listView) {
		this.owner = listView;
	}

	public final boolean onFling(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
		// Flings are refused while disabled or while a snap is running, so that they cannot
		// disturb the snap.
		if (!this.owner.flingEnabled || this.owner.snapForward || this.owner.snapBackward) {
			return false;
		}

		this.owner.flinging = true;
		// Uses three quarters of the vertical speed, for example 2000 px/s becomes 1500. The Y
		// range is unbounded, so the scroller alone decides the distance.
		final int velocity = (int)(velocityY * 0.75);
		this.owner.scroller.fling(0, 0, 0, velocity, 0, 0, Integer.MIN_VALUE, Integer.MAX_VALUE);
		this.owner.handler.sendEmptyMessage(1729);
		return true;
	}

	public final boolean onSingleTapConfirmed(final MotionEvent e) {
		if (this.pressedIndex >= 0) {
			this.owner.selectItem(this.pressedIndex);
		} else if (this.owner.highlightColor != -1) {
			((TextView)this.owner.getChildAt(2)).setTextColor(this.owner.highlightColor);
		}
		// Notifies only when the tap hit an item and selectedIndex is at most rowCount − 5. For
		// example, with rowCount 10 that means up to index 5.
		if(this.owner.onItemSelectListener != null && this.owner.selectedIndex <= this.owner.rowCount-1-4 && this.pressedIndex != -1 ) {
			this.owner.onItemSelectListener.onItemSelect(this.owner, this.owner.adapter.getItemAt(this.owner.selectedIndex));
		}
		return true;
	}

	public final boolean onDown(final MotionEvent e) {
		final int x = (int)e.getX();
		final int y = (int)e.getY();
		Rect rect;
		if ((rect = this.hitRect) == null) {
			this.hitRect = new Rect();
			rect = this.hitRect;
		}
		int index;
		index = this.owner.getChildCount() - 1;
		do {
			if (index < 0) {
				index = -1;
				break;
			}
			final View child = this.owner.getChildAt(index);
			if (child.getVisibility() == 0) {
				child.getHitRect(rect);
				if (rect.contains(x, y)) {
					// Mode 1985 subtracts 2, matching the adapter's two leading blank rows. For
					// example, child 3 with baseIndex 10 gives item 11.
					index = ((this.owner.mode == 1985) ? (this.owner.baseIndex + index - 2) : (this.owner.baseIndex + index));
					break;
				}
			}
			--index;
		} while (true);
		// Holds -1 when no visible child contains the point.
		this.pressedIndex = index;
		return true;
	}

	public final boolean onSingleTapUp(final MotionEvent e) {
		this.owner.unhighlightSelectedIndex(false);
		return true;
	}

}
