/*
 * UserWidget is a LuaWidget that passes nearly every widget call on to a WidgetImpl delegate, so
 * the rest of the UI layer can treat it like any other LuaWidget. The constructor copies a fixed
 * set of keys from a Lua attribute table into the delegate, and it reads layout keys from an
 * optional second table. The Android View comes from the delegate the first time getWidget runs
 * while the state is KONY_WIDGET_BACKUP, and it is then cached; cleanup clears that cache and
 * resets the state, so the next getWidget asks the delegate again. setTable, setParent and
 * setFlexLayoutParams update both the base class and the delegate, while reads go only to the
 * delegate.
 */
package com.solvavo.api.ui;

import android.view.View;

import app.recycler.FlexLayoutParams;
import app.recycler.WidgetImpl;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;

public final class UserWidget extends LuaWidget {
    public static Object NAMESPACE = "namespace";
    public static Object CLASSNAME = "classname";
    public static Object NAME = "name";

    /**
     * Key copied from the constructor's attribute table into the delegate as is, only when it is
     * present.
     */
    private static String ADD_WIDGETS = "addwidgets";

    /**
     * Key copied into the delegate by the constructor when the attribute table holds a non-nil
     * value for it.
     */
    private static String INIT = "init";

    /**
     * Key copied into the delegate by the constructor when present; it is not treated as a layout
     * key, so it is always read from the first table.
     */
    private static String INFO = "info";

    // widget that all calls are forwarded to
    private WidgetImpl delegate = null;

    // cache the android View
    private View cachedView = null;

    /**
     * The base class is written first and the delegate second, so both hold the value, but
     * getTable reads only the delegate.
     */
    @Override
    public final void setTable(Object aTableKey, Object aTableValue) {
        super.setTable(aTableKey, aTableValue);
        delegate.setTable(aTableKey, aTableValue);
    }

    @Override
    public final Object getTable(Object aTableKey) {
        // Reads only the delegate, so a value stored in the base class alone, without reaching the
        // delegate, is not seen here.
        return delegate.getTable(aTableKey);
    }

    @Override
    public final void setVisibility(boolean aIsVisible, Object aSync) {
        delegate.setVisibility(aIsVisible, aSync);
    }

    @Override
    public final void setVisibility(boolean aIsVisible) {
        delegate.setVisibility(aIsVisible);
    }

    @Override
    public final void setEnabled(boolean aIsEnabled) {
        delegate.setEnabled(aIsEnabled);
    }

    @Override
    public final void setFontColor(Object[] aTextColor) {
        delegate.setFontColor(aTextColor);
    }

    @Override
    public final void setFocus() {
        delegate.setFocus();
    }

    /**
     * On the first call cachedView is null and the state is KONY_WIDGET_BACKUP, so the delegate's
     * View is fetched, the state becomes KONY_WIDGET_RESTORE and the View is returned; every later
     * call returns the same cached View. If the cache is null and the state is anything other than
     * KONY_WIDGET_BACKUP, this returns null without asking the delegate.
     */
    @Override
    public final View getWidget() {
        if (cachedView != null) {
            return cachedView;
        }

        // Moving the state to KONY_WIDGET_RESTORE makes the fetch happen once per cleanup cycle,
        // because cleanup sets the state back to KONY_WIDGET_BACKUP.
        if (widgetState == KONY_WIDGET_BACKUP) {
            cachedView = delegate.getWidget();
            widgetState = KONY_WIDGET_RESTORE;
        }

        return cachedView;
    }

    @Override
    public final void setWeight() {
        delegate.setWeight();
    }

    @Override
    public final LuaWidget getParent() {
        return delegate.getParent();
    }

    @Override
    public final int getWidth() {
        return delegate.getWidth();
    }

    @Override
    public final Object getProperty(String aPropertyName) {
        return delegate.getProperty(aPropertyName);
    }

    @Override
    public final Hashtable getProperties() {
        return delegate.getProperties();
    }

    /**
     * Returns null for any id; no child widgets are exposed through this wrapper.
     */
    @Override
    public final LuaWidget getChildWidget(String aWidgetID) {
        return null;
    }

    /**
     * Returns null rather than an empty list, so a caller that iterates over the result has to
     * check for null first.
     */
    @Override
    public final ArrayList getChildWidgets() {
        return null;
    }

    @Override
    public final String getType() {
        return delegate.getType();
    }

    @Override
    public final String getID() {
        return delegate.getID();
    }

    @Override
    public final void setWidth(int aWidth) {
        delegate.setWidth(aWidth);
    }

    @Override
    public final void setHeight(int aHeight) {
        delegate.setHeight(aHeight);
    }

