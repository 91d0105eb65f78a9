package automation;

import android.util.Log;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.ui.LuaWidget;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

import java.util.Vector;

/**
 * This class implements as utility for  executing controller related functions
 *
 */
public final class MvcUtils {

    /**
     * JS function for executing in controller context
     */
    private static Function executeInJsContextFn = null;
    /**
     * JS function for init subview controller
     */
    private static Function initSubViewFn = null;
    /**
     * JS function for init formview controller
     */
    private static Function initFormViewFn = null;
    /**
     * JS function for executing cloned controller
     */
    private static Function clonedControllerFn = null;
    /**
     * JS function for navigate to a form
     */
    private static Function navigate2FormFn = null;
    /**
     * JS function for init master controller
     */
    private static Function initMasterFn = null;
    /**
     * JS function for set master controller contract
     */
    private static Function setMasterContractFn = null;
    /**
     * JS function for destroy controller
     */
    private static Function destroyControllerFn = null;
    
    /**
     * @param args arguments array to convert to Vector
     * @return Vector of arguments
     */
    public static Vector<Object> toVector(Object[] args) {
        // A null array yields null rather than an empty Vector. An empty array yields an empty
        // Vector.
        Vector<Object> vec = null;
        if (args != null) {
            vec = new Vector<Object>(args.length);
            for (Object obj : args) {
                vec.add(obj);
            }
        }
        return vec;
    }
    
