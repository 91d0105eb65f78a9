/*
 * Sends a message to each currently connected node once the connected-node query returns.
 */
package com.solvavo.api.wearable;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;

import java.util.List;

final class ConnectedNodesCallback implements ResultCallback {
	
	private SendMessageTask sender;
	private byte[] payload;
	
	/**
	 * data is the already-encoded payload and may be null.
	 */
	ConnectedNodesCallback(SendMessageTask sender, byte[] data) {
		this.sender = sender;
		this.payload = data;
	}

	@Override
	public final void onResult(Result result) {
		NodeApi.GetConnectedNodesResult nodesResult = (NodeApi.GetConnectedNodesResult)result;
		List<Node> nodes = nodesResult.getNodes();
		// With no connected nodes nothing is sent: target-node-not-connected is reported and the
		// sender disconnects.
		for (Node node: nodes) {
			// Each send gets its own result callback, which reports that send's outcome and
			// disconnects the sender when it completes, so with several nodes the script callback
			// can fire once per node.
			Wearable.MessageApi.sendMessage(sender.client, 
					node.getId(), sender.path, 
					payload).setResultCallback(sender.createResultCallback());
		}
		if (nodes.isEmpty()) {
			sender.deliverResult(WearableConnection.toKonyError(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED));
			sender.disconnect();
		}

	}
}
