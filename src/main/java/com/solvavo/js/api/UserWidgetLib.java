/*
 * Registers user-defined master widgets with the script runtime and routes calls on their
 * instances to UserWidget objects. registerMaster checks a table of namespace, class name and id,
 * records the id in a registry and registers this library. getClasses then exposes a class library
 * that carries the method and property lists. createInstance wraps a container made by the
 * controller bridge in a UserWidget. execute sends most calls to the main thread and runs the few
 * that return values on the caller. The registry is either a static list or shared application
 * state depending on the app type.
 */
package com.solvavo.js.api;

import com.solvavo.android.AppState;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.BlockingOverlay;
import com.solvavo.api.ui.UserWidget;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Vector;

import app.automation.ControllerBridge;
import app.animation.FlexContainer;

public final class UserWidgetLib extends JSLibrary {
    /**
     * Filled either by the private constructor or by registerMaster.
     */
    private String nameSpace;
    private String widgetId;
    private String widgetName;
    /**
     * Only instances made by the private constructor have this set, so only they report methods
     * and properties; others return null from both getters.
     */
    private boolean isMaster = false;

    /**
     * Builds the class-level library returned by getClasses, with isMaster set.
     */
    private UserWidgetLib (String namespace, String name, String id, boolean isMac) {
        this.nameSpace = namespace;
        this.widgetName = name;
        this.widgetId = id;
        this.isMaster = true;
    }

    public UserWidgetLib () {
    }
    
    /**
     * dispatchWidgetCall assumes these positions as its indices: setVisibility is 0, the gesture
     * calls are 3 to 5, animate is 6 and convertPointFromWidget is 9.
     */
    private static String[] methodNames = new String[]{
        "setVisibility",
        "setFocus",
        "setEnabled",
	"setGestureRecognizer",
	"addGestureRecognizer",
	"removeGestureRecognizer",
	"animate",
	"removeFromParent",
	"convertPointToWidget",
	"convertPointFromWidget"
        };

    @Override
    public final String getNameSpace() {
        return nameSpace;
    }
    
    @Override
    public final String[] getMethods() {
        if (isMaster) {
            return methodNames;
        }
        return null;
    }

    private static String[] propertyNames = new String[]{
        "doLayout",
        "onTouchEnd",
        "onTouchMove",
        "onTouchStart",
        "anchorPoint",
        "backgroundColor",
        "bottom",
        "centerX",
        "centerY",
        "opacity",
        "right",
        "skin",
        "top",
        "width",
        "zIndex", 
        "parent",
        "transform",
        "frame",
        "isVisible",
        "left",
        "maxHeight",
        "maxWidth",
        "minHeight",
        "minWidth",
        "height",
        "id",
	"focusSkin",
	"_voltmxControllerName",
	"appName"
    };

    @Override
    public final String[] getProperties(){
        if (isMaster) {
            return propertyNames;
        }
        return null;
    }
    @Override
    public final Library[] getClasses() {
        // widgetName is used as both namespace and name, so the class library's getNameSpace
        // returns the class name rather than the registered namespace.
        return new Library[] {new UserWidgetLib(widgetName, widgetName, widgetId, true)};
    }
    @Override
    public final Object createInstance(Object[] params, final long id) {
        // params[0] must be a table. Its id entry, converted with code 2, becomes the widget's id;
        // when that entry is nil or converts to null, no widget is built and null is returned.
        LuaTable table = (LuaTable) params[0];
        final String JS_NAMESPACE = "id";
        Object jsId = table.getTable(JS_NAMESPACE);
        Object id1 = null;
        UserWidget widget = null;
        if (jsId != LuaNil.nil) {
            id1 = CommonUtil.convertValue(jsId, 2);
		
            if (id1 != null) {
                // The bridge creates the container from the registered widget id, the instance id
                // and all params, and the result is cast to FlexContainer.
                widget = new UserWidget((FlexContainer) ControllerBridge.createWidget(this.widgetId, id1, params), params);
                // The runtime id links the native widget to its script object.
                widget.setJSObject(id);
            }
        }
	return widget;
    }
    @Override
    public final void configureInstance(Object nativeObj) {
        ControllerBridge.bindController(nativeObj);
    }

