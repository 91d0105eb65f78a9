/*
 * Routes "kony.ui.BottomSheet" script calls by method index to the BottomSheetView passed as the
 * first argument; every call returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.ui.BottomSheetView;
import com.solvavo.libintf.JSLibrary;

public final class BottomSheetLibrary extends JSLibrary {
	private static String[] methodNames = new String[]{"show", "setState",
			"setLayout", "dismiss", "destroy"};

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "kony.ui.BottomSheet";
	}

	@Override
	public final Object[] execute(int methodIndex, Object[] params) {
		// params[0] must be a BottomSheetView or the cast throws ClassCastException; indices
		// without a case, such as 2, do nothing.
		switch (methodIndex) {
		case 0:
			((BottomSheetView) params[0]).show();
			break;
		case 1:
			((BottomSheetView) params[0]).setState(params[1]);
			break;
		case 3:
			((BottomSheetView) params[0]).dismiss();
			break;
		case 4:
			((BottomSheetView) params[0]).destroy();
			break;
		default:
			break;
		}
		return null;
	}
}
