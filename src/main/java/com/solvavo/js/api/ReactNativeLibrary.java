/*
 * Stores a script callback and forwards result tables to React Native under a string id. The
 * callback is kept in a public static field, so every instance shares it and each setCallback call
 * replaces the earlier one. Both methods reject missing, nil or mistyped arguments with LuaError
 * 101, and otherwise return null.
 */
package com.solvavo.js.api;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;


/**
 * JS library that stores a callback and passes results on to React Native.
 *
 */
public final class ReactNativeLibrary extends JSLibrary {
    /**
     * Tag used on every log line this class writes, each at level 0.
     */
    private String TAG = "JSReactNativeLib";
    public ReactNativeLibrary() {
        String[] methodNames = {
            "setCallback","sendResult"
        };
    }
    public static Function callback = null;
    @Override
    public Object[] execute(int index, Object[] params) {

        switch (index) {
            case 0:
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "setCallback API is called ");
                // The checks run left to right, so a null or empty params array fails before
                // params[0] is read.
                if (params == null || params.length <= 0 || params[0]==LuaNil.nil || null==params[0]|| !(params[0] instanceof Function)) {
                    throw new LuaError(101, "Error",
                            "kony.reactNative.setCallback: invalid no. of arguments passed or \"callback\" argument is null or argument is not a Function type ");
                }
                callback = (Function) params[0];
                break;
            case 1:
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "sendResult API is called ");
                if (params == null || params.length < 2 || params[0]==LuaNil.nil || null==params[0]) {
                    throw new LuaError(101, "Error",
                            "kony.reactNative.sendResult :invalid no. of arguments passed or \"id\" argument is null ");
                }
                // Any non-nil value is accepted as the id. It is converted by
                // CommonUtil.convertValue with argument 2 and then cast, so a non-String result
                // throws ClassCastException.
                String id = (String) CommonUtil.convertValue(params[0],2);
                if (params[1]==LuaNil.nil || null==params[1] || !(params[1] instanceof LuaTable)) {
                    throw new LuaError(101, "Error",
                            "resultData argument is null or invalid argument is passed to kony.reactNative.sendResult()");
                }
                LuaTable resultData = (LuaTable)params[1];
                KonyReactNativeModule.sendResultToReactNative(id, resultData);
                break;
            // Any index other than 0 or 1 is logged and ignored rather than raising an error.
            default:
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "no method index matching");
                return null;
        }
        return null;
    }
}
