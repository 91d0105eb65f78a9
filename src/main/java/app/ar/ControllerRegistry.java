/*
 * Wraps JavaScript MVC helper functions that KonyMain.getVM() looks up by fixed name, and exposes
 * them as static Java calls. Each wrapper looks up its function on first use and caches it in a
 * static field. It throws if the lookup fails. Otherwise it invokes the function with the
 * function's own JS callback and returns the first result element. callOnController is the
 * exception: it first climbs the widget's parent chain to the nearest widget carrying
 * "_konyControllerName", then picks one of two JS entry points by clone id and returns the whole
 * result array. reset clears part of the cache so those functions are looked up again on their
 * next use.
 */
package app.ar;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import app.animation.FlexContainer;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

/**
 * Static cache of JS functions fetched by name through cW; each is fetched again on later calls
 * only while its cached value is still null.
 */
public final class ControllerRegistry {

	/**
	 * Each field holds one cached function handle and stays null until its wrapper first finds the
	 * function; if a lookup returns null, the next call simply tries again.
	 */
	private static Function executeInJsContextFunction = null;
	private static Function initSubViewControllerFunction = null;
	private static Function initFormViewControllerFunction = null;
	private static Function callFunctionOnClonedControllerFunction = null;
	private static Function navigate2FormFunction = null;
	private static Function initMasterControllerFunction = null;
	private static Function setMasterContractFunction = null;
	private static Function destroyControllerFunction = null;
	private static Function bindControllerFunction = null;
	private static Function getClonedControllerFunction = null;
	private static Function getClonedMasterControllerFunction = null;
	private static Function bindMasterControllerFunction = null;

	/**
	 * Returns null for null input; otherwise keeps element order, with capacity equal to the array
	 * length.
	 */
	public static Vector<Object> toVector(Object[] objects) {
		if (objects != null) {
			// Sizing the Vector to the array length avoids regrowth during the copy; an empty
			// array yields an empty Vector, not null.
			Vector<Object> vector = new Vector<Object>(objects.length);
			for (Object obj : objects) {
				vector.add(obj);
			}
			return vector;
		}
		return null;
	}
	
