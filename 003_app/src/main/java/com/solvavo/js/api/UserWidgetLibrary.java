/*
 * Lets scripts register their own widget types and then create and drive instances of them. A
 * default instance's registerMaster checks a table of namespace, class name and type name. It
 * records the type name in a static registry vector and registers itself with the library manager.
 * getClasses wraps those fields in a class library that reports the method and property names,
 * builds widgets through ControllerRegistry, and routes method calls by index. execute runs five
 * of those methods on the calling thread and posts the rest to the main thread, both through
 * dispatchWidgetCall. reset empties both registries.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.AppState;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.ui.ProgressIndicator;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Vector;

import app.ar.ChildContainer;
import app.ar.ControllerRegistry;

/**
 * Library class for User widgets
 */
public final class UserWidgetLibrary extends JSLibrary {
	/**
	 * Type names registered when the app type is not 3. The vector is static, so every instance
	 * shares it; registerMaster checks it for duplicates and reset empties it.
	 */
	private static final Vector registeredTypes = new Vector();

	/**
	 * The cases in dispatchWidgetCall follow this order, with case 0 as setVisibility and case 9
	 * as convertPointFromWidget, so reordering the array changes which case runs for a call.
	 */
	private static String[] methodNames = { "setVisibility", "setFocus",
			"setEnabled", "setGestureRecognizer", "addGestureRecognizer",
			"removeGestureRecognizer", "animate", "removeFromParent", "convertPointToWidget", "convertPointFromWidget" };

	/**
	 * Reported to the runtime only by registered class libraries; an unregistered instance returns
	 * null instead.
	 */
	private static String[] propertyNames = { "doLayout", "onTouchEnd",
			"onTouchMove", "onTouchStart", "anchorPoint", "backgroundColor",
			"bottom", "centerX", "centerY", "opacity", "right", "skin", "top",
			"width", "zIndex", "parent", "transform", "frame", "isVisible",
			"left", "maxHeight",
			"maxWidth",
			"minHeight",
			"minWidth",
			"height",
			"id",
			"focusSkin",
			"_konyControllerName",
			};

	private String nameSpace;
	private String className;
	private String typeKey;
	/**
	 * False for the instance made by the public constructor, which is the one registerMaster is
	 * called on, so its getMethods and getProperties return null.
	 */
	private boolean registered = false;

	/**
	 * Used by getClasses to build the class-level library, which is always marked registered so
	 * that it reports methods and properties.
	 */
	private UserWidgetLibrary(final String ns, final String cn,
			final String type, final boolean isRegistered) {
		this.nameSpace = ns;
		this.className = cn;
		this.typeKey = type;
		this.registered = true;
	}

	public UserWidgetLibrary() {
	}

	public final String getNameSpace() {
		return nameSpace;
	}

	public final String[] getMethods() {
		if (!registered) {
			return null;
		}
		return methodNames;
	}

	public final String[] getProperties() {
		if (!registered) {
			return null;
		}
		return propertyNames;
	}

	/**
	 * Returns exactly one class, using className as both its namespace and its class name. It
	 * depends on registerMaster having filled the fields; before that they are null.
	 */
	public final Library[] getClasses() {
		Library[] classes = new Library[1];
		classes[0] = new UserWidgetLibrary(className, className, typeKey, true);
		return classes;
	}

	/**
	 * params[0] must be a LuaTable. If its "id" is nil, or coerces to null under mode 2, no
	 * controller is built and null is returned. Otherwise the controller for typeKey receives the
	 * id and all params, and the widget is tied to the script object handle.
	 */
	public final Object createInstance(final Object[] params,
			final long jsObject) {
		UserWidget widget = null;
		LuaTable widgetInfo = (LuaTable) params[0];
		Object widgetId = widgetInfo
				.getTable("id");
		if (widgetId != LuaNil.nil) {
			widgetId = CommonUtil
					.coerceValue(widgetId, 2);
			if (widgetId != null) {
				final ChildContainer col = (ChildContainer) ControllerRegistry
						.createController(typeKey, widgetId, params);
				widget = new UserWidget(col, params);
				widget.setJSObject(jsObject);
			}
		}
		return widget;
	}

	public final void configureInstance(final Object widget) {
		ControllerRegistry.configure(widget);
	}

	/**
	 * Get registered types vector depends on the app type
	 * 
	 */
	private static Vector getRegisteredTypes() {
		Vector regTypes;
		// App type 3 keeps its registered types in the shared AppState.registeredMasters vector
		// instead of this class's own vector.
		if (KonyMain.getAppType() == 3) {
			regTypes = AppState.registeredMasters;
		} else {
			regTypes = registeredTypes;
		}
		return regTypes;
	}

