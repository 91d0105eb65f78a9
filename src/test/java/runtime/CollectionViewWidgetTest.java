/*
 * Drives a CollectionViewWidget through CollectionViewLibrary's numbered operations and checks
 * what ends up on screen. Each test builds data as LuaTables, either a flat list of items or
 * sections that each hold a header and an item list, and applies operations through execute. It
 * then lays the RecyclerView out at 500 by 500 and reads its visible items. Items are compared by
 * joining their lbl strings, so one string checks both order and content. The last test instead
 * binds one view holder twice, to check that a size does not stay on a recycled view.
 */
package runtime;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.solvavo.js.api.CollectionViewLibrary;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Runs under Robolectric because the widget builds real Android views and visible needs an
 * Activity to host them.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionViewWidgetTest {
    /**
     * Builds one item whose lbl key carries the text that texts reads back.
     */
    private static LuaTable item(String text) {
        LuaTable t = new LuaTable();
        t.setTable("lbl", text);
        return t;
    }

    /**
     * Joins the lbl of each entry in the array part of items, in order, so a, b, c gives abc.
     * Every entry must be a LuaTable, or the cast fails.
     */
    private static String texts(LuaTable items) {
        StringBuilder b = new StringBuilder();
        for (Object o : items.list) {
            b.append(((LuaTable) o).getTable("lbl"));
        }
        return b.toString();
    }

    /**
     * Gives item slots 0 to 2 of sections 0 and 1 a height of 50, lays the widget out, and returns
     * what it reports as visible.
     */
    private static LuaTable visible(CollectionViewWidget w) {
        LuaTable size = new LuaTable();
        size.setTable("height", 50.0);
        // The item index is passed before the section index, the same (size, item, section) order
        // used in the last test. Six slots at 50 pixels take 300 of the 500 pixels.
        for (int s = 0; s < 2; s++) {
            for (int i = 0; i < 3; i++) {
                w.appendLayoutDataAt(size, i, s);
            }
        }
        View v = w.getWidget();
        // A view can have only one parent, and Android throws if setContentView adds a view that
        // already has one, so a second call on the same widget reuses the first Activity.
        if (v.getParent() == null) {
            Robolectric.buildActivity(Activity.class).setup().get().setContentView(v);
        }
        // Measuring and laying out by hand with exact sizes makes the RecyclerView place its
        // children now, without waiting for a frame.
        v.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 500, 500);
        return w.getVisibleItems();
    }

    @Test
    public void setDataAddAtRemoveAtKeepsItemsInOrder() {
        CollectionViewWidget w = new CollectionViewWidget(new LuaTable(), null, null);
        CollectionViewLibrary lib = new CollectionViewLibrary();
        LuaTable data = new LuaTable();
        data.add(item("a"));
        data.add(item("b"));
        data.add(item("c"));
        // Trace: setData gives a b c, inserting x at index 1 gives a x b c, and removing index 0
        // leaves x b c, the asserted xbc.
        lib.execute(2, new Object[]{w, data});
        lib.execute(1, new Object[]{w, item("x"), 1.0});
        lib.execute(5, new Object[]{w, 0.0});
        assertEquals("xbc", texts(visible(w)));
    }

    @Test
    public void sectionOpsAddressTheirSection() {
        CollectionViewWidget w = new CollectionViewWidget(new LuaTable(), null, null);
        CollectionViewLibrary lib = new CollectionViewLibrary();
        LuaTable s0 = new LuaTable();
        s0.add("h0");
        LuaTable items0 = new LuaTable();
        items0.add(item("a"));
        s0.add(items0);
        LuaTable s1 = new LuaTable();
        s1.add("h1");
        LuaTable items1 = new LuaTable();
        items1.add(item("b"));
        items1.add(item("c"));
        s1.add(items1);
        LuaTable data = new LuaTable();
        data.add(s0);
        data.add(s1);
        // Each section is a table of its header and then its item list: section 0 holds a, section
        // 1 holds b and c.
        lib.execute(2, new Object[]{w, data});
        // add "y" at item 1 of section 1, then remove item 0 of section 1
        lib.execute(1, new Object[]{w, item("y"), 1.0, 1.0});
        // Section 1 goes from b c to b y c and then to y c, so the whole list reads a y c.
        lib.execute(5, new Object[]{w, 0.0, 1.0});
        assertEquals("ayc", texts(visible(w)));
        // Removing section 0 drops a and moves the old section 1 into place 0, so the second
        // visible item, c, is reported at section 0, item 1, with zero-based indices as doubles.
        lib.execute(7, new Object[]{w, 0.0});
        LuaTable at = (LuaTable) w.getIndicesForVisibleItems().list.get(1);
        assertEquals(0.0, at.getTable("sectionIndex"));
        assertEquals(1.0, at.getTable("itemIndex"));
        assertEquals("yc", texts(visible(w)));
    }

    @Test
    public void removeCallsWithAnAnimationStillTakeTheirCount() {
        CollectionViewWidget w = new CollectionViewWidget(new LuaTable(), null, null);
        CollectionViewLibrary lib = new CollectionViewLibrary();
        LuaTable data = new LuaTable();
        for (String[] texts : new String[][] {{"h0", "a"}, {"h1", "b", "c", "d"}, {"h2", "e"}}) {
            LuaTable section = new LuaTable();
            section.add(texts[0]);
            LuaTable items = new LuaTable();
            for (int i = 1; i < texts.length; i++) {
                items.add(item(texts[i]));
            }
            section.add(items);
            data.add(section);
        }
        // The sections are h0 with a, h1 with b c d, and h2 with e.
        lib.execute(2, new Object[]{w, data});
        LuaTable anim = new LuaTable();
        // remove 2 items from item 0 of section 1, then 2 sections from section 0
        lib.execute(5, new Object[]{w, 0.0, 1.0, 2.0, anim});
        // Removing two items from item 0 of section 1 leaves only d there, giving a d e. A single
        // removal would have left c d, so the trailing animation table does not stop the count of
        // 2 from being used.
        assertEquals("ade", texts(visible(w)));
        // Removing two sections from section 0 drops h0 and h1, leaving only e.
        lib.execute(7, new Object[]{w, 0.0, 2.0, anim});
        assertEquals("e", texts(visible(w)));
    }

    @Test
    public void aRecycledItemViewWithoutLayoutDataTakesBackItsOwnSize() {
        CollectionViewWidget w = new CollectionViewWidget(new LuaTable(), null, null);
        CollectionViewLibrary lib = new CollectionViewLibrary();
        LuaTable data = new LuaTable();
        data.add(item("a"));
        data.add(item("b"));
        lib.execute(2, new Object[]{w, data});
        LuaTable size = new LuaTable();
        size.setTable("height", 50.0);
        // Only item 0 of section 0 gets a height; item 1 has no layout data.
        w.appendLayoutDataAt(size, 0, 0);
        RecyclerView list = (RecyclerView) w.getWidget();
        RecyclerView.Adapter adapter = list.getAdapter();
        // Creating and binding the holder by hand reuses one view for two items without any layout
        // pass.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        assertEquals(50, holder.itemView.getLayoutParams().height);
        // the same view, recycled for item 1, which has no layout data
        adapter.bindViewHolder(holder, 1);
        // If binding set a height only when layout data exists, the 50 from item 0 would still be
        // on the view here.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, holder.itemView.getLayoutParams().height);
    }
}
