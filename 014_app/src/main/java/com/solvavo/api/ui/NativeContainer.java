/*
 * Wraps a RelativeLayout container as a script-driven widget whose content is supplied by script
 * callbacks. The constructor copies the id, the visibility (defaulting to true) and the onCreated,
 * onOrientationChange, onCleanup and type entries into the widget table. getWidget builds the
 * container only in the BACKUP state, wraps a V8 object for it in jsObject and passes that to
 * onCreated. handleOrientationChange and cleanup pass the same jsObject to their callbacks.
 * cleanup disposes the V8 handle and returns the state to BACKUP so a later getWidget builds a
 * fresh container.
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

public final class NativeContainer extends LuaWidget {
	/**
	 * Log tag for callback failure messages.
	 */
	private String TAG;
	private RelativeLayout container;
	/**
	 * Script-side handle for the container, created in getWidget and nulled in cleanup; until then
	 * getJsArgs and the callbacks receive null.
	 */
	private KonyJSObject jsObject;

	/**
	 * Used by createClone: list and map are copied into new collections, and container and
	 * jsObject stay null so the clone builds its own view.
	 */
	private NativeContainer(NativeContainer other) {
		container = null;
		TAG = "NativeContainerModel";
		jsObject = null;
		list = new Vector(other.list);
		map = new Hashtable(other.map);
	}

	public NativeContainer(LuaTable table) {
		container = null;
		TAG = "NativeContainerModel";
		jsObject = null;
		Object value;
		super.setTable(LuaWidget.ATTR_WIDGET_ID, table.getTable(LuaWidget.ATTR_WIDGET_ID));
		super.init(table, null, null);
		// A missing isVisible entry (LuaNil) is stored as true, so getWidget always finds a
		// Boolean to cast.
		if ((value = table.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, value);
		else super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, true);
		// Copied even when LuaNil; each caller checks for null and LuaNil before executing.
		super.setTable("onCreated", table.getTable("onCreated"));
		super.setTable("onOrientationChange", table.getTable("onOrientationChange"));
		super.setTable("onCleanup", table.getTable("onCleanup"));
		super.setTable("type", table.getTable("type"));
	}

	public final Object[] getJsArgs() {
		return new Object[] {
			jsObject
		};
	}

	@Override
	public final View getWidget() {
		// An existing view is returned as is, so repeated calls build nothing.
		if (view != null) return view;
		else if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) {
			Object value;
			container = new ContainerLayout(KonyMain.getActContext());
			if ((value = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != LuaNil.nil) container.setVisibility(toVisibility(((Boolean)value).booleanValue()));
			// State becomes RESTORE before events and onCreated run, so setTable, setVisibility
			// and setEnabled calls made by the callback reach the new container.
			widgetState = LuaWidget.KONY_WIDGET_RESTORE;
			setWidgetEvents();
			if (KonyMain.widgetIdsEnabled) setWidgetID(container);
			// The long handle is kept in jsObject and released with disposePersistent in cleanup.
			long v8Object = KonyJSVM.createV8Object(container);
			jsObject = new KonyJSObject();
			jsObject.setJSObject(v8Object);
			// Assigned before onCreated so that a getWidget call from inside the callback returns
			// this container instead of rebuilding.
			view = container;
			if (((value = super.getTable("onCreated")) != null) && (value != LuaNil.nil)){
				try {
					((Function)value).execute(new Object[] {
						jsObject
					});
				} catch (Exception exception) {
					// A LuaError is rethrown unchanged; any other exception becomes a LuaError
					// with code 605 and its message appended, e.g. message "x" gives "Error in
					// onCreated callback.x".
					KonyApplication.getKonyLoggerInstance().log(3, TAG, new StringBuilder().append("onCreated").append(exception).toString());
					if (exception instanceof LuaError) throw (LuaError)exception;
					else throw new LuaError(new StringBuilder().append("Error in onCreated callback.").append(exception.getMessage()).toString(), 605);
				}
			}
		}
		// Reached when view is null and state is not BACKUP, and after a build; in the first case
		// this returns whatever container holds.
		view = container;
		return view;
	}

	@Override
	public final void setWeight() {}

	@Override
	public final void setFocus() {
		// Focusable-in-touch-mode is enabled only around requestFocus, so focus can be taken now
		// without touches focusing the container later; skipped when the container is not live.
		if(widgetState == KONY_WIDGET_RESTORE) {
			container.setFocusableInTouchMode(true);
			container.requestFocus();
			container.setFocusableInTouchMode(false);
		}
	}

	@Override
	public final void setVisibility(boolean visible) {
		// Stored even when not built, so getWidget applies it when it creates the container.
		super.setTable(LuaWidget.ATTR_WIDGET_ISVISIBLE, Boolean.valueOf(visible));
		if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) container.setVisibility(toVisibility(visible));
	}

	@Override
	public final void setTable(Object key, Object value) {
		super.setTable(key, value);
		// While the view is not live the value is only stored in the table.
		if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) onPropertyChanged(key, value);
	}

	@Override
	protected final void applyProperty(Object key, Object value) {
		// Nothing to apply to before the container exists.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) return;
		boolean visible;
		// Interning lets == match equal strings against the constant; a non-String key throws
		// ClassCastException.
		if ((key = ((String)key).intern()) == LuaWidget.ATTR_WIDGET_ISVISIBLE) {
			if ((value != null) && (value != LuaNil.nil)) {
				visible = ((Boolean)value).booleanValue();
				container.setVisibility(toVisibility(visible));
			}
		} else super.applyProperty(key, value);

	}

	@Override
	public final String toString() {
		return new StringBuilder().append("NativeContainer: ").append(getTable(LuaWidget.ATTR_WIDGET_ID)).toString();
	}

	@Override
	public final LuaWidget createClone() {
		NativeContainer clone;
		((LuaWidget)(clone = new NativeContainer(this))).copyProperties(this);
		Object value;
		if (((value = super.getTable(LuaWidget.ATTR_WIDGET_ISVISIBLE)) != null) && (value != LuaNil.nil)) clone.setVisibility(((Boolean)value).booleanValue());
		if ((isLayoutSwaped == false) && isMirroringFlexPropertiesRequiredForRTL()) {
			clone.swapLeftAndRightProperties();
			if ((value = clone.getTable(LuaWidget.ATTR_WIDGET_PADDING)) != LuaNil.nil) clone.setTable(LuaWidget.ATTR_WIDGET_PADDING, swapRTLPaddingValues(value));
		}
		return clone;
	}

	@Override
	public final LuaWidget getParent() {
		return parent;
	}

	@Override
	public final void cleanup() {
		// onCleanup still receives the live jsObject; if the callback throws, the disposal and
		// state reset below do not run.
		super.cleanup();
		Object value;
		if (((value = super.getTable("onCleanup")) != null) && (value != LuaNil.nil)) {
			try {
				((Function)value).execute(new Object[] {
					jsObject
				});
			} catch (Exception exception) {
				KonyApplication.getKonyLoggerInstance().log(3, TAG, new StringBuilder().append("onCleanup").append(exception).toString());
				if (exception instanceof LuaError) throw (LuaError)exception;
				else throw new LuaError(new StringBuilder().append("Error in onCleanup callback.").append(exception.getMessage()).toString(), 605);
			}
		}
		// Skipped when the view was never built, or on a second call, as there is no handle.
		if (jsObject != null) {
			KonyJSVM.disposePersistent(jsObject.getJSObject());
		}
		jsObject = null;
		view = null;
		// Back to BACKUP with view null, so the next getWidget creates a new container and V8
		// object.
		widgetState = KONY_WIDGET_BACKUP;
	}

	@Override
	public final int getWidth() {
		return 0;
	}

	@Override
	public final void setEnabled (boolean isEnabled) {
		super.setTable( LuaWidget.ATTR_WIDGET_SET_ENABLED, Boolean.valueOf(isEnabled));
		if (this.widgetState == LuaWidget.KONY_WIDGET_RESTORE) container.setEnabled(isEnabled);
	}

	@Override
	public final void setFontColor(Object[] data) {}

	@Override
	public final LuaWidget getChildWidget(String id) {
		// This widget exposes no children: getChildWidget and getChildWidgets return null, not an
		// empty list.
		return null;
	}

	@Override
	public final ArrayList<LuaWidget> getChildWidgets() {
		return null;
	}

	@Override
	public final Hashtable getProperties() {
		// Returns a new empty table on each call; stored values are read through getProperty.
		return new Hashtable();
	}

	@Override
	public final Object getProperty(String key) {
		return super.getTable(key);
	}

	@Override
	public final String getID() {
		return super.getTable(LuaWidget.ATTR_WIDGET_ID).toString();
	}

	@Override
	public final void setWidth(int width) {}

	@Override
	public final void setHeight(int height) {}

	@Override
	public final String getType() {
		Object value;
		// Falls back to "kony.ui.NativeContainer" when the table holds no type.
		if (((value = super.getTable("type")) != null) && (value != LuaNil.nil)) return value.toString();
		else return "kony.ui.NativeContainer";
	}

	@Override
	public final void handleOrientationChange(int orientation) {
		// Ignored until the view is built, so the callback never sees a null handle from a fresh
		// widget.
		if (widgetState == LuaWidget.KONY_WIDGET_BACKUP) return;
		Object value;
		if (((value = super.getTable("onOrientationChange")) != null) && (value != LuaNil.nil)) {
			try {
				((Function)value).execute(new Object[] {
					jsObject,
					orientation
				});
			} catch (Exception exception) {
				KonyApplication.getKonyLoggerInstance().log(3, TAG, new StringBuilder().append("onOrientationChange").append(exception).toString());
				if (exception instanceof LuaError) throw (LuaError)exception;
				else throw new LuaError(new StringBuilder().append("Error in onOrientationChange callback.").append(exception.getMessage()).toString(), 605);
			}
		}
	}
}
