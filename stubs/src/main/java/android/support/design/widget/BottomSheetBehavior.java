// Stand-in for android.support.design.widget.BottomSheetBehavior (support design 28 clashes with androidx appcompat at run time): keeps the sheet state and reports changes.
package android.support.design.widget;

import android.view.View;

public class BottomSheetBehavior<V extends View> {
	public static final int STATE_DRAGGING = 1;
	public static final int STATE_SETTLING = 2;
	public static final int STATE_EXPANDED = 3;
	public static final int STATE_COLLAPSED = 4;
	public static final int STATE_HIDDEN = 5;

	private final V sheet;
	private BottomSheetCallback callback;
	private int state = STATE_COLLAPSED;
	private int peekHeight;
	private boolean skipCollapsed;

	BottomSheetBehavior(V sheet) {
		this.sheet = sheet;
	}

	/** The behaviour of a bottom sheet container made by BottomSheetDialog. */
	@SuppressWarnings("unchecked")
	public static <V extends View> BottomSheetBehavior<V> from(V view) {
		if (view instanceof BottomSheetDialog.SheetContainer) {
			return (BottomSheetBehavior<V>) ((BottomSheetDialog.SheetContainer) view).behavior;
		}
		throw new IllegalArgumentException("The view is not associated with BottomSheetBehavior");
	}

	public void setBottomSheetCallback(BottomSheetCallback callback) {
		this.callback = callback;
	}

	public void setPeekHeight(int peekHeight) {
		this.peekHeight = Math.max(0, peekHeight);
	}

	public int getPeekHeight() {
		return peekHeight;
	}

	public void setSkipCollapsed(boolean skipCollapsed) {
		this.skipCollapsed = skipCollapsed;
	}

	public boolean getSkipCollapsed() {
		return skipCollapsed;
	}

	public void setState(int state) {
		if (state < STATE_DRAGGING || state > STATE_HIDDEN) {
			throw new IllegalArgumentException("Illegal state argument: " + state);
		}
		if (this.state == state) return;
		this.state = state;
		if (callback != null) {
			callback.onStateChanged(sheet, state);
			// Reported at once here; the real class passes through STATE_SETTLING and sliding
			// offsets first.
			callback.onSlide(sheet, state == STATE_EXPANDED ? 1f : state == STATE_HIDDEN ? -1f : 0f);
		}
	}

	public int getState() {
		return state;
	}

	public abstract static class BottomSheetCallback {
		public BottomSheetCallback() {
		}

		public abstract void onStateChanged(View bottomSheet, int newState);

		public abstract void onSlide(View bottomSheet, float slideOffset);
	}
}
