/*
 * Looks up which connected wearable nodes advertise a named capability and passes the result to a
 * script callback. A fresh Wearable API client is connected, queried for the capability and
 * disconnected within one call to run(). Each node found becomes a table with its display name, id
 * and nearby flag. The collected result is then posted to the main handler together with the
 * callback.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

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

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

/**
 * Runs a one-off capability query and sends the matching nodes to callback as key0. It blocks, so
 * it must run on a background thread.
 */
final class CapabilityLookup implements Runnable {
    /**
     * When null, the lookup still runs, but no message is posted.
     */
    private Function callback;
    /**
     * Passed unchanged as the capability name to getCapability.
     */
    private String capabilityName;

    /**
     * The manager argument is not stored.
     */
    CapabilityLookup(WearableManager manager, String name, Function callback) {
        this.capabilityName = name;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A new client is built on each run and is not reused across lookups.
        GoogleApiClient googleClient = new GoogleApiClient.Builder(KonyApplication.getAppContext())
                .addApi(Wearable.API).build();
        // Waits up to 500 ms for the connection; the await() below then blocks until the
        // capability result arrives.
        ConnectionResult connectionResult = googleClient.blockingConnect(500, TimeUnit.MILLISECONDS);
        // Every branch below replaces this null with either a LuaTable or an empty Vector.
        Object nodesObj = null;
        if (connectionResult.isSuccess()) {
            // FILTER_ALL asks for every known node with the capability, not only reachable ones,
            // so isNearby is reported per node instead.
            final PendingResult<CapabilityApi.GetCapabilityResult> pendingCapabilityResult =
                    Wearable.CapabilityApi.getCapability(googleClient, capabilityName,
                            CapabilityApi.FILTER_ALL);

            CapabilityApi.GetCapabilityResult capabilityResult =
                    pendingCapabilityResult.await();
            Iterator<Node> iterator;

            if (capabilityResult.getStatus().isSuccess()) {
                final CapabilityInfo capabilityInfo = capabilityResult.getCapability();
                LuaTable tResults;
                Set<Node> nodes = capabilityInfo.getNodes();
                if (nodes.size() > 0) {
                    // The array part is sized to the node count; for example, two nodes give a
                    // table with room for two entries.
                    tResults = new LuaTable(nodes.size(), 0);
                    iterator = nodes.iterator();

                    while (iterator.hasNext()) {
                        Node node = iterator.next();
                        // Three hash slots match the three fields set below.
                        LuaTable nodeLoc = new LuaTable(0, 3);
                        nodeLoc.setTable("displayName", node.getDisplayName());
                        nodeLoc.setTable("nodeId", node.getId());
                        nodeLoc.setTable("isNearby", node.isNearby());

                        // Entries are appended in the set's iteration order.
                        tResults.add(nodeLoc);
                    }
                    nodesObj = tResults;
                } else {
                    nodesObj = new Vector<>();
                }
            } else {
                KonyApplication.getKonyLoggerInstance().log(2, WearableManager.TAG, " CapabilityAPI on result  Failed. ");
                // A failed connection, a failed lookup and an empty node set all produce an empty
                // Vector.
                nodesObj = new Vector<>();
            }

        } else {
            // Reached when the connection does not succeed within the 500 ms wait.
            nodesObj = new Vector<>();
        }
        // Runs on every path, before the callback message is built.
        googleClient.disconnect();
        if (callback != null) {
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            // The capacity of 3 matches the three keys put below.
            Bundle data = new Bundle(3);
            // Both branches store under key0; the branch only selects the cast.
            if (nodesObj instanceof LuaTable) {
                data.putSerializable("key0", ((LuaTable)nodesObj));
            } else {
                data.putSerializable("key0", ((Vector)nodesObj));
            }
            data.putSerializable("hideProgress", true);
            data.putSerializable("keepVKBOpen", true);
            message.setData(data);
            KonyMain.getHandler().sendMessage(message);
        }
    }
}
