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

public final class NativeContainerModel extends LuaWidget {
    private RelativeLayout containerView = null;
    private String TAG = "NativeContainerModel";
    private KonyJSObject jsObject = null;
    private boolean enabled;
    /**
     * Copy constructor for createClone: copies the list and map containers, not their values, and
     * runs no init.
     */
    private NativeContainerModel(NativeContainerModel nativecontainermodel) {
        list = new Vector(nativecontainermodel.list);
        map = new Hashtable(nativecontainermodel.map);
    }

    /**
     * Visibility defaults to true when absent; callback and type entries are copied even when nil.
     */
    public NativeContainerModel(LuaTable luatable) {
        super.setTable(ATTR_WIDGET_ID, luatable.getTable(ATTR_WIDGET_ID));
        super.init(luatable, null, null);
        Object obj = luatable.getTable(ATTR_WIDGET_ISVISIBLE);
        if(obj != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, obj);
        } else {
            super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }
        super.setTable("onCreated", luatable.getTable("onCreated"));
        super.setTable("onOrientationChange", luatable.getTable("onOrientationChange"));
        super.setTable("onCleanup", luatable.getTable("onCleanup"));
        super.setTable("type", luatable.getTable("type"));
    }

    public final Object[] getJSObjects() {
        return (new Object[]{
            jsObject
        });
    }

    /**
     * Builds the view once, on the first call while in BACKUP state; later calls return the cached
     * view.
     */
    public final View getWidget() {
        if(super.widgetView != null) {
            return super.widgetView;
        }
        if(super.widgetState == KONY_WIDGET_BACKUP) {
            containerView = new NativeContainerLayout(KonyMain.getActContext());
            Object obj = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if(obj != LuaNil.nil) {
                boolean flag = ((Boolean)obj).booleanValue();
                containerView.setVisibility(toVisibility(flag));
            }
            Object objEnabled = super.getTable(ATTR_WIDGET_ENABLE);
            if(objEnabled != null && objEnabled != LuaNil.nil) {
                containerView.setEnabled(((Boolean)objEnabled).booleanValue());
            }
            // The state moves to RESTORE before onCreated runs, so setters called from the
            // callback apply to the live view.
            super.widgetState = KONY_WIDGET_RESTORE;
            setWidgetEvents();
            if(KonyMain.widgetIdsEnabled) {
                setWidgetID(containerView);
            }
            // Expose the container view to JavaScript through a V8 handle.
            long l = KonyJSVM.createV8Object(containerView);
            // The V8 handle made here is released in cleanup, which also resets the state so the
            // next getWidget builds a new view.
            jsObject = new KonyJSObject();
            jsObject.setJSObject(l);
            super.widgetView = containerView;

            // onCreated gets the JS handle; any failure is logged and rethrown as a LuaError, code
            // 605 for non-Lua exceptions.
            Object obj1 = super.getTable("onCreated");
            if(obj1 != null && obj1 != LuaNil.nil) {
                try {
                    ((Function)obj1).execute(new Object[] {
                        jsObject
                    });
                } catch(Exception exception) {
                    KonyApplication.getKonyLoggerInstance().log(3, TAG, (new StringBuilder("onCreated")).append(exception).toString());
                    if(exception instanceof LuaError) {
                        throw (LuaError)exception;
                    } else {
                        throw new LuaError((new StringBuilder("Error in onCreated callback.")).append(exception.getMessage()).toString(), (short)605);
                    }
                }
            }
        }
        // In any state other than BACKUP or an existing view, this returns containerView as it is,
        // which may be null.
        super.widgetView = containerView;
        return super.widgetView;
    }

    public final void setWeight() {
    }

    public final void setFocus() {
    	// The view is made focusable only long enough to take focus, so touch focus is not kept
    	// afterwards.
    	if(super.widgetState == KONY_WIDGET_RESTORE) {
    		containerView.setFocusableInTouchMode(true);
            containerView.requestFocus();
            containerView.setFocusableInTouchMode(false);
    	}
    }

    public final void setVisibility(boolean flag) {
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(flag));
        if(super.widgetState == KONY_WIDGET_RESTORE) {
            containerView.setVisibility(toVisibility(flag));
        }
    }

    /**
     * Writes always reach the table; they reach the view only once it exists, and getWidget
     * replays visibility on creation.
     */
    public final void setTable(Object obj, Object obj1) {
        super.setTable(obj, obj1);
        if(super.widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(obj, obj1);
        }
    }

    protected final void applyProperty(Object obj, Object obj1) {
        if(super.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Interned so the comparison by reference against the attribute constant holds.
        String s = ((String)obj).intern();
        if(s == ATTR_WIDGET_ISVISIBLE) {
            if(obj1 != null && obj1 != LuaNil.nil) {
                boolean flag = ((Boolean)obj1).booleanValue();

                containerView.setVisibility(toVisibility(flag));
            }
        } else {
                super.applyProperty(s, obj1);
        }
    }

    public final String toString() {
        return (new StringBuilder("NativeContainer: ")).append(super.getTable(ATTR_WIDGET_ID)).toString();
    }

    /**
     * The clone gets visibility set again and, for RTL, mirrored left, right and padding unless
     * this layout is already swapped.
     */
    public final LuaWidget createClone() {
        NativeContainerModel nativecontainermodel = new NativeContainerModel(this);
        nativecontainermodel.copyProperties(this);
        Object obj = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if(obj != LuaNil.nil && obj != null) {
            nativecontainermodel.setVisibility(((Boolean)obj).booleanValue());
        }
        if(!isLayoutSwaped &&  isMirroringFlexPropertiesRequiredForRTL()) {
            nativecontainermodel.swapLeftAndRightProperties();
            Object obj1 = nativecontainermodel.getTable(ATTR_WIDGET_PADDING);
            if(obj1 != LuaNil.nil) {
                obj1 = swapRTLPaddingValues(obj1);
                nativecontainermodel.setTable(ATTR_WIDGET_PADDING, obj1);
            }
        }
        return nativecontainermodel;
    }

    public final LuaWidget getParent() {
        return super.parentWidget;
    }

    /**
     * onCleanup runs with the handle still valid; the handle is disposed only afterwards. An
     * exception from the callback skips the disposal and the state reset.
     */
    public final void cleanup() {
        super.cleanup();

        Object obj = super.getTable("onCleanup");
        if(obj != null && obj != LuaNil.nil) {
            try {
                ((Function)obj).execute(new Object[] {
                    jsObject
                });
            } catch(Exception exception) {
                KonyApplication.getKonyLoggerInstance().log(3, TAG, (new StringBuilder("onCleanup")).append(exception).toString());
                if(exception instanceof LuaError) {
                    throw (LuaError)exception;
                } else {
                    throw new LuaError((new StringBuilder("Error in onCleanup callback.")).append(exception.getMessage()).toString(), (short)605);
                }
            }
        }
        // The JS handle only exists once the view has been created.
        if(jsObject != null) {
            KonyJSVM.disposePersistent(jsObject.getJSObject());
        }
        jsObject = null;
        super.widgetView = null;
        super.widgetState = KONY_WIDGET_BACKUP;
    }

    public final int getWidth() {
        return 0;
    }
    public final void setEnabled(boolean flag) {
        enabled = flag;
        super.setTable(ATTR_WIDGET_ENABLE, Boolean.valueOf(flag));
        if(super.widgetState == KONY_WIDGET_RESTORE) {
            containerView.setEnabled(flag);
        }
    }
    public final void setFontColor(Object aobj[]) {
    }
    public final ArrayList<LuaWidget> getChildWidgets() {
        return null;
    }
    public final LuaWidget getChildWidget(String s) {
        return null;
    }
    public final Hashtable getProperties() {
        Hashtable hashtable = new Hashtable();
        return hashtable;
    }
    public final Object getProperty(String s) {
        Object obj = super.getTable(s);
        return obj;
    }
    public final String getID() {
       return super.getTable(ATTR_WIDGET_ID).toString();
    }
    public final void setWidth(int i) {
    }
    public final void setHeight(int i) {
    }
    /**
     * A stored "type" overrides the default namespace name.
     */
    public final String getType() {
        Object obj = super.getTable("type");
        if(obj != null && obj != LuaNil.nil) {
            return obj.toString();
        }
        else {
            return "voltmx.ui.NativeContainer";
        }
    }

    @Override
    public final void handleOrientationChange(int mode) {
        // Orientation callbacks fire only while the view is live; the JS handle and mode are
        // passed.
        if(super.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        Object obj = super.getTable("onOrientationChange");
        if (obj == null || obj == LuaNil.nil) {
            return;
        }

        try {
            ((Function)obj).execute(new Object[] {
                    jsObject, mode
            });
        } catch(Exception exception) {
            KonyApplication.getKonyLoggerInstance().log(3, TAG, (new StringBuilder("onOrientationChange")).append(exception).toString());
            if(exception instanceof LuaError) {
                throw (LuaError)exception;
            } else {
                throw new LuaError((new StringBuilder("Error in onOrientationChange callback.")).append(exception.getMessage()).toString(), (short)605);
            }
        }
    }
}
