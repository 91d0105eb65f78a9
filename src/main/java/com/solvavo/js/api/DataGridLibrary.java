/*
 * Forwards each named script call under a fixed namespace to one shared library, which is fetched
 * from the factory on first construction.
 */
package com.solvavo.js.api;

import com.solvavo.api.LibraryFactory;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;

public final class DataGridLibrary extends JSLibrary
{
    static private Library library = null;
    
    public DataGridLibrary()
    {
        // Only the first construction fetches the library; later instances share that static one.
        if (library != null) return;
        library = LibraryFactory.getDataGridLibrary();
    }
    
    public final String getNameSpace()
    {
        return "voltmx.ui.DataGrid";
    }

    public final Object[] execute(String name, Object[] params)
    {
        name = name.intern();
        return library.execute(name, params);
    }
    
}
