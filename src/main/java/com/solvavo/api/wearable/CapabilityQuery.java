/*
 * Looks up which wearable nodes advertise a named capability and reports them to a script
 * callback. run starts an asynchronous capability query. Its completion listener turns the
 * reported nodes into a LuaTable of per-node tables and stores that in the shared Holder. Then, if
 * a callback was given, it posts a message carrying the callback and the result to KonyMain's
 * handler. A failed query and an empty node set both store an empty Vector, so the holder ends up
 * with either a LuaTable or a Vector.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;

final class CapabilityQuery implements Runnable {
	private WearableManager manager;
	/**
	 * Shared with the creator of this query; the completion listener writes it before any callback
	 * message is posted, so the handler sees the final value.
	 */
	final WearableManager.Holder holder;
	final Function callback;
	private String capabilityName;

	CapabilityQuery(WearableManager manager, String capabilityName, WearableManager.Holder holder, Function callback) {
		this.manager = manager;
		this.capabilityName = capabilityName;
		this.holder = holder;
		this.callback = callback;
	}

	public final void run() {
		// Returns at once; the node list arrives later in the completion listener below.
		Task capabilityInfoTask = Wearable.getCapabilityClient(KonyApplication.getAppContext()).getCapability(this.capabilityName, 0);
		capabilityInfoTask.addOnCompleteListener(new OnCompleteListener<CapabilityInfo>() {
			public final void onComplete(Task<CapabilityInfo> task) {
				if (task.isSuccessful()) {
					CapabilityInfo capabilityInfo = task.getResult();
					Set<Node> connectedNodes = capabilityInfo.getNodes();
					// Example: two connected nodes give a two-element table, and each entry holds
					// displayName, nodeId and isNearby.
					if (connectedNodes.size() > 0) {
						LuaTable resTable = new LuaTable(connectedNodes.size(), 0);
						Iterator it = connectedNodes.iterator();

						while (it.hasNext()) {
							Node node = (Node) it.next();
							LuaTable nodeTable = new LuaTable(0, 3);
							nodeTable.setTable("displayName", node.getDisplayName());
							nodeTable.setTable("nodeId", node.getId());
							nodeTable.setTable("isNearby", node.isNearby());
							resTable.add(nodeTable);
						}

						// The node list is complete here, before the callback message is built
						// from this value.
						holder.value = resTable;
					} else {
						holder.value = new Vector();
					}
				} else {
					KonyApplication.getKonyLoggerInstance().log(2, WearableManager.TAG, " CapabilityAPI on result  Failed. ");
					holder.value = new Vector();
				}

				if (CapabilityQuery.this.callback != null) {
					KonyApplication.getKonyLoggerInstance().log(0, WearableManager.TAG, "CapabilityAPI callback is called.");
					Message m = Message.obtain();
					m.what = 1;
					m.obj = CapabilityQuery.this.callback;
					Bundle b = new Bundle(3);
					// The value can be one of two types, so it is cast to the matching type before
					// it is stored under key0.
					if (CapabilityQuery.this.holder.value instanceof LuaTable) {
						b.putSerializable("key0", (LuaTable)CapabilityQuery.this.holder.value);
					} else {
						b.putSerializable("key0", (Vector)CapabilityQuery.this.holder.value);
					}

					b.putSerializable("hideProgress", Boolean.TRUE);
					b.putSerializable("keepVKBOpen", Boolean.TRUE);
					m.setData(b);
					KonyMain.getHandler().sendMessage(m);
				}

			}
		});
	}
}
