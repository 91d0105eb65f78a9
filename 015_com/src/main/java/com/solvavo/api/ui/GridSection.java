/*
 * Holds one data row of a table whose columns come from a ColumnLayout. Cell texts and per-cell
 * styles can be set before or after createView, which builds the row once; after that, changes are
 * applied directly to the cell views. Type 1 columns become selectable TextCells and other types
 * become AsyncImageViews. The row style comes from the section style, then the factory's alternate
 * style for odd rowIndex, then the default style. FocusClickListener switches between
 * applyFocusedBackground and refreshBackground while focusLocked is false, and finds the section
 * through the root view's tag.
 */
package com.solvavo.api.ui;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TableLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;

public final class GridSection {

    /**
     * Cell text by column name, kept so that texts set before createView are used when the cells
     * are built.
     */
    Hashtable texts;
    private ColumnLayout columnSource;
    /**
     * Built cell view (TextCell or AsyncImageView) by column name; empty until createView runs.
     */
    HashMap cellViews;
    /**
     * Row position; odd values select the factory's alternate style when no section style is set.
     */
    int rowIndex;
    LinearLayout rootView;
    private RowContainer rowLayout;
    Skin sectionStyle;
    private TableFactory factory;
    /**
     * Per-cell style overrides by column name; in refreshBackground they take precedence over the
     * row style.
     */
    Hashtable cellStyles;
    /**
     * Cached drawable of the row style, reset by setSectionStyle so that refreshBackground builds
     * a new one.
     */
    Drawable backgroundDrawable;
    /**
     * When true, FocusClickListener leaves the background unchanged on focus changes.
     */
    boolean focusLocked;

    public GridSection(final TableFactory factory,
        final ColumnLayout columnLayout) {
        this.factory = factory;
        texts = new Hashtable();
        cellStyles = new Hashtable();
        focusLocked = false;
        columnSource = columnLayout;
        // Capacity equals the column count with load factor 1, so one entry per column fits
        // without a resize; for example, 5 columns give a table of 8 with a threshold of 8.
        cellViews = new HashMap(columnSource.columns.size(), 1.0F);
    }

    public final void setCellText(final String name, final String title) {
        // Hashtable rejects null keys and values, so neither name nor title may be null. The text
        // is stored even after the view exists, and a name with no built cell is only stored.
        texts.put(name, title);

        // Before createView only the map is updated; createView reads it when it builds the cells.
        if (rootView != null) {
            final View view = (View) cellViews.get(name);

            if (view instanceof TextCell) {
                final TextCell cell = (TextCell) view;
                cell.setText(title);
            } else if (view instanceof AsyncImageView) {
                final AsyncImageView asyncImageView = (AsyncImageView) view;
                asyncImageView.setText(title);
            }
        }
    }

    public final void setSectionStyle(final Skin style) {

        // Compared by identity; a different style drops the cached drawable so that
        // refreshBackground rebuilds it from the new style.
        if (sectionStyle != style) {
            sectionStyle = style;
            backgroundDrawable = null;

            if (rootView != null) {
                refreshBackground();
            }
        }
    }

    public final void setCellStyle(final String name, final Skin style) {

        // A null style removes the override, since a Hashtable cannot hold null values.
        if (style != null) {
            cellStyles.put(name, style);
        } else {
            cellStyles.remove(name);
        }

        if (rootView != null) {
            final View view = (View) cellViews.get(name);

            // Only TextCells take cell styles; for image cells the override is stored but not
            // applied.
            if (view instanceof TextCell) {
                final TextCell cell = (TextCell) view;
                cell.setStyle(style);
                cell.applyStyle();

                // After an override is cleared, refreshBackground gives the cell the row style
                // again.
                if (style == null) {
                    refreshBackground();
                }
            }
        }
    }

    protected final View createView() {

        // Built once; later calls return the cached root view.
        if (rootView != null) {
            return rootView;
        }
        rootView = new LinearLayout(factory.context);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rowLayout = new RowContainer(factory.context);
        LinearLayout.LayoutParams billboardParams = new TableLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT);
        billboardParams.weight = 1.0F;
        rowLayout.setLayoutParams(billboardParams);
        rowLayout.addChild(factory.createSpacer(3));
        // Uses the ColumnLayout's list so the cells follow the header order; as in the header, two
        // columns give five row children: a leading spacer, then a cell and a spacer per column.
        final int columnCount = columnSource.columns.size();
        final ArrayList columns = columnSource.columns;

