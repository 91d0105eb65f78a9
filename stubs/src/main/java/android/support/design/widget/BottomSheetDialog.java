// Stand-in for android.support.design.widget.BottomSheetDialog (support design 28 clashes with androidx appcompat at run time): a Dialog whose content sits in a sheet container carrying a BottomSheetBehavior.
package android.support.design.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {
	private SheetContainer sheet;

	public BottomSheetDialog(Context context) {
		this(context, 0);
	}

	public BottomSheetDialog(Context context, int theme) {
		super(context, theme);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Only this overload wraps the content here; the real dialog also wraps the layout-id and
	 * layout-params overloads.
	 */
	@Override
	public void setContentView(View view) {
		sheet = new SheetContainer(getContext());
		sheet.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		super.setContentView(sheet);
		Window window = getWindow();
		if (window != null) {
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			window.setGravity(Gravity.BOTTOM);
		}
	}

	@Override
	public void show() {
		super.show();
		if (sheet != null && sheet.behavior.getSkipCollapsed()) {
			sheet.behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
		}
	}

	/** The frame around the dialog content that owns the sheet's behaviour. */
	static final class SheetContainer extends FrameLayout {
		final BottomSheetBehavior<FrameLayout> behavior;

		SheetContainer(Context context) {
			super(context);
			behavior = new BottomSheetBehavior<FrameLayout>(this);
		}
	}
}
