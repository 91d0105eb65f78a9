/*
 * A vertically centred row holding one focusable TextView, which BackgroundHolder styles and backs
 * with the header background.
 */
package ui.flex;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

final class TextContainer extends LinearLayout {
	TextView label;
	public TextContainer(SegmentLayout host, Context context) {
		super(context);
		label = new TextView(context);
		label.setFocusable(true);
		addView(label);
		setGravity(Gravity.CENTER_VERTICAL);
	}
}
