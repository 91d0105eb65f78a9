package com.solvavo.api.ui;

import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * The Box and ScrollBox widget models (types "Box", "ScrollBox"): a box lays its widgets out side
 * by side (orientation 1, horizontal) or one below the other (any other value), each taking its
 * containerWeight (a percentage) of a horizontal box; a ScrollBox does the same inside a scroll
 * view that scrolls in its scrollDirection (ScrollableBox.MODE_*, vertical by default). The view
 * is a BaseBox, or a ScrollableBox for a ScrollBox; a box spans its parent's width unless given a width.
 */
public class LuaBox extends LuaWidget {
    public static final String orientationKey = "orientation";
    public static final String scrollDirectionKey = "scrollDirection";

    private static final String[] BASIC_KEYS = {orientationKey, scrollDirectionKey};

    private final boolean scrolling;
    private final ArrayList<LuaWidget> children = new ArrayList<LuaWidget>();
    private transient BaseBox box;

    public LuaBox(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig, boolean scrolling) {
        super(0, basicConfig.map.size(), 1f, true);
        this.scrolling = scrolling;
        initModel(basicConfig, layoutConfig, pspConfig, BASIC_KEYS);
        // The default is written into the model before any view exists, so a script reads back
        // 100% as well.
        if (super.getTable(ATTR_WIDGET_WIDTH) == LuaNil.nil) {
            super.setTable(ATTR_WIDGET_WIDTH, "100%");
        }
    }

    /** Adds widgets at the end of the box. */
    public void add(Object[] widgets) {
        for (Object widget : widgets) {
            if (widget instanceof LuaWidget) {
                LuaWidget child = (LuaWidget) widget;
                child.setParent(this);
                children.add(child);
                attachParent(child.getID(), child);
                // Before the view exists, children are only listed and getWidget inserts them all;
                // after that, each one is inserted and the box laid out again.
                if (box != null) {
                    insertChildView(child, children.size() - 1);
                    box.prepareLayout();
                }
            }
        }
    }

    private boolean isHorizontal() {
        Object orientation = super.getTable(orientationKey);
        // Only the number 1 means horizontal; a missing or non-number orientation gives vertical.
        return orientation instanceof Number && ((Number) orientation).intValue() == 1;
    }

    private void insertChildView(LuaWidget child, int index) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        if (isHorizontal()) {
            // A weighted child gets width 0 so its weight decides the width; containerWeight is a
            // percentage, so 30 becomes weight 0.3. A weight of 0 or less wraps the content.
            params.width = child.getWeight() > 0 ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT;
            params.weight = child.getWeight() / 100f;
        }
        View view = child.getWidget();
        view.setLayoutParams(params);
        box.insertView(view, index);
    }

    @Override
    public View getWidget() {
        if (widgetView != null) {
            return widgetView;
        }
        // Only a ScrollBox gets a ScrollableBox, and scrollDirection applies only to it.
        box = scrolling ? new ScrollableBox(KonyMain.getActContext()) : new BaseBox(KonyMain.getActContext());
        box.setOrientation(isHorizontal() ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
        if (scrolling) {
            Object direction = super.getTable(scrollDirectionKey);
            ((ScrollableBox) box).setScrollMode(direction instanceof Number ? ((Number) direction).intValue() : ScrollableBox.MODE_VERTICAL);
        }
        for (int i = 0; i < children.size(); i++) {
            insertChildView(children.get(i), i);
        }
        // finishLayout runs once all children are in; the view returned is what buildView gives,
        // which need not be box itself.
        box.finishLayout();
        widgetView = box.buildView();
        widgetState = KONY_WIDGET_RESTORE;
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        applyProperty(ATTR_WIDGET_ISVISIBLE, super.getTable(ATTR_WIDGET_ISVISIBLE));
        if (KonyMain.widgetIdsEnabled) {
            setWidgetID(box);
        }
        return widgetView;
    }

    @Override
    public String getType() {
        return scrolling ? "ScrollBox" : "Box";
    }

    @Override
    public Hashtable getProperties() {
        Hashtable<String, String> properties = new Hashtable<String, String>();
        properties.put(orientationKey, "number");
        if (scrolling) {
            properties.put(scrollDirectionKey, "number");
        }
        return properties;
    }

    @Override
    public void setFocus() {
        if (box != null) {
            box.requestFocus();
        }
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        for (LuaWidget child : children) {
            if (id.equals(child.getID())) {
                return child;
            }
        }
        return null;
    }

    @Override
    public ArrayList<LuaWidget> getChildWidgets() {
        // This returns the live list, not a copy.
        return children;
    }

    @Override
    public void cleanup() {
        // Children are cleaned up before the box that holds them.
        for (LuaWidget child : children) {
            child.cleanup();
        }
        if (box != null) {
            box.cleanup();
            box = null;
        }
        super.cleanup();
    }
}