        for (int i = 0; i < columnCount; i++) {
            final ColumnInfo columnInfo = (ColumnInfo) columns.get(i);
            final String textValue = (String) texts.get(columnInfo.name);
            View billboardView;

            // Type 1 becomes a text cell; any other type, which ColumnInfo guarantees is non-zero,
            // becomes an image view.
            if (columnInfo.type == 1) {
                TextCell cell = new TextCell(factory.context);
                cell.setSelectable(true);
                cell.setInteractive(true);
                cell.setTextGravity(columnInfo.getGravity());
                cell.setGravity(columnInfo.getGravity());
                cell.setPaddings(new int[]{
                    factory.padding[0], factory.padding[1], factory.padding[2],
                    factory.padding[3]});

                // A column with no text yet leaves the cell empty until setCellText fills it in.
                if (textValue != null) {
                    cell.setText(textValue);
                }
                cell.setWeight(columnInfo.getWeight());
                cell.finishLayout();
                billboardView = cell.createView();
                cellViews.put(columnInfo.name, cell);
            } else {
                AsyncImageView asyncImageView = new AsyncImageView(
                    factory.context);
                asyncImageView.setWeight(columnInfo.getWeight());
                asyncImageView.setTextGravity(columnInfo.getGravity());
                asyncImageView.setPadding(factory.padding[0],
                    factory.padding[1], factory.padding[2], factory.padding[3]);

                if (textValue != null) {
                    asyncImageView.setText(textValue);
                }
                asyncImageView.finishLayout();
                billboardView = asyncImageView.createView();
                cellViews.put(columnInfo.name, asyncImageView);
            }
            rowLayout.addChild(billboardView);
            rowLayout.addChild(factory.createSpacer(17));
        }
        // refreshBackground needs rowLayout and cellViews filled, so it runs after the loop.
        rowLayout.finishLayout();
        refreshBackground();
        rootView.addView(rowLayout, billboardParams);
        rootView.addView(factory.createSpacerView());
        // Focusable so the row can take focus and trigger the shared listener; the tag lets that
        // listener map the view back to this section.
        rootView.setFocusable(true);
        rootView.setOnFocusChangeListener(factory.focusClickListener);
        rootView.setOnClickListener(factory.focusClickListener);
        rootView.setTag(this);
        return rootView;
    }

    /**
     * Releases the cell views, the row and the root, and also calls cleanup on the ColumnLayout,
     * so the header's lists and views are released with this section. The section must not be
     * reused afterwards.
     */
    @SuppressWarnings("unchecked")
    public final void cleanup() {

        if (cellViews != null) {
            Collection values = cellViews.values();
            Iterator iterator = values.iterator();
            View next;

            while (iterator.hasNext()) {
                next = (View) iterator.next();

                if (next instanceof TextCell) {
                    ((TextCell) next).cleanup();
                } else if (next instanceof AsyncImageView) {
                    ((AsyncImageView) next).cleanup();
                }
            }
            cellViews.clear();
            cellViews = null;
        }

        if (rowLayout != null) {
            rowLayout.setBackgroundDrawable(null);
            rowLayout.cleanup();
        }

        if (rootView != null) {
            rootView.removeAllViews();
            rootView = null;
        }

        if (columnSource != null) {
            columnSource.cleanup();
        }

        if (cellStyles != null) {
            cellStyles.clear();
            cellStyles = null;
        }
        sectionStyle = null;
        backgroundDrawable = null;
    }

    /**
     * Requires createView to have run, since rowLayout and cellViews are used directly. Puts the
     * factory's focused drawable on the row and applies the focused style to text cells whose
     * getStyle is null; cells with their own style keep it.
     */
    @SuppressWarnings("unchecked")
    public final void applyFocusedBackground() {
        rowLayout.setBackgroundDrawable(factory.focusedBackground);
        Collection values = cellViews.values();
        View next;

        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            next = (View) iterator.next();

            if (next instanceof TextCell) {

                TextCell cell = (TextCell) next;

                if (cell.getStyle() != null) {
                    continue;
                }

                if (factory.focusedStyle != null) {
                    factory.focusedStyle.applyTo(cell);
                }
            }
        }
    }

    /**
     * Swaps the row background to the unfocused drawable and returns unstyled cells to the
     * section, alternate or default style, chosen as in refreshBackground.
     */
    @SuppressWarnings("unchecked")
    public final void applyUnfocusedBackground() {
        // Unlike refreshBackground, the row gets the factory's shared unfocused drawable rather
        // than a drawable built from the row style.
        rowLayout.setBackgroundDrawable(factory.unfocusedBackground);
        Collection values = cellViews.values();
        View next;
        Skin style = rowStyle();

        for (Iterator iterator = values.iterator(); iterator.hasNext();) {
            next = (View) iterator.next();

            if (next instanceof TextCell) {

                TextCell cell = (TextCell) next;

                if (cell.getStyle() != null) {
                    continue;
                }

                if (style != null) {
                    style.applyTo(cell);
                } else {
                    Skin.clearStyle(cell);
                }
            }
        }
    }

    /** The row's style, in the precedence that refreshBackground describes. */
    private Skin rowStyle() {
        Skin style;

        if (sectionStyle != null) {
            style = sectionStyle;
        } else if (factory.alternateStyle != null && (rowIndex % 2) != 0) {
            style = factory.alternateStyle;
        } else {
            style = factory.defaultStyle;
        }
        return style;
    }

    /**
     * Restores the unfocused look. The row gets the row style's drawable, built once and cached.
     * Each text cell gets its override from cellStyles first, otherwise the row style, otherwise a
     * cleared style. With no row style and nothing cached, the background is cleared.
     */
    public final void refreshBackground() {
        Skin style = rowStyle();

        // Creates the drawable only when none is cached; setSectionStyle resets the cache.
        if (style != null && backgroundDrawable == null) {
            backgroundDrawable = style.createDrawable();
        }
        rowLayout.setBackgroundDrawable(backgroundDrawable);
        Iterator iterator = cellViews.keySet().iterator();
        String str;
        View next;

        while (iterator.hasNext()) {
            str = (String) iterator.next();
            next = (View) cellViews.get(str);

            if (next instanceof TextCell) {

                TextCell cell = (TextCell) next;
                Skin gStyle = (Skin) cellStyles.get(str);

                if (gStyle != null) {
                    cell.setStyle(gStyle);
                    cell.applyStyle();
                } else if (style != null) {
                    style.applyTo(cell);
                } else {
                    Skin.clearStyle(cell);
                }
            }
        }
    }
}
