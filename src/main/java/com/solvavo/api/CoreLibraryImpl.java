package com.solvavo.api;

import android.content.Context;
import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.RawBytes;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.JSNull;
import com.solvavo.vm.JSUndefined;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.nio.charset.StandardCharsets;

/**
 * The core "voltmx" functions VoltmxCoreLib forwards to: convertToBase64, convertToRawBytes, print
 * and type.
 */
public final class CoreLibraryImpl extends JSLibrary {

    public CoreLibraryImpl(Context context) {
    }

    @Override
    public final String getNameSpace() {
        return "voltmx";
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        switch (name) {
            case "convertToBase64": {
                Object value = args.length > 0 ? args[0] : null;
                byte[] bytes;
                if (value instanceof RawBytes) {
                    bytes = ((RawBytes) value).getByteArray();
                } else if (value instanceof String) {
                    // Strings are encoded as UTF-8, so "é" becomes the two bytes C3 A9 and encodes
                    // to "w6k=".
                    bytes = ((String) value).getBytes(StandardCharsets.UTF_8);
                } else {
                    throw new LuaError(101, "Error", "Invalid type of argument for voltmx.convertToBase64");
                }
                // NO_WRAP keeps the result on one line; a RawBytes without an array gives null.
                return new Object[]{bytes == null ? null : Base64.encodeToString(bytes, Base64.NO_WRAP)};
            }
            case "convertToRawBytes": {
                if (args.length < 1 || !(args[0] instanceof String)) {
                    throw new LuaError(101, "Error", "Invalid type of argument for voltmx.convertToRawBytes");
                }
                try {
                    // Made through the VM's RawBytes class, so the script object has its methods.
                    return new Object[]{KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{Base64.decode((String) args[0], Base64.DEFAULT)})};
                } catch (IllegalArgumentException e) {
                    throw new LuaError(102, "Error", "voltmx.convertToRawBytes: input is not base64");
                }
            }
            case "print": {
                StringBuilder line = new StringBuilder();
                for (int i = 0; i < args.length; i++) {
                    // The arguments are joined with single spaces, and null prints as "null".
                    line.append(i == 0 ? "" : " ").append(String.valueOf(args[i]));
                }
                KonyApplication.getKonyLoggerInstance().log(1, "JSPrint", line.toString());
                return null;
            }
            case "type":
                // With no argument, the result is "undefined", not "null".
                return new Object[]{typeOf(args.length > 0 ? args[0] : JSUndefined.jsUndefined)};
            default:
                throw new LuaError(100, "Error", "voltmx." + name + " is not supported");
        }
    }

    private static String typeOf(Object value) {
        // Both VM nil markers read as "undefined", while Java null reads as "null".
        if (value == JSUndefined.jsUndefined || value == LuaNil.nil) {
            return "undefined";
        }
        if (value == null || value == JSNull.jsNull) {
            return "null";
        }
        if (value instanceof String) {
            return "string";
        }
        if (value instanceof Number) {
            return "number";
        }
        if (value instanceof Boolean) {
            return "boolean";
        }
        if (value instanceof Function) {
            return "function";
        }
        // A KonyJSObject is a LuaTable but reports "userdata", as do widgets and any other Java
        // object.
        if (value instanceof LuaTable && !(value instanceof KonyJSObject)) {
            return "object";
        }
        return "userdata";
    }
}
