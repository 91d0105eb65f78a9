/*
 * Keeps the widget's data as two parallel lists, one header and one item list per section, and
 * shows it through a single-column RecyclerView grid whose adapter flattens all sections into one
 * run of positions. Every data call edits those lists and then calls changed(), which makes the
 * adapter rebind everything once the view exists; before getWidget() builds the view, calls only
 * change the model. Adapter positions map to {section, item} through flatPosition and indexAt.
 * Layout data keyed by "section:item" resizes bound item views, and a view's earlier size is put
 * back when it is bound without such data.
 */
package runtime;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.animation.CollectionItemHost;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.WeakHashMap;

/**
 * The CollectionView widget (kony.ui.CollectionView). Its data is a list of sections; a section is
 * a table {header, {item, item, ...}} like a segment's section, and data without sections is one
 * section without a header. Each item is shown as a clone of the item template ("itemTemplate")
 * with the item's values set on the template's child widgets (key = child id; a table value sets
 * several properties, any other value the child's default property).
 * Indices are 0-based; a call without a section index addresses section 0.
 * The anim arguments are ignored: nothing in the runtime says what a CollectionView animation does.
 */
public class CollectionViewWidget extends LuaWidget implements CollectionItemHost {
    /**
     * Read each time an item view is created, to find the container that is cloned for that item.
     */
    public static final String itemTemplateKey = "itemTemplate";
    /**
     * Keys of the index tables that getIndicesForVisibleItems writes and scrollToItemAtIndex
     * reads; their values are Lua numbers, held as Double.
     */
    public static final String sectionIndexKey = "sectionIndex";
    public static final String itemIndexKey = "itemIndex";

    /**
     * headers.get(i) belongs to sections.get(i): every insert or removal touches both lists at the
     * same index so they stay the same length. A null header means the section has none.
     */
    private final ArrayList<Object> headers = new ArrayList<>();
    private final ArrayList<ArrayList<Object>> sections = new ArrayList<>();
    // layout data given by appendLayoutDataAt, by "section:item"
    private final HashMap<String, LuaTable> layoutData = new HashMap<>();
    /**
     * Built lazily by getWidget() together with the layout manager and adapter, so all three stay
     * null until the widget is first asked for its view; every view-touching call checks for that.
     */
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private ItemAdapter adapter;

