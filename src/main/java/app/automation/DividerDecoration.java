/*
 * Draws a colored bar below each visible row of a RecyclerView and reserves the same space under
 * each item through item offsets. The bar is gray and 1 dp high until setDividerColor or
 * setDividerHeight changes it. The layout is fixed to vertical whatever orientation the
 * constructor receives.
 */
package app.automation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.solvavo.api.ui.Skin;

public final class DividerDecoration extends RecyclerView.ItemDecoration {

    private Drawable dividerDrawable;
    private int dividerHeight;
    private int mOrientation;
    
    public DividerDecoration(int orientation) {
        dividerDrawable = new ColorDrawable(Color.GRAY);
        // dpToPx converts 1 dp to pixels, so the default bar is one density-independent pixel
        // high.
        dividerHeight = Skin.dpToPx(1);
        
        // the orientation argument is not applied; dividers are always laid out vertically
        int appliedOrientation = LinearLayoutManager.VERTICAL;
        if (appliedOrientation != LinearLayoutManager.HORIZONTAL && appliedOrientation != LinearLayoutManager.VERTICAL)
            throw new IllegalArgumentException("invalid orientation");
        mOrientation = appliedOrientation;
        
    }
    
    public final void setDividerColor(int color) {
        // Each call replaces the drawable, so later draws use the new color.
        dividerDrawable = new ColorDrawable(color);
    }
    
    public final void setDividerHeight(int height) {
        dividerHeight = height;
    }
    
    public final int getDividerHeight() {
        return dividerHeight;
    }
    
    @Override
    public final void onDraw(Canvas c, RecyclerView parent) {
        if (mOrientation == LinearLayoutManager.VERTICAL)
            drawVertical(c, parent);
        else drawHorizontal(c, parent);
    }
    
    private void drawVertical(Canvas c, RecyclerView parent) {
        // The bar spans the parent's width inside its left and right padding.
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();
        
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            // Rows with zero height get no divider.
            if (child.getHeight() == 0)
                continue;
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The bar starts below the child's bottom margin: a child bottom of 200, a margin of 0
            // and a height of 3 give bounds from 200 to 203, filling the gap getItemOffsets
            // reserved.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + dividerHeight;
            dividerDrawable.setBounds(left, top, right, bottom);
            dividerDrawable.draw(c);
        }
    }
    
    public void drawHorizontal(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getHeight() - parent.getPaddingBottom();
        
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            // In this layout the bar's width is the drawable's intrinsic height, not
            // dividerHeight.
            final int right = left + dividerDrawable.getIntrinsicHeight();
            dividerDrawable.setBounds(left, top, right, bottom);
            dividerDrawable.draw(c);
        }
    }
    
    @Override
    public final void getItemOffsets(Rect outRect, int position, RecyclerView parent) {
        // Adding dividerHeight at the bottom of each item leaves room for the bar that
        // drawVertical paints.
        if (mOrientation == LinearLayoutManager.VERTICAL)
            outRect.set(0, 0, 0, dividerHeight);
        else outRect.set(0, 0, dividerHeight, 0);
    }
}
