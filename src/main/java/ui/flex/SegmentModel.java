package ui.flex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.segment.LuaValues;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.ContainerWidget;
import com.solvavo.api.ui.KonyBoxLayout;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The older segment widget's model (type "SegmentUI2", as the recycler segment's), made by voltmx.ui.SegmentedUI2 when its
 * viewType selects one of this generation's views: VIEW_TYPE_PAGE shows the rows side by side, one
 * per page of a SegPageIndicator (swiped, with page dots) when needPageIndicator is set, else in a
 * PageView gallery (LuaSegAdapter's rows); VIEW_TYPE_TABLE the rows one under the other in a
 * SegmentLayout. Each row is a clone of rowTemplate bound to the row's data through widgetDataMap
 * ({widgetId: dataKey}); without a template a row shows its "text". A tap on a page, a table row or a
 * gallery row of the template calls onRowClick(segment, sectionIndex, rowIndex).
 */
public class SegmentModel extends LuaWidget implements SegmentListener {
    public static final int VIEW_TYPE_PAGE = 2;
    public static final int VIEW_TYPE_TABLE = 3;

    public static final String viewTypeKey = "viewType";
    public static final String dataKey = "data";
    public static final String rowTemplateKey = "rowTemplate";
    public static final String widgetDataMapKey = "widgetDataMap";
    public static final String onRowClickKey = "onRowClick";
    public static final String needPageIndicatorKey = "needPageIndicator";
    public static final String textKey = "text";

    private static final String[] BASIC_KEYS = {viewTypeKey, dataKey, rowTemplateKey, widgetDataMapKey, onRowClickKey,
            needPageIndicatorKey};

    /** The rows in list order. */
    final IndexResolver resolver = new IndexResolver();
    /** Selection mode: 0 none, 1 single, 2 multiple (indicator images show the state). */
    int mode;
    boolean focusEnabled;
    int focusRow = -1, focusSection = -1, selectionRow = -1, selectionSection = -1;
    View placeholderImage;
    Object normalImage, selectedImage;

    private transient ContainerView view;
    /** The page the page view shows (its pager's primary item). */
    private transient View shownPage;

    public SegmentModel(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        // basicConfig must not be null, because its size is read here.
        super(0, basicConfig.map.size(), 1f, true);
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
        // The layoutConfig and pspConfig tables are copied in that order, with the same key list.
        copyKeys(layoutConfig, BASIC_KEYS);
        copyKeys(pspConfig, BASIC_KEYS);
        // This runs last because setRows reads rowTemplate to choose between widget rows and text
        // rows.
        setRows(super.getTable(dataKey));
    }

    /** The view type that a segment's tables ask for (the first of them that names one), or 0. */
    public static int viewTypeOf(LuaTable... configs) {
        for (LuaTable config : configs) {
            // A null table is skipped, and so is a viewType that is not a number; the next table
            // then decides.
            Object type = config != null ? config.getTable(viewTypeKey) : LuaNil.nil;
            if (type instanceof Number) {
                // intValue truncates, so 2.7 counts as 2 (VIEW_TYPE_PAGE).
                return ((Number) type).intValue();
            }
        }
        // 0 matches neither view type, so getWidget builds a table (SegmentLayout).
        return 0;
    }

    /** setData(rows): the rows replace the segment's rows (one section). */
    public void setData(Object rows) {
        super.setTable(dataKey, rows);
        setRows(rows);
        // Before the first getWidget there is no view; the rows are shown when it is built.
        if (view != null) {
            showRows();
        }
    }

    private void setRows(Object rows) {
        // This is cleared first, so data that is not a table leaves the segment with no rows.
        resolver.entries.clear();
        if (!(rows instanceof LuaTable)) {
            return;
        }
        int row = 0;
        for (Object data : ((LuaTable) rows).list) {
            // Skipped entries take no row number, so rows stay numbered 0, 1, 2 and so on without
            // gaps.
            if (!(data instanceof LuaTable)) {
                continue;
            }
            if (createWidget() != null) {
                WidgetItem item = new WidgetItem();
                item.sectionData = (LuaTable) data;
                // Every row goes into section 0.
                item.location = new SegmentItem(0, row++, item);
                resolver.entries.add(item.location);
            } else {
                TextItem item = new TextItem();
                item.sectionData = (LuaTable) data;
                Object text = item.sectionData.getTable(textKey);
                // A row without text shows nothing rather than the word nil.
                item.text = text != LuaNil.nil ? String.valueOf(text) : "";
                item.location = new SegmentItem(0, row++, item);
                resolver.entries.add(item.location);
            }
        }
    }

    @Override
    public View getWidget() {
        // The view is built once; later calls return the same view.
        if (widgetView != null) {
            return widgetView;
        }
        widgetState = KONY_WIDGET_RESTORE;
        // Only an exact Boolean true gives the page indicator; any other value picks the gallery.
        if (viewTypeOf(this) == VIEW_TYPE_PAGE && !Boolean.TRUE.equals(super.getTable(needPageIndicatorKey))) {
            PageView gallery = new PageView(KonyMain.getActContext(), false);
            gallery.setDataSource(resolver);
            gallery.setAdapter(new RowAdapter(gallery));
            view = gallery;
        } else if (viewTypeOf(this) == VIEW_TYPE_PAGE) {
            SegPageIndicator pages = new SegPageIndicator(KonyMain.getActContext(), false);
            pages.setIndexResolver(resolver);
            pages.setAdapter(new PageAdapter(pages));
            // One dot per row.
            pages.setMaxDots(resolver.entries.size());
            pages.setIndicatorVisible(true);
            view = pages;
        } else {
            view = new SegmentLayout(KonyMain.getActContext());
        }
        // The layout is applied before the rows are added, and render runs after them.
        view.applyLayout(this);
        showRows();
        view.render();
        widgetView = view.getView();
        return widgetView;
    }

    /** Shows the rows in the view: the pages are the pager's, a table gets one row view each. */
    private void showRows() {
        // The pager adapter makes pages on demand, so a notify is enough.
        if (view instanceof SegPageIndicator) {
            ((SegPageIndicator) view).adapter.notifyDataSetChanged();
            return;
        }
        if (view instanceof PageView) {
            ((RowAdapter) ((PageView) view).getAdapter()).notifyDataSetChanged();
            return;
        }
        // Any view other than the two pager kinds must be a SegmentLayout, or this cast throws.
        SegmentLayout table = (SegmentLayout) view;
        table.onScrollEnd();
        for (Object entry : resolver.entries) {
            SegmentItem item = (SegmentItem) entry;
            // This runs on every setData, so a table builds a fresh view for every row each time.
            table.onViewEvent(createRowView(item), item.section, null);
        }
        table.refreshSections();
    }

    /** A row's view in a box: a clone of the row template bound to the row's data, or a text view of its text. */
    View createRowView(SegmentItem item) {
        KonyBoxLayout box = new KonyBoxLayout(KonyMain.getActContext());
        // A TextItem gives a text view; any other content is cast to WidgetItem.
        box.addView(item.content instanceof TextItem ? createTextView((TextItem) item.content) : createContent((WidgetItem) item.content));
        return box;
    }

    private static View createTextView(TextItem item) {
        TextView text = new TextView(KonyMain.getActContext());
        text.setText(item.text);
        return text;
    }

    private View createContent(WidgetItem item) {
        ContainerWidget template = createWidget();
        // The first build records the template on the item, and later rebuilds keep it.
        if (item.widget == null) {
            item.widget = template;
        }
        // A fresh clone per call, so each row view has its own widgets.
        ContainerWidget clone = (ContainerWidget) template.cloneForTemplate(this);
        bindWidget(clone, item.sectionData.map, template);
        // The view is tagged with its clone so that the row's widget can be found from the view.
        clone.getWidget().setTag(clone);
        return clone.getWidget();
    }

    /** The row template, or null when the segment has none. */
    ContainerWidget createWidget() {
        Object template = super.getTable(rowTemplateKey);
        // Any value that is not a ContainerWidget counts as no template, which gives text rows.
        return template instanceof ContainerWidget ? (ContainerWidget) template : null;
    }

    /**
     * Binds a row's data to a clone of the template: each widget that widgetDataMap names gets the
     * row's value under its data key, a table as the widget's properties, anything else as its
     * default property (a label's text).
     */
    void bindWidget(ContainerWidget widget, Hashtable data, ContainerWidget template) {
        Object dataMap = super.getTable(widgetDataMapKey);
        // Without a map, clones keep the template's values.
        if (!(dataMap instanceof LuaTable)) {
            return;
        }
        Hashtable map = ((LuaTable) dataMap).map;
        for (Enumeration ids = map.keys(); ids.hasMoreElements(); ) {
            Object id = ids.nextElement();
            Object child = widget.getTable(id);
            Object value = data.get(map.get(id));
            // Ids that are not widgets of the clone are skipped, and so are data keys missing from
            // the row.
            if (!(child instanceof LuaWidget) || value == null) {
                continue;
            }
            LuaWidget target = (LuaWidget) child;
            // A table such as {k1 = v1, k2 = v2} sets both k1 and k2 on the widget.
            if (value instanceof LuaTable) {
                for (Enumeration keys = ((LuaTable) value).map.keys(); keys.hasMoreElements(); ) {
                    Object key = keys.nextElement();
                    target.setTable(key, ((LuaTable) value).map.get(key));
                }
            } else {
                target.setTable(target.getWidgetDefaultProperty(), value);
            }
        }
    }

    /** The tag of a row that has none: its flags as the row's data give them (selectable unless false). */
    ItemTag createItemTag(LuaTable sectionData) {
        ItemTag tag = new ItemTag();
        // Only an explicit false makes the row unselectable; nil or any other value keeps it
        // selectable.
        tag.selectable = !Boolean.FALSE.equals(sectionData.getTable("selectable"));
        return tag;
    }

    SegmentItem findItem(int section, int row) {
        int index = resolver.flatIndexOf(section, row);
        return index >= 0 ? (SegmentItem) resolver.entries.get(index) : null;
    }

    boolean isSelected(int section, int row) {
        // Only the last tapped row counts as selected; a new tap replaces it.
        return section == selectionSection && row == selectionRow;
    }

    boolean isChecked(int section, int row) {
        SegmentItem item = findItem(section, row);
        // A row that does not exist counts as unchecked.
        return item != null && item.highlighted;
    }

    /** A row tapped: it becomes the selected row and onRowClick(segment, sectionIndex, rowIndex) runs. */
    @Override
    public void onItemSelected(int section, int row, boolean selected) {
        // The selection is recorded even when no onRowClick handler is set.
        selectionSection = section;
        selectionRow = row;
        Object handler = super.getTable(onRowClickKey);
        // Indices go through LuaValues.toIndex with base 1 and are passed as doubles.
        if (handler instanceof Function) {
            ((Function) handler).executeAsync(new Object[]{this, (double) LuaValues.toIndex(section, 1),
                    (double) LuaValues.toIndex(row, 1)});
        }
    }

    /** A row's place among all rows (its page in the page view), or -1 when there is no such row. */
    public int getFlatIndex(int section, int row) {
        return resolver.flatIndexOf(section, row);
    }

    /** The page the page view shows: a box holding the row's view, which is tagged with the row's widget. */
    public View getShownPage() {
        return shownPage;
    }

    /** The segment's own view (a table's SegmentLayout, not the scroll container around it). */
    @Override
    public View getViewForAutomation() {
        // Null before getWidget has built the view.
        return view != null ? view.getNativeView() : null;
    }

    /** The current page of a page view (-1 for a table). */
    public int getCurrentPage() {
        if (view instanceof PageView) {
            return ((PageView) view).getSelectedItemPosition();
        }
        // -1 also before any view exists.
        return view instanceof SegPageIndicator ? ((SegPageIndicator) view).getCurrentPage() : -1;
    }

    @Override
    public void cleanup() {
        // A second call skips this block because view is then null.
        if (view != null) {
            view.cleanup();
            view = null;
        }
        super.cleanup();
    }

    @Override
    public String getType() {
        return "SegmentUI2";
    }

    @Override
    public Hashtable getProperties() {
        // Only data and viewType are reported, each with its script type.
        Hashtable properties = new Hashtable();
        properties.put(dataKey, "table");
        properties.put(viewTypeKey, "number");
        return properties;
    }

    @Override
    public void setFocus() {
    }

    /** The gallery's rows (LuaSegAdapter's), drawn with the gallery's row skins; a tap on one selects it. */
    final class RowAdapter extends LuaSegAdapter {
        private final PageView gallery;

        RowAdapter(PageView gallery) {
            super(SegmentModel.this, new java.util.ArrayList());
            this.gallery = gallery;
        }

        /** The row as LuaSegAdapter makes it, sized as a gallery item. */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = super.getView(position, convertView, parent);
            // A reused row that already has Gallery params keeps them. Other rows get wrap width
            // and full height.
            if (!(row.getLayoutParams() instanceof android.widget.Gallery.LayoutParams)) {
                row.setLayoutParams(new android.widget.Gallery.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
            }
            return row;
        }

        @Override
        protected void onRowSelected(int section, int row, int actualIndex, boolean selected) {
            gallery.onRowSelected(section, row, actualIndex, selected);
        }

        @Override
        protected View createTextView(TextItem item) {
            return SegmentModel.createTextView(item);
        }

        @Override
        protected View createWidgetView(TextItem item) {
            // Clones the template held on the item (stateData), not rowTemplate, and binds it like
            // a table row.
            ContainerWidget clone = (ContainerWidget) item.stateData.cloneForTemplate(SegmentModel.this);
            bindWidget(clone, item.sectionData.map, item.stateData);
            clone.getWidget().setTag(clone);
            return clone.getWidget();
        }

        @Override
        public com.solvavo.api.ui.Skin getNormalSkin() {
            return gallery.getNormalSkin();
        }

        @Override
        public com.solvavo.api.ui.Skin getDisabledSkin() {
            return gallery.getDisabledSkin();
        }

        @Override
        public com.solvavo.api.ui.Skin getSelectedSkin() {
            return gallery.getSelectedSkin();
        }

        @Override
        public com.solvavo.api.ui.Skin getFocusedSkin() {
            return gallery.getFocusedSkin();
        }
    }

    /** The page view's pages: one per row, each the row's view in a box; a tap on a row selects it. */
    final class PageAdapter extends SegPagerAdapter {
        PageAdapter(SegPageIndicator pages) {
            super(pages);
        }

        @Override
        public int getCount() {
            // One page per row.
            return resolver.entries.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            final SegmentItem item = (SegmentItem) resolver.entries.get(position);
            View page = createRowView(item);
            // The pager holds the box, and the tap listener goes on the row view inside it.
            final View row = ((ViewGroup) page).getChildAt(0);
            row.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    notifySelected(v, item.section, item.row, true);
                }
            });
            container.addView(page);
            return page;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object page) {
            // getShownPage returns the page set here.
            shownPage = (View) page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object page) {
            container.removeView((View) page);
        }

        @Override
        public boolean isViewFromObject(View view, Object page) {
            // A page object is its own view, so the test is identity.
            return view == page;
        }

        @Override
        public int getItemPosition(Object page) {
            // POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so setData
            // shows the new rows.
            return POSITION_NONE;
        }
    }
}
