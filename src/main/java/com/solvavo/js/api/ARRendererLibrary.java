/*
 * Exposes AR renderer operations to the script VM under one namespace. execute switches on the
 * method name, checks the argument count and type, and forwards the call to the ArWidget passed as
 * the first argument. Failed type or table checks raise LuaError with code 100, and failed
 * count-only checks raise code 101. Every case returns null, so script callers get no values back.
 */
package com.solvavo.js.api;

import app.animation.ArWidget;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Vector;

public final class ARRendererLibrary extends JSLibrary {
	
	/**
	 * These are the names getMethods reports; execute also has cases for image detection and cloud
	 * anchors that are not in this array.
	 */
	private static String[] methodNames = {"add","remove","startRendering","stopRendering"};

	@Override
	public final String[] getMethods() {
		return methodNames;
	}

	@Override
	public final String getNameSpace() {
		return "voltmx.ui.ARRenderer";
	}

	@Override
	public final Object[] execute(String methodName, Object[] params) {
		Object[] rVal = null;

		// A name that matches no case falls through the switch and returns null without touching
		// the widget.
		switch(methodName.intern()) {
			case "add": 
				// In every case params[0] is cast to ArWidget without a check, so it must be the
				// widget; here params[1] must also be a table whose array part is non-empty.
				if (params.length < 2 || !(params[1] instanceof LuaTable)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method", 100);
				}
				if (((LuaTable) params[1]).list.size() <= 0) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method", 100);
				}
				Object firstArg;
				// Only the first array element of the table is forwarded; for example, add(widget,
				// [featureTable, other]) passes just featureTable.
				firstArg = ((LuaTable) params[1]).list.get(0);
				// An explicit nil in the first slot is rejected here; a value that is not a table
				// would instead fail at the cast below.
				if (firstArg == LuaNil.nil) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.add method", 100);
				}
				((ArWidget) params[0]).addFeatures((LuaTable) firstArg);
				break;

			case "remove": 
				if (params.length < 2 || !(params[1] instanceof LuaTable)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.remove method", 100);
				}
				((ArWidget) params[0]).addAnchorsByIds((LuaTable) params[1]);
				break;

			case "startRendering": 
				if (params.length <= 0) {
					throw new LuaError("Invalid number of arguments to arRenderer.startRendering method", 101);
				}
				((ArWidget) params[0]).startRendering();
				break;

			case "stopRendering": 
				if (params.length <= 0) {
					throw new LuaError("Invalid number of arguments to arRenderer.stopRendering method", 101);
				}
				((ArWidget) params[0]).stopRendering();
				break;

			case "startARImageDetection": 
				// This case needs three arguments: the widget, a non-empty table, and a Function
				// that loadModel receives along with the table's list.
				if (params.length < 3 || !(params[1] instanceof LuaTable) || !(params[2] instanceof Function)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.startARImageDetection method", 100);
				}
				Vector objArray;
				// objArray is the table's own list Vector, so loadModel sees the same object the
				// script table holds.
				objArray = ((LuaTable) params[1]).list;
				if (objArray.size() <= 0) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.startARImageDetection method", 100);
				}
				((ArWidget) params[0]).loadModel(objArray, (Function) params[2]);
				break;

			case "stopARImageDetection": 
				if (params.length <= 0) {
					throw new LuaError("Invalid number of arguments to arRenderer.stopARImageDetection method", 101);
				}
				((ArWidget) params[0]).clearRendering();
				break;

			case "hostCloudAnchor": 
				if (params.length < 2 || !(params[1] instanceof LuaTable)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method", 100);
				}
				if (((LuaTable) params[1]).list.size() <= 0) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method", 100);
				}
				// Reuses the firstArg local declared in the add case, since switch cases share
				// one scope.
				firstArg = ((LuaTable) params[1]).list.get(0);
				if (firstArg == LuaNil.nil) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.hostCloudAnchor method", 100);
				}
				((ArWidget) params[0]).addAnchors((LuaTable) firstArg);
				break;

			case "resolveCloudAnchor": 
				if (params.length < 2 || !(params[1] instanceof LuaTable)) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method", 100);
				}
				if (((LuaTable) params[1]).list.size() <= 0) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method", 100);
				}
				// This uses the same first-element validation as add and hostCloudAnchor, but the
				// element goes to addPlanes.
				firstArg = ((LuaTable) params[1]).list.get(0);
				if (firstArg == LuaNil.nil) {
					throw new LuaError("Invalid number of arguments or invalid type of arguments to arRenderer.resolveCloudAnchor method", 100);
				}
				((ArWidget) params[0]).addPlanes((LuaTable) firstArg);
				break;

		}
		// rVal is never assigned, so this always returns null.
		return rVal;
	}

}
