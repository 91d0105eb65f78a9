/*
 * Models a tabbed container whose tabs are kept in a list of id, title, image and page widget, in
 * the order they were added. The first getWidget builds one view: either a paged Pager, when
 * viewType is 3, or a TabWidget that gets the header height, skins and one TabInfo per tab. Each
 * tab's page view is detached from any earlier parent before it is placed. Selection flows back
 * through updateState into activeTab, and setTable applies property changes to the live view only
 * once widgetState is restore.
 */
package com.solvavo.api.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.ThemeManager;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import app.network.Pager;

/**
 * The TabPane widget model (voltmx.ui.TabPane, type "TabPane"): its tabs (id, title, icon and the
 * widget shown as the tab's page), the active and inactive tab skins and the tab header height,
 * kept in its table over WidgetDefaults' tab defaults. Its view is 037's TabWidget, built on the
 * first getWidget; the view reports the selected tab back through updateState.
 */
public class TabPane extends LuaWidget implements ComponentView.SelectionListener {
    public static final String activeSkinKey = "activeSkin";
    public static final String inactiveSkinKey = "inactiveSkin";
    public static final String viewTypeKey = "viewType";
    public static final String slidingKey = "sliding";
    public static final String tabHeaderHeightKey = "tabHeaderHeight";
    /** The viewType whose view is a paged container: the tab pages side by side in a Pager, swiped from one to the next. */
    public static final int PAGE_VIEW = 3;

    /** A tab as the script added it. */
    private static final class Tab {
        final String id;
        final String title;
        final Object image;
        final LuaWidget page;

        Tab(String id, String title, Object image, LuaWidget page) {
            this.id = id;
            this.title = title;
            this.image = image;
            this.page = page;
        }
    }

    /**
     * List position is the tab index used by activeTab, TabInfo and the pager.
     */
    private final ArrayList<Tab> tabs = new ArrayList<Tab>();
    /**
     * At most one of tabView and pager is created by getWidget, and both are null before the first
     * call.
     */
    private transient TabWidget tabView;
    private transient Pager pager;
    /**
     * The selected tab's index. The view's selection reports, page swipes and setHighlight update
     * it, and getWidget reads it to pick the starting tab.
     */
    private int activeTab;

