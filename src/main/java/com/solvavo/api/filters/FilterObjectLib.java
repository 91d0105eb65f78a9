/*
 * Routes JS method calls made on a filter object to the ImageFilter passed as the first argument,
 * and createInstance builds that ImageFilter from the given options. Only getOutputImage produces
 * a value, returned in a one-element array; applyFilter, clearFilterData, unknown names and a
 * missing filter all return null.
 */
package com.solvavo.api.filters;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.LuaTable;

import app.animation.KonyImage;

public final class FilterObjectLib extends JSLibrary {

	private static final String[] methodNames = {"applyFilter", "getOutputImage", "clearFilterData"};
	
	@Override
	public final String[] getMethods(){
		return methodNames;
	}
	
	@Override
	public final String getNameSpace() {
		return "voltmx.filter.Filter";
	}
	
	@Override
	public final Object[] execute(String methodName,final Object[] args) {
		KonyApplication.getKonyLoggerInstance().log(1, "JSFilterLib", " ENTRY  <filter object>."+methodName);
		KonyImage outputImage = null;
		
		ImageFilter filter= null;
		// A null or empty argument array, or a null first element, leaves filter null and ends the
		// call early.
		if(args != null && args.length != 0) {
			filter = (ImageFilter)args[0];
		}
		
		if(filter == null) {
			KonyApplication.getKonyLoggerInstance().log(1, "JSFilterLib", " EXIT  kony.filter."+methodName+"via invalid args where image filter is null");
			return null;
		}
		
		String lcMethodName = methodName.intern();
		
		if(lcMethodName == "applyFilter") {
			// The second argument must be a LuaTable, and its map is what applyFilter receives.
			filter.applyFilter(((LuaTable)args[1]).map);
			KonyApplication.getKonyLoggerInstance().log(1, "JSFilterLib", " EXIT  kony.filter."+methodName);
		}
		else if(lcMethodName == "getOutputImage") {
		    outputImage = filter.toJsImage();
			KonyApplication.getKonyLoggerInstance().log(1, "JSFilterLib", " EXIT  kony.filter."+methodName);
		}
		else if(lcMethodName == "clearFilterData") {
			filter.clear();
			KonyApplication.getKonyLoggerInstance().log(1, "JSFilterLib", " EXIT  kony.filter."+methodName);
		}
		
		if(outputImage != null) {
			return new Object[]{outputImage};
		}
		
		return null;
	}

	@Override
	public final Object createInstance(final Object[] args, final long IOOptions) {
		ImageFilter filter = new ImageFilter(IOOptions);
		
		return filter;
		
	}

}
