package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

import automation.LuaCallback;
import automation.LuaTable2;

/**
 * Backs the script table object: createInstance makes a LuaTable2 and execute works on it, passed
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
                // A null or nil table makes each operation a no-op that returns nothing, except
                // has, which returns false.
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                String key = null;
                String data = null;
                // Three arguments are needed (table, key, value); a fourth, the type, is optional.
                if(params.length < 3) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }

                if(params[1] == null || params[1] == LuaNil.nil) {
                    key = null;
                } else {
                    key = (String) params[1];
                }

                // A callback value is stored through putCallback and breaks out at once, so no
                // type is read and put is not called.
                if(params[2] == null || params[2] == LuaNil.nil) {
                    data = null;
                } else if(params[2] instanceof LuaCallback) {
                    
                    ((LuaTable2)params[0]).putCallback(key, (LuaCallback)params[2]);
                    break;

                } else {
                    data = (String) params[2];
                }

                // typeMod stays null when the fourth argument is absent or nil.
                String typeMod = null;
                if(params.length > 3) {
                    if(params[3] == null || params[3] == LuaNil.nil) {
                        typeMod = null;
                    } else {
                        typeMod = (String) params[3];
                    }
                }

                ((LuaTable2)params[0]).put(key, data, typeMod);
                break;
            case 1:
            	
            	if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }
            	
            	// Delete needs only the table and the key.
            	if(params.length < 2) {
                    throw new LuaError("Invlaid number of arguments", 108);
                }
            	
            	if(params[1] == null || params[1] == LuaNil.nil) {
                    key = null;
                } else {
                    key = (String) params[1];
                }
            	
                
                ((LuaTable2)params[0]).delete(key);
                break; 
            case 2:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                return new Object[] { ((LuaTable2)params[0]).getCount() };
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

                Object  data0 = ((LuaTable2)params[0]).get(key);

                return new Object[] { data0 };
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

                Object typeMod0 = ((LuaTable2)params[0]).getType(key);

                return new Object[] { typeMod0 };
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

                // A nil key is passed on to has as null rather than rejected.
                boolean has = ((LuaTable2)params[0]).has(key);

                return new Object[] { has };
            case 6:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                return new Object[] { ((LuaTable2)params[0]).getKeys()};
            case 7:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }
                
                // Same argument rules as put, except a callback is not accepted here and would
                // fail the String cast.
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

                ((LuaTable2)params[0]).update(key, data, typeMod);

                break;
            case 8:
                if(params[0] == null || params[0] == LuaNil.nil) {
                    return null;
                }

                return new Object[] { ((LuaTable2)params[0]).getAll() };
            default:
                // Ids above 8 are reported to the script as an error rather than ignored.
                throw new LuaError("No such smethod error", 108);
        }
        // put, delete and update fall through to here and return no values.
        return null;
    }

    public final Object createInstance(Object[] args, long dispid) {
        
        LuaTable2 gTable = new LuaTable2();

        return gTable;
    }

}
