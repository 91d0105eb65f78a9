/*
 * Exposes the wearable functions to the script engine through the Library interface: getMethods
 * publishes the method names, and the engine calls execute with a method's position in that list.
 * Each case checks the argument count and types and throws LuaError code 100 when too few
 * arguments arrive, or code 101 for a wrong type or a missing required value. Valid calls are
 * forwarded to the WearableManager singleton, the ForegroundListeners singleton, or static setters
 * on KonyWearableListenerService. Only getConnectedNodes returns a value to the script; every
 * other path returns null after the forwarded call is made.
 */
package com.solvavo.api.wearable;

import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import app.automation.KonyDataItem;
import com.solvavo.api.util.CommonUtil;

public final class WearableLibrary implements Library {

	/**
	 * Position in this array is the methodIndex that execute switches on, so reordering or
	 * inserting names shifts dispatch; for example "sendMessage" at index 4 reaches case 4 and
	 * "getCapabilityAsync" at index 11 reaches case 11.
	 */
	private String methodNames[] = { "putDataItem", "addForegroundDataItemListener", "setDataItemListener", "removeForegroundDataItemListener",
			"sendMessage", "addForegroundMessageListener", "setMessageListener", "removeForegroundMessageListener", "getConnectedNodes",
			"addCapabilityChangeListener", "removeCapabilityChangeListener", "getCapabilityAsync", "openAppListingInPlayStoreOnRemoteDevice" };

	@Override
	public String[] getMethods() {
		return methodNames;
	}

	@Override
	public String getNameSpace() {
		// Returns null for the namespace.
		return null;
	}