	public static Object getClonedController(Object widget){
		// Each wrapper follows the same pattern: fetch the function once, throw RuntimeException
		// if it is still null, then return the first result element, or null if there is none.
		if (getClonedControllerFunction == null) {
			getClonedControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.getClonedController");
		}

		// This check sits outside the try, so a missing function reaches the caller unlogged
		// instead of becoming a null result.
		if (getClonedControllerFunction == null) throw new RuntimeException("_kony.mvc.getClonedController Function not found");

		// Call failures, including a widget that is not a LuaWidget, are caught, their stack trace
		// is passed to KonyApplication.getKonyLoggerInstance().c, and null is returned.
		try {
			// The JS function receives only the widget's ID, not the widget object itself.
			Object[] clonedControllerObj = getClonedControllerFunction.invoke(getClonedControllerFunction.getJSCallback(), new Object[]{((LuaWidget) widget).getID()}, 0L);
			if (clonedControllerObj != null && clonedControllerObj.length > 0) return clonedControllerObj[0];
		} catch (final Exception e) {
			// Every wrapper in this class logs at level 2 under the tag KonyMVCUtils, so all of
			// its failures appear under one tag.
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}
	
	public static Object getClonedMasterController(Object masterController){
		if (getClonedMasterControllerFunction == null) {
			getClonedMasterControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.getClonedMasterController");
		}

		if (getClonedMasterControllerFunction == null) throw new RuntimeException("_kony.mvc.getClonedMasterController Function not found");

		try {
			// The cast to es happens inside the try, so a wrong type yields null rather than an
			// exception.
			Object[] clonedControllerObj = getClonedMasterControllerFunction.invoke(getClonedMasterControllerFunction.getJSCallback(), new Object[]{((FlexContainer) masterController).getTable("_konyControllerName")}, 0L);
			// Only the first returned value is used; further values are dropped, and a null or
			// empty array falls through to the final null.
			if (clonedControllerObj != null && clonedControllerObj.length > 0) return clonedControllerObj[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	public static Object bindController(Object controller){
		if (bindControllerFunction == null) {
			bindControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.bindController");
		}

		if (bindControllerFunction == null) throw new RuntimeException("_kony.mvc.bindController Function not found");

		try {
			// The controller is passed on unchanged as the only argument, even when it is null.
			Object[] boundControllerObj = bindControllerFunction.invoke(bindControllerFunction.getJSCallback(), new Object[]{controller}, 0L);
			if (boundControllerObj != null && boundControllerObj.length > 0) return boundControllerObj[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	public static Object bindMasterController(Object controller, Object form, Object masterController ){
		if (bindMasterControllerFunction == null) {
			bindMasterControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.bindMasterController");
		}

		if (bindMasterControllerFunction == null) throw new RuntimeException("_kony.mvc.bindMasterController Function not found");

		try {
			// The JS function receives controller, form and masterController in this order; all
			// three are untyped Objects, so a caller that swaps them gets no compile-time error.
			Object[] boundControllerObj = bindMasterControllerFunction.invoke(bindMasterControllerFunction.getJSCallback(), new Object[]{controller, form, masterController}, 0L);
			if (boundControllerObj != null && boundControllerObj.length > 0) return boundControllerObj[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	/**
	 * Unlike the other wrappers, this one rethrows after passing the stack trace on. A null
	 * controller[0] fails at getCloneId, and an empty array fails at the first index.
	 */
	public static Object[] callOnController(Object functionName, Object[] controller) throws Exception {
		try {
			LuaWidget luaWidget = null;
			// The search starts only from a non-null first element, and that element is checked
			// before any of its parents.
			if (controller[0] != null) {
				LuaWidget current = (LuaWidget) controller[0];
				// walk up the parents to the nearest widget that has a controller
				do {
					// A missing controller name is detected by identity with LuaNil.nil. Example:
					// a widget W without a name whose parent P has one: W fails the check,
					// getParent returns P, P matches, and the loop stops with P.
					if (current.getTable("_konyControllerName") != LuaNil.nil) luaWidget = current;
				} while (luaWidget == null && (current = current.getParent()) != null);
			}
			// With no controller found up the chain, the original widget is used.
			if (luaWidget == null) luaWidget = (LuaWidget) controller[0];
			// Cloned widgets, meaning those with a non-null clone id, go through
			// callFunctionOnClonedController; all others go through executeInJsContext.
			if (luaWidget.getCloneId() != null) {
				if (callFunctionOnClonedControllerFunction == null) callFunctionOnClonedControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.callFunctionOnClonedController");
				if (callFunctionOnClonedControllerFunction == null) throw new RuntimeException("callFunctionOnClonedController Function not found");
				// The result array is returned whole rather than reduced to its first element. The
				// full controller array, with the widget at index 0, goes along as a Vector.
				return callFunctionOnClonedControllerFunction.invoke(
						callFunctionOnClonedControllerFunction.getJSCallback(), new Object[] { luaWidget, functionName, toVector(controller) }, 0L);
			}

			if (executeInJsContextFunction == null) executeInJsContextFunction = KonyMain.getVM().getFunction("_kony.mvc.executeInJsContext");
			if (executeInJsContextFunction == null) throw new RuntimeException("executeInJsContext Function not found");
			return executeInJsContextFunction.invoke(
					executeInJsContextFunction.getJSCallback(), new Object[] { luaWidget, functionName, toVector(controller) }, 0L);
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
			// Rethrowing the same exception keeps its type, so callers see the original failure
			// after it has been logged.
			throw e;
		}
	}

	public static Object initializeSubViewController(Object controller) {
		if (initSubViewControllerFunction == null) {
			initSubViewControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.initializeSubViewController");
		}

		if (initSubViewControllerFunction == null) throw new RuntimeException("initializeSubViewController Function not found");

		try {
			Object[] controllerObj = initSubViewControllerFunction.invoke(initSubViewControllerFunction.getJSCallback(), new Object[] { controller }, 0L);
			if (controllerObj != null && controllerObj.length > 0) return controllerObj[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	public static Object initializeFormViewController(Object controller) {
		if (initFormViewControllerFunction == null) {
			initFormViewControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.initializeFormViewController");
		}

		if (initFormViewControllerFunction == null) throw new RuntimeException("initializeFormViewController Function not found");

		try {
			Object[] controllerObj = initFormViewControllerFunction
					.invoke(initFormViewControllerFunction.getJSCallback(), new Object[] { controller }, 0L);
			if (controllerObj != null && controllerObj.length > 0) return controllerObj[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	public static Object setMasterContract(Object masterController) {
		if (setMasterContractFunction == null) {
			setMasterContractFunction = KonyMain.getVM().getFunction("_kony.mvc.setMasterContract");
		}

		if (setMasterContractFunction == null) throw new RuntimeException("_kony.mvc.setMasterContract Function not found");

		try {
			// The master controller is the sole argument, and the first result, if any, is
			// returned.
			Object[] masterControllerObj = setMasterContractFunction.invoke(setMasterContractFunction.getJSCallback(), new Object[] { masterController }, 0L);
			if (masterControllerObj != null && masterControllerObj.length > 0) return masterControllerObj[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	public static Object initializeMasterController(Object controller, Object masterController, Object[] isDetailsRow) {
		if (initMasterControllerFunction == null) {
			initMasterControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.initializeMasterController");
		}

		if (initMasterControllerFunction == null) throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");

		try {
			// isDetailsRow is passed as a Vector, or as null when it is null.
			Object[] masterControllerObj = initMasterControllerFunction.invoke(initMasterControllerFunction.getJSCallback(), new Object[] { controller, masterController,
					toVector(isDetailsRow) }, 0L);
			if (masterControllerObj != null && masterControllerObj.length > 0) return masterControllerObj[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	public static Object navigate2Form(Object formObject) {
		if (navigate2FormFunction == null) {
			// Unlike every other lookup in this class, this name has no _kony.mvc prefix.
			navigate2FormFunction = KonyMain.getVM().getFunction("konyNavigate2Form");
		}

		if (navigate2FormFunction == null) throw new RuntimeException("konyNavigate2Form Function not found");

		try {
			Object[] navigationObj = navigate2FormFunction.invoke(navigate2FormFunction.getJSCallback(), new Object[] { formObject }, 0L);
			if (navigationObj != null && navigationObj.length > 0) return navigationObj[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	public static Object destroyController(Object controller) {
		if (destroyControllerFunction == null) {
			destroyControllerFunction = KonyMain.getVM().getFunction("_kony.mvc.destroyController");
		}

		if (destroyControllerFunction == null) throw new RuntimeException("destroyController Function not found");

		try {
			// The first value the JS function returns is passed back; callers get null both when
			// it returns nothing and when the call throws.
			Object[] masterControllerName = destroyControllerFunction.invoke(destroyControllerFunction.getJSCallback(), new Object[] { controller }, 0L);
			if (masterControllerName != null && masterControllerName.length > 0) return masterControllerName[0];
		} catch (final Exception e) {
			KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
		}
		return null;
	}

	/**
	 * Clears eight cached functions; the bind and getCloned functions keep their cached values.
	 */
	public static void reset() {
		// After these assignments, the next call to each cleared wrapper fetches its function
		// again from whatever KonyMain.getVM() returns at that time.
		executeInJsContextFunction = null;
		initSubViewControllerFunction = null;
		initFormViewControllerFunction = null;
		callFunctionOnClonedControllerFunction = null;
		navigate2FormFunction = null;
		initMasterControllerFunction = null;
		setMasterContractFunction = null;
		destroyControllerFunction = null;
	}
}
