/*
 * Connects script calls to the kony.wearable functions with the native wearable classes, where
 * execute takes an index into the method list together with the script arguments. Each branch
 * checks the argument count and types. Nil or null optional arguments become Java null, and wrong
 * or missing values throw a LuaError: code 100 for too few arguments, 101 for a bad or missing
 * value. The checked values then go to WearableManager, ForegroundWearableListener or
 * KonyWearableListenerService. Only getConnectedNodes yields a result, and every other branch
 * returns null.
 */
package com.solvavo.js.api;

import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.api.wearable.ForegroundWearableListener;
import com.solvavo.api.wearable.KonyWearableListenerService;
import com.solvavo.api.wearable.WearableManager;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * Library exposing the kony.wearable functions.
 */
public final class WearableLibrary implements Library {

	/** Methods. */
	private String methodName[] = {
			"putDataItem",
			"addForegroundDataItemListener",
			"setDataItemListener",
			"removeForegroundDataItemListener",
			"sendMessage",
			"addForegroundMessageListener",
			"setMessageListener",
			"removeForegroundMessageListener",
			"getConnectedNodes",
			"addCapabilityChangeListener",
			"removeCapabilityChangeListener",
			"getCapabilityAsync",
			"openAppListingInPlayStoreOnRemoteDevice"
			};

	/**
	 * Gets the methods.
	 * 
	 * @return the method
	 */
	@Override
	public final String[] getMethods() {
		// The array is returned directly, and its order is the index contract for execute:
		// position 0 "putDataItem" maps to case 0, through position 12
		// "openAppListingInPlayStoreOnRemoteDevice" at case 12, so inserting or reordering a name
		// shifts every later case.
		return methodName;
	}

	/**
	 * Gets the NameSpace.
	 * 
	 * @return the nameSpace
	 */
	@Override
	public final String getNameSpace() {
		// A null namespace is returned; the kony.wearable prefix appears only in the error texts
		// below.
		return null;
	}