    @Override
    public final void handleOrientationChange(int rotationDegree) {
        delegate.handleOrientationChange(rotationDegree);
    }

    /**
     * The parent is stored in both the base class and the delegate, so getParent, which reads the
     * delegate, agrees with the base class.
     */
    @Override
    public final void setParent(LuaWidget aParentWidget) {
        super.setParent(aParentWidget);
        delegate.setParent(aParentWidget);
    }

    /**
     * Goes to the delegate's setProperty and skips the base class, unlike setTable, which updates
     * both.
     */
    public final void setDelegateProperty(Object aTableKey, Object aTableValue) {
        delegate.setProperty(aTableKey, aTableValue);
    }

    /**
     * This method checks the delegate for null, while the others call it directly. Order: the base
     * class is cleaned first, then the delegate, and then the cache and state are reset so the
     * next getWidget fetches a fresh View.
     */
    @Override
    public final void cleanup() {
        super.cleanup();
        if (delegate != null) {
            delegate.cleanup();
        }
        cachedView = null;
        widgetState = KONY_WIDGET_BACKUP;
    }

    @Override
    public final String toString() {
        // The id is read from the delegate, where the constructor stored it.
        return "UserWidget: " + delegate.getTable(ATTR_WIDGET_ID);
    }

    @Override
    public final void setAnimation(Object aAnimType, Object aFinishCB, Object aAlignment) {
        delegate.setAnimation(aAnimType, aFinishCB, aAlignment);
    }

    public final void applyValue(Object aValue) {
        delegate.applyValue(aValue);
    }

