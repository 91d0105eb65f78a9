/*
 * Wraps a FlexContainer and presents it to callers as one widget. The constructor copies chosen
 * properties from a Lua table into the container, and almost every later read, write or call goes
 * to that container. The parent attribute is the only key read from this widget's own table, while
 * setTable writes to both tables. The container's view is fetched once per backup cycle and cached
 * until cleanup, and copyWithDelegate builds a copy whose container is cloned under another
 * container.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import app.automation.ControllerBridge;
import app.animation.FlexContainer;

public class UserWidget extends LuaWidget {
	
	public static Object NAMESPACE_KEY = "namespace";
	public static Object CLASSNAME_KEY = "classname";
	public static Object NAME_KEY = "name";
	
	private static String INFO_KEY = "info";
	private static String ADD_WIDGETS_KEY = "addwidgets";
	private static String INIT_KEY = "init";
	private static String AUTOGROW_MODE_KEY = "autogrowMode";
	/**
	 * View returned by getWidget; it is filled from the container in the backup state and cleared
	 * by cleanup.
	 */
	private View cachedView = null;
	/**
	 * Holds the real properties and view; the constructor uses it at once, so it must not be null
	 * there.
	 */
	public FlexContainer delegate = null;
	
	/**
	 * params[0] must be a LuaTable of widget properties; params[1], when present and not null, is
	 * a separate table for the layout keys read in the second half.
	 */
	public UserWidget(final FlexContainer flex, Object[] params) {
		delegate = flex;
		
		// Runs before any left or right value from the table is copied, so it exchanges the values
		// the container already holds.
		if (delegate.isLayoutSwaped) {
            swapLeftAndRightProperties();
        }
		LuaTable table = (LuaTable) params[0];
		// common properties
		super.setTable("componentId", table.getTable(ATTR_WIDGET_ID));
		delegate.setTable(ATTR_WIDGET_ID, table.getTable(ATTR_WIDGET_ID));
	
		Object visibility;
		// Each key below is copied only when the table holds a non-nil value, so an absent key
		// leaves the container's current value as it is; visibility also goes to this widget's own
		// table.
		if((visibility = table.getTable(ATTR_WIDGET_ISVISIBLE))!=LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
			delegate.setTable(ATTR_WIDGET_ISVISIBLE, visibility);
		}
		
		Object skin;
 		if((skin = table.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
 			delegate.setTable(ATTR_WIDGET_SKIN, skin);
 		}
		
		Object info;
		if((info = table.getTable(INFO_KEY)) != LuaNil.nil) {
			delegate.setTable(INFO_KEY, info);
		}
		
		Object bottom;
		if((bottom = table.getTable(ATTR_WIDGET_BOTTOM))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_BOTTOM, bottom);
		}
		
		Object centerx;
		if((centerx = table.getTable(ATTR_WIDGET_CENTERX))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_CENTERX, centerx);
		}
		
		Object centery;
		if((centery = table.getTable(ATTR_WIDGET_CENTERY))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_CENTERY, centery);
		}
		
		Object zindex;
		if((zindex = table.getTable(ATTR_WIDGET_ZINDEX))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_ZINDEX, zindex);
		}
		
		Object height;
		if((height = table.getTable(ATTR_WIDGET_HEIGHT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_HEIGHT, height);
		}
		
		Object left;
		if((left = table.getTable(ATTR_WIDGET_LEFT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_LEFT, left);
		}
		
		Object minheight;
		if((minheight = table.getTable(ATTR_WIDGET_MIN_HEIGHT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_MIN_HEIGHT, minheight);
		}
		
		Object maxheight;
		if((maxheight = table.getTable(ATTR_WIDGET_MAX_HEIGHT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_MAX_HEIGHT, maxheight);
		}
		
		Object minwidth;
		if((minwidth = table.getTable(ATTR_WIDGET_MIN_WIDTH))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_MIN_WIDTH, minwidth);
		}
		
		Object maxwidth;
		if((maxwidth = table.getTable(ATTR_WIDGET_MAX_WIDTH))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_MAX_WIDTH, maxwidth);
		}
		
		Object right;
		if((right = table.getTable(ATTR_WIDGET_RIGHT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_RIGHT, right);
		}
		
		Object width;
		if((width = table.getTable(ATTR_WIDGET_WIDTH))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_WIDTH, width);
		}
		
		Object top;
		if((top = table.getTable(ATTR_WIDGET_TOP))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_TOP, top);
		}
		
		Object op;
		if((op = table.getTable(ATTR_WIDGET_OPACITY))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_OPACITY, op);
		}
		
		Object onTouchStart;
		if((onTouchStart = table.getTable("onTouchStart"))!=LuaNil.nil) {
			delegate.setTable("onTouchStart", onTouchStart);
		}
		
		Object onTouchMove;
		if((onTouchMove = table.getTable("onTouchMove"))!=LuaNil.nil) {
			delegate.setTable("onTouchMove", onTouchMove);
		}
		
		Object onTouchEnd;
		if((onTouchEnd = table.getTable("onTouchEnd"))!=LuaNil.nil) {
			delegate.setTable("onTouchEnd", onTouchEnd);
		}
		
		Object doLayout;
		if((doLayout = table.getTable(ATTR_WIDGET_DO_LAYOUT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_DO_LAYOUT, doLayout);
		}
		
		Object addwidgets;
		if((addwidgets = table.getTable(ADD_WIDGETS_KEY))
				!=LuaNil.nil) {
			delegate.setTable(ADD_WIDGETS_KEY, addwidgets);
		}
		
		Object init;
	 	if((init = table.getTable(INIT_KEY)) != LuaNil.nil) {
	 		delegate.setTable(INIT_KEY, init);
	 	}
		
		Object appname;
		if((appname = table.getTable(ATTR_APP_NAME))
				!=LuaNil.nil) {
			delegate.setTable(ATTR_APP_NAME, appname);
		}
		
		Object masterType;
		if((masterType = table.getTable("masterType"))!=LuaNil.nil) {
			super.setTable("masterType", masterType);
			delegate.setTable("masterType", masterType);
			
			// master type 0 makes this widget the container's component reference
			if(masterType.equals(0.0)) {
				delegate.componentReference = this;
			}
		}
		
		Object mode;
	 	if((mode = table.getTable(AUTOGROW_MODE_KEY)) != LuaNil.nil) {
	 		delegate.setTable(AUTOGROW_MODE_KEY, mode);
	 	}
		
		LuaTable localTable;
		// A missing or null second parameter makes the main table serve both roles; for example,
		// new UserWidget(flex, new Object[]{t}) reads margin and padding from t.
		if(params.length<=1 || params[1] == null) {
			localTable = table;
		}
		else {
			localTable = (LuaTable)params[1];
		}
		
		Object containerweight;
		if((containerweight = localTable.getTable(ATTR_WIDGET_CONTAINER_WEIGHT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, containerweight);
		}
		
		Object alignment;
		if((alignment = localTable.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, alignment);
		}
		
		Object hexpand;
		if((hexpand = localTable.getTable(ATTR_WIDGET_HEXPAND))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_HEXPAND, hexpand);
		}
		
		Object margin;
		if((margin = localTable.getTable(ATTR_WIDGET_MARGIN))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_MARGIN, margin);
		} 
		
		Object marginInPixel;
		if((marginInPixel = localTable.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, marginInPixel);
		}
		
		Object padding;
		if((padding = localTable.getTable(ATTR_WIDGET_PADDING))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_PADDING, padding);
		} 
		
		Object paddingInPixel;
		if((paddingInPixel = localTable.getTable(ATTR_WIDGET_PADDING_IN_PIXEL))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, paddingInPixel);
		}
		
		Object vexpand;
		if((vexpand = localTable.getTable(ATTR_WIDGET_VEXPAND))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_VEXPAND, vexpand);
		}
		
		Object vertical_alignment;
		if((vertical_alignment = localTable.getTable(ATTR_WIDGET_ALIGNMENT))!=LuaNil.nil) {
			delegate.setTable(ATTR_WIDGET_ALIGNMENT, vertical_alignment);
		}
		
		// Runs last, after padding has been copied, because the mirroring step reads the
		// container's padding.
		updateLayoutValuesForRTL(localTable);
	}
	
	/** Creates a copy holding the list and map of the given widget. */
	private UserWidget(final UserWidget widget) {
		this.list = new Vector<Object>(widget.list);
		this.map = new Hashtable<Object, Object>(widget.map);
	}
	
	@Override
	public void swapLeftAndRightProperties() {
		// Swaps on the container and not on this widget, because getTable serves these keys from
		// the container.
		Object temp = delegate.getTable(ATTR_WIDGET_LEFT);
		delegate.setTable(ATTR_WIDGET_LEFT, delegate.getTable(ATTR_WIDGET_RIGHT));
		delegate.setTable(ATTR_WIDGET_RIGHT, temp);
	}
	
	@Override
	public void updateLayoutValuesForRTL(LuaTable lT) {
		// These assignments reach the fields, since the locals of the same names are declared only
		// further down; after that point the fields need this.
		retainFlexPositionProperties = delegate.retainFlexPositionProperties;
		retainContentAlignment = delegate.retainContentAlignment;
		
		Object retainFlexPositionProperties;
		// A value that is nil or not a Boolean leaves the setting taken from the container in
		// place.
		if((retainFlexPositionProperties = lT.getTable("retainFlexPositionProperties"))!=LuaNil.nil && retainFlexPositionProperties instanceof Boolean) {
			this.retainFlexPositionProperties = (Boolean) retainFlexPositionProperties;
		}
		
		Object retainContentAlignment;
		if((retainContentAlignment = lT.getTable("retainContentAlignment"))!=LuaNil.nil && retainContentAlignment instanceof Boolean) {
			this.retainContentAlignment = (Boolean) retainContentAlignment;
		}
		
		// When mirroring applies, left and right are exchanged and the padding is rewritten
		// through swapRTLPaddingValues; isLayoutSwaped records on this widget that this was done.
		if (isMirroringFlexPropertiesRequiredForRTL()) {
			
			// reverse the left, right positions of componentFlex
			swapLeftAndRightProperties();
			
			// reverse the padding value in case of componentFlex
			Object container_padding;
			if((container_padding = delegate.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
				Object result  = swapRTLPaddingValues(container_padding);
				delegate.setTable(ATTR_WIDGET_PADDING, result);
			}
			isLayoutSwaped = true;
		}
	}
	
	@Override
	public void setTable(final Object key, final Object value) {
        // The value lands in both tables, so a read through the container finds it and this
        // widget's own table holds it too.
        super.setTable(key, value);
        delegate.setTable(key, value);
    }
	
	@Override
	public Object getTable(final Object key) {
		Object o;
		// The key must be a String or the cast throws; it is interned and compared by identity, so
		// only the parent attribute is read from this widget and every other key from the
		// container.
		if((o = ((String)key).intern()) == ATTR_WIDGET_PARENT) {
			return super.getTable(o);
		}
		else {
			return delegate.getTable(key);
		}
    }
	
	@Override
	public void setVisibility(boolean visible, Object duration) {
		delegate.setVisibility(visible, duration);
	}
	
	@Override
	public void setVisibility(final boolean visible) {
		delegate.setVisibility(visible);
	}
	
	@Override
	public void setEnabled(final boolean enabled) {
		delegate.setEnabled(enabled);
	}
	
	@Override
	public void setFontColor(final Object[] params) {
		delegate.setFontColor(params);
	}
	
	@Override
	public void setFocus() {
		delegate.setFocus();
	}
	
	@Override
	public View getWidget() {
		// A cached view is returned without checking the state; with no cache, the container's
		// view is fetched only in the backup state, which then moves to restore, and in any other
		// state null is returned.
		if(cachedView != null) {
			return cachedView;
		}
		if(widgetState == KONY_WIDGET_BACKUP) {
			cachedView = delegate.getWidget();
			widgetState = KONY_WIDGET_RESTORE;
		}
		return cachedView;
	}
	
	@Override
	public void setWeight() {
		delegate.setWeight();
	}
	
	@Override
	public LuaWidget getParent() {
		return delegate.getParent();
	}
	
	@Override
	public int getWidth() {
		return delegate.getWidth();
	}
	
	@Override
	public Object getProperty(String key) {
		return delegate.getProperty(key);
	}
	
	@Override
	public Hashtable getProperties() {
		return delegate.getProperties();
	}
	
	@Override
	public LuaWidget getChildWidget(String id) {
		// Reports no children of its own; callers get null, not an empty list, here and from
		// getChildWidgets.
		return null;
	}
	
	@Override
	public ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}
	
	@Override
	public String getType() {
		return delegate.getType();
	}
	
	@Override
	public String getID() {
		return delegate.getID();
	}
	
	@Override
	public void setWidth(final int width) {
		delegate.setWidth(width);
	}
	
	@Override
	public void setHeight(final int height) {
		delegate.setHeight(height);
	}
	
	@Override
	public void handleOrientationChange(int orientation) {
		delegate.handleOrientationChange(orientation);
	}
	
	@Override
	public void setParent(LuaWidget parent) {
		// Parent is set on both sides, which keeps getTable, which reads the parent from this
		// widget, in step with the container.
		super.setParent(parent);
		delegate.setParent(parent);
	}
	
	@Override
	public void cleanup() {
		super.cleanup();
		// The delegate can be null on a copy made by the private constructor before
		// copyWithDelegate assigns it; a controller, when present, is destroyed by the name stored
		// in the container before the container is cleaned.
		if(delegate != null) {
			if(delegate.controller != null) {
				ControllerBridge.destroyController(delegate.getTable("_voltmxControllerName"));
			}
			delegate.cleanup();
		}
		// Clearing the cache and going back to the backup state lets the next getWidget fetch the
		// view from the container again.
		cachedView = null;
		widgetState = KONY_WIDGET_BACKUP;
	}
	
	@Override
	public String toString() {
		return "UserWidget: " +  delegate.getTable(ATTR_WIDGET_ID);
	}

	@Override
	public void setAnimation(Object animation, Object easing, Object duration) {
		delegate.setAnimation(animation, easing, duration);
	}
	
	public final void setDelegateValue(Object val) {
		// Passes the value straight to the container's cancelGesture.
		delegate.cancelGesture(val);
	}
	
	public final Object callDelegateOperation(int indWidth, Object destWidth, Object value) {
		// Passes all three arguments to the container's registerGesture and returns its result.
		return delegate.registerGesture(indWidth, destWidth, value);
	}
	
	@Override
	public LuaWidget removeFromParent() {
		return super.removeFromParent();
	}
	
	@Override
	public LuaTable convertPointToWidget(Object toWidget, Object point) {
		return delegate.convertPointToWidget(toWidget, point);
	}
	
	@Override
	public LuaTable convertPointFromWidget(Object fromWidget, Object point) {
		return delegate.convertPointFromWidget(fromWidget, point);
	}
	
	@Override
	public void setFlexLayoutParams() {
	    // The container's layout params are set before this widget's own.
	    delegate.setFlexLayoutParams();
	    super.setFlexLayoutParams();
	}
	
	 /**************************************************методы для SegUI**************************************************************/
    public final LuaWidget copyWithDelegate(FlexContainer container) {
    	// The copy shares entries with this widget's list and map but gets its own container,
    	// cloned under the given container and marked as not original.
    	final UserWidget copy = new UserWidget(this);
    	copy.delegate = (FlexContainer) this.delegate.cloneWithParent(container, true);
    	copy.delegate.isOriginal=false;
		copy.copyProperties(this);
    	copy.setSegUIWidgetType();
    	
    	Object visValue = null;;
		// Visibility is applied again only when the container holds a value that is neither nil
		// nor null; that value must be a Boolean or the cast throws, and the copy then sets it on
		// its new container.
		if((visValue=delegate.getTable(ATTR_WIDGET_ISVISIBLE))!=LuaNil.nil && visValue!=null) {
            boolean visibilityValue = ((Boolean) visValue).booleanValue();
            copy.setVisibility(visibilityValue);
        }
    	
    	return copy;
    }
}