    /**
     * @param funcObj lua function to be executed in Controller Context
     * @param args arguments for lua function
     * @return array of return values
     * @throws Exception
     */
    public static Object[] executeInController(Object funcObj, Object[] args)
            throws Exception {
        try {
            LuaWidget ctrlContainer = null;
            // args[0] must be a LuaWidget. Any failure here, including an empty array, is logged
            // in the catch below and rethrown.
            LuaWidget widget = (LuaWidget) args[0];
            
            if (widget != null) {
                // This walks from the widget itself up through its parents and stops at the first
                // one with _konyControllerName set.
                do {
                    if (widget.getTable("_konyControllerName") != LuaNil.nil) {
                        ctrlContainer = widget;
                    }
                } while (ctrlContainer == null && (widget = widget.getParent()) != null);
            }
            // When no widget in the chain has a controller, the starting widget is used. If
            // args[0] was null, the next call throws, and that is logged and rethrown.
            if (ctrlContainer == null) {
                ctrlContainer = (LuaWidget) args[0];
            }
            //if controller container is a cloned widget, execute through the
            //cloned controller function instead.
            if (ctrlContainer.getCloneId() != null) {
                // The function is looked up by name on first use and cached until reset(). A
                // failed lookup is retried on every call.
                if (clonedControllerFn == null) {
                    clonedControllerFn = KonyMain.getVM().getFunction("_kony.mvc.callFunctionOnClonedController");
                }
                if (clonedControllerFn == null) {
                    throw new RuntimeException("callFunctionOnClonedController Function not found");
                }
                // All of args, including the widget in args[0], is passed on as a Vector after the
                // container and the function.
                return clonedControllerFn.invoke(clonedControllerFn.getJSCallback(), new Object[] {
                        ctrlContainer, funcObj, toVector(args)
                }, 0);
            }
            if (executeInJsContextFn == null) {
                executeInJsContextFn = KonyMain.getVM().getFunction("_kony.mvc.executeInJsContext");
            }
            if (executeInJsContextFn == null) {
                throw new RuntimeException("executeInJsContext Function not found");
            }
            return executeInJsContextFn.invoke(executeInJsContextFn.getJSCallback(), new Object[] {
                    ctrlContainer, funcObj, toVector(args)
            }, 0);
        } catch (Exception ex) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(ex));
            throw ex;
        }
    }
    
    /**
     * @param controlerFunc function to be executed in controller context
     * @return Instance of controller
     */
    public static Object initSubViewController(Object controlerFunc) {
        // The lookup is cached until reset(). A missing function throws outside the try, so that
        // error reaches the caller, while errors raised by the JS call itself return null.
        if (initSubViewFn == null) {
            initSubViewFn = KonyMain.getVM().getFunction("_kony.mvc.initializeSubViewController");
        }
        if (initSubViewFn == null) {
            throw new RuntimeException("initializeSubViewController Function not found");
        }
        try {
            Object[] objArr = initSubViewFn.invoke(initSubViewFn.getJSCallback(), new Object[] {
                controlerFunc
            }, 0);
            // Only the first return value is kept. A null or empty result gives null.
            if (objArr != null && objArr.length > 0) {
                return objArr[0];
            } else {
                return null;
            }
        } catch (Exception e) {
            // The error is logged and swallowed, so the caller sees the same null as for an empty
            // result.
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
            return null;
        }
    }

    
    /**
     * @param controlerFunc controler Func
     * @return instance of controller
     */
    public static Object initFormViewController(Object controlerFunc) {
        // This follows the same pattern as initSubViewController: a cached lookup, a throw if the
        // function is missing, and null on a call failure.
        if (initFormViewFn == null) {
            initFormViewFn = KonyMain.getVM().getFunction("_kony.mvc.initializeFormViewController");
        }
        if (initFormViewFn == null) {
            throw new RuntimeException("initializeFormViewController Function not found");
        }
        try {
            Object[] objArr = initFormViewFn.invoke(initFormViewFn.getJSCallback(), new Object[] {
                controlerFunc
            }, 0);
            if (objArr != null && objArr.length > 0) {
                return objArr[0];
            } else {
                return null;
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
            return null;
        }
    }
    
    
    /**
     * @param controlerFunc master controller contructor
     * @return instance of controller
     */
    public static Object setMasterContract(Object controlerFunc) {
        // This follows the same pattern as initSubViewController: a cached lookup, a throw if the
        // function is missing, and null on a call failure.
        if (setMasterContractFn == null) {
            setMasterContractFn = KonyMain.getVM().getFunction("_kony.mvc.setMasterContract");
        }
        if (setMasterContractFn == null) {
            throw new RuntimeException("_kony.mvc.setMasterContract Function not found");
        }
        try {
            Object[] objArr = setMasterContractFn.invoke(setMasterContractFn.getJSCallback(), new Object[] {
                controlerFunc
            }, 0);
            if (objArr != null && objArr.length > 0) {
                return objArr[0];
            } else {
                return null;
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
            return null;
        }
    }
    
    
    /**
     * @param ctrlContainer Widget or Controller Name
     * @param controlerFunc controller Constructor
     * @param args arguments for controller constructor
     * @return instance of controller
     */
    public static Object initMasterController(Object ctrlContainer, Object controlerFunc,
            Object[] args) {
        if (initMasterFn == null) {
            initMasterFn = KonyMain.getVM().getFunction("_kony.mvc.initializeMasterController");
        }
        if (initMasterFn == null) {
            throw new RuntimeException("_kony.mvc.initializeMasterController Function not found");
        }
        try {
            // A null args array is passed on as a null Vector, not as an empty one.
            Object[] objArr = initMasterFn.invoke(initMasterFn.getJSCallback(), new Object[] {
                    ctrlContainer, controlerFunc, toVector(args)
            }, 0);
            if (objArr != null && objArr.length > 0) {
                return objArr[0];
            } else {
                return null;
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
            return null;
        }
    }
    
    
    /**
     * @param formName Name of form to be navigated
     * @return first return value of the JS function, or null
     */
    public static Object navigate2Form(Object formName) {
        // The lookup name has no _kony.mvc prefix, unlike the other functions here.
        if (navigate2FormFn == null) {
            navigate2FormFn = KonyMain.getVM().getFunction("konyNavigate2Form");
        }
        if (navigate2FormFn == null) {
            throw new RuntimeException("konyNavigate2Form Function not found");
        }
        try {
            Object[] objArr = navigate2FormFn.invoke(navigate2FormFn.getJSCallback(), new Object[] {
                formName
            }, 0);
            if (objArr != null && objArr.length > 0) {
                return objArr[0];
            } else {
                return null;
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
            return null;
        }
    }
    
    
    /**
     * @param controlerFunc Controller Widget or controller name
     * @return first return value of the JS function, or null
     */
    public static Object destroyController(Object controlerFunc) {
        // This follows the same pattern as initSubViewController: a cached lookup, a throw if the
        // function is missing, and null on a call failure.
        if (destroyControllerFn == null) {
            destroyControllerFn = KonyMain.getVM().getFunction("_kony.mvc.destroyController");
        }
        if (destroyControllerFn == null) {
            throw new RuntimeException("destroyController Function not found");
        }
        try {
            Object[] objArr = destroyControllerFn.invoke(destroyControllerFn.getJSCallback(),
                    new Object[] {
                        controlerFunc
                    }, 0);
            if (objArr != null && objArr.length > 0) {
                return objArr[0];
            } else {
                return null;
            }
        } catch (Exception e) {
            KonyApplication.getKonyLoggerInstance().log(2, "KonyMVCUtils", Log.getStackTraceString(e));
            return null;
        }
    }
    
    /**
     * This method is used to reset the function object assigned to each
     * function. This managed object keeps a reference to lua function
     */
    public static void reset() {
        // After this call, each method looks its function up by name again on its next use.
        executeInJsContextFn = null;
        initSubViewFn = null;
        initFormViewFn = null;
        clonedControllerFn = null;
        navigate2FormFn = null;
        initMasterFn = null;
        setMasterContractFn = null;
        destroyControllerFn = null;
    }
}
