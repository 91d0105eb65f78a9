/*
 * Bridges native widget code to MVC functions held by the script VM, which are looked up by name
 * through KonyMain.getVM().getFunction. Entry points with a dedicated static field cache the
 * looked-up Function on first use, and reset clears those fields; the callMvc-based ones look the
 * name up on every call. Each call invokes the function with its own JS callback, an argument
 * array and 0L. The object-returning calls yield the first result element or null, while
 * invokeInJsContext returns the whole array. A missing function throws RuntimeException, and
 * invoke failures are printed and swallowed everywhere except in invokeInJsContext.
 */
package app.automation;

import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

public final class ControllerBridge {
	/**
	 * This caches _kony.mvc.executeInJsContext and stays null until first needed or after reset.
	 */
	private static Function executeFunction = null;
	private static Function subViewInitFunction = null;
	private static Function formInitFunction = null;
	/**
	 * This caches the cloned-controller variant, which is chosen when the receiver has a clone id.
	 */
	private static Function clonedControllerFunction = null;
	private static Function navigateFunction = null;
	private static Function masterInitFunction = null;
	private static Function masterContractFunction = null;
	private static Function destroyFunction = null;

	/**
	 * The copy keeps the array's order, nulls included. A null array gives null rather than an
	 * empty vector, so initMasterController passes null on when its args are null.
	 */
	public static Vector<Object> toVector(Object[] vals) {
		if (vals != null) {
			Vector<Object> retVal = new Vector<Object>(vals.length);
			for (Object o : vals) {
				retVal.add(o);
			}
			return retVal;
		}
		return null;
	}

	public static Object[] invokeInJsContext(Object funcId, Object[] args) throws Exception {
		try {
			LuaWidget calledOnObject = null;
			// The receiver defaults to the first argument and is replaced below by the nearest
			// ancestor that carries a controller name.
			Object receiverObject = args[0];
			if (args[0] != null) {
				calledOnObject = (LuaWidget) args[0];
				// walk up to the nearest widget that owns a controller
				while ((calledOnObject != null)) { 
					// The walk starts with args[0] itself and stops at the first widget whose
					// _konyControllerName entry is not nil; if no ancestor has one, the loop ends
					// with null.
					if (calledOnObject.getTable("_konyControllerName") != LuaNil.nil) {
						break;
					}
					calledOnObject = calledOnObject.getParent();
				}
				receiverObject = calledOnObject;
			}
			// When the walk found nothing, the original first argument is used as the receiver.
			if (receiverObject == null) {
				receiverObject = args[0];
			}
			Function targetFunction;
			// A non-null clone id selects callFunctionOnClonedController; otherwise,
			// executeInJsContext is used.
			if (((LuaWidget) receiverObject).getCloneId() != null) {
				if (clonedControllerFunction == null) {
					clonedControllerFunction = KonyMain.getVM().getFunction(
							"_kony.mvc.callFunctionOnClonedController");
				}
				if (clonedControllerFunction == null)
					throw new RuntimeException(
							"callFunctionOnClonedController Function not found");
				else {
					targetFunction = clonedControllerFunction;
				}
			} else {
				if (executeFunction == null) {
					executeFunction = KonyMain.getVM().getFunction(
							"_kony.mvc.executeInJsContext");
				}
				if (executeFunction == null)
					throw new RuntimeException(
							"executeInJsContext Function not found");
				else {
					targetFunction = executeFunction;
				}
			}
			// The whole args array, first element included, is sent as the parameter vector
			// alongside the resolved receiver and funcId.
			Vector<Object> params = toVector(args);
			return targetFunction.invoke(targetFunction.getJSCallback(), new Object[] { receiverObject, funcId, params }, 0l);
		} catch (Exception ex) {
			// Unlike in the other entry points, failures here, including a missing VM function,
			// are printed and then passed to the caller.
			ex.printStackTrace();
			throw ex;
		}
	}