	/**
	 * Registers a user widget type from a table holding its namespace, class
	 * name and type name.
	 */
	public final void registerMaster(final Object[] params) {
		// Error 100 when there are no arguments, or when the first is a table holding fewer than
		// three hashed entries.
		if (params == null || params.length == 0
				|| (params[0] instanceof LuaTable
				&& ((LuaTable) params[0]).hashSize() < 3)) {
			throw new LuaError(
					100,
					"Error",
					"Invalid number of arguments for kony.application.registerMaster()");
		}
		final LuaTable data = (LuaTable) params[0];
		// Error 102 unless all three required keys are present, even if the table has three or
		// more other entries.
		if (!data.map.containsKey(UserWidget.namespaceKey)
				|| !data.map.containsKey(UserWidget.classnameKey)
				|| !data.map.containsKey(UserWidget.nameKey)) {
			throw new LuaError(102,
					"Error",
					"Mandatory params are missing for kony.application.registerMaster()");
		}
		final Object ns = data.getTable(UserWidget.namespaceKey), cn = data
				.getTable(UserWidget.classnameKey), tn = data
				.getTable(UserWidget.nameKey);
		// Error 101 unless all three values are strings; the empty-string check below reuses the
		// same code.
		if (!((ns instanceof String) && (cn instanceof String) && (tn instanceof String))) {
			throw new LuaError(
					101,
					"Error",
					"Invalid type of params for kony.application.registerMaster()");
		}

		// The fields are set before the empty and duplicate checks, so a rejected call still
		// leaves this instance holding the rejected values.
		typeKey = (String) tn;
		nameSpace = (String) ns;
		className = (String) cn;
		if (typeKey.isEmpty() || nameSpace.isEmpty() || className.isEmpty()) {
			throw new LuaError(
					101,
					"Error",
					"Invalid type of params for kony.application.registerMaster()");
		}

		// Reject a type that is already registered
		if (getRegisteredTypes().contains(typeKey)) {
			throw new LuaError(
					103,
					"Error", typeKey
							+ " is already registered");
		}

		// The library is registered before the type is added to the vector. If registerLibrary
		// throws, the type stays unrecorded and the same name can be registered again.
		KonyMain.getLibraryManager().registerLibrary(this, 2,
				false);
		getRegisteredTypes().add(typeKey);
		KonyApplication.getKonyLoggerInstance().log(1,
				"JSUserWidgetLib", "EXIT registerMaster");
	}

	public final Object[] execute(final int methodIndex, final Object[] args) {
		// The name-to-index map is rebuilt on every call and is used only to recognise the five
		// methods that run on the calling thread.
		HashMap indices = CommonUtil.indexMethods(this);
		// These five run on the calling thread and return their result; every other method is
		// posted and returns null.
		if ((methodIndex == ((Integer) indices.get("removeFromParent"))
				.intValue())
				|| (methodIndex == ((Integer) indices.get("setGestureRecognizer"))
						.intValue())
				|| (methodIndex == ((Integer) indices.get("addGestureRecognizer"))
						.intValue())
				|| (methodIndex == ((Integer) indices
						.get("convertPointToWidget")).intValue())
				|| (methodIndex == ((Integer) indices
						.get("convertPointFromWidget")).intValue())) {
			return dispatchWidgetCall(methodIndex, args);
		} else {
			if (methodIndex == 0 && args.length > 1 && args[0] != null) {
				// Store the visibility right away; the widget call itself
				// runs later on the UI thread.
				UserWidget widget = (UserWidget) args[0];
				widget.delegate.setProperty(UserWidget.ATTR_WIDGET_ISVISIBLE,
						((Boolean) args[1]).booleanValue());
			}
			// The posted call's return value is dropped, and any LuaError it throws is raised on
			// the main thread rather than reaching the script caller.
			KonyMain.runOnMainThread(new Runnable() {
				public void run() {
					dispatchWidgetCall(methodIndex, args);

				}
			});
		}
		return null;
	}

