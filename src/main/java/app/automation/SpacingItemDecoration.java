/*
 * Gives RecyclerView items spacing on their right and bottom edges, while header and footer rows
 * get none. Both spacing values start at zero. They change only through updatePrimarySpacing and
 * updateSecondarySpacing, which resolve the string specs set earlier against sizes taken from a
 * GridLayoutManager. An update called before its spec is set leaves the current value unchanged.
 * getItemOffsets reads whatever values are current, so an update takes effect from the next offset
 * calculation.
 */
package app.automation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.animation.FlexNativeView.FlexUnits;
import app.segment.GridLayoutManager;
import app.segment.Row;
import app.segment.SegAdapterBase;

import com.solvavo.api.ui.Skin;

public final class SpacingItemDecoration extends RecyclerView.ItemDecoration {
	/**
	 * Pixel value, used as the bottom offset in vertical mode.
	 */
	private int primarySpacing;
	private String primarySpec;
	private int secondarySpacing;
	private String secondarySpec;
	private int mOrientation;

	public SpacingItemDecoration(int orientation) {
		new ColorDrawable(Color.GRAY);
		this.primarySpacing = Skin.dpToPx(0);
		new ColorDrawable(Color.GRAY);
		this.secondarySpacing = Skin.dpToPx(0);
		// the requested orientation is not used; the decoration is always vertical
		int verticalOrientation = 1;
		if (verticalOrientation != 0) {
			if (verticalOrientation != 1) {
				throw new IllegalArgumentException("invalid orientation");
			}
		}
		this.mOrientation = verticalOrientation;
	}

	public final void setPrimarySpec(String str) {
		this.primarySpec = str;
	}

	public final void setSecondarySpec(String str) {
		this.secondarySpec = str;
	}

	public final void onDraw(Canvas canvas, RecyclerView recyclerView) {
		int childCount;
		if (this.mOrientation == 1) {
			if ((childCount = recyclerView.getChildCount()) == 0) {
				return;
			} else {
				return;
			}
		}
		if ((childCount = recyclerView.getChildCount()) == 0) {
			return;
		}
	}

	public final void getItemOffsets(Rect rect, View view, RecyclerView recyclerView, RecyclerView.State state) {
		int position;
		int excluded;
		Row item;
		SegAdapterBase adapter = (SegAdapterBase) recyclerView.getAdapter();
		position = (recyclerView).getChildAdapterPosition(view);
		// The row is looked up by adapter position, and a row that is either a header or a footer
		// is excluded from spacing.
		if (!(item = adapter.data.getRow(position)).isHeader) {
			if (!item.isFooter) {
				excluded = 0;
			} else {
				excluded = 1;
			}
		} else {
			excluded = 1;
		}

		if (excluded != 0) {
			rect.set(0, 0, 0, 0);
		} else if (this.mOrientation == 1) {
			// In vertical mode the secondary spacing goes to the right and the primary spacing to
			// the bottom. For example, primary 8 and secondary 4 give the rect (0, 0, 4, 8).
			rect.set(0, 0, this.secondarySpacing, this.primarySpacing);
		} else {
			rect.set(0, 0, this.primarySpacing, this.secondarySpacing);
		}
	}

	public final void updateSecondarySpacing(GridLayoutManager layoutManager) {
		if (this.secondarySpec == null) {
			return;
		}
		int endSpace = layoutManager.getOrientationTotalSpace();
		// The spec is parsed with dp as the default unit and resolved against the layout manager's
		// orientation total space, so a relative spec scales with that size.
		this.secondarySpacing = (int) FlexUnits.resolve(FlexUnits.parse(this.secondarySpec), FlexUnits.UNIT_DP, endSpace);
	}

	public final void updatePrimarySpacing(GridLayoutManager layoutManager) {
		if (this.primarySpec == null) {
			return;
		}
		// The primary spec resolves against getTotalSpace, not against the orientation total
		// space.
		int totalSpace = layoutManager.getTotalSpace();
		this.primarySpacing = (int) FlexUnits.resolve(FlexUnits.parse(this.primarySpec), FlexUnits.UNIT_DP, totalSpace);
	}
}
