/*
 * Backs a script-side kony.net.Upload object and keeps, for each event name, a list of Function
 * handlers. Handlers arrive through addListener, which UploadLibrary's addEventListener uses, or
 * through assignments to on-prefixed properties such as onprogress, which setTable maps to the
 * same lists. The object holds a persistent handle in the JS VM, and dispose releases that handle
 * once.
 */
package ui.flex;

import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vmintf.KonyJSVM;

import java.util.ArrayList;
import java.util.Hashtable;

public final class UploadEventTarget extends KonyJSObject {
    /**
     * Maps each of the eight accepted event names to an ArrayList of handlers; the list for a name
     * is created on its first add.
     */
    private Hashtable listeners = new Hashtable();

    public UploadEventTarget(long id) {
        jsObjectId = KonyJSVM.createPersistent(id);
    }

    public static UploadEventTarget create() {
        return (UploadEventTarget) KonyJSVM.createJSObject("kony.net.Upload", new Object[0]);
    }

    public final void addListener(String evName, Object evHandler) {
        if (!(evHandler instanceof Function))
            return;

        evName = evName.intern();
        Function callback = (Function) evHandler;

        // Interning lets these == comparisons match the literals; any other event name is silently
        // ignored.
        if (evName == "loadstart" || evName == "progress" || evName == "load" || evName == "loadend"
                || evName == "readystatechange" || evName == "timeout" || evName == "error" || evName == "abort") {
            ArrayList list = (ArrayList) listeners.get(evName);
            if (list == null) {
                list = new ArrayList();
                listeners.put(evName, list);
            }
            // Duplicates are not filtered, so adding the same function twice registers it twice.
            list.add(callback);
        }
    }

    public final void removeListener(String evName, Object evHandler) {
        ArrayList list = (ArrayList) listeners.get(evName);
        if (list != null) {
            // ArrayList.remove drops only the first equal entry, and names with no list are
            // ignored.
            list.remove(evHandler);
        }
    }

    public final ArrayList getListeners(String evName) {
        // Returns null for an event that never had a listener added.
        return (ArrayList) listeners.get(evName);
    }

    @Override
    public final void setTable(Object key, Object val) {
        // Every assignment is stored on the object. The eight on-prefixed keys also register a
        // listener, and assigning a new handler adds to the list rather than replacing the earlier
        // one.
        super.setTable(key, val);

        String keyStr = ((String) key).intern();
        if (keyStr == "onloadstart") {
            addListener("loadstart", val);
        } else if (keyStr == "onprogress") {
            addListener("progress", val);
        } else if (keyStr == "onload") {
            addListener("load", val);
        } else if (keyStr == "onloadend") {
            addListener("loadend", val);
        } else if (keyStr == "onreadystatechange") {
            addListener("readystatechange", val);
        } else if (keyStr == "ontimeout") {
            addListener("timeout", val);
        } else if (keyStr == "onerror") {
            addListener("error", val);
        } else if (keyStr == "onabort") {
            addListener("abort", val);
        }
    }

    public final void dispose() {
        // jsObjectId of 0 marks the object as disposed, so repeated calls do nothing.
        if (jsObjectId != 0) {
            KonyJSVM.disposePersistent(jsObjectId);
            jsObjectId = 0;
        }
    }
}
