/*
 * Wraps a ChildContainer so it can be used as a LuaWidget. The constructor copies selected
 * properties from one or two Lua tables onto the container, then applies right-to-left mirroring.
 * Nearly every later call, including property reads through getTable, is forwarded to the
 * container; only the parent key and the widget's own table stay local. The native view is fetched
 * from the container once and cached until cleanup, and cloneForWidget builds a copy around a
 * cloned container.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

import app.ar.ChildContainer;
import app.ar.ControllerRegistry;

final public class UserWidget extends LuaWidget {
    /**
     * Container that receives the forwarded calls and properties. It is set in the constructor or
     * by cloneForWidget, and cleanup tolerates it being null.
     */
    public ChildContainer delegate = null;

    public static Object namespaceKey = "namespace";
    public static Object classnameKey = "classname";
    public static Object nameKey = "name";
    private static String addWidgetsKey = "addwidgets";
    private static String initKey = "init";
    private static String infoKey = "info";

    private static String autogrowModeKey = "autogrowMode";

    /**
     * View that getWidget obtains from the delegate and caches. It is cleared in cleanup so the
     * next getWidget asks the delegate again.
     */
    private View widgetView = null;

    
    public UserWidget(ChildContainer delegate,Object[] inputTable) {
        this.delegate = delegate;
        // If the delegate already reports a swapped layout, the left and right values it holds now
        // are exchanged, before anything from the input table is copied onto it.
        if(delegate.isLayoutSwaped){
    		swapLeftAndRightProperties();
    	}
        // The first element must be a LuaTable of the widget's own properties; an empty array or
        // another type makes this line throw.
        LuaTable innerProperties =(LuaTable)inputTable[0];
        //Set the ID
        super.setTable("componentId",innerProperties.getTable(ATTR_WIDGET_ID));
        // The id is stored both on this widget, under componentId, and on the delegate.
        this.delegate.setTable(ATTR_WIDGET_ID,innerProperties.getTable(ATTR_WIDGET_ID));

        Object temp = null;

        // Each block copies a key only when the table holds a value for it, so absent keys keep
        // whatever the delegate already has. Visibility is the only one also written to this
        // widget's own table.
        if ((temp = innerProperties.getTable(ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, temp);
            this.delegate.setTable(ATTR_WIDGET_ISVISIBLE, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_SKIN)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_SKIN, temp);
        }
        if ((temp = innerProperties.getTable(infoKey)) != LuaNil.nil) {
            this.delegate.setTable(infoKey, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_BOTTOM)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_BOTTOM, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_CENTERX)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_CENTERX, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_CENTERY)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_CENTERY, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_ZINDEX)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_ZINDEX, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_HEIGHT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_HEIGHT, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_LEFT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_LEFT, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_MIN_HEIGHT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_MIN_HEIGHT, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_MAX_HEIGHT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_MAX_HEIGHT, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_MIN_WIDTH)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_MIN_WIDTH, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_MAX_WIDTH)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_MAX_WIDTH, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_RIGHT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_RIGHT, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_WIDTH)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_WIDTH, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_TOP)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_TOP, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_OPACITY)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_OPACITY, temp);
        }
        if ((temp = innerProperties.getTable("onTouchStart")) != LuaNil.nil) {
            this.delegate.setTable("onTouchStart", temp);
        }
        if ((temp = innerProperties.getTable("onTouchMove")) != LuaNil.nil) {
            this.delegate.setTable("onTouchMove", temp);
        }
        if ((temp = innerProperties.getTable("onTouchEnd")) != LuaNil.nil) {
            this.delegate.setTable("onTouchEnd", temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_DO_LAYOUT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_DO_LAYOUT, temp);
        }
        if ((temp = innerProperties.getTable(addWidgetsKey)) != LuaNil.nil) {
            this.delegate.setTable(addWidgetsKey, temp);
        }
        if ((temp = innerProperties.getTable(initKey)) != LuaNil.nil) {
            this.delegate.setTable(initKey, temp);
        }
        if ((temp = innerProperties.getTable("masterType")) != LuaNil.nil) {
            this.delegate.setTable("masterType", temp);
        }
        if ((temp = innerProperties.getTable(autogrowModeKey)) != LuaNil.nil) {
            this.delegate.setTable(autogrowModeKey, temp);
        }

        // Layout keys come from an optional second table. With a one-element array or a null
        // second entry they are read from the first table; for example, new Object[]{props} reads
        // both groups from props.
        innerProperties = (inputTable.length >1 && inputTable[1] != null) ? (LuaTable)inputTable[1] :
            innerProperties;

        if ((temp = innerProperties.getTable(ATTR_WIDGET_CONTAINER_WEIGHT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_CONTAINER_WEIGHT, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_CONTENT_ALIGNMENT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_CONTENT_ALIGNMENT, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_HEXPAND)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_HEXPAND, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_MARGIN)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_MARGIN, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_MARGIN_IN_PIXEL)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_MARGIN_IN_PIXEL, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_PADDING, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_PADDING_IN_PIXEL)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_PADDING_IN_PIXEL, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_VEXPAND)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_VEXPAND, temp);
        }
        if ((temp = innerProperties.getTable(ATTR_WIDGET_ALIGNMENT)) != LuaNil.nil) {
            this.delegate.setTable(ATTR_WIDGET_ALIGNMENT, temp);
        }
        // Runs after all layout keys are copied, so mirroring sees the final left, right and
        // padding values.
        updateLayoutValuesForRTL(innerProperties);
    }

    /**
     * Called only by cloneForWidget. It copies the list and map into new containers whose entries
     * are shared with the source, and leaves delegate unset until the caller assigns one.
     */
    private UserWidget(UserWidget source) {
        list = new Vector<>(source.list);
        map = new Hashtable<>(source.map);
    }

    @Override
    public final void swapLeftAndRightProperties() {
        // Swaps values on the delegate, not on this widget's table. Either value may be
        // LuaNil.nil, which is swapped like any other value.
        Object leftValue = delegate.getTable(ATTR_WIDGET_LEFT);
        delegate.setTable(ATTR_WIDGET_LEFT, delegate.getTable(ATTR_WIDGET_RIGHT));
        delegate.setTable(ATTR_WIDGET_RIGHT, leftValue);
    }

    @Override
    public final void updateLayoutValuesForRTL(LuaTable innerProperties) {
        Object temp;
        // The flags default to the delegate's settings. A table value replaces them only when it
        // is a Boolean; values of other types are ignored.
        retainFlexPositionProperties = delegate.retainFlexPositionProperties;
        retainContentAlignment = delegate.retainContentAlignment;
        //override if user explicitely sets
        if ((temp = innerProperties.getTable("retainFlexPositionProperties")) != LuaNil.nil && temp instanceof Boolean) {
            retainFlexPositionProperties = (Boolean)temp;
        }
        if ((temp = innerProperties.getTable("retainContentAlignment")) != LuaNil.nil && temp instanceof Boolean) {
            retainContentAlignment = (Boolean)temp;
        }

        // When mirroring applies, left and right are exchanged and the padding, if set, is
        // replaced by its swapped form. The flag records that the swap happened.
        if (isMirroringFlexPropertiesRequiredForRTL()) {
            swapLeftAndRightProperties();
            if((temp = delegate.getTable(ATTR_WIDGET_PADDING)) != LuaNil.nil){
            	Object swapedPadding =  swapRTLPaddingValues(temp);
            	delegate.setTable(ATTR_WIDGET_PADDING, swapedPadding);
            }
            isLayoutSwaped = true;
        }
    }

    @Override
    public void setTable(Object key,Object value) {
        // Every write lands in both this widget's table and the delegate's.
        super.setTable(key, value);
        delegate.setTable(key, value);
    }
    
    @Override
    public Object getTable(Object key) {
        // The key must be a String or the cast throws. Interning lets the identity comparison
        // match the parent constant, which is the only key read from this widget's own table.
        String str = ((String)key).intern();
    	if (str == LuaWidget.ATTR_WIDGET_PARENT) {
            return super.getTable(str);
        }
        return delegate.getTable(key);
    }
    
    @Override
	public void setVisibility(boolean flag, Object value) {
    	delegate.setVisibility(flag, value);
	}
	
	@Override
	public void setVisibility(boolean flag) {
		delegate.setVisibility(flag);
	}

	@Override
	public void setEnabled(boolean flag) {
		delegate.setEnabled(flag);
	}
	
	@Override
	public void setFontColor(Object[] value) {
		delegate.setFontColor(value);
	}

	@Override
	public void setFocus() {
		delegate.setFocus();
	}

    @Override
    public View getWidget(){
        // Example: the first call in backup state fetches the delegate's view and switches to
        // restore, and later calls return the cached view. In any other state with nothing cached,
        // null is returned.
        if (widgetView != null) {
            return widgetView;
        }
        if (widgetState == KONY_WIDGET_BACKUP) {
            widgetView = delegate.getWidget();
            widgetState = KONY_WIDGET_RESTORE;
        }
        return widgetView;
    }

	@Override
	public void setWeight(){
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
    public Object getProperty(String propName) {
    	return delegate.getProperty(propName);
    }

    @Override
    public Hashtable getProperties() {
        return delegate.getProperties();
    }

    @Override
    public LuaWidget getChildWidget(String id) {
        // Child lookups always return null here, so callers must cope with a null result.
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
	public void setWidth(int newWidth) {
		delegate.setWidth(newWidth);
	}

    @Override
	public void setHeight(int newHeight) {
		delegate.setHeight(newHeight);
	}

    @Override
	public void handleOrientationChange(int orientation) {
        delegate.handleOrientationChange(orientation);
    }
    
    @Override
	public void setParent(LuaWidget aParent) {
		super.setParent(aParent);
		delegate.setParent(aParent);
	}
	
    @Override
    public void cleanup() {
		super.cleanup();
		// The controller is released by the name stored on the delegate before the delegate itself
		// is cleaned up.
		if(delegate != null) {
		    if (delegate.controller != null) {
                ControllerRegistry.releaseController(delegate.getTable( "_konyControllerName"));
            }
		    delegate.cleanup();
	    }
		// Resetting the cache and the state lets a later getWidget fetch a fresh view from the
		// delegate.
		widgetView = null;
		widgetState = KONY_WIDGET_BACKUP ;
	} 
    @Override
    public String toString() {
        return "UserWidget: " + delegate.getTable(ATTR_WIDGET_ID);
    }

	@Override
	public void setAnimation(Object widgetId, Object config, Object fnCB) {
		delegate.setAnimation(widgetId, config, fnCB);
	}

    public void handleEvent(Object args) {
        delegate.handleEvent(args);
    }

	/**
	 * Passes the request code and method arguments straight to the delegate's invoke and returns
	 * its result unchanged.
	 */
	public Object invokeDelegate(int request,Object methodNameObj, Object methodDataObj){
	    return delegate.invoke(request,methodNameObj, methodDataObj);
	}

	@Override
	public LuaWidget removeFromParent(){
		return super.removeFromParent();
	}

	@Override
	public LuaTable convertPointToWidget(Object fromPoint, Object toWidget) {
		return delegate.convertPointToWidget(fromPoint, toWidget);
	}

	@Override
	public LuaTable convertPointFromWidget(Object fromPoint, Object fromWidget) {
		return delegate.convertPointFromWidget(fromPoint, fromWidget);
	}

	@Override
	public final void setFlexLayoutParams() {
		// The delegate's layout parameters are set before this widget's own.
		delegate.setFlexLayoutParams();
		super.setFlexLayoutParams();
	}

	final public LuaWidget cloneForWidget(LuaWidget parent) {
		UserWidget userWidgetClone = new UserWidget(this);
		// The clone wraps its own copy of the delegate, built for the new parent and marked as not
		// original, and then takes this widget's properties.
		userWidgetClone.delegate = (ChildContainer)delegate.cloneWidget(parent, true);
		userWidgetClone.delegate.isOriginal = false;
		userWidgetClone.copyProperties(this);
		userWidgetClone.setSegUIWidgetType();

		// Visibility is copied only when the delegate holds a value, and that value must be a
		// Boolean or the cast throws.
		final Object isVisibleObject = delegate.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE);
		// carry the visibility over to the clone
		if(isVisibleObject != null && isVisibleObject !=  LuaNil.nil){
			userWidgetClone.setVisibility((Boolean) isVisibleObject);
		}
		return userWidgetClone;
	}
}
