/*
 * Implements "kony.io.unzip". It requires a source file path and a destination folder path as
 * strings, checks that both exist, and then extracts the archive through ZipUtils. Bad input
 * throws LuaError: code 100 for too few arguments or a missing path, and 101 for wrong types.
 * Nothing is returned to the script.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.ZipUtils;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaError;

import java.io.File;

public final class IoLib extends JSLibrary {
    @Override
    public final String getNameSpace() {
        return "kony.io";
    }

    @Override
    public final Object[] execute(String str, Object[] objArr) {
        // The entry and exit lines are logged for every call, even when the name is not unzip.
        KonyApplication.getKonyLoggerInstance().log(1, "JSIoLib", " ENTRY  kony.io.unzip");
        if (str.intern() == "unzip") {
            String str2 = null;
            if (objArr.length < 2) {
                throw new LuaError(100, "Error", "Invalid number of arguments for kony.io.unzip()");
            }
            // A non-string in either slot leaves that path null, and the check below turns that
            // into error 101.
            String str3 = objArr.length > 0 && (objArr[0] instanceof String) ? (String) objArr[0] : null;
            if (objArr.length > 1 && (objArr[1] instanceof String)) {
                str2 = (String) objArr[1];
            }
            if (str3 == null || str2 == null) {
                throw new LuaError(101, "Error", "Invalid type of arguments for kony.io.unzip()");
            }
            File file = new File(str3);
            if (!file.exists()) {
                throw new LuaError(100, "Error", "Source file missing for kony.io.unzip()");
            }
            File file2 = new File(str2);
            if (!file2.exists()) {
                throw new LuaError(100, "Error", "Destination folder missing for kony.io.unzip()");
            }
            // The destination is passed as its path string rather than as the File just checked.
            ZipUtils.unzip(file, str2);
        }
        KonyApplication.getKonyLoggerInstance().log(1, "JSIoLib", " EXIT  kony.io.unzip");
        return null;
    }
}
