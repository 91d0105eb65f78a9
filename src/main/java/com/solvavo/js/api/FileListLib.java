package com.solvavo.js.api;

import com.solvavo.api.io.FileListObject;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

/**
 * The voltmx.io.FileList class StorageFile.listFiles creates: list.item(i) is the i-th file
 * (a voltmx.io.File), list.length the count.
 */
public final class FileListLib extends JSLibrary {

    @Override
    public final String getNameSpace() {
        return "voltmx.io";
    }

    @Override
    public final String[] getMethods() {
        return new String[]{"item"};
    }

    @Override
    public final Object[] execute(String name, Object[] args) {
        // args[0] is the list the call is made on, args[1] the index.
        if (args.length < 2 || !(args[0] instanceof FileListObject) || !(args[1] instanceof Number)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.io.FileList." + name);
        }
        // A fractional index is truncated: item(1.9) asks for file 1.
        return new Object[]{((FileListObject) args[0]).getFileAt(((Number) args[1]).intValue())};
    }

    @Override
    public final Object createInstance(Object[] args, long jsObject) {
        // When present, args[0] must be a File[], or the cast throws ClassCastException; with no
        // arguments the list gets null.
        return new FileListObject(args.length > 0 ? (File[]) args[0] : null, jsObject);
    }
}
