package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.design.widget.BottomSheetBehavior;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KonyBottomSheetDialogTest {
    private KonyBottomSheetDialog dialog;
    private final StringBuilder events = new StringBuilder();

    /**
     * Each test gets a fresh dialog and an empty record of listener calls, in call order.
     */
    @Before
    public void setUp() {
        dialog = new KonyBottomSheetDialog(RuntimeEnvironment.getApplication());
        dialog.setExpandedListener(() -> events.append("expanded;"));
        dialog.setCollapsedListener(() -> events.append("collapsed;"));
    }

    @Test
    public void stateRequestsReachTheListeners() {
        // Content must be set first; without it state requests are dropped.
        dialog.setContentView(new TextView(RuntimeEnvironment.getApplication()));
        dialog.setState(BottomSheetBehavior.STATE_EXPANDED);
        dialog.setState(BottomSheetBehavior.STATE_COLLAPSED);
        assertEquals("expanded;collapsed;", events.toString());
    }

    @Test
    public void onlyExpandedAndCollapsedCanBeRequested() {
        dialog.setContentView(new TextView(RuntimeEnvironment.getApplication()));
        // Only expanded and collapsed are passed on; these raise nothing.
        dialog.setState(BottomSheetBehavior.STATE_HIDDEN);
        dialog.setState(BottomSheetBehavior.STATE_DRAGGING);
        assertEquals("", events.toString());
    }

    @Test
    public void stateBeforeContentIsIgnored() {
        dialog.setState(BottomSheetBehavior.STATE_EXPANDED);
        // A peek height set before content raises no listener either.
        dialog.setPeekHeight(120);
        assertEquals("", events.toString());
    }

    @Test
    public void contentMovesOutOfItsOldParentAndRemoveAllClearsIt() {
        FrameLayout oldParent = new FrameLayout(RuntimeEnvironment.getApplication());
        FrameLayout content = new FrameLayout(RuntimeEnvironment.getApplication());
        content.addView(new View(RuntimeEnvironment.getApplication()));
        oldParent.addView(content);
        // The content is taken out of its old parent, leaving it empty.
        dialog.setContentView(content);
        assertEquals(0, oldParent.getChildCount());
        assertTrue(content.getParent() != oldParent);
        dialog.removeAll();
        assertEquals(0, content.getChildCount());
    }

    @Test
    public void blurLevelSetsTheWindowDim() {
        dialog.setContentView(new TextView(RuntimeEnvironment.getApplication()));
        // The dim is 1 - level/100: 40 gives 0.6 and 100 gives 0. It is set on the window even
        // while the dialog is not showing.
        dialog.setBlurLevel(40);
        assertEquals(0.6f, dialog.getWindow().getAttributes().dimAmount, 0.0001f);
        dialog.setBlurLevel(100);
        assertEquals(0f, dialog.getWindow().getAttributes().dimAmount, 0.0001f);
        assertFalse(dialog.isShowing());
    }
}