    /**
     * aAttributes[0] must be a LuaTable. The delegate is assigned first because every following
     * step writes into it. The widget id is copied even when it is nil; every other key is copied
     * only when it is not LuaNil.nil, so the delegate keeps its own value for keys the table
     * leaves out.
     */
    public UserWidget(WidgetImpl aDelegate, Object[] aAttributes) {

        this.delegate = aDelegate;
        LuaTable attributes, flexAttr;
        attributes = (LuaTable) aAttributes[0];
        Object tmpObj;
        delegate.setTable(LuaWidget.ATTR_WIDGET_ID, attributes.getTable(LuaWidget.ATTR_WIDGET_ID));

        // Each block below has the same pattern: look the key up, and pass it on only when the
        // value is not nil.
        tmpObj = attributes.getTable(ATTR_WIDGET_ISVISIBLE);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, tmpObj);
        }

        tmpObj = attributes.getTable(ATTR_WIDGET_SKIN);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_SKIN, tmpObj);
        }

        tmpObj = attributes.getTable(INFO);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(INFO, tmpObj);
        }

        tmpObj = attributes.getTable(ATTR_WIDGET_BOTTOM);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_BOTTOM, tmpObj);
        }

        tmpObj = attributes.getTable(ATTR_WIDGET_CENTERX);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_CENTERX, tmpObj);
        }

        tmpObj = attributes.getTable(ATTR_WIDGET_CENTERY);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_CENTERY, tmpObj);
        }
        tmpObj = attributes.getTable(ATTR_WIDGET_ZINDEX);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_ZINDEX, tmpObj);
        }
        tmpObj = attributes.getTable(ATTR_WIDGET_HEIGHT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_HEIGHT, tmpObj);
        }
        tmpObj = attributes.getTable(ATTR_WIDGET_LEFT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_LEFT, tmpObj);
        }
        tmpObj = attributes.getTable(ATTR_WIDGET_MIN_HEIGHT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_MIN_HEIGHT, tmpObj);
        }
        tmpObj = attributes.getTable(ATTR_WIDGET_MAX_HEIGHT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_MAX_HEIGHT, tmpObj);
        }
        tmpObj = attributes.getTable(ATTR_WIDGET_MIN_WIDTH);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_MIN_WIDTH, tmpObj);
        }
        tmpObj = attributes.getTable(ATTR_WIDGET_MAX_WIDTH);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_MAX_WIDTH, tmpObj);
        }
        tmpObj = attributes.getTable(LuaWidget.ATTR_WIDGET_RIGHT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_RIGHT, tmpObj);
        }
        tmpObj = attributes.getTable(ATTR_WIDGET_WIDTH);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_WIDTH, tmpObj);
        }
        tmpObj = attributes.getTable(LuaWidget.ATTR_WIDGET_TOP);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_TOP, tmpObj);
        }
        tmpObj = attributes.getTable(LuaWidget.ATTR_WIDGET_OPACITY);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_OPACITY, tmpObj);
        }
        // The touch callbacks are looked up and stored under their literal names, not through
        // constants.
        tmpObj = attributes.getTable("onTouchStart");
        if (tmpObj != LuaNil.nil) {
            delegate.setTable("onTouchStart", tmpObj);
        }
        tmpObj = attributes.getTable("onTouchMove");
        if (tmpObj != LuaNil.nil) {
            delegate.setTable("onTouchMove", tmpObj);
        }
        tmpObj = attributes.getTable("onTouchEnd");
        if (tmpObj != LuaNil.nil) {
            delegate.setTable("onTouchEnd", tmpObj);
        }

        // Layout, added-widget and init entries are still read from the first table, whatever the
        // second element holds.
        tmpObj = attributes.getTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(LuaWidget.ATTR_WIDGET_DO_LAYOUT, tmpObj);
        }
        tmpObj = attributes.getTable(ADD_WIDGETS);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ADD_WIDGETS, tmpObj);
        }
        tmpObj = attributes.getTable(INIT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(INIT, tmpObj);
        }

        // Chooses where layout keys come from. With {attrs} or {attrs, null}, flexAttr is attrs
        // itself; with {attrs, flex}, keys such as margin and padding come only from flex, even
        // when attrs also has them.
        if (aAttributes.length > 1 && aAttributes[1] != null) {
            flexAttr = (LuaTable) aAttributes[1];
        } else {
            flexAttr = attributes;
        }

        // Each key from here down is read from flexAttr, not from attributes.
        tmpObj = flexAttr.getTable(ATTR_WIDGET_CONTAINER_WEIGHT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, tmpObj);
        }
        tmpObj = flexAttr.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, tmpObj);
        }
        tmpObj = flexAttr.getTable(ATTR_WIDGET_HEXPAND);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_HEXPAND, tmpObj);
        }
        tmpObj = flexAttr.getTable(ATTR_WIDGET_MARGIN);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_MARGIN, tmpObj);
        }
        tmpObj = flexAttr.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, tmpObj);
        }
        tmpObj = flexAttr.getTable(ATTR_WIDGET_PADDING);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_PADDING, tmpObj);
        }
        tmpObj = flexAttr.getTable(ATTR_WIDGET_PADDING_IN_PIXEL);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, tmpObj);
        }
        tmpObj = flexAttr.getTable(ATTR_WIDGET_VEXPAND);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_VEXPAND, tmpObj);
        }
        tmpObj = flexAttr.getTable(ATTR_WIDGET_ALIGNMENT);
        if (tmpObj != LuaNil.nil) {
            delegate.setTable(ATTR_WIDGET_ALIGNMENT, tmpObj);
        }
    }

    /**
     * Passes the view handle, key and event flag through to the delegate unchanged.
     */
    public final Object getTableAt(int adhocViewHandle, Object tableKey, Object includeEvent) {
        return delegate.getTableAt(adhocViewHandle, tableKey, includeEvent);
    }

    /**
     * Handled by the base class alone; the delegate is not called here.
     */
    @Override
    public final LuaWidget removeFromParent() {
        return super.removeFromParent();
    }

    /**
     * Converts a point from this widget's coordinate system to the target widget's coordinate system.
     * 
     * @param targetWidget -- the target widget
     * @param preserveScale is a yes/no indicate the scale of device coordinate to normalize coordinate.
     * @return the converted point, as computed by the delegate
     */
    @Override
    public final LuaTable convertPointToWidget(Object targetWidget, Object preserveScale) {
        return delegate.convertPointToWidget(targetWidget, preserveScale);
    }

    /**
     * Converts a point from the target widget's coordinate system to this widget's coordinate system.
     * 
     * @param targetWidget -- the target widget
     * @param preserveScale is a yes/no indicate the scale of device coordinate to normalize coordinate.
     * @return the converted point, as computed by the delegate
     */
    @Override
    public final LuaTable convertPointFromWidget(Object targetWidget, Object preserveScale) {
        return delegate.convertPointFromWidget(targetWidget, preserveScale);
    }

    /**
     * Returns the flex layout params of the delegate.
     */
    public final FlexLayoutParams getFlexParams() {
        // Reads the delegate's flexParams field directly instead of calling one of its methods.
        return delegate.flexParams;
    }

    /**
     * The delegate sets its layout params before the base class does.
     */
    @Override
    public final void setFlexLayoutParams() {
        delegate.setFlexLayoutParams();
        super.setFlexLayoutParams();
    }

    /**
     * The lifecycle calls from here on go only to the delegate. They leave cachedView and
     * widgetState alone, so getWidget keeps returning the cached View after destroy until cleanup
     * runs.
     */
    public final void onAttach() {
        delegate.onAttach();
    }

    public final void onDetach() {
        delegate.onDetach();
    }

    public final void updateLayout() {
        delegate.updateLayout();
    }

    public final void release() {
        delegate.release();
    }

    public final void destroy() {
        delegate.destroy();
    }

}