    public final void registerMaster(Object[] params) {
        // A table with fewer than 3 hash entries fails here, since all three keys are required. A
        // first argument that is not a table passes this check and fails at the cast below.
        if (params == null || params.length == 0 || (params[0] instanceof LuaTable && ((LuaTable) params[0]).hashSize() < 3)) {
            throw new LuaError(100, "Error", "Invalid number of arguments for kony.application.registerMaster()");
        }
        LuaTable tab = (LuaTable) params[0];
        if (!((tab.map.containsKey(UserWidget.NAMESPACE_KEY)) && (tab.map.containsKey(UserWidget.CLASSNAME_KEY)) && (tab.map.containsKey(UserWidget.NAME_KEY)))) {
            throw new LuaError(102, "Error", "Mandatory params are missing for kony.application.registerMaster()");
        }
        Object ns = tab.getTable(UserWidget.NAMESPACE_KEY);
        Object cn = tab.getTable(UserWidget.CLASSNAME_KEY);
        Object id = tab.getTable(UserWidget.NAME_KEY);
        // Each of the three values must be a String. Empty strings are rejected just below with
        // the same code 101.
        if (!(ns instanceof String) || !(cn instanceof String) || !(id instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
        }
        this.widgetId = (String) id;
        this.nameSpace = (String) ns;
        this.widgetName = (String) cn;
        if(this.nameSpace.isEmpty() || this.widgetName.isEmpty() || this.widgetId.isEmpty()) {
            throw new LuaError(101, "Error", "Invalid type of params for kony.application.registerMaster()");
        }
        // Registering the same id twice raises error 103; the check uses whichever registry the
        // app type selects.
        if (getRegistry().contains(this.widgetId)) {
            throw new LuaError(103, "Error", this.widgetId + " is already registered");
        }
        // The library is registered before the id is recorded, so if registerLibrary throws, the
        // id stays unrecorded.
        KonyMain.getLibraryManager().registerLibrary(this, 2, false);
	    getRegistry().add(this.widgetId);
        KonyApplication.getKonyLoggerInstance().log(1, "JSUserWidgetLib", "EXIT registerMaster");
    }
    
    /**
     * Raw list of registered widget ids, used when the app type is not 3.
     */
    private static final Vector registry = new Vector();
    
    // app type 3 keeps its registered masters in the shared application state
    private static Vector getRegistry () {
	if (KonyMain.getAppType() == 3) {
	    return AppState.registeredMasters;
	} else {
	    return registry;
	}
    }
    
    @Override
    public final Object[] execute(final int index, final Object[] ms){
        // The name-to-index map is rebuilt from this library on every call. Unboxing throws if any
        // of the five names below is missing from it.
        HashMap map = CommonUtil.indexMethods(this);
        // These five run straight on the calling thread and their results are returned, because
        // the queued path below always returns null.
        if((index==((Integer)map.get("removeFromParent")).intValue()) || 
                (index==((Integer)map.get("setGestureRecognizer")).intValue())
		|| (index==((Integer)map.get("addGestureRecognizer")).intValue())
		|| (index==((Integer)map.get("convertPointToWidget")).intValue())
		|| (index==((Integer)map.get("convertPointFromWidget")).intValue())
	) {
            return dispatchWidgetCall(index, ms);
        }

        // For setVisibility with a value, the visibility flag is written to the delegate table at
        // once, before the queued call runs.
        if(index == 0 && ms.length > 1 && ms[0]!=null) {
            UserWidget wdt = (UserWidget) ms[0];
            wdt.delegate.setTable(UserWidget.ATTR_WIDGET_ISVISIBLE, ((Boolean) ms[1]).booleanValue());
        }
        // The remaining calls are handed to runOnMainThread, and execute returns null whatever the
        // call produces.
        KonyMain.runOnMainThread(new Runnable () {
            @Override
            public final void run() {
                dispatchWidgetCall(index, ms);
            }
        });
        return null;
    }
    /**
     * Switches on the method index. Only the gesture set/add calls, removeFromParent and the two
     * point conversions can return a value array; every other path returns null.
     */
    private static Object[] dispatchWidgetCall(int index, final Object[] ms){
        switch(index){
        case 0:
            KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "Calling Widget .setvisibility");
            if (ms[0] == null || ms.length == 0) {
                throw new LuaError("Invalid parameters specified for widget setVisbility", 900);
            }
            // A third argument is passed on to setVisibility as an extra option.
            if(ms.length > 2) {
                ((UserWidget) ms[0]).setVisibility(((Boolean) ms[1]).booleanValue(), ms[2]);
            }
            else {
                ((UserWidget) ms[0]).setVisibility(((Boolean) ms[1]).booleanValue());
            }
            break;
        case 1:
            KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "Calling Widget .setfocus");
            if (ms[0] == null || ms.length == 0) {
                throw new LuaError("Invalid parameters specified for widget setFocus", 900);
            }
            ((UserWidget) ms[0]).setFocus();
            break;
        case 2:
            KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "Calling Widget .setEnable");
            if (ms[0] == null || ms.length == 0) {
                throw new LuaError("Invalid parameters specified for widget setEnabled", 900);
            }
	    // With exactly two arguments, the widget itself is enabled or disabled. With more, the
	    // widget is left alone: false shows the shared blocking overlay, taking its message from
	    // the options table's contenttobedisplayed entry when present, and true dismisses it.
	    if(ms.length == 2) {
		((UserWidget) ms[0]).setEnabled((Boolean) ms[1]);
	    }
	    else if(!((Boolean) ms[1]).booleanValue()) {
		BlockingOverlay cl = BlockingOverlay.getInstance();
		LuaTable options = (LuaTable)ms[2];
		Object contentTable = options.getTable("contenttobedisplayed");
		if(contentTable != LuaNil.nil) {
		    cl.setMessage(contentTable.toString());
		}
		cl.show();
	    }
	    else {
		BlockingOverlay.getInstance().dismiss();
	    }
            break;
	case 3:
	case 4:
	    if ((ms[0] == null) || (ms.length < 4)) {
		throw new LuaError("Invalid parameters specified for widget setGestureRecognizer() API", 900);
	    }
	    // The gesture type may be any value whose text parses as a double, and it is truncated, so
	    // "2.7" gives type 2. It is passed on together with ms[2] and ms[3].
	    int gType = (int)Double.parseDouble(ms[1].toString());
	    if (ms[0] instanceof UserWidget) {
		return new Object[] { ((UserWidget) ms[0]).callDelegateOperation(gType, ms[2], ms[3]) };
	    }
	    break;
	case 5:
	    if ((ms[0] == null) || (ms.length < 2)) {
		throw new LuaError("Invalid parameters specified for widget removeGestureRecognizer API", 900);
	    }
	    if (ms[0] instanceof UserWidget) {
		((UserWidget) ms[0]).setDelegateValue(ms[1]);
	    }
	    break;
        case 6:
            KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "Calling Widget .animate");
            if (ms[0] == null || ms.length == 1) {
                throw new LuaError("Invalid parameters specified for widget animate()", 900);
            }
            // The optional third and fourth arguments default to nil, so animate(w, def) passes
            // nil for both the animation settings and the callback.
            Object animDef = LuaNil.nil;
            Object cbf = LuaNil.nil;
            if(ms.length >= 3) {
                animDef = ms[2];
            }
            if(ms.length >= 4) {
                cbf = ms[3];
            }
            ((UserWidget) ms[0]).setAnimation(ms[1], animDef, cbf);
            break;
	case 7:
	    KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib", "Calling Widget .removeFromParent");
	    if (ms[0] == null) {
		throw new LuaError("Invalid parameters specified for widget removeFromParent()", 900);
	    }
	    return new Object[] { ((UserWidget) ms[0]).removeFromParent() };
	case 8:
	    KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib","ENTER convertPointToWidget() method");
	    // Exactly three arguments are required: the widget and two values. The error code is 11001
	    // rather than the 900 used by the other calls.
	    if ((ms == null) || (ms.length != 3)) {
		throw new LuaError("Invalid number of arguments to convertPointToWidget() method", 11001);
	    }
	    return new Object[] { ((UserWidget) ms[0]).convertPointToWidget(ms[1], ms[2]) };
	case 9:
	    KonyApplication.getKonyLoggerInstance().log(0, "JSUserWidgetLib","ENTER convertPointFromWidget() method");
	    if ((ms == null) || (ms.length != 3)) {
		throw new LuaError("Invalid number of arguments to convertPointFromWidget() method", 11001);
	    }
	    return new Object[] { ((UserWidget) ms[0]).convertPointFromWidget(ms[1], ms[2]) };
        default:
            break;
        }
        return null;
    }
    /**
     * Clears both registries regardless of app type, so ids registered earlier can be registered
     * again.
     */
    public static void reset () {
	AppState.registeredMasters.clear();
	registry.clear();
    }
}
