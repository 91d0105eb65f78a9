/*
 * Singleton that carries out the wearable requests made by the script layer. putDataItem,
 * sendMessage2 and addCapabilityChangeListener each start a worker object first and then record
 * it: data item and message tasks go into Vectors, and capability listeners go into a Hashtable
 * keyed by capability name so they can be stopped later. getConnectedNodes blocks the caller,
 * while getCapabilityAsync moves the same kind of blocking work onto a new thread. postStatus
 * posts a result to a script callback on the main handler, with the same message shape
 * CapabilityQueryTask uses.
 */
package com.solvavo.api.wearable;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.wearable.intent.RemoteIntent;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.automation.KonyDataItem;
import app.automation.StreamUtils;

public final class WearableManager {

	/**
	 * Created on the first getInstance call and kept for the life of the process.
	 */
	private static WearableManager instance = null;
	public static String TAG = "KonyWearable";

	/**
	 * Data item tasks are added in start order after each has been started.
	 */
	Vector dataItemTasks;
	Vector messageTasks;
	/**
	 * Capability name to its CapabilityListener; created lazily on the first registration.
	 */
	private Hashtable capabilityListeners;
	/**
	 * 100 * 1024 = 102400 bytes.
	 */
	static int maxDataSize = 100 * 1024;

	public static WearableManager getInstance() {

		if (instance == null) {
			instance = new WearableManager();
		}

		return instance;
	}

	public void putDataItem(String path, LuaTable payloadTable, Function statusCallback, LuaTable options) {

		PutDataItemTask dataItemRequest = new PutDataItemTask(this, path, payloadTable, statusCallback, options);
		// The task is started before it is recorded, so it may already be running when the Vector
		// is created.
		dataItemRequest.start();

		if (dataItemTasks == null) {
			dataItemTasks = new Vector();
		}

		dataItemTasks.add(dataItemRequest);

	}

	public void sendMessage2(String path, Object payload, Function statusCallback, LuaTable options) {

		SendMessageTask messageRequest = new SendMessageTask(this, path, payload, statusCallback, options);
		messageRequest.start();

		if (messageTasks == null) {
			messageTasks = new Vector();
		}

		messageTasks.add(messageRequest);

	}

	/**
	 * Turns a KonyDataItem into bytes based on its content type: type 1005 data is used as a byte
	 * array, type 1004 data is a Bitmap compressed to PNG, and any other type is read fully from
	 * its input stream. Returns null for a null item, a null stream, or a read that fails with
	 * IOException.
	 */
	static byte[] parseBytes2(KonyDataItem kDataItem) {

		if (KonyMain.DEBUG)
			Log.d(WearableManager.TAG, "KonyDataItem:parseBytes() is called ");

		if (kDataItem == null)
			return null;

		byte[] bytes = null;

		int contentType = ((KonyDataItem) kDataItem).getContentType();
		if (contentType == 1005) {
			bytes = (byte[]) ((KonyDataItem) kDataItem).getData();
		} else if (contentType == 1004) {
			Bitmap data = (Bitmap) ((KonyDataItem) kDataItem).getData();

			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			data.compress(CompressFormat.PNG, 100, bos);
			bytes = bos.toByteArray();
			StreamUtils.closeQuietly(bos);

		} else {

			InputStream is = null;
			BufferedInputStream bis = null;
			ByteArrayOutputStream baos = null;

			try {
				is = ((KonyDataItem) kDataItem).getInputStream();
				if (is == null) {
					return null;
				}

				bis = new BufferedInputStream(is);
				baos = new ByteArrayOutputStream();
				// A 5120-byte buffer; a 12000-byte stream is read in pieces of up to 5120 bytes,
				// for example 5120, 5120 and 1760, until read returns -1.
				byte[] chunk = new byte[5 * 1024];
				int bytesRead = -1;

				while ((bytesRead = is.read(chunk, 0, chunk.length)) != -1) {
					baos.write(chunk, 0, bytesRead);
				}
				baos.flush();
				bytes = baos.toByteArray();

				return bytes;
			} catch (IOException e) {

				if (KonyMain.DEBUG)
					Log.d(WearableManager.TAG, e.getMessage() + "");

			} finally {
				// Runs on the early return and on exceptions too, so all three streams are closed
				// on every path through this branch.
				StreamUtils.closeQuietly(bis);
				StreamUtils.closeQuietly(is);
				StreamUtils.closeQuietly(baos);
			}
		}
		return bytes;
	}

