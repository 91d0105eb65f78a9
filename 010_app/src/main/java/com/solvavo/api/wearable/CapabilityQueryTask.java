/*
 * Looks up which connected wearable nodes offer a named capability and hands the result to a
 * script callback on the main thread. WearableManager.getCapabilityAsync runs this task on a new
 * thread because every call here blocks: first a connect of up to 500 ms, then an untimed await on
 * the capability query. The result is a LuaTable with one detail table per node, or an empty
 * Vector if the connect fails, the query fails or no node is found. The client is disconnected
 * before the result is posted to the main handler with the callback as the message object.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

final class CapabilityQueryTask implements Runnable {

	/**
	 * Capability name queried by run; taken unchanged from the script argument.
	 */
	private String capabilityName;
	/**
	 * Script function that receives the result; if null, the query still runs but nothing is
	 * posted.
	 */
	private Function callback;

	CapabilityQueryTask(WearableManager wearableManager, String capability, Function capabilityCallback) {
		this.capabilityName = capability;
		this.callback = capabilityCallback;
	}

	@Override
	public void run() {

		// A new client is built on each run and is not reused, so each query pays the full connect
		// cost.
		GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).build();

		// wait for 500ms
		ConnectionResult connectionResult = mGoogleApiClient.blockingConnect(500L, TimeUnit.MILLISECONDS);

		Object results = null;
		// Every failure path sets an empty Vector rather than leaving null, so the callback
		// receives a value in all cases.
		if (!connectionResult.isSuccess()) {

			results = new Vector();
		}

		else {
			PendingResult<CapabilityApi.GetCapabilityResult> pendingResult = Wearable.CapabilityApi.getCapability(mGoogleApiClient, this.capabilityName, 0);

			// await has no timeout, so once connected this thread waits as long as the query
			// takes.
			CapabilityApi.GetCapabilityResult result = pendingResult.await();
			if (result.getStatus().isSuccess()) {
				CapabilityInfo capabilityInfo = result.getCapability();
				Set<Node> connectedNodes = capabilityInfo.getNodes();
				if (connectedNodes.size() > 0) {

					// The outer table is sized to the node count; two nodes give two entries, each
					// a table with displayName, nodeId and isNearby.
					results = new LuaTable(connectedNodes.size(), 0);

					for (Node node : connectedNodes) {
						LuaTable deviceDetail = new LuaTable(0, 3);
						deviceDetail.setTable("displayName", node.getDisplayName());
						deviceDetail.setTable("nodeId", node.getId());
						deviceDetail.setTable("isNearby", node.isNearby());
						((LuaTable) results).add(deviceDetail);
					}

				} else {
					results = new Vector();
				}
			} else {
				if (KonyMain.ERROR_LOGGING) {
					Log.e(WearableManager.TAG, " CapabilityAPI on result  Failed. ");
				}
				results = new Vector();
			}
		}

		// Disconnect happens after all three outcomes and before posting, so the callback never
		// holds a live client.
		mGoogleApiClient.disconnect();

		if (callback != null) {
			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = callback;
			Bundle bundle = new Bundle(3);
			// The result is either a LuaTable or a Vector, and each branch casts it to its real
			// type before storing it under key0.
			if (results instanceof LuaTable) {
				bundle.putSerializable("key0", (LuaTable) results);
			} else {
				bundle.putSerializable("key0", (Vector) results);
			}
			bundle.putSerializable("hideProgress", true);
			bundle.putSerializable("keepVKBOpen", true);
			msg.setData(bundle);
			KonyMain.getMainHandler().sendMessage(msg);
		}
	}
}
