/*
 * Builds and styles the header row of a table. Callers register ColumnInfo entries with addColumn,
 * and then createView builds a vertical container once: a spacer, a row of TextCell headers
 * separated by spacers, and a footer spacer. Columns must be added before the first createView
 * call, because later calls return the cached container and any later columns are not shown. The
 * background style and visibility can be set before or after the views exist; they are stored and
 * applied when the views are built. cleanup releases the views and the lists.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Iterator;

public final class ColumnLayout {

    /**
     * Ordered ColumnInfo entries; GridSection reads this list directly so that its cells line up
     * with the header cells.
     */
    protected ArrayList columns;
    private RowContainer columnsLayout;
    private LinearLayout container;
    private View headerView;
    private View footerView;
    /**
     * One TextCell per header column, filled by createView and restyled by applyBackground.
     */
    ArrayList cells;
    private TableFactory factory;
    private Skin backgroundStyle;
    /**
     * Kept so that a visibility set before createView is applied when the views are built.
     */
    private boolean visible;
    private ColumnClickListener columnClickListener;

    public ColumnLayout(final TableFactory factory) {
        this.factory = factory;
        visible = true;
        backgroundStyle = null;
        columns = new ArrayList();
        cells = new ArrayList();
        columnClickListener = null;
    }

    public final void setBackgroundStyle(final Skin style) {

        // Compares by identity, so setting the same style object again does not restyle the row.
        if (backgroundStyle != style) {
            backgroundStyle = style;
            applyBackground();
        }
    }

    public final void setVisible(final boolean visible) {
        this.visible = visible;

        // Before createView the views do not exist yet; createView applies the stored flag
        // instead.
        if (container != null) {
            headerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            columnsLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public final void addColumn(final ColumnInfo info) {

        // ColumnInfo does not override equals, so this rejects only the same instance added twice;
        // two objects with the same name are both accepted.
        if (columns.contains(info)) {
            throw new RuntimeException("Column already exists : " + info.name);
        }
        columns.add(info);
    }

    protected final View createView() {

        // Built only once; later calls return the same container, so columns added afterwards
        // never appear.
        if (container != null) {
            return container;
        }
        container = new LinearLayout(factory.context);
        container.setOrientation(LinearLayout.VERTICAL);
        headerView = factory.createSpacerView();
        container.addView(headerView);
        columnsLayout = new RowContainer(factory.context);
        // Weight 1 lets the row take the remaining space in the vertical container; the same
        // params object is passed again when the row is added at the end.
        LinearLayout.LayoutParams containerParams = new TableLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        containerParams.weight = 1.0F;
        columnsLayout.setLayoutParams(containerParams);
        // Leading spacer; each column then adds a cell and a spacer, so two columns give five
        // children in the row.
        columnsLayout.addChild(factory.createSpacer(3));
        int count = columns.size();

        for (int i = 0; i < count; i++) {
            TextCell textCell;
            final ColumnInfo info = (ColumnInfo) columns.get(i);
            textCell = new TextCell(factory.context);
            textCell.setWeight(info.getWeight());
            textCell.setText(info.text);
            textCell.setTextGravity(info.getGravity());
            textCell.setGravity(info.getGravity());
            // Builds a new four-element array from the factory's padding values for each cell.
            textCell.setPaddings(new int[]{
                factory.padding[0], factory.padding[1], factory.padding[2],
                factory.padding[3]});
            textCell.finishLayout();
            cells.add(textCell);
            final View columnView = textCell.createView();

            // Only columns with a select listener become clickable. One ColumnClickListener is
            // shared by all of them and finds the column through the view tag.
            if (info.selectListener != null) {

                if (columnClickListener == null) {
                    columnClickListener = new ColumnClickListener(this);
                }
                columnView.setOnClickListener(columnClickListener);
                columnView.setTag(info);
            }
            columnsLayout.addChild(columnView);
            columnsLayout.addChild(factory.createSpacer(17));
        }
        // applyBackground runs only now, because before this point columnsLayout is null and it
        // returns early.
        columnsLayout.finishLayout();
        applyBackground();
        container.addView(columnsLayout, containerParams);
        footerView = factory.createSpacerView();
        container.addView(footerView);

        // Applies a setVisible(false) call made before the views were built.
        if (!visible) {
            headerView.setVisibility(View.GONE);
            columnsLayout.setVisibility(View.GONE);
        }
        return container;
    }

    /**
     * Sets the row background from the style's drawable, or null when there is no style, then
     * applies the style to every header cell or clears it.
     */
    private void applyBackground() {

        if (columnsLayout == null) {
            return;
        }
        Drawable backgroundDrawable = null;

        if (backgroundStyle != null) {
            backgroundDrawable = backgroundStyle.createDrawable();
        }
        columnsLayout.setBackgroundDrawable(backgroundDrawable);
        Iterator iterator = cells.iterator();
        TextCell cell;

        while (iterator.hasNext()) {
            cell = (TextCell) iterator.next();

            if (backgroundStyle != null) {
                backgroundStyle.applyTo(cell);
            } else {
                Skin.clearStyle(cell);
            }
        }
    }

    /**
     * Nulls every list and view after releasing it, so the object must not be used again;
     * addColumn or createView would fail on the null lists.
     */
    public final void cleanup() {

        if (cells != null) {
            cells.clear();
            cells = null;
        }

        if (columnsLayout != null) {
            columnsLayout.cleanup();
            columnsLayout = null;
        }

        if (container != null) {
            container.removeAllViews();
            container = null;
        }

        if (columns != null) {
            columns.clear();
            columns = null;
        }
        headerView = null;
        footerView = null;
    }
}
