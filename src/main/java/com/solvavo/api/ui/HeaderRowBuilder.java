package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * Builds a grid line of a data grid: row type 1 is a horizontal divider across the grid, 2 a vertical
 * separator between cells. Colour and line style can change after build.
 */
final class HeaderRowBuilder {
    private final Context context;
    /**
     * 1 is a horizontal divider, any other value a vertical separator.
     */
    private int rowType = 1;
    private int color;
    private int spacing = 1;
    private int lineStyle;
    private boolean dividerVisible;
    private LineView view;

    HeaderRowBuilder(Context context) {
        this.context = context;
    }

    void setRowType(int rowType) {
        this.rowType = rowType;
    }

    void setBackgroundColor(int color) {
        this.color = color;
        // Colour is read at draw time, so a redraw is enough.
        if (view != null) view.invalidate();
    }

    /** line thickness in pixels */
    void setSpacing(int spacing) {
        // build reads this for the view's size, so set it before build. A later value changes only
        // the stroke drawn, not the layout size.
        this.spacing = spacing;
    }

    /** 0 solid, 1 dotted */
    void setLineStyle(int lineStyle) {
        this.lineStyle = lineStyle;
        if (view != null) view.invalidate();
    }

    void setDividerVisible(boolean visible) {
        dividerVisible = visible;
        // Before build, the flag is kept for build, which applies it only to a divider; a
        // separator is left visible.
        if (view != null) view.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    void build() {
        view = new LineView(context);
        if (rowType == 1) {
            // A divider is full width and spacing pixels tall.
            view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, spacing));
            view.setVisibility(dividerVisible ? View.VISIBLE : View.GONE);
        } else {
            view.setLayoutParams(new LinearLayout.LayoutParams(spacing, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    View getView() {
        return view;
    }

    private final class LineView extends View {
        private final Paint paint = new Paint();

        LineView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            paint.setColor(color);
            paint.setStrokeWidth(spacing);
            // A dotted line is spacing on and twice spacing off: spacing 2 draws 2 pixels, then
            // leaves a gap of 4.
            paint.setPathEffect(lineStyle == 1 ? new DashPathEffect(new float[] {spacing, 2 * spacing}, 0) : null);
            // The stroke is centred on the middle, so a line spacing pixels thick fills the view
            // from 0 to spacing.
            float middle = spacing / 2f;
            if (rowType == 1) {
                canvas.drawLine(0, middle, getWidth(), middle, paint);
            } else {
                canvas.drawLine(middle, 0, middle, getHeight(), paint);
            }
        }
    }
}
