package com.solvavo.api.ui;

import android.view.View;
import android.widget.RelativeLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Vector;

/*
NativeContainer widget is a placeholder for a native view attached by developers.
The developer attaches the view on the onCreated callback, which receives the JS object
wrapping the container view.

Handled properties: ID, isVisible, enabled, type and the onCreated, onOrientationChange
and onCleanup callbacks.
*/


public final class NativeContainer extends LuaWidget {
    private RelativeLayout widgetView = null; // Empty RelativeLayout
    private String TAG = "NativeContainerModel";
    private KonyJSObject jsObject = null; // JS object wrapping the container view
    
	/**
	 * Copy constructor used by createClone; shares no collections with the source.
	 */
	private NativeContainer( NativeContainer nativeContainer ) {
        // Copy the child list and property map so the clone does not share them.
		this.list = new Vector<LuaWidget>( nativeContainer.list );
		this.map = new Hashtable<Object, Object>( nativeContainer.map );
	}

	/**
	 * Builds the widget from a model table; no view exists until getWidget is called.
	 */
	public NativeContainer(final LuaTable model) {
        // setting widget id first, before init() sets the other parameters
		super.setTable(ATTR_WIDGET_ID, model.getTable(ATTR_WIDGET_ID));
		super.init(model, null, null);
		Object value = model.getTable(ATTR_WIDGET_ISVISIBLE);
		// IsVisible is a kony property for widget
		if (value != LuaNil.nil) {
			super.setTable(ATTR_WIDGET_ISVISIBLE, value);

		} else {
			// A missing isVisible is stored as true so later reads never see nil.
			super.setTable(ATTR_WIDGET_ISVISIBLE, true); // Default value for IsVisible is true
        }

        // set all call back functions (onCreated, onOrientationChange, onCleanup)
		super.setTable("onCreated", model.getTable("onCreated"));
		super.setTable("onOrientationChange", model.getTable("onOrientationChange"));
		super.setTable("onCleanup", model.getTable("onCleanup"));
        // set widget type
		super.setTable("type", model.getTable("type"));
	}

    /*
    Arguments passed to the widget's callbacks.
    */
	public Object[] getCallbackArgs() {
		// Callbacks receive the JS wrapper, which is null before the view is created and after
		// cleanup.
		return new Object[]{jsObject};
	}

	/**
	 * Creates the container view lazily on first call in the backup state and runs onCreated once.
	 */
	public View getWidget() {
		if (super.widgetView != null) {
			return super.widgetView; // If already created, reuse it.
		} else   if (this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			this.widgetView = new NativeContainerLayout(KonyMain.getActContext());

			Object visibility = super.getTable(ATTR_WIDGET_ISVISIBLE);
			if (visibility != LuaNil.nil) {
				boolean isWidgetVisible = (Boolean) visibility;
				this.widgetView.setVisibility(toVisibility(isWidgetVisible));
			}
			// State switches to restore before events and onCreated run, so property setters
			// called from the callback reach the view.
			this.widgetState = LuaWidget.KONY_WIDGET_RESTORE;
			setWidgetEvents();
            if( KonyMain.widgetIdsEnabled ) {
                // tag the view with the widget id
                setWidgetID(this.widgetView);
            }

            // The JS wrapper must exist before onCreated so the callback gets a non-null argument.
            long jsobjptr = KonyJSVM.createV8Object(widgetView);
            jsObject = new KonyJSObject();
            jsObject.setJSObject(jsobjptr);

			// View is assigned before onCreated so getWidget called inside the callback returns
			// this view instead of rebuilding.
			super.widgetView = this.widgetView;
			Object onWidgetCreated = super.getTable("onCreated");
			if( onWidgetCreated != null &&  onWidgetCreated != LuaNil.nil ) {
                try {
                    ((Function)onWidgetCreated).execute(getCallbackArgs());
                }catch (Exception ex) {
                    KonyApplication.getKonyLoggerInstance().log(3, this.TAG, "onCreated"  + ex);
                    // Lua errors propagate unchanged; anything else is wrapped with code 605.
                    if( ex instanceof LuaError ){
                        throw (LuaError) ex;
                    }
                    throw new LuaError("Error in onCreated callback."+ex.getMessage(), 605);
                }
            }
        }
		// In restore state with no view this returns the last created container view.
		super.widgetView = this.widgetView;
		return super.widgetView;
	}
    public void setWeight() {
        return ;
    }

