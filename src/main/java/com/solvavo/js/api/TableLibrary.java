/*
 * Performs operations on a RequestParams object for scripts. Ids 0 to 8 add a pair, remove pairs,
 * convert to a script table, get one value, get all values for a name, test a name, list names,
 * set a pair and get every value. Every branch first treats a Java null or LuaNil.nil target as
 * absent and returns null, except id 5, which returns false. Key, value and type arguments become
 * Java null when nil and are otherwise cast to String. Too few arguments, or an id outside 0 to 8,
 * throw LuaError code 108.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.net.RequestParams;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

/**
 * Backs the script table object: createInstance makes a RequestParams and execute works on it, passed
 * as the first argument.
 */
public final class TableLibrary extends JSLibrary {

    public final String getNameSpace() {
        return null;
    }

    public final String[] getMethods() {
        return null;
    }

    public final Object[] execute(int id, Object[] params) {
        switch(id) {
            case 0:
                // The nil-target check comes before the count check, so a nil target with too few
                // arguments returns null instead of throwing.
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                String key = null;
                String data = null;
                // Id 0 needs the target, a key and a value; the type is an optional fourth
                // argument.
                if(params.length < 3) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }

                if(params[1] == null || params[1] == LuaNil.nil) {
                    key = null;
                } else {
                    key = (String) params[1];
                }

                // A callback value is stored through addFile and breaks out at once, so no
                // type is read and addPair is not called.
                if(params[2] == null || params[2] == LuaNil.nil) {
                    data = null;
                } else if(params[2] instanceof RawBytes) {
                    
                    ((RequestParams)params[0]).addFile(key, (RawBytes)params[2]);
                    break;

                } else {
                    data = (String) params[2];
                }

                String typeMod = null;
                // The type is read only when a fourth argument exists, so a call with only the
                // target, key "k" and value "v" reaches addPair("k", "v", null).
                if(params.length > 3) {
                    if(params[3] == null || params[3] == LuaNil.nil) {
                        typeMod = null;
                    } else {
                        typeMod = (String) params[3];
                    }
                }

                ((RequestParams)params[0]).addPair(key, data, typeMod);
                break;
            // Removes pairs by key; a nil key is passed to removePairs as null.
            case 1:
            	
            	if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }
            	
            	if(params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }
            	
            	if(params[1] == null || params[1] == LuaNil.nil) {
                    key = null;
                } else {
                    key = (String) params[1];
                }
            	
                
                ((RequestParams)params[0]).removePairs(key);
                break; 
            case 2:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                // Only the target is needed here, so there is no argument-count check.
                return new Object[] { ((RequestParams)params[0]).toLuaTable() };
            case 3:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                if(params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }

                key = null;
                if(params[1] == null || params[1] == LuaNil.nil) {
                    key = null;
                } else {
                    key = (String) params[1];
                }

                // The value is wrapped even when it is null, giving a one-element array holding
                // null. A nil target gives null with no array.
                return new Object[] { ((RequestParams)params[0]).getValue(key) };
            case 4:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                if(params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }

                key = null;
                if(params[1] == null || params[1] == LuaNil.nil) {
                    key = null;
                } else {
                    key = (String) params[1];
                }

                return new Object[] { ((RequestParams)params[0]).getValues(key) };
            // A nil target makes this id return false instead of null, so the name is reported as
            // absent.
            case 5:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return new Object[] { false };
                }

                if(params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }

                key = null;
                if(params[1] == null || params[1] == LuaNil.nil) {
                    key = null;
                } else {
                    key = (String) params[1];
                }

                return new Object[] { ((RequestParams)params[0]).containsName(key) };
            case 6:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                return new Object[] { ((RequestParams)params[0]).getNames()};
            // Unlike id 0, a value has no RawBytes branch here; any non-nil value is cast to
            // String before setPair.
            case 7:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }
                
                if(params.length < 3) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }

                key = null;
                if(params[1] == null || params[1] == LuaNil.nil) {
                    key = null;
                } else {
                    key = (String) params[1];
                }

                data = null;
                if(params[2] == null || params[2] == LuaNil.nil) {
                    data = null;
                } else {
                    data = (String) params[2];
                }

                typeMod = null;
                if(params.length > 3) {
                    if(params[3] == null || params[3] == LuaNil.nil) {
                        typeMod = null;
                    } else {
                        typeMod = (String) params[3];
                    }
                }

                ((RequestParams)params[0]).setPair(key, data, typeMod);

                break;
            case 8:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                return new Object[] { ((RequestParams)params[0]).getAllValues() };
            default:
                // Any id outside 0 to 8 lands here.
                throw new LuaError("No such smethod error", 108);
        }
        // Ids 0, 1 and 7 change the target and return null here.
        return null;
    }

    /**
     * The arguments and dispid are ignored, so each call gives a new RequestParams.
     */
    public final Object createInstance(Object[] args, long dispid) {
        
        return new RequestParams();
    }

}