	public static Object[] getConnectedNodes() {

		if (KonyMain.DEBUG) {
			Log.d(WearableManager.TAG, "getConnectedNodes is called ");
		}

		// A fresh client is built on every call and is disconnected before returning.
		GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).build();

		// wait for 500ms
		ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(500L, TimeUnit.MILLISECONDS);

		// On a failed connect the client is still disconnected, and the caller gets a single empty
		// Vector, the same shape as the no-nodes result.
		if (!connectionResult.isSuccess()) {

			mGoogleApiClient.disconnect();
			return new Object[] { new Vector() };
		}

		// await has no timeout, so after a successful connect the caller waits for the node query
		// to finish.
		NodeApi.GetConnectedNodesResult result = Wearable.NodeApi.getConnectedNodes(mGoogleApiClient).await();
		List<Node> nodes = result.getNodes();
		LuaTable connetedDevices = null;
		if (nodes.size() > 0) {
			connetedDevices = new LuaTable(nodes.size(), 0);

			for (Node node : nodes) {
				LuaTable deviceDetail = new LuaTable(0, 3);
				deviceDetail.setTable("displayName", node.getDisplayName());
				deviceDetail.setTable("nodeId", node.getId());
				deviceDetail.setTable("isNearby", node.isNearby());
				connetedDevices.add(deviceDetail);
			}

		}
		mGoogleApiClient.disconnect();

		// A non-null table means at least one node was found; otherwise an empty Vector is
		// returned.
		if (connetedDevices != null)
			return new Object[] { connetedDevices };

		return new Object[] { new Vector() };
	}

	public void addCapabilityChangeListener(String capability, Function onCapabilityChanged, Function errorCallback) {

		CapabilityListener dataListener = new CapabilityListener(this, capability, onCapabilityChanged, errorCallback);
		// The listener is started before it is stored in the map.
		dataListener.start();

		if (capabilityListeners == null) {
			capabilityListeners = new Hashtable();
		}
		// put replaces any listener already stored under this name, so a later remove stops only
		// the most recently added one.
		capabilityListeners.put(capability, dataListener);

	}

	public void removeCapabilityChangeListener(String capability) {

		CapabilityListener capabilityListener;

		if (capabilityListeners != null) {
			// remove returns null for a name that was never added, and that case is skipped
			// without error.
			capabilityListener = (CapabilityListener) capabilityListeners.remove(capability);
			if (capabilityListener != null) {
				capabilityListener.stop();
			}
		}
	}

	public void getCapabilityAsync(String capability, Function capabilityCallback) {

		if (KonyMain.DEBUG) {
			Log.d(WearableManager.TAG, "getCapabilityAsync is called ");
		}

		// A fresh thread per call keeps the blocking connect and query off the caller's thread.
		Thread thread = new Thread(new CapabilityQueryTask(this, capability, capabilityCallback));
		thread.start();
	}

	public void openAppInPlayStoreOnRemoteDevice(String appPackageName, String nodeId, Function statusCallback) {

		if (KonyMain.DEBUG) {
			Log.d(WearableManager.TAG, "openAppInPlayStoreOnRemoteDevice is called");
		}

		Uri uri = Uri.parse("market://details?id=" + appPackageName);
		Intent intent = new Intent(Intent.ACTION_VIEW).addCategory(Intent.CATEGORY_BROWSABLE).setData(uri);
		// new Handler() binds to the calling thread's Looper, so this method must run on a thread
		// that has one.
		OpenPlayStoreResultReceiver resultReceiver = new OpenPlayStoreResultReceiver(this, new Handler(), statusCallback);
		RemoteIntent.startRemoteActivity(KonyApplication.getAppContext(), intent, resultReceiver, nodeId);
	}

	// Posts the status code to the callback on the main handler
	void postStatus(Function callback, int status) {

		// With a null callback nothing is posted; otherwise the status is stored as a boxed
		// Integer under key0 and sent to the main handler.
		if (callback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle bundle = new Bundle(3);
			bundle.putSerializable("key0", status);
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			msg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(msg);
		}
	}

}