	/**
	 * The function is fetched once and reused. The not-found check runs outside the try, so that
	 * exception reaches the caller.
	 */
	public static Object initSubViewController(Object subViewController) {
		if (subViewInitFunction == null) {
			subViewInitFunction = KonyMain.getVM().getFunction("_kony.mvc.initializeSubViewController");
		}
		if (subViewInitFunction == null)
			throw new RuntimeException("initializeSubViewController Function not found");
		// The result stays null when the call throws or returns no values.
		Object ret = null;
		try {
			Object[] result = subViewInitFunction.invoke(subViewInitFunction.getJSCallback(), new Object[] { subViewController }, 0l);
			if (result != null && result.length > 0) {
				ret = result[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public static Object initFormViewController(Object formViewController) {
		if (formInitFunction == null) {
			formInitFunction = KonyMain.getVM().getFunction("_kony.mvc.initializeFormViewController");
		}
		if (formInitFunction == null)
			throw new RuntimeException("initializeFormViewController Function not found");

		Object ret = null;
		try {
			Object[] result = formInitFunction.invoke(formInitFunction.getJSCallback(), new Object[] { formViewController }, 0l);
			if (result != null && result.length > 0) {
				ret = result[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public static Object setMasterContract(Object widget) {
		if (masterContractFunction == null) {
			masterContractFunction = KonyMain.getVM().getFunction("_kony.mvc.setMasterContract");
		}
		if (masterContractFunction == null)
			throw new RuntimeException("_kony.mvc.setMasterContract Function not found");
		Object ret = null;
		try {
			Object[] result = masterContractFunction.invoke(masterContractFunction.getJSCallback(), new Object[] { widget }, 0l);
			if (result != null && result.length > 0) {
				ret = result[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public static Object initMasterController(Object viewController, Object masterController, Object[] args) {
		if (masterInitFunction == null) {
			masterInitFunction = KonyMain.getVM().getFunction("_kony.mvc.initializeMasterController");
		}
		if (masterInitFunction == null)
			throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");

		Object ret = null;
		try {
			// Three values go to the VM: the view controller, the master controller, and args
			// converted to a Vector.
			Object[] result = masterInitFunction
					.invoke(masterInitFunction.getJSCallback(), new Object[] { viewController, masterController, toVector(args) }, 0l);
			if (result != null && result.length > 0) {
				ret = result[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public static Object navigateToForm(Object formController) {
		if (navigateFunction == null) {
			// This looks up the global konyNavigate2Form rather than a _kony.mvc member.
			navigateFunction = KonyMain.getVM().getFunction("konyNavigate2Form");
		}
		if (navigateFunction == null)
			throw new RuntimeException("konyNavigate2Form Function not found");

		Object ret = null;
		try {
			Object[] result = navigateFunction.invoke(navigateFunction.getJSCallback(), new Object[] { formController }, 0l);
			if (result != null && result.length > 0) {
				ret = result[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}
	
	public static Object destroyController(Object controllerKey) {
		if (destroyFunction == null) {
			destroyFunction = KonyMain.getVM().getFunction(
					"_kony.mvc.destroyController");
		}
		if (destroyFunction == null)
			throw new RuntimeException("destroyController Function not found");
		
		Object ret = null;
		try {
			Object[] result = destroyFunction.invoke(destroyFunction.getJSCallback(), new Object[] { controllerKey }, 0l);
			if (result != null && result.length > 0) {
				ret = result[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return ret;
	}

	/** Binds a component's controller (_kony.mvc.bindController); null when the call fails. */
	public static Object bindController(Object controller) {
		return callMvc("bindController", new Object[] { controller });
	}

	/**
	 * Builds the FlexContainer of a component registered with registerMaster
	 * (_kony.mvc.createWidget with the master's id, the instance id and the constructor's arguments).
	 */
	public static Object createWidget(String widgetId, Object id, Object[] params) {
		// The two leading slots hold widgetId and id, and params follow in order. For example,
		// widgetId "w", id 7 and params {a, b} give {"w", 7, a, b}, while null params give a
		// two-element array.
		Object[] args = new Object[2 + (params != null ? params.length : 0)];
		args[0] = widgetId;
		args[1] = id;
		if (params != null) {
			System.arraycopy(params, 0, args, 2, params.length);
		}
		return callMvc("createWidget", args);
	}

	/** The controller of a controller-named widget cloned for a segment row (_kony.mvc.createController). */
	public static Object createController(LuaWidget widget) {
		return callMvc("createController", new Object[] { widget });
	}

	/** A controller of its own for a component in a cloned row template (_kony.mvc.createUserWidgetController). */
	public static Object createUserWidgetController(LuaWidget userWidget) {
		return callMvc("createUserWidgetController", new Object[] { userWidget });
	}

	/** Hands a cloned template's row data to its controller (_kony.mvc.updateModelData). */
	public static Object updateModelData(LuaWidget widget) {
		return callMvc("updateModelData", new Object[] { widget });
	}

	/** Binds a component's controller, under its Name, to the component and its container (_kony.mvc.bindControllerName). */
	public static Object bindControllerName(LuaWidget userWidget, LuaWidget delegate, Object name) {
		return callMvc("bindControllerName", new Object[] { userWidget, delegate, name });
	}

	private static Object callMvc(String name, Object[] args) {
		// The function is looked up on every call and never cached, so reset has no effect here.
		Function function = KonyMain.getVM().getFunction("_kony.mvc." + name);
		if (function == null)
			throw new RuntimeException(name + " Function not found");
		try {
			// A thrown exception is printed and null is returned, as it is for an empty or null
			// result.
			Object[] result = function.invoke(function.getJSCallback(), args, 0l);
			if (result != null && result.length > 0) {
				return result[0];
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return null;
	}

	public static void reset() {
		// Clears every cached Function, so each entry point repeats its VM lookup on its next use.
		executeFunction = null;
		subViewInitFunction = null;
		formInitFunction = null;
		clonedControllerFunction = null;
		navigateFunction = null;
		masterInitFunction = null;
		masterContractFunction = null;
		destroyFunction = null;
	}
}
