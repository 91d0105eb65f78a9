/*
 * Adapts a shared Library to the JSLibrary interface by forwarding each execute call with its
 * command string and parameters, while the namespace and base name are computed at runtime from
 * key methods and fixed constants.
 */
package app.jsbridge;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public class NativeLibraryBridge extends JSLibrary
{
    /**
     * Shared by all instances; only the first constructor call creates it.
     */
    private static Library library = null;
    // Decoded at runtime from an encoded literal
    public static final String BASE_NAME = StringDecoder.decode("",
            (char) (BaseNameLeadKey.baseNameLead() ^ 0x4ef71d30),
            (char) (BaseNameTrailKey.baseNameTrail() ^ 0x8ddd97b8));

    public NativeLibraryBridge() {
        if(library!=null) return;
        library = LibraryFactory.createLibrary();
    }

    @Override
    public String getNameSpace() {
        return StringDecoder.decode("",
                (char) (NamespaceLeadKey.namespaceLead() ^ 0x5d60c606),
                (char) (NamespaceTrailKey.namespaceTrail() ^ 0x1311a355));
    }

    @Override
    public final Object[] execute(String s, Object[] params){
        Object tmp = null;
        // Requires that a bridge was constructed first and that s is non-null, since the command
        // is interned before delegating.
        return library.execute(s.intern(), params);
    }
}