	@Override
	public Object[] execute(int methodIndex, Object[] metaData) {

		// An index with no case falls through to the final return null without raising an error.
		switch (methodIndex) {

		// putDataItem needs at least three arguments (path, payload table, status callback); a
		// fourth, options, is read only when present. Only the path must be non-nil.
		case 0: {

			Object[] parameters = metaData;
			if (parameters != null && parameters.length >= 3) {
				String path = null;
				Object payload = null;
				Function statusCallback = null;
				LuaTable options = null;

				if (parameters[0] != LuaNil.nil && parameters[0] != null) {
					// convertValue returning null means the argument could not be turned into a
					// String, which is reported as a type error rather than a nil error.
					if ((path = (String) CommonUtil.convertValue(parameters[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.putDataItem()");
					} else {
						// path must start with a single "/"
						if (!((String) path).startsWith("/")) {
							throw new LuaError(101, "Error",
									"path argument of kony.wearable.putDataItem() must start with single \"/\" (forward slash)character ");
						}

						if (parameters[1] != LuaNil.nil && parameters[1] != null) {
							if (parameters[1] instanceof LuaTable) {
								payload = (LuaTable) parameters[1];
								// A table whose map is empty is rejected, so passing {} fails even
								// though the argument is a table.
								if (((LuaTable) payload).map.size() == 0) {
									throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem(): Expected type is object with key:value pair's");
								}
							} else {
								throw new LuaError(101, "Error", "Invalid type of argument passed to payloadTable parameter of kony.wearable.putDataItem()");
							}
						}

						if (parameters[2] != LuaNil.nil && parameters[2] != null) {
							if (parameters[2] instanceof Function) {
								statusCallback = (Function) parameters[2];
							} else {
								throw new LuaError(101, "Error",
										"Invalid type of argument passed to statusCallback parameter of kony.wearable.putDataItem()");
							}
						}

						// The length check comes first so that a three-argument call does not
						// index past the array.
						if (parameters.length > 3 && parameters[3] != LuaNil.nil && parameters[3] != null) {
							if (parameters[3] instanceof LuaTable) {
								options = (LuaTable) parameters[3];
							} else {
								throw new LuaError(101, "Error",
										"Invalid type of argument passed to options parameter of kony.wearable.putDataItem()");
							}
						}

						// payload and statusCallback may still be null here if nil was passed for
						// them; the manager receives them as they are.
						WearableManager.getInstance().putDataItem(path, (LuaTable) payload, statusCallback, options);
					}

				} else {
					throw new LuaError(101, "Error", "path argument of kony.wearable.putDataItem() can't be null ");
				}
			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.putDataItem()");
			}
			break;
		}

		// Both positions must be present, but only the receiver must be non-nil; passing nil for
		// the error callback registers the listener with a null error callback.
		case 1: {

			Object[] parameters = metaData;
			if (parameters != null && parameters.length >= 2) {

				Function onDataItemReceiver = null;
				Function errorCallback = null;
				if (parameters[0] != LuaNil.nil && parameters[0] != null) {
					if (parameters[0] instanceof Function) {
						onDataItemReceiver = (Function) parameters[0];
					} else {
						throw new LuaError(101, "Error",
								"Invalid type of argument passed to onDataItemReceiver of kony.wearable.addForegroundDataItemListener()");
					}
				} else {
					throw new LuaError(101, "Error", "onDataItemReceiver parameter of kony.wearable.addForegroundDataItemListener() can't be null ");
				}

				if (parameters[1] != LuaNil.nil && parameters[1] != null) {
					if (parameters[1] instanceof Function) {
						errorCallback = (Function) parameters[1];
					} else {
						throw new LuaError(101, "Error",
								"Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundDataItemListener()");
					}
				}

				ForegroundListeners.getInstance().addDataItemListener(onDataItemReceiver, errorCallback);

			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundDataItemListener ()");
			}
			break;
		}
		case 2: {

			Object[] parameters = metaData;
			// One argument is required, but nil is accepted and forwarded to the listener service
			// as null.
			if (parameters != null && parameters.length > 0) {
				Function backgroundDataItemListener = null;
				if (!(parameters[0] == LuaNil.nil || parameters[0] == null)) {
					if (parameters[0] instanceof Function) {
						backgroundDataItemListener = (Function) parameters[0];
					} else {
						throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setDataItemListener()");
					}
				}

				KonyWearableListenerService.setDataItemListener(backgroundDataItemListener);
			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setDataItemListener ()");
			}
			break;
		}

		case 3: {

			// No arguments are read, so anything passed is ignored.
			ForegroundListeners.getInstance().removeDataItemListener();
			break;
		}

		case 4: {

			Object[] parameters = metaData;
			// Same checks as putDataItem except the payload, which must be a String or a
			// KonyDataItem instead of a non-empty table.
			if (parameters != null && parameters.length >= 3) {
				String path = null;
				Object payload = null;
				Function statusCallback = null;
				LuaTable options = null;

				if (parameters[0] != LuaNil.nil && parameters[0] != null) {
					if ((path = (String) CommonUtil.convertValue(parameters[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.sendMessage()");
					} else {
						// path must start with a single "/"
						if (!((String) path).startsWith("/")) {
							throw new LuaError(101, "Error",
									"path argument of kony.wearable.sendMessage() must start with single \"/\" (forward slash)character ");
						}

						if (parameters[1] != LuaNil.nil && parameters[1] != null) {
							if (parameters[1] instanceof String || parameters[1] instanceof KonyDataItem) {
								payload = parameters[1];
							} else {
								throw new LuaError(101, "Error", "Invalid type of argument passed to payload parameter of kony.wearable.sendMessage()");
							}
						}

						if (parameters[2] != LuaNil.nil && parameters[2] != null) {
							if (parameters[2] instanceof Function) {
								statusCallback = (Function) parameters[2];
							} else {
								throw new LuaError(101, "Error",
										"Invalid type of argument passed to statusCallback parameter of kony.wearable.sendMessage()");
							}
						}

						if (parameters.length > 3 && parameters[3] != LuaNil.nil && parameters[3] != null) {
							if (parameters[3] instanceof LuaTable) {
								options = (LuaTable) parameters[3];
							} else {
								throw new LuaError(101, "Error",
										"Invalid type of argument passed to options parameter of kony.wearable.sendMessage()");
							}
						}

						// payload is passed as Object so the manager can tell the String and
						// KonyDataItem cases apart.
						WearableManager.getInstance().sendMessage2(path, payload, statusCallback, options);
					}

				} else {
					throw new LuaError(101, "Error", "path parameter of kony.wearable.sendMessage() can't be null ");
				}
			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.sendMessage()");
			}
			break;
		}

		case 5: {

			Object[] parameters = metaData;
			// Same rules as the data item listener in case 1: receiver required, error callback
			// optional but its slot must exist.
			if (parameters != null && parameters.length >= 2) {

				Function onMessageReceiver = null;
				Function errorCallback = null;
				if (parameters[0] != LuaNil.nil && parameters[0] != null) {
					if (parameters[0] instanceof Function) {
						onMessageReceiver = (Function) parameters[0];
					} else {
						throw new LuaError(101, "Error",
								"Invalid type of argument passed to MessageListener of kony.wearable.addForegroundMessageListener()");
					}
				} else {
					throw new LuaError(101, "Error", "MessageListener parameter of kony.wearable.addForegroundMessageListener() can't be null ");
				}

				if (parameters[1] != LuaNil.nil && parameters[1] != null) {
					if (parameters[1] instanceof Function) {
						errorCallback = (Function) parameters[1];
					} else {
						throw new LuaError(101, "Error",
								"Invalid type of argument passed to errorCallback parameter of kony.wearable.addForegroundMessageListener()");
					}
				}

				ForegroundListeners.getInstance().addMessageListener(onMessageReceiver, errorCallback);

			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addForegroundMessageListener ()");
			}
			break;
		}
		case 6: {

			Object[] parameters = metaData;
			if (parameters != null && parameters.length > 0) {
				Function backgroundMessageListener = null;
				// Same nil handling as case 2: nil is forwarded as null.
				if (!(parameters[0] == LuaNil.nil || parameters[0] == null)) {
					if (parameters[0] instanceof Function) {
						backgroundMessageListener = (Function) parameters[0];
					} else {
						throw new LuaError(101, "Error", "Invalid type of parameter passed to  kony.wearable.setMessageListener()");
					}
				}

				KonyWearableListenerService.setMessageListener(backgroundMessageListener);
			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.setMessageListener()");
			}
			break;
		}
		case 7: {

			ForegroundListeners.getInstance().removeMessageListener();
			break;
		}

		case 8: {
			// Returned directly as the script's result array; this call blocks the calling thread
			// for the connect attempt and the node query.
			return WearableManager.getInstance().getConnectedNodes();

		}
		case 9: {

			Object[] parameters = metaData;
			// Three arguments are required even though the error callback may be nil. The first
			// argument is the capability name, held in a variable named path and converted the
			// same way as message paths.
			if (parameters != null && parameters.length >= 3) {
				String path = null;
				Function onCapabilityChanged = null;
				Function errorCallback = null;

				if (parameters[0] != LuaNil.nil && parameters[0] != null) {
					if ((path = (String) CommonUtil.convertValue(parameters[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.addCapabilityChangeListener()");
					}

					// This check sits inside the non-nil branch for the first argument, so a nil
					// capability is reported before the callback is examined.
					if (parameters[1] != LuaNil.nil && parameters[1] != null) {
						if (parameters[1] instanceof Function) {
							onCapabilityChanged = (Function) parameters[1];
						} else {
							throw new LuaError(101, "Error",
									"Invalid type of argument passed to onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener()");
						}
					} else {
						throw new LuaError(101, "Error", "onCapabilityChanged parameter of kony.wearable.addCapabilityChangeListener() can't be null ");
					}

					if (parameters[2] != LuaNil.nil && parameters[2] != null) {
						if (parameters[2] instanceof Function) {
							errorCallback = (Function) parameters[2];
						} else {
							throw new LuaError(101, "Error",
									"Invalid type of argument passed to errorCallback parameter of kony.wearable.addCapabilityChangeListener()");
						}
					}

					// Registering again with the same capability name replaces the manager's
					// stored entry for that name.
					WearableManager.getInstance().addCapabilityChangeListener(path, onCapabilityChanged, errorCallback);

				} else {
					throw new LuaError(101, "Error", "capability argument of kony.wearable.addCapabilityChangeListener() can't be null ");
				}
			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.addCapabilityChangeListener()");
			}

			break;
		}

		case 10: {

			Object[] parameters = metaData;
			// Only the capability name is read; an unknown name reaches the manager and is ignored
			// there.
			if (parameters != null && parameters.length > 0) {
				String path = null;
				if (!(parameters[0] == LuaNil.nil || parameters[0] == null)) {
					if ((path = (String) CommonUtil.convertValue(parameters[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.removeCapabilityChangeListener()");
					}
				} else {
					throw new LuaError(101, "Error", "capability argument of kony.wearable.removeCapabilityChangeListener() can't be null ");
				}

				WearableManager.getInstance().removeCapabilityChangeListener(path);
			} else {
				throw new LuaError(100, "Error", "Insufficient number of arguments passed to kony.wearable.removeCapabilityChangeListener()");
			}
			break;
		}

		case 11: {

			Object[] parameters = metaData;
			// Both the capability name and the callback are required, because the result comes
			// only through the callback, later and on the main thread.
			if (parameters != null && parameters.length >= 2) {
				String path = null;
				Function capabilityCallback = null;
				if (parameters[0] != LuaNil.nil && parameters[0] != null) {
					if ((path = (String) CommonUtil.convertValue(parameters[0], 2)) == null) {
						throw new LuaError(101, "Error", "Invalid type of argument passed to path parameter of kony.wearable.getCapabilityAsync()");
					}

					if (parameters[1] != LuaNil.nil && parameters[1] != null) {
						if (parameters[1] instanceof Function) {
							capabilityCallback = (Function) parameters[1];
						} else {
							throw new LuaError(101, "Error", "Invalid type of argument passed to capabilityCallback parameter of getCapabilityAsync()");
						}
					} else {
						throw new LuaError(101, "Error", "capabilityCallback parameter of getCapabilityAsync can't be null ");
					}

					// Returns at once; the lookup runs on a separate thread started by the
					// manager.
					WearableManager.getInstance().getCapabilityAsync(path, capabilityCallback);
				} else {
					throw new LuaError(101, "Error", "capability argument of kony.wearable.getCapabilityAsync() can't be null ");
				}
			} else {
				throw new LuaError(100, "Error", "Insufficient number of parameters passed to kony.wearable.getCapabilityAsync()");
			}
			break;
		}

		case 12: {

			Object[] parameters = metaData;
			// Package name and node id are required and converted to Strings; the status callback
			// may be nil, in which case the outcome is not reported.
			if (parameters != null && parameters.length >= 3) {
				String appPackageName = null;
				String nodeId = null;
				Function statusCallback = null;

				if (parameters[0] != LuaNil.nil && parameters[0] != null) {
					if ((appPackageName = (String) CommonUtil.convertValue(parameters[0], 2)) == null) {
						throw new LuaError(101, "Error",
								"Invalid type of argument passed to appPackageName parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
					}

					if (parameters[1] != LuaNil.nil && parameters[1] != null) {
						if ((nodeId = (String) CommonUtil.convertValue(parameters[1], 2)) == null) {
							throw new LuaError(101, "Error",
									"Invalid type of argument passed to nodeId parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
						}
					} else {
						throw new LuaError(101, "Error", "nodeId argument of kony.wearable.openAppInPlayStoreOnRemoteDevice() can't be null ");
					}

					if (parameters[2] != LuaNil.nil && parameters[2] != null) {
						if (parameters[2] instanceof Function) {
							statusCallback = (Function) parameters[2];
						} else {
							throw new LuaError(101, "Error",
									"Invalid type of argument passed to statusCallback parameter of kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
						}
					}

					// The node id selects which remote device opens the store listing.
					WearableManager.getInstance().openAppInPlayStoreOnRemoteDevice(appPackageName, nodeId, statusCallback);
				} else {
					throw new LuaError(101, "Error",
							"appPackageName argument of kony.wearable.openAppListingInPlayStoreOnRemoteDevice() can't be null ");
				}
			} else {
				throw new LuaError(100, "Error",
						"Insufficient number of arguments passed to kony.wearable.openAppListingInPlayStoreOnRemoteDevice()");
			}
			break;
		}
		}

		// Reached by every case except 8, so those functions return no value to the script.
		return null;
	}
}
