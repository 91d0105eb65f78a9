/*
 * Checks script arguments for two payment calls, logs entry and exit, and hands the work to a
 * payment manager. execute returns null on every path that does not throw, so any result comes
 * only from what the manager does with the arguments it is given. Readiness checks build a new
 * manager on each call, while payment-data requests go through the shared instance from
 * getInstance.
 */
package com.solvavo.js.api;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class PaymentLibrary extends com.solvavo.libintf.JSLibrary {

	private static String[] methodNames = {
		"canWeMakePayment","getPaymentData"
	};

	public Object[] execute(int index, Object[] params) {

		// Because methodNames is indexed here, an index outside 0..1 throws before the switch is
		// reached.
		KonyApplication.getKonyLoggerInstance().log(1, "JSPaymentsLib", " ENTER "+ " kony.payment."+ methodNames[index] );
		switch (index) {

		
		case 0:
			if(params == null || params.length<=0){
			   KonyApplication.getKonyLoggerInstance().log(1, "JSPaymentsLib", " EXIT "+ " kony.payment.canWeMakePayment via invalid no of args" );
				throw new LuaError(100, "Error", "Invalid number of arguments to canWeMakePayment()");
			}
			if(params.length>0 && !(params[0] instanceof Function)){
				KonyApplication.getKonyLoggerInstance().log(1, "JSPaymentsLib", " EXIT "+ " kony.payment.canWeMakePayment via invalid args" +
						" expected funcation input" );
				throw new LuaError(101, "Error", "Invalid type of arguments to canWeMakePayment()");
			}
			Function success = (Function)params[0];
			LuaTable merchantCapabilities=null;
			// A missing or non-table second argument leaves merchantCapabilities null instead of
			// raising an error.
			if(params.length>1 && (params[1] instanceof LuaTable))
		 	merchantCapabilities=(LuaTable)params[1];
		 	GooglePayManager man=new GooglePayManager();
		 	man.checkReadyToPay(success, merchantCapabilities);
		 	KonyApplication.getKonyLoggerInstance().log(1, "JSPaymentsLib", " EXIT "+ " kony.payment.canWeMakePayment ");
			break;
		
		case 1:
			// With no activity context the call quietly returns null before any argument checks,
			// so bad arguments raise no error in that case.
			if(KonyMain.getActContext()==null){
				 KonyApplication.getKonyLoggerInstance().log(1, "JSPaymentsLib", " EXIT "+ " kony.payment.getPaymentData via konyactivity is null" );
				return null;
			}
			if(params == null || params.length < 2){
				 KonyApplication.getKonyLoggerInstance().log(1, "JSPaymentsLib", " EXIT "+ " kony.payment.getPaymentData via invalid no of args " );
				throw new LuaError(100, "Error", "Invalid number of arguments to getPaymentData()");
			}
			Object param1=null;
			if (params.length > 0)
				param1 = params[0];

			Object param2=null;
			if (params.length > 1)
				param2 = params[1];

			// The check above guarantees at least two arguments, so only the third is optional; it
			// is passed as null when absent.
			Object param3=null;
			if (params.length > 2)
				param3 = params[2];

			GooglePayManager.getInstance().requestPaymentData(param1, param2,
					param3);
			KonyApplication.getKonyLoggerInstance().log(1, "JSPaymentsLib", " EXIT "+ " kony.payment.getPaymentData ");
			break;
			
			
		}
		return null;
	}

	public String[] getMethods() {
        return methodNames;
    }

    public String getNameSpace() {
        return "payment";
    }

}