    public TabPane(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, WidgetDefaults.getTabDefaults());
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        // Layout values are copied first, then the platform-specific ones, so a platform key
        // overrides a layout key of the same name. super.setTable stores a value without this
        // class's change handling.
        for (LuaTable config : new LuaTable[]{layoutConfig, pspConfig}) {
            if (config != null) {
                for (Enumeration keys = config.map.keys(); keys.hasMoreElements(); ) {
                    Object key = keys.nextElement();
                    super.setTable(key, config.map.get(key));
                }
            }
        }
    }

    /** Adds a tab whose page is the widget (a FlexContainer); with a live view it shows at once. */
    public void addTab(String tabId, String title, Object image, LuaWidget page) {
        // Before a view exists a tab is only recorded, and getWidget adds it later. With a live
        // view it is appended at the end index.
        Tab tab = new Tab(tabId, title, image, page);
        tabs.add(tab);
        page.setParent(this);
        if (tabView != null) {
            addTabView(tab, tabs.size() - 1);
        } else if (pager != null) {
            pager.addPageView(pageView(tab));
        }
    }

    /** The tab's page view, out of any parent it had. */
    private static View pageView(Tab tab) {
        // A view can have only one parent; adding one that still has a parent throws, so the page
        // is removed from its old parent first.
        View page = tab.page.getWidget();
        if (page.getParent() instanceof ViewGroup) {
            ((ViewGroup) page.getParent()).removeView(page);
        }
        return page;
    }

    private void addTabView(final Tab tab, int index) {
        // TabInfo is an inner class of TabWidget, so it is created through the tabView instance.
        TabWidget.TabInfo info = tabView.new TabInfo(tab.id, tab.title, tab.image, index);
        // The page view is supplied through this provider when the tab needs it, not built here.
        info.contentProvider = new ComponentView.ViewProvider() {
            public View getView() {
                return pageView(tab);
            }

            /** A scrolling page scrolls itself, so the tab does not wrap it in a scroll view. */
            public boolean isActive() {
                return "FlexScrollContainer".equals(tab.page.getType());
            }

            public void cleanup() {
                tab.page.cleanup();
            }
        };
        tabView.addTab(info);
    }

    @Override
    public View getWidget() {
        // Built once; later calls return the same view.
        if (widgetView != null) {
            return widgetView;
        }
        Object viewType = super.getTable(viewTypeKey);
        // Only a Number whose int value is 3 selects the paged view; a missing or different value
        // gives the tab widget.
        if (viewType instanceof Number && ((Number) viewType).intValue() == PAGE_VIEW) {
            return pagedView();
        }
        tabView = new TabWidget(KonyMain.getActContext(), null, this);
        tabView.setStateListener(this);
        Object height = super.getTable(tabHeaderHeightKey);
        if (height instanceof Number) {
            tabView.setTabHeight(((Number) height).intValue());
        }
        applySkins();
        for (int i = 0; i < tabs.size(); i++) {
            addTabView(tabs.get(i), i);
        }
        // The starting tab is the remembered activeTab, so a selection made earlier survives a
        // rebuild.
        tabView.setLocation(new int[]{activeTab});
        widgetView = tabView.getView();
        // From here on, setTable forwards changes to the live view.
        widgetState = KONY_WIDGET_RESTORE;
        if (isParentTypeFlex()) {
            applyFlexLayout();
        } else {
            tabView.clearState();
        }
        Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
        // Only an explicit FALSE hides the view; a missing value leaves it visible.
        widgetView.setVisibility(Boolean.FALSE.equals(visible) ? View.GONE : View.VISIBLE);
        return widgetView;
    }

    /** The page view: a swipe to another page selects its tab, as a tap on a tab header does. */
    private View pagedView() {
        // The paged view has no tab headers, so the skins and the header height are not applied to
        // it.
        pager = new Pager(KonyMain.getActContext());
        for (Tab tab : tabs) {
            pager.addPageView(pageView(tab));
        }
        pager.setCurrentPage(activeTab);
        pager.setOnPageSelectedListener(new Pager.OnPageSelectedListener() {
            public void onPageSelected(int page) {
                // The page index is wrapped as a one-element int[] to match what updateState
                // expects from the tab widget.
                updateState(GalleryStateKeys.SELECTED_INDEX, new int[]{page});
            }
        });
        widgetView = pager;
        widgetState = KONY_WIDGET_RESTORE;
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        return widgetView;
    }

    /** The active skin styles the selected (and pressed) tab, the inactive skin the others. */
    private void applySkins() {
        tabView.setConstraints(ThemeManager.resolveThemeProperties(super.getTable(activeSkinKey)),
                ThemeManager.resolveThemeProperties(super.getTable(inactiveSkinKey)), null);
    }

    @Override
    public void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before the view is built a change is only stored, and getWidget reads it then.
        if (widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    @Override
    protected void applyProperty(Object key, Object value) {
        // With no view yet, or a key that is not a String, there is nothing to apply.
        if ((tabView == null && pager == null) || !(key instanceof String)) {
            return;
        }
        // Interning lets the == tests below match the key constants, which are string literals.
        String k = ((String) key).intern();
        if (k == activeSkinKey || k == inactiveSkinKey) {
            if (tabView != null) {
                // Skin changes have no effect on the paged view.
                applySkins();
            }
        } else if (k == ATTR_WIDGET_ISVISIBLE) {
            // Visibility goes to whichever view was built.
            View view = tabView != null ? tabView : pager;
            view.setVisibility(Boolean.FALSE.equals(value) ? View.GONE : View.VISIBLE);
        } else {
            super.applyProperty(key, value);
        }
    }

    /** The view's selected tab (a one-element int[]) is kept as the tab index. */
    @Override
    public void updateState(String stateProperty, Object state) {
        // For example, a state of {2} sets activeTab to 2 and reports it to the superclass as 2.0.
        // An empty array or any other property is passed on unchanged.
        if (GalleryStateKeys.SELECTED_INDEX.equals(stateProperty) && state instanceof int[] && ((int[]) state).length > 0) {
            activeTab = ((int[]) state)[0];
            super.updateState(stateProperty, Double.valueOf(activeTab));
        } else {
            super.updateState(stateProperty, state);
        }
    }

    public int getActiveTab() {
        return activeTab;
    }

    /** A tap on a tab while touches are blocked: the shown tab stays the selected one. */
    public void clearSelection() {
        if (tabView != null) {
            tabView.setLocation(new int[]{activeTab});
        }
    }

    public void setHighlight(int index) {
        // Only the index is recorded; the view's shown tab changes on a later setLocation, for
        // instance in clearSelection or a rebuild.
        activeTab = index;
    }

    /** A collapsible tab's header is restyled for its new selected state. */
    public void setSelectedHolder(CollapsibleTabView.ButtonHolder holder, boolean selected) {
        // refreshDrawableState makes the header redraw for the new selected state; a holder
        // without a header only records the flag.
        holder.selected = selected;
        if (holder.header != null) {
            holder.header.refreshDrawableState();
        }
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // A new list, in tab order, so callers can change it without touching the tabs.
        ArrayList<LuaWidget> pages = new ArrayList<LuaWidget>();
        for (Tab tab : tabs) {
            pages.add(tab.page);
        }
        return pages;
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        for (Tab tab : tabs) {
            // The first page whose ID equals the given one is returned; a null id always gives
            // null.
            if (id != null && id.equals(tab.page.getID())) {
                return tab.page;
            }
        }
        return null;
    }

    @Override
    public void cleanup() {
        // The tab widget is cleaned and dropped and the pager dropped, then every page is cleaned,
        // including pages that were never shown.
        if (tabView != null) {
            tabView.cleanup();
            tabView = null;
        }
        pager = null;
        for (Tab tab : tabs) {
            tab.page.cleanup();
        }
        super.cleanup();
    }

    @Override
    public String getType() {
        return "TabPane";
    }

    @Override
    public Hashtable getProperties() {
        // Lists the three script-settable properties with their value type names.
        Hashtable properties = new Hashtable();
        properties.put(activeSkinKey, "string");
        properties.put(inactiveSkinKey, "string");
        properties.put(tabHeaderHeightKey, "number");
        return properties;
    }

    @Override
    public void setFocus() {
        if (tabView != null) {
            tabView.setFocus();
        }
    }

    @Override
    public void setWeight() {
        // Weight is marked as enabled even before a view exists, but a value is applied only to a
        // built tab widget.
        weightEnabled = true;
        Object weight = super.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (tabView != null && weight instanceof Number) {
            // The stored weight is a percentage: 50 becomes 0.5.
            tabView.setWeight(((Number) weight).floatValue() / 100f);
        }
    }

    /** The color goes to the tab titles. */
    @Override
    public void setFontColor(Object[] args) {
        // Only the first argument is used, and only while a tab widget exists.
        if (tabView == null || args == null || args.length == 0 || args[0] == null) {
            return;
        }
        int color = ThemeReference.resolveColor(args[0]);
        android.widget.TabWidget bar = tabView.getTabHost().getTabWidget();
        for (int i = 0; i < bar.getTabCount(); i++) {
            // Titles are found by the platform's standard title id; a tab view without a TextView
            // there keeps its color.
            View title = bar.getChildTabViewAt(i).findViewById(android.R.id.title);
            if (title instanceof TextView) {
                ((TextView) title).setTextColor(color);
            }
        }
    }

    @Override
    public int getWidth() {
        // Reports 0 until the tab widget is built, and also for the paged view.
        return tabView != null ? tabView.getWidth() : 0;
    }

    @Override
    public void setWidth(int width) {
        // The width changes only when the view already has layout params.
        if (tabView != null && tabView.getLayoutParams() != null) {
            tabView.getLayoutParams().width = width;
            tabView.requestLayout();
        }
    }

    @Override
    public void setHeight(int height) {
        if (tabView != null) {
            tabView.setHeight(height);
        }
    }

    @Override
    public void handleOrientationChange(int orientation) {
        if (tabView != null) {
            tabView.requestLayout2();
        }
    }

    @Override
    public String toString() {
        return "LuaTabPane: " + super.getTable(ATTR_WIDGET_ID);
    }
}
