/*
 * Draws a divider under each row of a vertical RecyclerView and reserves room for it in the item
 * offsets. The divider is a flat-colour drawable whose colour and thickness can be changed. onDraw
 * paints into exactly the strip that getItemOffsets leaves below each row.
 */
package ui.flex;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public final class ListDividerDecoration extends RecyclerView.ItemDecoration {
    private Drawable divider;
    private int dividerHeight;
    private int mOrientation;

    public ListDividerDecoration(int orientation) {
        this.divider = new ColorDrawable(Color.GRAY);
        this.dividerHeight = com.solvavo.api.ui.Skin.dpToPx(1);
        // Only the vertical orientation is used; the argument is ignored.
        orientation = 1;
        if (orientation != 0 && orientation != 1) {
            throw new IllegalArgumentException("invalid orientation");
        } else {
            this.mOrientation = orientation;
        }
    }

    public final void setDividerColor(int dividerColor) {
        // Replaces the drawable, so the new colour applies from the next draw pass.
        this.divider = new ColorDrawable(dividerColor);
    }

    public final void setDividerHeight(int dividerHeight) {
        // Both onDraw and getItemOffsets read this value, so the drawn thickness and the reserved
        // space stay equal.
        this.dividerHeight = dividerHeight;
    }

    public final int getDividerHeight() {
        return this.dividerHeight;
    }

    /**
     * RecyclerView reaches this two-argument overload through the default three-argument onDraw.
     */
    public final void onDraw(Canvas c, RecyclerView parent) {
        if(this.mOrientation == 1) {
            int childCount;
            if((childCount = parent.getChildCount()) != 0) {
                int left = parent.getPaddingLeft();
                int right = parent.getWidth() - parent.getPaddingRight();

                for(int i = 0; i < childCount; ++i) {
                    View child = parent.getChildAt(i);
                    // Zero-height rows are skipped, so collapsed rows leave no line.
                    if(child.getHeight() != 0) {
                        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                        // The divider starts right below the row's bottom margin and spans the
                        // padded width; e.g. a row ending at 400 with margin 8 and divider height
                        // 2 gets the strip from 408 to 410.
                        int itemTop = child.getBottom() + params.bottomMargin;
                        int itemBottom = itemTop + this.dividerHeight;
                        this.divider.setBounds(left, itemTop, right, itemBottom);
                        this.divider.draw(c);
                    }
                }
            }
        } else {
            int top = parent.getPaddingTop();
            int bottom = parent.getHeight() - parent.getPaddingBottom();
            int childCount = parent.getChildCount();

            for(int i = 0; i < childCount; ++i) {
                View child = parent.getChildAt(i);
                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams)child.getLayoutParams();
                int itemLeft = child.getRight() + params.rightMargin;
                int itemRight = itemLeft + this.divider.getIntrinsicHeight();
                this.divider.setBounds(itemLeft, top, itemRight, bottom);
                this.divider.draw(c);
            }
        }

    }

    public final void getItemOffsets(Rect outRect, int itemPosition, RecyclerView parent) {
        if(this.mOrientation == 1) {
            // Reserves dividerHeight below every row, the strip that onDraw fills.
            outRect.set(0, 0, 0, this.dividerHeight);
        } else {
            outRect.set(0, 0, this.dividerHeight, 0);
        }

    }
}