    /**
     * The initial data comes from basicConfig's "data" entry and goes through setData, so it is
     * parsed exactly like later setData calls; no view is built here.
     */
    public CollectionViewWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, null);
        Object data = basicConfig != null ? basicConfig.getTable("data") : null;
        if (data instanceof LuaTable) {
            setData((LuaTable) data, null);
        }
    }

    public void addAll(LuaTable data, Object anim) {
        // For example, {{h, {a, b}}} yields one entry with header h, while {a, b} yields one entry
        // with a null header.
        ArrayList<Object[]> added = parseSections(data);
        if (added.isEmpty()) {
            return;
        }
        // Sectioned data adds sections; plain items go to the end of the last section
        if (added.size() == 1 && added.get(0)[0] == null && !sections.isEmpty()) {
            sections.get(sections.size() - 1).addAll(asItems((LuaTable) added.get(0)[1]));
        } else {
            // Plain items also end up here when the widget has no sections yet: they become a new
            // headerless section at the end.
            insertSections(added, sections.size());
        }
        changed();
    }

    public void addDataAtIndex(LuaTable data, int index) {
        addDataAtSectionIndex(data, index, 0, null);
    }

    public void addDataAtSectionIndex(LuaTable data, int itemIndex, int sectionIndex, Object anim) {
        // Adding to section 0 of an empty widget first creates a headerless section. Otherwise
        // section() would return a detached list and the items would be stored nowhere.
        if (sections.isEmpty() && sectionIndex == 0) {
            headers.add(null);
            sections.add(new ArrayList<>());
        }
        ArrayList<Object> items = section(sectionIndex);
        // itemIndex may equal the size, which appends: a section of 3 items accepts 0 to 3.
        if (itemIndex < 0 || itemIndex > items.size()) {
            return;
        }
        // asItems turns a keyed table into one item and a plain list into its entries, so one or
        // several items go in at itemIndex, in order.
        items.addAll(itemIndex, asItems(data));
        changed();
    }

    /**
     * Layout data is cleared too, so sizes set for the old items never apply to the new ones.
     */
    public void setData(LuaTable data, Object anim) {
        headers.clear();
        sections.clear();
        layoutData.clear();
        insertSections(parseSections(data), 0);
        changed();
    }

    public void setDataAtIndex(LuaTable data, int index) {
        setDataAtSectionIndex(data, index, 0, null);
    }

    public void setDataAtSectionIndex(LuaTable data, int itemIndex, int sectionIndex, Object anim) {
        // An out-of-range section index gives a detached empty list, so the loop below changes
        // nothing.
        ArrayList<Object> items = section(sectionIndex);
        ArrayList<Object> values = asItems(data);
        // Overwrites in place and never grows the section: values past the last existing item are
        // dropped and negative positions are skipped. With 3 items, itemIndex 2 and 2 values, only
        // item 2 is replaced.
        for (int i = 0; i < values.size() && itemIndex + i < items.size(); i++) {
            if (itemIndex + i >= 0) {
                items.set(itemIndex + i, values.get(i));
            }
        }
        changed();
    }

    public void removeAll(Object anim) {
        headers.clear();
        sections.clear();
        layoutData.clear();
        changed();
    }

    public void removeAt(int index) {
        removeDataAtSectionIndex(index, 0, 1, null);
    }

    public void removeDataAtSectionIndex(int itemIndex, int sectionIndex, int count, Object anim) {
        ArrayList<Object> items = section(sectionIndex);
        if (itemIndex < 0 || itemIndex >= items.size()) {
            return;
        }
        // count is capped at the end of the section: itemIndex 4 with count 10 on 6 items removes
        // items 4 and 5.
        items.subList(itemIndex, Math.min(items.size(), itemIndex + count)).clear();
        changed();
    }

    public void addSectionAt(LuaTable data, int sectionIndex, Object anim) {
        // sectionIndex may equal the section count, which puts the new sections after the last
        // one.
        if (sectionIndex < 0 || sectionIndex > sections.size()) {
            return;
        }
        insertSections(parseSections(data), sectionIndex);
        changed();
    }

    public void removeSectionAt(int sectionIndex, int count, Object anim) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return;
        }
        // Both parallel lists lose the same range, so the headers stay aligned with their
        // sections.
        int end = Math.min(sections.size(), sectionIndex + count);
        sections.subList(sectionIndex, end).clear();
        headers.subList(sectionIndex, end).clear();
        changed();
    }

    public void setSectionAt(LuaTable data, int sectionIndex, Object anim) {
        ArrayList<Object[]> given = parseSections(data);
        // Only existing sections are replaced, starting at sectionIndex. Given sections past the
        // end are dropped, and no section is added.
        for (int i = 0; i < given.size() && sectionIndex + i < sections.size(); i++) {
            if (sectionIndex + i >= 0) {
                // Plain item data parses to a null header, so replacing a section with plain items
                // also clears its header.
                headers.set(sectionIndex + i, given.get(i)[0]);
                sections.set(sectionIndex + i, asItems((LuaTable) given.get(i)[1]));
            }
        }
        changed();
    }

    /** The data of the items on screen, in order. */
    /** An animation frame of a widget in an item: the list, and so that item, is drawn again. */
    @Override
    public void refreshItem(LuaWidget itemWidget) {
        // Invalidating the RecyclerView redraws the whole list, not just the one item. Before the
        // view exists, the call does nothing.
        if (recyclerView != null) {
            recyclerView.invalidate();
        }
    }

    /**
     * Items come in adapter-position order from visibleIndices, so the result is empty until
     * getWidget() has built the layout manager.
     */
    public LuaTable getVisibleItems() {
        LuaTable result = new LuaTable();
        for (int[] at : visibleIndices()) {
            result.add(sections.get(at[0]).get(at[1]));
        }
        return result;
    }

    /** {sectionIndex, itemIndex} of each item on screen, in order. */
    public LuaTable getIndicesForVisibleItems() {
        LuaTable result = new LuaTable();
        for (int[] at : visibleIndices()) {
            LuaTable index = new LuaTable();
            // Stored as Double because Lua numbers are doubles; scrollToItemAtIndex reads them
            // back through intOf.
            index.setTable(sectionIndexKey, (double) at[0]);
            index.setTable(itemIndexKey, (double) at[1]);
            result.add(index);
        }
        return result;
    }

    /** Layout data (width/height in pixels) of the item at itemIndex in sectionIndex. */
    public void appendLayoutDataAt(LuaTable data, int itemIndex, int sectionIndex) {
        // The key holds the indices at call time. It does not move when items or sections are
        // later inserted or removed before it, and only setData and removeAll clear the map.
        layoutData.put(sectionIndex + ":" + itemIndex, data);
        changed();
    }

    /** Scrolls to {sectionIndex, itemIndex}. */
    public void scrollToItemAtIndex(LuaTable index) {
        // A missing or non-number index becomes -1 through intOf, which flatPosition rejects, so
        // the scroll is skipped. With sections of 3 and 4 items, {sectionIndex 1, itemIndex 2}
        // scrolls to position 5.
        int position = flatPosition(intOf(index.getTable(sectionIndexKey)), intOf(index.getTable(itemIndexKey)));
        if (recyclerView != null && position >= 0) {
            recyclerView.scrollToPosition(position);
        }
    }

    // --- model helpers ---

    /** Each entry is {header, items table}; plain item data gives one entry with a null header. */
    private static ArrayList<Object[]> parseSections(LuaTable data) {
        ArrayList<Object[]> result = new ArrayList<>();
        if (data == null) {
            return result;
        }
        // A single {header, {items}} table counts as one section, not as a list of two items.
        if (isSection(data)) {
            result.add(new Object[]{data.list.get(0), data.list.get(1)});
            return result;
        }
        // An empty list, or a keyed single-item table, is not all sections; it becomes one
        // headerless section.
        boolean allSections = data.list.size() > 0;
        for (Object o : data.list) {
            // One entry that is not a section turns the whole table into a flat item list.
            allSections &= o instanceof LuaTable && isSection((LuaTable) o);
        }
        if (allSections) {
            for (Object o : data.list) {
                result.add(new Object[]{((LuaTable) o).list.get(0), ((LuaTable) o).list.get(1)});
            }
        } else {
            // The whole table becomes the item source; asItems later decides whether it is one
            // item or a list.
            result.add(new Object[]{null, data});
        }
        return result;
    }

    /** {header, {item, ...}}: the second entry is a list whose entries are all item tables. */
    private static boolean isSection(LuaTable t) {
        // A table with keys of its own, or without exactly two list entries, is an item rather
        // than a section.
        if (!t.map.isEmpty() || t.list.size() != 2 || !(t.list.get(1) instanceof LuaTable)
                || !((LuaTable) t.list.get(1)).map.isEmpty()) {
            return false;
        }
        for (Object item : ((LuaTable) t.list.get(1)).list) {
            // Every entry must be a keyed item table. An empty item list passes, so {header, {}}
            // is an empty section.
            if (!(item instanceof LuaTable) || ((LuaTable) item).map.isEmpty()) {
                return false;
            }
        }
        return true;
    }

    /** A list of items, or one item (a table with keys). */
    private static ArrayList<Object> asItems(LuaTable data) {
        ArrayList<Object> items = new ArrayList<>();
        // Only the map part decides: a table with any keys is a single item, even if it also has
        // list entries.
        if (data.map.isEmpty()) {
            items.addAll(data.list);
        } else {
            items.add(data);
        }
        return items;
    }

    /**
     * Each section goes in at "at" and the index then advances, so several sections keep their
     * order. LuaNil.nil headers are stored as null.
     */
    private void insertSections(ArrayList<Object[]> given, int at) {
        for (Object[] s : given) {
            headers.add(at, s[0] == LuaNil.nil ? null : s[0]);
            sections.add(at, asItems((LuaTable) s[1]));
            at++;
        }
    }

    /**
     * An out-of-range index yields a fresh list kept nowhere: writes to it are lost and reads see
     * no items.
     */
    private ArrayList<Object> section(int sectionIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size()) {
            return new ArrayList<>();
        }
        return sections.get(sectionIndex);
    }

    /**
     * The adapter's size is the sum of the section sizes. Headers take no positions, so they never
     * appear as rows.
     */
    private int itemCount() {
        int count = 0;
        for (ArrayList<Object> s : sections) {
            count += s.size();
        }
        return count;
    }

    /**
     * With sections of 3 and 4 items, section 1 item 2 gives 2 + 3 = 5. Any index outside the data
     * gives -1.
     */
    private int flatPosition(int sectionIndex, int itemIndex) {
        if (sectionIndex < 0 || sectionIndex >= sections.size() || itemIndex < 0
                || itemIndex >= sections.get(sectionIndex).size()) {
            return -1;
        }
        int position = itemIndex;
        for (int i = 0; i < sectionIndex; i++) {
            position += sections.get(i).size();
        }
        return position;
    }

    /** {section, item} of the flat adapter position. */
    private int[] indexAt(int position) {
        // Subtracts section sizes until the position fits. With sizes 3 and 4, position 5 is not
        // below 3, becomes 2, and 2 < 4 gives {1, 2}. Empty sections are passed over; a position
        // past the last item gives null.
        for (int s = 0; s < sections.size(); s++) {
            if (position < sections.get(s).size()) {
                return new int[]{s, position};
            }
            position -= sections.get(s).size();
        }
        return null;
    }

    private ArrayList<int[]> visibleIndices() {
        ArrayList<int[]> result = new ArrayList<>();
        if (layoutManager == null) {
            return result;
        }
        // Both calls return RecyclerView.NO_POSITION (-1) when nothing is laid out, and the p >= 0
        // test then leaves the list empty.
        int first = layoutManager.findFirstVisibleItemPosition();
        int last = layoutManager.findLastVisibleItemPosition();
        for (int p = first; p >= 0 && p <= last; p++) {
            int[] at = indexAt(p);
            if (at != null) {
                result.add(at);
            }
        }
        return result;
    }

    private static int intOf(Object o) {
        // Lua numbers arrive as Double and are truncated toward zero, so 2.9 gives 2. Anything
        // else gives -1, which the index checks reject.
        return o instanceof Double ? ((Double) o).intValue() : -1;
    }

    /**
     * A full rebind, so any data call redraws every item. Without an adapter the change simply
     * waits until getWidget() builds the view.
     */
    private void changed() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    // --- view ---

    private class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        // size an item view had before layout data was applied to it
        private final WeakHashMap<View, int[]> defaultSizes = new WeakHashMap<>();

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The template is read on each create, so a later itemTemplate applies only to newly
            // created views. Without a container template, an empty View is used and nothing is
            // bound to it.
            Object template = getTable(itemTemplateKey);
            LuaWidget clone = template instanceof ContainerWidget
                    ? ((ContainerWidget) template).cloneForTemplate(CollectionViewWidget.this) : null;
            View view = clone != null ? clone.getWidget() : null;
            if (view == null) {
                view = new View(parent.getContext());
            }
            // The clone travels in the view's tag; onBindViewHolder reads it back from there to
            // bind an item.
            view.setTag(clone);
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            int[] at = indexAt(position);
            Object item = at != null ? sections.get(at[0]).get(at[1]) : null;
            // Only table items are bound onto the clone's children.
            if (holder.itemView.getTag() instanceof LuaWidget && item instanceof LuaTable) {
                bindItem((LuaWidget) holder.itemView.getTag(), (LuaTable) item);
            }
            LuaTable layout = at != null ? layoutData.get(at[0] + ":" + at[1]) : null;
            if (layout != null) {
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (params == null) {
                    params = new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                // The size before any layout data is recorded once per view, so it can be put back
                // when the view is later bound to an item without layout data.
                if (!defaultSizes.containsKey(holder.itemView)) {
                    defaultSizes.put(holder.itemView, new int[]{params.width, params.height});
                }
                // Only numeric width and height apply; intOf truncates, so 120.7 gives 120 pixels.
                if (layout.getTable("width") instanceof Double) {
                    params.width = intOf(layout.getTable("width"));
                }
                if (layout.getTable("height") instanceof Double) {
                    params.height = intOf(layout.getTable("height"));
                }
                holder.itemView.setLayoutParams(params);
            } else {
                // A recycled view that carried layout data gets its recorded size back. The entry
                // is removed so a later sized bind records afresh.
                int[] size = defaultSizes.remove(holder.itemView);
                ViewGroup.LayoutParams params = holder.itemView.getLayoutParams();
                if (size != null && params != null) {
                    params.width = size[0];
                    params.height = size[1];
                    holder.itemView.setLayoutParams(params);
                }
            }
        }

        @Override
        public int getItemCount() {
            return itemCount();
        }
    }

    private static void bindItem(LuaWidget clone, LuaTable item) {
        // Each key names a child widget of the clone, and keys that do not resolve to a widget are
        // skipped. {lblName: "A"} sets lblName's default property to "A"; {lblName: {text: "A",
        // isVisible: false}} sets both properties. The item's list part is not read.
        for (Object key : item.map.keySet()) {
            Object child = clone.getTable(key);
            if (!(child instanceof LuaWidget)) {
                continue;
            }
            LuaWidget widget = (LuaWidget) child;
            Object value = item.map.get(key);
            if (value instanceof LuaTable) {
                // Only the map part of a property table is applied.
                for (Object property : ((LuaTable) value).map.keySet()) {
                    widget.setTable(property, ((LuaTable) value).map.get(property));
                }
            } else {
                widget.setTable(widget.getWidgetDefaultProperty(), value);
            }
        }
    }

    @Override
    public View getWidget() {
        // Built once and reused. The activity context is used when there is one, and the
        // application context otherwise.
        if (recyclerView == null) {
            Context context = KonyMain.getActContext() != null ? KonyMain.getActContext() : KonyMain.getAppContext();
            recyclerView = new RecyclerView(context);
            // A span count of 1 lays the items out one per row.
            layoutManager = new GridLayoutManager(context, 1);
            recyclerView.setLayoutManager(layoutManager);
            adapter = new ItemAdapter();
            recyclerView.setAdapter(adapter);
        }
        return recyclerView;
    }

    @Override
    public LuaWidget getParent() {
        return parentWidget;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        // the item clones are not children of the form
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // A fresh empty list on each call.
        return new ArrayList<>();
    }

    @Override
    public String getType() {
        return "CollectionView";
    }

    @Override
    public String getID() {
        Object id = getTable(ATTR_WIDGET_ID);
        return id instanceof String ? (String) id : null;
    }

    @Override
    public Hashtable getProperties() {
        // The inherited map itself is returned, so changes made through it change the widget's
        // properties.
        return map;
    }

    @Override
    public Object getProperty(String key) {
        return getTable(key);
    }

    @Override
    public void setVisibility(boolean visible) {
        // getWidget() builds the view when needed, so these setters also work before the widget is
        // shown.
        getWidget().setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        getWidget().setEnabled(enabled);
    }

    @Override
    public void setFocus() {
        getWidget().requestFocus();
    }

    @Override
    public void setWeight() {
        // sized by its layout params (setWidth/setHeight), not by weight
    }

    @Override
    public void setFontColor(Object[] color) {
        // no text of its own; the item templates carry their own colours
    }

    @Override
    public int getWidth() {
        return getWidget().getWidth();
    }

    @Override
    public void setWidth(int width) {
        // When the view has no layout params yet, the new size is not stored anywhere.
        ViewGroup.LayoutParams params = getWidget().getLayoutParams();
        if (params != null) {
            params.width = width;
            getWidget().setLayoutParams(params);
        }
    }

    @Override
    public void setHeight(int height) {
        ViewGroup.LayoutParams params = getWidget().getLayoutParams();
        if (params != null) {
            params.height = height;
            getWidget().setLayoutParams(params);
        }
    }

    @Override
    public void handleOrientationChange(int orientation) {
        // Rebinds every item so the templates are laid out again for the new orientation.
        changed();
    }
}
