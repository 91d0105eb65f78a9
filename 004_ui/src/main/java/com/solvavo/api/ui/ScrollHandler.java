/*
 * Drives the list's scroll animations on the handler's thread by re-posting a message for each
 * step. Each step advances the owner's Scroller and moves the children by the change since the
 * previous step, which arg1 carries. It then either posts the next step or finishes. Code 1729
 * follows a fling and ends in settle() or a bounce. Code 1730 scrolls toward the target in arg2.
 * Codes 1731 and 1732 are the outward and return legs of a bounce.
 */
package com.solvavo.api.ui;

import android.os.Handler;
import android.os.Message;

/**
 * 
 * This class defines the handler for handling custom messages
 * 
 */
final class ScrollHandler extends Handler {

	private ScrollListView owner;

	ScrollHandler(final ScrollListView reference) {
		this.owner = reference;
	}

	public final void handleMessage(final Message msg) {
		// Must run first so that getCurrY reflects the elapsed time.
		this.owner.scroller.computeScrollOffset();
		if (msg.what == 1729) {
			// An empty first message has arg1 0, which matches the fling starting at 0.
			final int plast = msg.arg1;
			final int curr = this.owner.scroller.getCurrY();
			final int delta = curr - plast;
			// Counts absolute movement, so motion back and forth adds up both ways.
			this.owner.scrollDistance += Math.abs(delta);
			this.owner.offsetChildren(delta);
			final int scrollerfinal = this.owner.scroller.getFinalY();
			// Checked before the end test, so a stop request takes priority over settling or
			// bouncing.
			if (this.owner.pendingStop) {
				this.owner.finishFling(false);
				this.owner.flinging = false;
			}
			else if (scrollerfinal == curr) {
				this.owner.settle();
			} else if (this.owner.snapForward || this.owner.snapBackward) {
				// The bounce restarts from 0, and the empty message gives arg1 0, so the deltas
				// stay consistent.
				this.owner.scroller.startScroll(0, 0, 0, this.owner.bounceDistance);
				this.owner.handler.sendEmptyMessage(1731);
			} else {
				final Message next = Message.obtain();
				next.what = 1729;
				next.arg1 = curr;
				this.owner.handler.sendMessage(next);
			}
		} else if (msg.what == 1730) {
			final int plast = msg.arg1;
			final int pfinal = msg.arg2;
			final int curr = this.owner.scroller.getCurrY();
			final int delta = curr - plast;
			this.owner.scrollDistance += Math.abs(delta);
			int scrollAmount;
			// Direction 1037 reverses the scroll sign.
			if (this.owner.direction == 1037) {
				scrollAmount = -delta;
			} else {
				scrollAmount = delta;
			}
			this.owner.offsetChildren(scrollAmount);
			// For example, with pfinal 120, a step from 100 to 125 finishes, and the 5 px
			// overshoot has already been applied.
			if (curr >= pfinal) {
				this.owner.highlightSelectedIndex(-1);
				this.owner.flinging = false;
				this.owner.onScrollFinished();
				if(this.owner.onItemSelectListener != null)
				{
					this.owner.onItemSelectListener.onItemSelect(this.owner, this.owner.adapter.getItemAt(this.owner.selectedIndex));
				}
			}
			else {
				final Message next = Message.obtain();
				next.what = 1730;
				next.arg1 = curr;
				next.arg2 = pfinal;
				this.owner.handler.sendMessage(next);
			}
		} else if (msg.what == 1731) {
			final int plast = msg.arg1;
			final int curr = this.owner.scroller.getCurrY();
			final int delta = curr - plast;
			if (this.owner.snapForward) {
				this.owner.moveChildren(delta);
			} else if (this.owner.snapBackward) {
				this.owner.moveChildren(-delta);
			} 
			// Both legs cover bounceDistance with opposite signs. For example, with a distance of
			// 30 the children move 30 out, then 30 back.
			if (curr >= this.owner.scroller.getFinalY()) {
				this.owner.scroller.startScroll(0, 0, 0, this.owner.bounceDistance);
				this.owner.handler.sendEmptyMessage(1732);
			} else {
				final Message next = Message.obtain();
				next.what = 1731;
				next.arg1 = curr;
				this.owner.handler.sendMessage(next);
			}
		} else if (msg.what == 1732) {
			final int plast = msg.arg1;
			final int curr = this.owner.scroller.getCurrY();
			final int delta = curr - plast;
			if (this.owner.snapForward) {
				this.owner.moveChildren(-delta);
			}
			else if (this.owner.snapBackward) {
				this.owner.moveChildren(delta);
			} 
			if (curr >= this.owner.scroller.getFinalY()) {
				// The snap flags are cleared here, and this is the only place these handlers clear
				// them, so a new fling is refused until this point.
				this.owner.setSnapForward(false);
				this.owner.setSnapBackward(false);
				this.owner.flinging = false;
				this.owner.finishFling(false);
				this.owner.onScrollFinished();
				if(this.owner.onItemSelectListener != null)
				{
					this.owner.onItemSelectListener.onItemSelect(this.owner, this.owner.adapter.getItemAt(this.owner.selectedIndex));
				}
				return;
			}
			final Message next = Message.obtain();
			next.what = 1732;
			next.arg1 = curr;
			this.owner.handler.sendMessage(next);
		}
	}
}
