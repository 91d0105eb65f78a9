/*
 * Connects the local authentication namespace to FingerprintAuth, fetching it through getInstance
 * with the stored context on each call. Below API level 23 (Android M), execute returns code 5008
 * without dispatching. Otherwise id 0 returns the status check's result. Ids 1 and 2 start or
 * cancel authentication and return null.
 */
package com.solvavo.js.api;

import android.content.Context;
import android.os.Build;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import automation.FingerprintAuth;

public final class LocalAuthenticationLibrary extends com.solvavo.libintf.JSLibrary{

    private static String[] methodNames = {"getStatusForAuthenticationMode","authenticate", "cancelAuthentication"};
    /**
     * Held only so that each call can pass it to FingerprintAuth.getInstance.
     */
    private Context context;

    public final String getNameSpace(){
        return "kony.localAuthentication";
    }

    public final String[] getMethods(){
        return methodNames;
    }

    public LocalAuthenticationLibrary(Context context) {
        this.context = context;
    }

    public final Object[] execute(final int methodIndex, final Object[] args)
    {
    	Object[] retObject = null;
        // The id indexes methodNames before the version check, so an id outside 0 to 2 throws
        // here.
        KonyApplication.getKonyLoggerInstance().log(1,"JSFingerPrintLib", " ENTER kony.localAuthentication."+ getMethods()[methodIndex]);
        /* Requires API level 23 or above */
        if (KonyMain.mSDKVersion < Build.VERSION_CODES.M){
    	    KonyApplication.getKonyLoggerInstance().log(1,"JSFingerPrintLib", " EXIT kony.localAuthentication."+getMethods()[methodIndex]+" via Touch-Id API is supported from Android M and above versions");
        	// The version failure comes back as a one-element result array, not as an exception.
        	return new Object[]{5008}; // 5008 is the error code
        }
        switch (methodIndex)
        {
        	case 0:
        		retObject = FingerprintAuth.getInstance(context)
                                    .getStatusForAuthenticationMode(args);
                KonyApplication.getKonyLoggerInstance().log(1,"JSFingerPrintLib", " EXIT kony.localAuthentication.");
                break;
            case 1:
        		// Nothing from authenticate is returned here, so this id yields null.
        		FingerprintAuth.getInstance(context)
                                .authenticate(args);
                KonyApplication.getKonyLoggerInstance().log(1,"JSFingerPrintLib", " EXIT kony.localAuthentication.");
                break;
            case 2:
                FingerprintAuth.getInstance(context)
                                .cancelAuthentication();
                KonyApplication.getKonyLoggerInstance().log(1,"JSFingerPrintLib", " EXIT kony.localAuthentication.");
                break;
        }
        return retObject;
        
    }
}
