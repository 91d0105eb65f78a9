/*
 * Backs the JavaScript NativeContainer widget: the constructor copies the id, visibility and the
 * onCreated, onOrientationChange, onCleanup and type entries from the config table into the
 * widget's own table, and getWidget builds a NativeContainerLayout from that table on first use.
 * While the state is KONY_WIDGET_BACKUP only the table changes; getWidget moves the state to
 * KONY_WIDGET_RESTORE, after which the setters also update the live view. The view is wrapped in a
 * V8 handle that each callback receives and getJSObjects returns. cleanup runs onCleanup, releases
 * the handle and goes back to the backup state, so the next getWidget call builds a new view.
 */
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
    /**
     * Live view built by getWidget; the setters only touch it in the restore state.
     */
    private RelativeLayout containerView = null;
    private String TAG = "NativeContainerModel";
    /**
     * Handle wrapper for containerView that is passed to the callbacks; null until getWidget first
     * builds the view, and null again after cleanup.
     */
    private KonyJSObject jsObject = null;
    private boolean enabled;
    /**
     * Used only by createClone: it copies the superclass list and map into new collections, so
     * later edits to the clone's collections leave this widget's collections unchanged.
     */
    private NativeContainerModel(NativeContainerModel original) {
        list = new Vector(original.list);
        map = new Hashtable(original.map);
    }

    public NativeContainerModel(LuaTable config) {
        super.setTable(ATTR_WIDGET_ID, config.getTable(ATTR_WIDGET_ID));
        super.init(config, null, null);
        // A missing isVisible entry (LuaNil.nil) defaults to visible, so a config without it shows
        // the container.
        Object visible = config.getTable(ATTR_WIDGET_ISVISIBLE);
        if(visible != LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        } else {
            super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }
        // Callbacks are copied even when they are nil; the later lookups treat both null and
        // LuaNil.nil as absent.
        super.setTable("onCreated", config.getTable("onCreated"));
        super.setTable("onOrientationChange", config.getTable("onOrientationChange"));
        super.setTable("onCleanup", config.getTable("onCleanup"));
        super.setTable("type", config.getTable("type"));
    }

    public final Object[] getJSObjects() {
        return (new Object[]{
            jsObject
        });
    }

    public final View getWidget() {
        // Once a view has been built, every later call returns that same view.
        if(super.widgetView != null) {
            return super.widgetView;
        }
        // Only the backup state builds a view; in any other state the existing containerView is
        // reused below.
        if(super.widgetState == KONY_WIDGET_BACKUP) {
            containerView = new NativeContainerLayout(KonyMain.getActContext());
            Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
            if(visible != LuaNil.nil) {
                // The cast assumes the stored visibility value is a Boolean.
                containerView.setVisibility(toVisibility(((Boolean)visible).booleanValue()));
            }
            Object objEnabled = super.getTable(ATTR_WIDGET_ENABLE);
            if(objEnabled != null && objEnabled != LuaNil.nil) {
                containerView.setEnabled(((Boolean)objEnabled).booleanValue());
            }
            // The state changes to restore before events, ids and onCreated are handled, so a
            // setTable call made from inside onCreated reaches the live view at once.
            super.widgetState = KONY_WIDGET_RESTORE;
            setWidgetEvents();
            if(KonyMain.widgetIdsEnabled) {
                setWidgetID(containerView);
            }
            // Expose the container view to JavaScript through a V8 handle.
            long handle = KonyJSVM.createV8Object(containerView);
            jsObject = new KonyJSObject();
            jsObject.setJSObject(handle);
            // widgetView is set before onCreated runs, so a getWidget call made from inside the
            // callback returns this view and does not build a second one.
            super.widgetView = containerView;

            Object onCreated = super.getTable("onCreated");
            if(onCreated != null && onCreated != LuaNil.nil) {
                try {
                    ((Function)onCreated).execute(new Object[] {
                        jsObject
                    });
                } catch(Exception exception) {
                    // A callback failure is logged at level 3 and then rethrown: a LuaError passes
                    // through unchanged, and any other exception is wrapped in a LuaError with
                    // code 605 and the original message appended.
                    KonyApplication.getKonyLoggerInstance().log(3, TAG, (new StringBuilder("onCreated")).append(exception).toString());
                    if(exception instanceof LuaError) {
                        throw (LuaError)exception;
                    } else {
                        throw new LuaError((new StringBuilder("Error in onCreated callback.")).append(exception.getMessage()).toString(), (short)605);
                    }
                }
            }
        }
        super.widgetView = containerView;
        return super.widgetView;
    }

    public final void setWeight() {
    }

    public final void setFocus() {
    	// requestFocus needs the view to be focusable in touch mode, so the flag is turned on only
    	// for the request and turned off again afterwards.
    	if(super.widgetState == KONY_WIDGET_RESTORE) {
    		containerView.setFocusableInTouchMode(true);
            containerView.requestFocus();
            containerView.setFocusableInTouchMode(false);
    	}
    }

    public final void setVisibility(boolean visible) {
        // The table is updated in every state, so a view that getWidget builds later picks up the
        // value.
        super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
        if(super.widgetState == KONY_WIDGET_RESTORE) {
            containerView.setVisibility(toVisibility(visible));
        }
    }

    public final void setTable(Object key, Object value) {
        super.setTable(key, value);
        // Before the view exists only the table changes; after that, onPropertyChanged also
        // receives the change.
        if(super.widgetState == KONY_WIDGET_RESTORE) {
            onPropertyChanged(key, value);
        }
    }

    protected final void applyProperty(Object key, Object value) {
        if(super.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }
        // Interning lets the identity comparison below match the attribute constant; a key that is
        // not a String fails this cast.
        String name = ((String)key).intern();
        if(name == ATTR_WIDGET_ISVISIBLE) {
            if(value != null && value != LuaNil.nil) {
                containerView.setVisibility(toVisibility(((Boolean)value).booleanValue()));
            }
        } else {
                // Attributes other than visibility go to the base widget's handling.
                super.applyProperty(name, value);
        }
    }

    public final String toString() {
        return (new StringBuilder("NativeContainer: ")).append(super.getTable(ATTR_WIDGET_ID)).toString();
    }

    public final LuaWidget createClone() {
        // The clone starts with its own copies of the collections; copyProperties and an explicit
        // setVisibility then carry over the rest of the state.
        NativeContainerModel clone = new NativeContainerModel(this);
        clone.copyProperties(this);
        Object visible = super.getTable(ATTR_WIDGET_ISVISIBLE);
        if(visible != LuaNil.nil && visible != null) {
            clone.setVisibility(((Boolean)visible).booleanValue());
        }
        // When right-to-left mirroring is needed and this widget's layout has not been swapped
        // yet, the clone gets its left and right properties swapped and its padding mirrored; a
        // nil padding is left as it is.
        if(!isLayoutSwaped &&  isMirroringFlexPropertiesRequiredForRTL()) {
            clone.swapLeftAndRightProperties();
            Object padding = clone.getTable(ATTR_WIDGET_PADDING);
            if(padding != LuaNil.nil) {
                padding = swapRTLPaddingValues(padding);
                clone.setTable(ATTR_WIDGET_PADDING, padding);
            }
        }
        return clone;
    }

    public final LuaWidget getParent() {
        return super.parentWidget;
    }

    public final void cleanup() {
        // Base cleanup runs first; then onCleanup receives the same handle that onCreated got, and
        // only after that is the handle released.
        super.cleanup();

        Object onCleanup = super.getTable("onCleanup");
        if(onCleanup != null && onCleanup != LuaNil.nil) {
            try {
                ((Function)onCleanup).execute(new Object[] {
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
        // Going back to the backup state makes the next getWidget call build a new view and a new
        // handle.
        super.widgetView = null;
        super.widgetState = KONY_WIDGET_BACKUP;
    }

    public final int getWidth() {
        // Always reports a width of zero; setWidth and setHeight below ignore their argument.
        return 0;
    }
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
        // The value is also stored in the table so that getWidget restores the enabled flag when
        // it rebuilds the view.
        super.setTable(ATTR_WIDGET_ENABLE, Boolean.valueOf(enabled));
        if(super.widgetState == KONY_WIDGET_RESTORE) {
            containerView.setEnabled(enabled);
        }
    }
    public final void setFontColor(Object aobj[]) {
    }
    public final ArrayList<LuaWidget> getChildWidgets() {
        // This widget has no child widgets and returns null instead of an empty list.
        return null;
    }
    public final LuaWidget getChildWidget(String s) {
        return null;
    }
    public final Hashtable getProperties() {
        return new Hashtable();
    }
    public final Object getProperty(String key) {
        return super.getTable(key);
    }
    public final String getID() {
       return super.getTable(ATTR_WIDGET_ID).toString();
    }
    public final void setWidth(int i) {
    }
    public final void setHeight(int i) {
    }
    public final String getType() {
        // Falls back to the namespace string when the config gave no type.
        Object type = super.getTable("type");
        if(type != null && type != LuaNil.nil) {
            return type.toString();
        }
        else {
            return "voltmx.ui.NativeContainer";
        }
    }

    @Override
    public final void handleOrientationChange(int mode) {
        // Until getWidget has built the view there is no handle to pass, so orientation changes
        // are ignored.
        if(super.widgetState == KONY_WIDGET_BACKUP) {
            return;
        }

        Object onOrientationChange = super.getTable("onOrientationChange");
        if (onOrientationChange == null || onOrientationChange == LuaNil.nil) {
            return;
        }

        // The callback receives the handle and the orientation mode; errors follow the same
        // log-and-rethrow rule as onCreated.
        try {
            ((Function)onOrientationChange).execute(new Object[] {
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
