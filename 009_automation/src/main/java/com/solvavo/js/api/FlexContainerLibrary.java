/*
 * Forwards each call in the flex container namespace to a delegate library taken from
 * ContainerLibraries.getFlexScrollContainerLibrary. The first constructor call fills two static
 * fields, the delegate and a name-to-id map built by LibraryUtils.mapMethodIds, and later
 * instances reuse both. execute therefore depends on at least one instance having been
 * constructed. It turns its own id into a delegate method name, looks up that name's delegate id,
 * and passes the arguments through unchanged, returning whatever the delegate returns.
 */
package com.solvavo.js.api;

import com.solvavo.api.ContainerLibraries;
import com.solvavo.libintf.Library;

import java.util.HashMap;

import automation.LibraryUtils;

/*
 * Wrapper for the kony.ui.FlexContainer namespace; every call is forwarded to a shared
 * delegate library, looked up by method name.
 */

public final class FlexContainerLibrary implements com.solvavo.libintf.Library{
    
    /**
     * Maps delegate method names to delegate ids and is shared by every instance. execute looks up
     * literal keys, so a key absent from this map makes intValue throw a NullPointerException.
     */
    private static HashMap<String, Integer> methodIds;
    /**
     * The position of each name is the id that execute switches on; it has to stay aligned with
     * the case labels there.
     */
    private static String[] methodNames ={"add", "addAt", "remove",
        "removeAt", "widgets",
        "replaceAt","addAll",
        "removeAll", "setDefaultUnit",
        "forceLayout","scrollToBeginning","scrollToEnd",
        "scrollToWidget", "setContentOffset",
        "executeOnParent"
    };

    private static Library delegate;
    
    public FlexContainerLibrary() {
        // Setup runs only while the delegate is unset, so the map is built once and later
        // constructions return at once.
        if(delegate != null) {
            return;
        }

        delegate = ContainerLibraries.getFlexScrollContainerLibrary();
        methodIds = LibraryUtils.mapMethodIds(delegate);
    }

    public final String getNameSpace(){
        return "kony.ui.FlexContainer";
    }

    public final String[] getMethods(){
        return methodNames;
    }
    
    public final Object[] execute(int id, Object[] args) {
        Object[] retObject = null;

        switch(id)
        {
            case 0:
                // Example: a script call to add arrives as id 0, and its arguments go to the
                // delegate under the id the map holds for "add".
                retObject = delegate.execute(methodIds.get("add").intValue(),args );
                break;
                

            case 1:
            	// This key is lowercase ("addat"), unlike the name in methodNames, so the lookup
            	// depends on mapMethodIds producing that spelling; "removeat" and "replaceat"
            	// follow the same pattern.
            	retObject = delegate.execute(methodIds.get("addat").intValue(),args );
                break;
                

            case 2:
            	retObject = delegate.execute(methodIds.get("remove").intValue(),args );
                break;
                

            case 3:
            	retObject = delegate.execute(methodIds.get("removeat").intValue(),args );
                break;
                

            case 4:
            	retObject = delegate.execute(methodIds.get("widgets").intValue(),args );
                break;
                

            case 5:
            	retObject = delegate.execute(methodIds.get("replaceat").intValue(),args );
                break;
                

            case 6:
            	retObject = delegate.execute(methodIds.get("addAll").intValue(),args );
                break;
                

            case 7:
            	retObject = delegate.execute(methodIds.get("removeAll").intValue(),args );
                break;
                

            case 8:
            	retObject = delegate.execute(methodIds.get("setDefaultUnit").intValue(),args );
            	break;
            	
            case 9:
            	retObject = delegate.execute(methodIds.get("forceLayout").intValue(),args );
            	break;
            	
            case 10:
            	retObject = delegate.execute(methodIds.get("scrollToBeginning").intValue(),args );
            	break;
            	
            case 11:
            	retObject = delegate.execute(methodIds.get("scrollToEnd").intValue(),args );
            	break;
            	
            case 12:
            	retObject = delegate.execute(methodIds.get("scrollToWidget").intValue(),args );
            	break;
            	
            case 13:
            	retObject = delegate.execute(methodIds.get("setContentOffset").intValue(),args );
            	break;
            	
            // methodNames puts executeOnParent at index 14; any unknown id falls through and
            // returns null.
            case 14:
            	retObject = delegate.execute(methodIds.get("executeOnParent").intValue(),args );
            	break;
        }
        return retObject;
    }
}
