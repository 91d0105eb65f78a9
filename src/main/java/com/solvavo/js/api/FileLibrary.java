/*
 * Lets scripts operate on files under the kony.io namespace: createInstance wraps a path String or
 * a File in a StorageFile, and execute calls the StorageFile passed as the first argument
 * according to the method index. Optional arguments are read by position, with defaults when
 * absent, and any non-null result is wrapped in a one-element array for the script.
 */
package com.solvavo.js.api;

import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

import com.solvavo.api.io.StorageFile;

public final class FileLibrary extends JSLibrary {
    /**
     * Positions match the case numbers in execute, so index 0 is copyTo and index 11 is write.
     */
    private static final String[] methodNames = {"copyTo", "moveTo", "remove", "rename", "createFile",
            "createDirectory", "exists", "getFilesList", "isFile", "isDirectory", "read", "write"};

    @Override
    public final String[] getMethods() {
        return methodNames;
    }

    @Override
    public final String getNameSpace() {
        return "kony.io";
    }

    @Override
    public final Object[] execute(int operationIndex, Object[] args) {
        StorageFile file;
        Object ret = null;
        int argsCount = args.length;
        Object firstArg = null;
        if (argsCount > 0) {
            firstArg = args[0];
        }
        // A missing or null first argument raises error 100 before any operation; a non-null first
        // argument is cast to StorageFile.
        if (firstArg == null) {
            throw new LuaError("File object cannot be null", 100);
        } else {
            file = (StorageFile) firstArg;
            switch (operationIndex) {
                case 0: {
                    // copyTo and moveTo take an optional destination and an options string by
                    // position, passing null for any not supplied; for example, copyTo(file, dest)
                    // passes options as null.
                    String dest = null;
                    if (argsCount >= 2) {
                        dest = (String) args[1];
                    }
                    String options = null;
                    if (argsCount >= 3) {
                        options = (String) args[2];
                    }
                    ret = file.copyTo(dest, options);
                    break;
                }
                case 1: {
                    String dest = null;
                    if (argsCount >= 2) {
                        dest = (String) args[1];
                    }
                    String options = null;
                    if (argsCount >= 3) {
                        options = (String) args[2];
                    }
                    ret = file.moveTo(dest, options);
                    break;
                }
                case 2: {
                    // The flag defaults to false when only the file is given; remove produces no
                    // result, so this call returns null.
                    Boolean bOverride = false;
                    if (argsCount >= 2) {
                        bOverride = (Boolean) args[1];
                    }
                    file.remove(bOverride);
                    break;
                }
                case 3: {
                    String path = null;
                    if (argsCount >= 2) {
                        path = (String) args[1];
                    }
                    ret = file.rename(path);
                    break;
                }
                case 4: {
                    ret = file.createNewFile();
                    break;
                }
                case 5: {
                    ret = file.createDirectory();
                    break;
                }
                case 6: {
                    ret = file.exists();
                    break;
                }
                case 7: {
                    ret = file.listFiles();
                    break;
                }
                case 8: {
                    ret = file.isFile();
                    break;
                }
                case 9: {
                    ret = file.isDirectory();
                    break;
                }
                case 10: {
                    ret = file.readBytes();
                    break;
                }
                case 11: {
                    // write passes its second argument unchanged, whatever its type, along with a
                    // flag that defaults to false when there is no third argument.
                    Object options = null;
                    if (argsCount >= 2) {
                        options = args[1];
                    }
                    Boolean bDataAsByteTable = false;
                    if (argsCount >= 3) {
                        bDataAsByteTable = (Boolean) args[2];
                    }
                    ret = file.write(options, bDataAsByteTable);
                    break;
                }
            }
            // A null result, including one from remove or from an index with no case, returns null
            // rather than an empty array.
            if (ret != null) {
                return new Object[]{ret};
            } else {
                return null;
            }
        }
    }

    @Override
    public final Object createInstance(Object[] args, long otid) {
        // Only a String path or a File yields a StorageFile tagged with otid; empty arguments or
        // any other type return null.
        if (args.length > 0) {
            Object oParam = args[0];
            if (oParam instanceof String) {
                return new StorageFile((String) oParam, otid);
            } else if (oParam instanceof File) {
                return new StorageFile((File) oParam, otid);
            }
        }
        return null;
    }
}
