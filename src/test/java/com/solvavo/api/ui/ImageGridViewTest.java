/*
 * Tests ImageGridView selection at its edges and scrolling after all items are removed. A two-item
 * grid reports edges to an EdgeListener: true for the first item and false for the last. Each edge
 * is reported only when setWrapToStart or setWrapToEnd is on. Selection is driven by calling the
 * grid's own OnItemSelectedListener directly.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.solvavo.android.KonyApplication;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
public class ImageGridViewTest {

    @Test
    public void selectingFirstItemReportsStartEdgeOnlyWhenWrapping() {
        List<Boolean> edges = new ArrayList<>();
        ImageGridView grid = gridOfTwo(edges);
        // With no wrapping set, selecting the first item reports nothing.
        grid.getOnItemSelectedListener().onItemSelected(grid, null, 0, 0);
        assertEquals(0, edges.size());
        grid.setWrapToStart(true);
        // With only wrap-to-start on, item 0 adds true and the last item adds nothing.
        // selectedPosition then holds 1 from the last call.
        grid.getOnItemSelectedListener().onItemSelected(grid, null, 0, 0);
        grid.getOnItemSelectedListener().onItemSelected(grid, null, 1, 1);
        assertEquals(1, edges.size());
        assertEquals(Boolean.TRUE, edges.get(0));
        assertEquals(1, grid.selectedPosition);
    }

    @Test
    public void selectingLastItemReportsEndEdgeWhenWrapping() {
        List<Boolean> edges = new ArrayList<>();
        ImageGridView grid = gridOfTwo(edges);
        grid.setWrapToEnd(true);
        // With wrap-to-end on, selecting the last of two items reports false, the end edge.
        grid.getOnItemSelectedListener().onItemSelected(grid, null, 1, 1);
        assertEquals(1, edges.size());
        assertEquals(Boolean.FALSE, edges.get(0));
    }

    @Test
    public void aShownGridScrollsOnAfterAllItsItemsAreRemoved() {
        ImageGridView grid = new ImageGridView(RuntimeEnvironment.getApplication());
        for (int i = 0; i < 60; i++) {
            grid.addItem("image" + i + ".png");
        }
        // The adapter is told of the 60 items before the first measure, so the laid-out grid holds
        // them all. removeAll then empties it, and scrollListBy(400) must not throw.
        grid.adapter.notifyDataSetChanged();
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 800);
        grid.removeAll();
        grid.scrollListBy(400);
        assertEquals(0, grid.getAdapter().getCount());
    }

    /** A grid of two items whose edge listener adds each edge reached to the given list. */
    private static ImageGridView gridOfTwo(final List<Boolean> edges) {
        ImageGridView grid = new ImageGridView(RuntimeEnvironment.getApplication());
        grid.addItem("one.png");
        grid.addItem("two.png");
        // The listener is set straight on the field; each edge appends its start flag to the
        // shared list in the order reached.
        grid.edgeListener = new EdgeListener() {
            public void onEdgeReached(boolean start) {
                edges.add(start);
            }
        };
        return grid;
    }
}