	/**
	 * Focus is only taken while a view exists.
	 */
	public void setFocus() {
		if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            // make the empty container focusable just long enough to take focus
			this.widgetView.setFocusableInTouchMode(true);
			this.widgetView.requestFocus();
            // Focusability is reset right away so later touches don't focus the container.
            this.widgetView.setFocusableInTouchMode(false);
		}
	}

	/**
	 * Value is stored even without a view; getWidget applies it on creation.
	 */
	public void setVisibility(boolean visible) {
		super.setTable(ATTR_WIDGET_ISVISIBLE, new Boolean(visible));
		if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			this.widgetView.setVisibility(toVisibility(visible));
		}
	}

	public void setTable(Object key, Object value) {
		super.setTable(key, value);
		if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
			onPropertyChanged(key, value);
		}
	}
    // There won't be any setWidth and setHeight for this widget.

    @Override
    protected void applyProperty(Object rawKey, Object value) {
        // Without a view there is nothing to apply to; the stored value is used later by
        // getWidget.
        if (this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) return;
        // Interning lets the key be compared by identity with the attribute constant.
        String key = ((String)rawKey).intern();
        if (key == ATTR_WIDGET_ISVISIBLE) {
            if (value != null && value != LuaNil.nil) {
                boolean isWidgetVisible = ((Boolean) value).booleanValue();
                this.widgetView.setVisibility(toVisibility(isWidgetVisible));
            }
        } else {
            super.applyProperty(key, value);
        }
    }
    // Returns the nativecontainer widget id instead of the instance name.
    public String toString() {
        return "NativeContainer: " + getTable(ATTR_WIDGET_ID);
    }

    /**
     * Clone shares no view or JS object; it gets its own when its getWidget runs.
     */
    public LuaWidget createClone() {
    	NativeContainer clonedObject = new NativeContainer(this);
        clonedObject.copyProperties(this);
        Object value = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if (value != LuaNil.nil && value != null) {
            clonedObject.setVisibility(((Boolean) value).booleanValue());
        }
        // For right-to-left layouts the clone gets mirrored left/right and padding values unless
        // this widget is already swapped.
        if(!isLayoutSwaped && isMirroringFlexPropertiesRequiredForRTL()) {
            clonedObject.swapLeftAndRightProperties();
            Object padding = clonedObject.getTable(LuaWidget.ATTR_WIDGET_PADDING);
            if (padding != LuaNil.nil) {
                Object newPadding = swapRTLPaddingValues(padding);
                clonedObject.setTable(LuaWidget.ATTR_WIDGET_PADDING, newPadding);
            }
        }
        return clonedObject;
    }

    public LuaWidget getParent() {
        return this.parentWidget;
    }

    /*
    Call onCleanup callback function and release JS Object associated with this widget
    */
    
    public void cleanup() {
		super.cleanup();
		final Object onCleanup = super.getTable("onCleanup");
		if(onCleanup != null && onCleanup != LuaNil.nil) {
			try {
				((Function)onCleanup).execute(getCallbackArgs());
			} catch (Exception ex) {
				KonyApplication.getKonyLoggerInstance().log(3, this.TAG, "onCleanup"  + ex);
				if( ex instanceof LuaError ){
					throw (LuaError) ex;
				}
				throw new LuaError("Error in onCleanup callback."+ex.getMessage(), 605);
			}
		}
		
		// Skipped if cleanup runs with no JS object, for example before the view was created or on
		// a second call.
		if (jsObject != null) {
			KonyJSVM.disposePersistent(jsObject.getJSObject());
		}
	    this.jsObject = null;
		super.widgetView = null;
		// Back to backup so the next getWidget builds a fresh view and JS object.
		this.widgetState = KONY_WIDGET_BACKUP;
	}

    public int getWidth() { return 0; }
    public void setEnabled(boolean enable) {
        super.setTable(ATTR_WIDGET_ENABLE, new Boolean(enable));
        if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) {
            this.widgetView.setEnabled(enable);
        }
    }
    
    public void setFontColor(Object[] args){
    	
    }
    public LuaWidget getChildWidget(String key) { return null; }
    public ArrayList<LuaWidget> getChildWidgets() { return null; }
    public Hashtable getProperties() { return new Hashtable(); }
    public Object getProperty(String key) { Object ret = super.getTable(key); return ret; }
    public String getID() { return super.getTable(ATTR_WIDGET_ID).toString();}
    public void setWidth(int size) {return;}
    public void setHeight(int size) {return;}
    // type set from the model, defaulting to "kony.ui.NativeContainer"
    public String getType() {
        Object value = super.getTable("type");
        if (value != null && value != LuaNil.nil) {
            return value.toString();
        } else {
            return "kony.ui.NativeContainer";
        }
    }
    /*
     calls the user implemented function with two arguments (JS object and rotation)
    */
    public void handleOrientationChange(int rotation) {
        // Ignored until the view exists, so the handler never receives a null JS object.
        if (this.widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
            return;
        }
        final Object orientationChangeHandler = super.getTable("onOrientationChange");
        if(orientationChangeHandler != null && orientationChangeHandler != LuaNil.nil) {
            try {
                ((Function)orientationChangeHandler).execute(new Object[]{
                    jsObject,
                    rotation
                });
            } catch (Exception ex) {
                KonyApplication.getKonyLoggerInstance().log(3, this.TAG, "onOrientationChange"  + ex);
                if( ex instanceof LuaError ){
                    throw (LuaError) ex;
                }
                throw new LuaError("Error in onOrientationChange callback."+ex.getMessage(), 605);
            }
        }
    }

}
