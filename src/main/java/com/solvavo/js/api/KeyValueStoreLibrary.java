/*
 * Dispatches script calls on a key-value store. params[0] is the KeyValueStore receiver, params[1]
 * the key, and, where used, params[2] the value and params[3] an optional extra string. execute
 * maps null or LuaNil arguments to Java null and forwards them to the store. Query methods wrap
 * their result in a one-element array, while append, delete and set return null. createInstance
 * builds a new store for each script construction.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.net.KeyValueStore;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;

public final class KeyValueStoreLibrary extends JSLibrary {

	
    @Override
    public final String getNameSpace() {
        return null;
    }

    @Override
    public final String[] getMethods() {
        return null;
    }

    @Override
    public final Object[] execute(String methodName, Object[] params) {
        
        // Interning is what lets the == comparisons below match the string literals, which the JVM
        // interns. An uninterned name would match no branch and fall to the no-such-method error.
        if ((methodName = methodName.intern()) == "append") {
                // With a nil receiver, append does nothing and returns null, and the argument
                // count is never checked.
                if (params[0] != null && params[0] != LuaNil.nil) {
                    String key = null;
                    // Three params are required (receiver, key, value) even when key or value is
                    // nil. Fewer raise LuaError with code 108, the same code used for an unknown
                    // method name.
                    if(params.length < 3)
                        throw new LuaError("Invlaid number of arguments", 108);
                    
                    if (params[1] != null && params[1] != LuaNil.nil)
                        key = (String) params[1];
                    String value = null;
                    if (params[2] != null && params[2] != LuaNil.nil) {
                    	// RawBytes values go to appendBytes and return at once, so any extra
                    	// argument is ignored for them. Any other non-nil value must be a String,
                    	// or the cast throws ClassCastException.
                    	if(params[2] instanceof RawBytes) {
                			RawBytes bytes = (RawBytes) params[2];
                			((KeyValueStore)params[0]).appendBytes(key, bytes);
                			return null;
                		}
                		else
                			value = (String) params[2];
                    }
                    
                    String extra = null;
                    // The extra argument is optional, so with exactly three params it stays null.
                    if (params.length > 3 && params[3] != null && params[3] != LuaNil.nil )
                        extra = (String) params[3];
                    ((KeyValueStore)params[0]).append(key, value, extra);
                }
           
        }
        else if (methodName == "delete") {
               if (params[0] != null && params[0] != LuaNil.nil ) {
                   String key = null;

                   // The key slot must exist even if it holds nil; a nil key is passed to delete
                   // as null.
                   if(params.length < 2)
                       throw new LuaError("Invlaid number of arguments", 108);
                   
                   if (params[1] != null && params[1] != LuaNil.nil) {
                       key = (String) params[1];
                   }
                   ((KeyValueStore)params[0]).delete(key);
               }
        } else if (methodName == "entries") {
             // A nil receiver yields null, meaning no return values, rather than an array holding
             // an empty result.
             return (params[0] == null || params[0] == LuaNil.nil) ? null : new Object[] { ((KeyValueStore)params[0]).entries()};
        } 
        else if (methodName == "get") {
             if ((params[0] != null && params[0] != LuaNil.nil)) {
                 if(params.length < 2)
                     throw new LuaError("Invlaid number of arguments", 108);
                 
                 String key = null;
                 if (params[1] != null && params[1] != LuaNil.nil) {
                     key = (String) params[1];
                 }
                 return new Object[] {((KeyValueStore)params[0]).get(key)};
             } else
                 return null;
         } 
        
        else if (methodName == "getAll") {
             if ((params[0] != null && params[0] != LuaNil.nil)) {
                 if(params.length < 2)
                     throw new LuaError("Invlaid number of arguments", 108);
                 
                 String key = null;
                 if (params[1] != null && params[1] != LuaNil.nil) {
                     key = (String) params[1];
                 }
                 return new Object[] {((KeyValueStore)params[0]).getAll(key)};
             } else
                 return null;
         } 
         else if (methodName == "has") {
             // Unlike get and getAll, a nil receiver answers false instead of null, so the caller
             // still receives one value.
             if ((params[0] != null && params[0] != LuaNil.nil)) {
                 if (params.length < 2)
                     throw new LuaError("Invlaid number of arguments", 108);

                 String key = null;
                 if (params[1] != null && params[1] != LuaNil.nil) {
                     key = (String) params[1];
                 }
                 return new Object[] { ((KeyValueStore) params[0]).has(key) };
             } else
                 return new Object[] { false };
         } 
        
        else if (methodName == "keys") {
             return (params[0] == null || params[0] == LuaNil.nil) ? null : new Object[] { ((KeyValueStore)params[0]).keys()};
        } else if (methodName == "set") {
            if (params[0] != null && params[0] != LuaNil.nil) {
                String key = null;
                // Same argument shape as append, but there is no RawBytes path, so a RawBytes
                // value here fails the String cast.
                if(params.length < 3)
                    throw new LuaError("Invlaid number of arguments", 108);

                if (params[1] != null && params[1] != LuaNil.nil)
                    key = (String) params[1];
                String value = null;
                if (params[2] != null && params[2] != LuaNil.nil)
                    value = (String) params[2];
                String extra = null;
                if (params.length > 3 && params[3] != null && params[3] != LuaNil.nil)
                    extra = (String) params[3];
                ((KeyValueStore)params[0]).set(key, value, extra);
            }
        } 
         else if (methodName == "values") {
             return (params[0] == null || params[0] == LuaNil.nil) ? null : new Object[] { ((KeyValueStore)params[0]).values()};
       } else 
        	throw new LuaError("No such smethod error", 108);
        
        // Reached by append, delete and set after they finish or skip on a nil receiver.
        return null;
    }

	@Override
	public final Object createInstance(Object[] params, long handle) {
		// The params and handle are ignored, and each call returns a separate store.
		return new KeyValueStore();
	}

}
