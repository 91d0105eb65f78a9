package app.animation;

import android.view.ViewTreeObserver;

/**
 * On a global layout, refreshes the owner and schedules delayed refreshes, then unregisters itself
 * from the target's observer once no layouts are pending.
 */
final class FlexNativeViewLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener 
{
	final FlexNativeView owner;
	
	FlexNativeViewLayoutListener(FlexNativeView owner)
	{
		this.owner = owner;
	}
	
	public void onGlobalLayout() 
	{
		if (!owner.attached)
		{
			return;
		}

		if (owner.callback == null)
		{
			return;
		}

		// Without a handler nothing can be posted, so the listener removes itself now to stop
		// further callbacks.
		if (owner.handler == null)
		{
			if (owner.targetView != null && owner.targetView.getViewTreeObserver().isAlive())
			{
				owner.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(owner.layoutListener);
			}
			return;
		}

		owner.callback.onLayoutRefresh();
		owner.pendingCount = owner.countPendingLayouts();
		// When no layouts are pending, an extra delayed refresh also clears pendingCount.
		if (owner.pendingCount <= 0) {
			owner.handler.postDelayed(new Runnable()
			{
				@Override
				public void run() 
				{
					owner.callback.onLayoutRefresh();
					owner.settling = false;
					owner.pendingCount = 0;
				}
			}, 100L);
		}

		owner.handler.postDelayed(new Runnable()
		{
			@Override
			public void run() 
			{
				owner.callback.onLayoutRefresh();
				// While layouts are pending the listener stays for the next layout pass.
				if (owner.pendingCount > 0)
				{
					return;
				}
				// isAlive is checked first because using a dead ViewTreeObserver throws
				// IllegalStateException.
				if (owner.targetView != null && owner.targetView.getViewTreeObserver().isAlive())
				{
					owner.targetView.getViewTreeObserver().removeOnGlobalLayoutListener(owner.layoutListener);
				}
				owner.settling = false;
			}
		}, 100L);
	}
}