	/**
	 * Runs the kony.wearable function at the given index of the method list.
	 * 
	 * @param index
	 *            index of the method in the method list.
	 * @param arg the arg
	 * @return Result of the Function.
	 */
	@Override
	public final Object[] execute(final int index, final Object[] arg) {
		// Stays null in every case except 8, so functions with no result return null to the
		// caller.
		Object retVal[] = null;

		switch(index) {
		case 0:
			{
				Object[] params = arg;
				// At least three slots are required even though payload and callback may be nil,
				// so the count check fails before any value is checked. For example,
				// putDataItem("/a", {k=1}) throws code 100, while putDataItem("/a", {k=1}, nil)
				// proceeds.
				if((params != null) && (params.length >= 3)) {
					String path = null;
					LuaTable payloadTable = null;
					Function statusCallback = null;
					LuaTable options = null;
					Object val;
					// Both LuaNil.nil and Java null count as absent, and the path is mandatory, so
					// either one throws 101.
					if((params[0] == LuaNil.nil) || (params[0] == null)) {
						throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem()" +
								" can't be null ");
					}

					// A null result from conversion with type 2 is reported as an invalid path
					// type rather than passed on.
					if((val = CommonUtil.convertValue(params[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter" +
								" of kony.wearable.putDataItem()");
					}

					// The cast holds only if CommonUtil.convertValue with type 2 yields a String; any
					// non-null result of another type throws ClassCastException here rather than a
					// LuaError. Only the leading slash is checked, so "//a" also passes.
					if(!((String)val).startsWith("/")) {
						throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem()" +
								" must start with single \"/\" (forward slash)character ");
					}

					path = (String)val;
					// A nil payload is allowed and leaves payloadTable null. A table must hold at
					// least one entry in its map, so an empty {} is rejected with 101 while a nil
					// payload is accepted.
					if((params[1] == LuaNil.nil) || (params[1] == null)) {

					} else if(params[1] instanceof LuaTable) {
						payloadTable = (LuaTable)params[1];
						if(payloadTable.map.size() == 0) {
							throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable" +
									" parameter of kony.wearable.putDataItem()" +": Expected type is object with key:value pair's");
						}
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable" +
								" parameter of kony.wearable.putDataItem()");
					}
					// The status callback is optional; nil sends null on to sendDataItem2.
					if((params[2] == LuaNil.nil) || (params[2] == null)) {

					} else if(params[2] instanceof Function) {
						statusCallback = (Function)params[2];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback" +
								" parameter of kony.wearable.putDataItem()");
					}
					// Options is the only parameter that may be left out entirely: its slot is
					// read only when a fourth argument exists, so a three-argument call never
					// indexes params[3].
					if((params.length > 3) &&
							((params[3] != LuaNil.nil) && (params[3] != null)) ) {
						if(params[3] instanceof LuaTable) {
							options = (LuaTable)params[3];
						} else {
							throw new LuaError(101, "Error", "Invalid type of argument passed to options" +
									" parameter of kony.wearable.putDataItem()");
						}
					}
					// Path is always non-null here; each absent optional value arrives as null.
					WearableManager.getInstance().sendDataItem2(path,
							payloadTable, statusCallback, options);
				} else {
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
							"kony.wearable.putDataItem()");
				}
			}
			break;
		case 1:
			{

				Object[] params = arg;
				// Two slots are required although the error callback in slot 1 may be nil; the
				// receiver in slot 0 is mandatory.
				if((params != null) && (params.length >= 2)) {

					Function onDataItemReceiver = null;
					Function errorCallback = null;

					if((params[0] == LuaNil.nil) || (params[0] == null)) {
						throw new LuaError(101, "Error", "onDataItemReceiver parameter of " +
								"kony.wearable.addForegroundDataItemListener() can't be null ");
					}

					if(params[0] instanceof Function) {
						onDataItemReceiver = (Function)params[0];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to" +
								" onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
					}
					if((params[1] == LuaNil.nil) || (params[1] == null)) {

					} else if(params[1] instanceof Function) {
						errorCallback = (Function)params[1];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to" +
								" errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
					}
					// Both callbacks go to the single ForegroundWearableListener instance, whose
					// data listener case 3 removes.
					ForegroundWearableListener.getInstance().setDataListener(onDataItemReceiver, errorCallback);
				} else {
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
							"kony.wearable.addForegroundDataItemListener ()");
				}
			}
			break;

		case 2:
			{

				Object[] params = arg;
				// One slot is required, but its value may be nil, in which case null is handed to
				// the static setter; case 1, by contrast, rejects a nil receiver.
				if((params != null) && (params.length > 0)) {
					Function onDataItemReceiver = null;
					if((params[0] == LuaNil.nil) || (params[0] == null)) {

					} else if(params[0] instanceof Function) {
						onDataItemReceiver = (Function)params[0];
					} else {
						throw new LuaError(101, "Error", "Invalid type of parameter passed to " +
								" kony.wearable.setDataItemListener()");
					}
					KonyWearableListenerService.setDataItemListener(onDataItemReceiver);
				} else {
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
							"kony.wearable.setDataItemListener ()");
				}
			}
			break;
		case 3:
			{
				// No argument is read, so extra arguments are ignored and a null arg array also
				// works.
				ForegroundWearableListener.getInstance().removeDataListener();
			}
			break;
		case 4: {
			Object[] params = arg;
			// Same shape as putDataItem (path, payload, callback, optional options), with the same
			// three-slot minimum and leading-slash rule on the path.
			if((params != null) && (params.length >= 3)) {
				String path = null;
				Object payload = null;
				Function statusCallback = null;
				LuaTable options = null;
				Object val;
				if((params[0] == LuaNil.nil) || (params[0] == null)) {
					throw new LuaError(101, "Error", "path parameter of kony.wearable.sendMessage()" +
							" can't be null ");
				}
				if((val = CommonUtil.convertValue(params[0], 2)) == null) {
					throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter" +
							" of kony.wearable.sendMessage()");
				}
				if(!((String)val).startsWith("/")) {
					throw new LuaError(101, "Error", "path argument of kony.wearable.sendMessage()" +
							" must start with single \"/\" (forward slash)character ");
				}
				path = (String)val;
				// The payload must already be a String or a RawBytes object, because no conversion
				// is applied. A number or a table is rejected with 101, while nil sends the
				// message with a null payload.
				if((params[1] == LuaNil.nil) || (params[1] == null)) {

				} else if ((params[1] instanceof String)|| (params[1] instanceof RawBytes)) {
					payload = params[1];
				} else {
					throw new LuaError(101, "Error", "Invalid type of argument passed to payload" +
							" parameter of kony.wearable.sendMessage()");
				}
				if((params[2] == LuaNil.nil) || (params[2] == null)) {

				} else if(params[2] instanceof Function) {
					statusCallback = (Function)params[2];
				} else {
					throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback" +
							" parameter of kony.wearable.sendMessage()");
				}
				if((params.length > 3) &&
						((params[3] != LuaNil.nil) && (params[3] != null)) ) {
					if(params[3] instanceof LuaTable) {
						options = (LuaTable)params[3];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to options" +
								" parameter of kony.wearable.sendMessage()");
					}
				}
				// The payload travels as Object, so sendMessage2 receives whichever of the two
				// types was given.
				WearableManager.getInstance().sendMessage2(path,payload, statusCallback, options);
			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
						"kony.wearable.sendMessage()");
			}
		}
		break;

		case 5:
			{

				Object[] params = arg;
				// Mirrors case 1 for messages, registering on the same listener instance whose
				// message listener case 7 removes.
				if((params != null) && (params.length >= 2)) {

					Function messageReceiver = null;
					Function errorCallback = null;

					if((params[0] == LuaNil.nil) || (params[0] == null)) {
						throw new LuaError(101, "Error", "MessageListener parameter of " +
								"kony.wearable.addForegroundMessageListener() can't be null ");
					}

					if(params[0] instanceof Function) {
						messageReceiver = (Function)params[0];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to" +
								" MessageListener of kony.wearable.addForegroundMessageListener()");
					}
					if((params[1] == LuaNil.nil) || (params[1] == null)) {

					} else if(params[1] instanceof Function) {
						errorCallback = (Function)params[1];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to" +
								" errorCallback parameter of kony.wearable.addForegroundMessageListener()");
					}
					ForegroundWearableListener.getInstance().setMessageListener(messageReceiver, errorCallback);
				} else {
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
							"kony.wearable.addForegroundMessageListener ()");
				}
			}
			break;

		case 6:
			{

				Object[] params = arg;
				// As in case 2, a nil value passes null to the static setter.
				if((params != null) && (params.length > 0)) {
					Function messageReceiver = null;
					if((params[0] == LuaNil.nil) || (params[0] == null)) {

					} else if(params[0] instanceof Function) {
						messageReceiver = (Function)params[0];
					} else {
						throw new LuaError(101, "Error", "Invalid type of parameter passed to " +
								" kony.wearable.setMessageListener()");
					}
					KonyWearableListenerService.setMessageListener(messageReceiver);
				} else {
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
							"kony.wearable.setMessageListener()");
				}
			}
			break;
		case 7:
			{
				// No arguments are read here either.
				ForegroundWearableListener.getInstance().removeMessageListener();
			}
			break;
		case 8:
			{
				// The instance obtained here is not kept. The result comes from the static
				// getConnectedNodes2, and its array is returned unchanged.
				WearableManager.getInstance();
				retVal = WearableManager.getConnectedNodes2();
			}
			break;
		case 9:
			{
				Object[] params = arg;
				// Three slots are required: the capability name, a mandatory change listener and
				// an error callback that may be nil. Unlike the paths of cases 0 and 4, the
				// capability name has no leading-slash rule.
				if((params != null) && (params.length >= 3)) {
					String path = null;
					Function capabilityChangeListener = null;
					Function errorCallback = null;
					Object val;
					if((params[0] == LuaNil.nil) || (params[0] == null)) {
						throw new LuaError(101, "Error", "capability argument of kony.wearable.addCapabilityChangeListener()" +
								" can't be null ");
					}

					if((val = CommonUtil.convertValue(params[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter" +
								" of kony.wearable.addCapabilityChangeListener()");
					}
					path = (String)val;
					if((params[1] == LuaNil.nil) || (params[1] == null)) {
						throw new LuaError(101, "Error", "onCapabilityChanged parameter of " +
								"kony.wearable.addCapabilityChangeListener() can't be null ");
					} else if(params[1] instanceof Function) {
						capabilityChangeListener = (Function)params[1];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to onCapabilityChanged" +
								" parameter of kony.wearable.addCapabilityChangeListener()");
					}
					if((params[2] == LuaNil.nil) || (params[2] == null)) {

					} else if(params[2] instanceof Function) {
						errorCallback = (Function)params[2];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to errorCallback" +
								" parameter of kony.wearable.addCapabilityChangeListener()");
					}
					// Case 10 passes a name converted the same way to removeCapabilityListener.
					WearableManager.getInstance().addCapabilityListener(path, capabilityChangeListener, errorCallback);
				} else {
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
							"kony.wearable.addCapabilityChangeListener()");
				}
			}
			break;
		case 10:
			{
				Object[] params = arg;
				// Only the capability name is read; further arguments are ignored.
				if((params != null) && (params.length > 0)) {
					String path = null;
					Object val;
					if((params[0] == LuaNil.nil) || (params[0] == null)) {
						throw new LuaError(101, "Error", "capability argument of kony.wearable.removeCapabilityChangeListener()" +
								" can't be null ");
					}
					if((val = CommonUtil.convertValue(params[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter" +
								" of kony.wearable.removeCapabilityChangeListener()");
					}
					path = (String)val;
					WearableManager.getInstance().removeCapabilityListener(path);
				} else {
					throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
							"kony.wearable.removeCapabilityChangeListener()");
				}
			}
			break;

		case 11:
			{
				Object[] params = arg;
				// Both the name and the callback are mandatory, so two slots are enough here.
				if((params != null) && (params.length >= 2)) {
					String path = null;
					Function capabilityCallBack = null;
					Object val;
					if((params[0] == LuaNil.nil) || (params[0] == null)) {
						throw new LuaError(101, "Error", "capability argument of kony.wearable.getCapabilityAsync()" +
								" can't be null ");
					}

					if((val = CommonUtil.convertValue(params[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter" +
								" of kony.wearable.getCapabilityAsync()");
					}
					path = (String)val;
					if((params[1] == LuaNil.nil) || (params[1] == null)) {
						throw new LuaError(101, "Error", "capabilityCallback parameter of " +
								"getCapabilityAsync can't be null ");
					} else if(params[1] instanceof Function) {
						capabilityCallBack = (Function)params[1];
					} else {
						throw new LuaError(101, "Error", "Invalid type of argument passed to capabilityCallback" +
								" parameter of getCapabilityAsync()");
					}
					WearableManager.getInstance().getCapability(path, capabilityCallBack);
				} else {
					throw new LuaError(100, "Error", "Insufficient number of parameters passed to " +
							"kony.wearable.getCapabilityAsync()");
				}
			}
			break;

		case 12: {
			Object[] params = arg;
			// Slot 0 holds the app package name and slot 1 the node id, both converted with type
			// 2. The status callback in slot 2 may be nil, but its slot must exist.
			if((params != null) && (params.length >= 3)) {
				String path = null;
				String id = null;
				Function statusCallback = null;
				Object val;
				if((params[0] == LuaNil.nil) || (params[0] == null)) {
					throw new LuaError(101, "Error", "appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()" +
							" can't be null ");
				}
				if((val = CommonUtil.convertValue(params[0], 2)) == null) {
					throw new LuaError(101, "Error", "Invalid type of argument passed to appPackageName parameter" +
							" of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				}
				path = (String)val;
				if((params[1] == LuaNil.nil) || (params[1] == null)) {
					throw new LuaError(101, "Error", "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice()" +
							" can't be null ");
				}
				// val is reused for the second conversion, which is safe only because the package
				// name was already stored in path.
				if((val = CommonUtil.convertValue(params[1], 2)) == null) {
					throw new LuaError(101, "Error", "Invalid type of argument passed to nodeId parameter" +
							" of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				}
				id = (String)val;

				if((params[2] == LuaNil.nil) || (params[2] == null)) {

				} else if(params[2] instanceof Function) {
					statusCallback = (Function)params[2];
				} else {
					throw new LuaError(101, "Error", "Invalid type of argument passed to statusCallback" +
							" parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
				}

				// The package name, node id and possibly null callback are passed in that order.
				WearableManager.getInstance().openAppInPlayStore(path,id, statusCallback);
			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to " +
						"kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
			}
		}
		break;


		}
		// Reached after each case's break, and directly for any index that no case matches, which
		// also yields null.
		return retVal;
		}

	}
