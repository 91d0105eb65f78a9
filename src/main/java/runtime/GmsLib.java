package runtime;

import com.solvavo.libintf.JSLibrary;

/**
 * voltmx.gms (registry key "gms"). The tree has no script method of this namespace yet, so it
 * lists none: a call answers "No such method".
 */
public final class GmsLib extends JSLibrary {

    /**
     * Only the namespace is given, so no call on voltmx.gms finds a method.
     */
    @Override
    public String getNameSpace() {
        return "voltmx.gms";
    }
}
