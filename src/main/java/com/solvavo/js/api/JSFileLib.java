/*
 * Bridges script calls on voltmx.io file objects to StorageFile operations. createInstance builds
 * the StorageFile from a path string or a java.io.File. execute expects that instance as args[0],
 * reads optional parameters from later positions, calls the matching StorageFile method and logs
 * entry and exit. A non-null result comes back as a one-element array; otherwise execute returns
 * null.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.api.io.StorageFile;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class JSFileLib extends JSLibrary { 
    
    /**
     * The trailing comma after "write" is allowed in a Java array initializer and adds no element,
     * so twelve names are exposed.
     */
    private static final String methodNames[] = {
        "copyTo",
        "moveTo",
        "remove",
        "rename",
        "createFile",
        "createDirectory",
        "exists",
        "getFilesList",
        "isFile",
        "isDirectory",
        "read",
        "write",
        
    };

    @Override
    public final String[] getMethods() {
        return methodNames;
    }    

    @Override
    public final String getNameSpace() {
        return "voltmx.io";
    }

    @Override
    public final Object[] execute(String methodName, Object[] args)
    {
        Object returnValue = null;
        
       int ln = args.length; 
        KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," ENTRY voltmx.io.file."+methodName);
        // args[0] must be the StorageFile that createInstance made. A missing first argument
        // becomes null and is rejected just below with LuaError code 100, while a first argument
        // of another type fails the cast.
        StorageFile file = (StorageFile)(ln > 0 ? args[0] : null);
        if(file == null) {
            KonyApplication.getKonyLoggerInstance().log(1, "JSFileLib", " EXIT voltmx.io.file."+methodName+" via invalid args");
            throw new LuaError("File object cannot be null", 100);
        }
        methodName = methodName.intern();
        if (methodName == "copyTo") {
            // Missing optional strings are passed to StorageFile as null. A supplied value that is
            // not a String fails the cast.
            String destFile = (String) (ln >= 2 ? args[1] : null);      //Optional
            String destParam = (String) (ln >= 3 ? args[2] : null); //Optional
            returnValue = file.copyTo(destFile, destParam );
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "moveTo") {
            String destFile = (String) (ln >= 2 ? args[1] : null);  //Optional
            String destParam = (String) (ln >= 3 ? args[2] : null); //Optional
            returnValue = file.moveTo(destFile, destParam);
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "remove") {
            // The literal false is autoboxed, so with fewer than two arguments a non-recursive
            // remove is requested. A supplied second argument that is not a Boolean fails the
            // cast.
            Boolean recursive = (Boolean) (ln >= 2 ? args[1] : false); //Optional
            file.remove( recursive);
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "rename") {
            String destName = (String) (ln >= 2 ? args[1] : null); //Optional
            returnValue = file.rename(destName);
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "createFile") {
            returnValue = file.createNewFile();
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "createDirectory") {
            returnValue = file.createDirectory();
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "exists") {
            returnValue = file.exists();
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "getFilesList") {
            returnValue = file.listFiles();
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "isFile") {
            returnValue = file.isFile();
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "isDirectory") {
            returnValue = file.isDirectory();
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "read") {
            returnValue = file.readBytes();
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        } else if (methodName == "write") {
            Object data = ln >= 2 ? args[1] : null;      // Optional
            // Append defaults to false, and data is null when only the file is passed.
            Boolean append = (Boolean) (ln >= 3 ? args[2] : false); // Optional
            returnValue = file.write(data, append);
            KonyApplication.getKonyLoggerInstance().log(1,"JSFileLib"," EXIT voltmx.io.file."+methodName);
        }
        // A Boolean false result is still non-null and is returned. remove never sets returnValue,
        // so it yields no return values.
        if (returnValue != null){
            return new Object[] {returnValue};
        } else {
            return null;
        }
    }    

    @Override
    public final Object createInstance(Object[] args, long jsObj) {
        // Returns null when no argument is given or when the first argument is neither a String
        // nor a File.
        StorageFile file = null;
        int ln = args.length;
        if (ln > 0) {
            Object file_param = args[0];
            if (file_param instanceof String) {
                file = new StorageFile((String)file_param, jsObj);
            }else if (file_param instanceof File) {
                file = new StorageFile((File)file_param, jsObj);
            }
            
        }
        return file;        
    }
}