	/**
	 * Switches on the method index. Only gesture set/add (when args[0] is a UserWidget),
	 * removeFromParent and the two point conversions return a one-element array; every other path,
	 * including an unknown index, returns null.
	 */
	private static Object[] dispatchWidgetCall(int methodIndex,
			final Object[] args) {
		switch (methodIndex) {

		case 0:
			// UserWidget: setVisibility
			KonyApplication.getKonyLoggerInstance().log(0,
					"JSUserWidgetLib", "Calling Widget .setvisibility");
			if (args[0] == null || args.length == 0) {
				throw new LuaError(
						"Invalid parameters specified for widget setVisbility",
						900);
			} else {
				// An optional third argument selects the three-argument setVisibility overload.
				if(args.length > 2) {
					((UserWidget) args[0]).setVisibility(((Boolean) args[1])
							.booleanValue(),args[2]);
				}
				else {
					((UserWidget) args[0]).setVisibility(((Boolean) args[1])
							.booleanValue());
				}
			}
			break;

		case 1:
			// UserWidget: setfocus
			KonyApplication.getKonyLoggerInstance().log(0,
					"JSUserWidgetLib", "Calling Widget .setfocus");
			if (args[0] == null || args.length == 0) {
				throw new LuaError(
						"Invalid parameters specified for widget setFocus",
						900);
			} else {
				((UserWidget) args[0]).setFocus();
			}
			break;

		case 2:
			// UserWidget: setEnabled
			KonyApplication.getKonyLoggerInstance().log(0,
					"JSUserWidgetLib", "Calling Widget .setEnable");
			if (args[0] == null || args.length == 0) {
				throw new LuaError(
						"Invalid parameters specified for widget setEnabled",
						900);
			}
			// With exactly two arguments the widget itself is enabled or disabled. With more, the
			// widget is not touched: false shows the shared progress indicator, with an optional
			// "contenttobedisplayed" message from the args[2] table, and true dismisses it.
			if (args.length == 2) {
				((UserWidget) args[0]).setEnabled(((Boolean) args[1]));
			} else if (!((Boolean) args[1])) {
				final ProgressIndicator objProgressDialog = com.solvavo.api.ui.ProgressIndicator
						.getInstance();
				LuaTable params = (LuaTable) args[2];
				Object tempObj = params.getTable("contenttobedisplayed");
				if (tempObj != LuaNil.nil) {
					objProgressDialog.setMessage(tempObj.toString());
				}
				objProgressDialog.show();
			} else {
				com.solvavo.api.ui.ProgressIndicator.getInstance()
						.dismiss();
			}
			break;

		case 3:
			// UserWidget: setGestureRecognizer
		case 4:
			// Indices 3 and 4 share one path and need the widget, a gesture type and two more
			// values.
			if (args[0] == null || args.length < 4) {
				throw new LuaError(
						"Invalid parameters specified for widget setGestureRecognizer() API",
						900);
			}
			// The type is read from its string form as a double and truncated, so "2.0" and 2.7
			// both become 2.
			int type = (int) (Double.parseDouble(args[1].toString()));
			if (args[0] instanceof UserWidget) {
				return new Object[] { ((UserWidget) args[0]).invokeDelegate(type,
						args[2], args[3]) };
			}
			break;

		case 5:
			// UserWidget: removeGestureRecognizer
			if (args[0] == null || args.length < 2) {
				throw new LuaError(
						"Invalid parameters specified for widget removeGestureRecognizer API",
						900);
			}
			// Any other non-null object passes the argument check but is ignored, and null is
			// returned.
			if (args[0] instanceof UserWidget) {
				((UserWidget) args[0]).handleEvent(args[1]);
			}
			break;
		case 6:
			// UserWidget: animate
			KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "Calling Widget .animate");
			// args[1] is required; the animation parameters in args[2] and the callback in args[3]
			// default to nil when omitted.
			if (args[0] == null || args.length == 1) {
				throw new LuaError(
						"Invalid parameters specified for widget animate()",
						900);
			} else {
				Object animParams;
				Object completionCb;
				animParams = LuaNil.nil;
				completionCb = LuaNil.nil;
				if (args.length >= 3)
					animParams = args[2];
				if (args.length >= 4)
					completionCb = args[3];
				((UserWidget) args[0]).setAnimation(args[1], animParams,
						completionCb);
			}
			break;
		case 7:
			// UserWidget: removeFromParent
			KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "Calling Widget .removeFromParent");
			if (args[0] == null) {
				throw new LuaError(
						"Invalid parameters specified for widget removeFromParent()",
						900);
			}
			return (new Object[] { ((UserWidget) args[0]).removeFromParent() });
		case 8:
		    KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "ENTER convertPointToWidget() method");
		    // Both point conversions require exactly three arguments, the widget and two values,
		    // and report error 11001 otherwise.
		    if (args == null || args.length != 3) {
		        throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
		    }
		    UserWidget currentWidget = (UserWidget)args[0];
		    return (new Object[] { currentWidget.convertPointToWidget(args[1], args[2]) });
		case 9:
            KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "ENTER convertPointFromWidget() method");
            if (args == null || args.length != 3) {
                throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
            }
            UserWidget widget = (UserWidget)args[0];
            return (new Object[] {widget.convertPointFromWidget(args[1], args[2]) });
		}
		return null;
	}

	/**
	 * Reset the registered user widget types
	 */
	public static void reset() {
		// Reset the user widget registered types
		((Vector) AppState.registeredMasters).clear();
		// Both registries are cleared whatever the app type, so every registered name can be
		// registered again.
		registeredTypes.clear();
	}
}
