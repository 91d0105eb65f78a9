/*
 * Provides one shared manager for Wearable API work: a blocking query of connected nodes,
 * capability watching, data item puts and message sends. Apart from getConnectedNodes, each
 * request gets its own WearableConnection subclass with its own client; the manager connects it
 * and keeps it in a Hashtable or Vector, and the work itself starts in that subclass's
 * onConnected. Results reach VM Function callbacks as Messages on the main handler, with 0 for
 * success and toKonyErrorCode values for failures. Senders remove themselves from their Vector
 * whenever their client is disconnected.
 */
package com.solvavo.api.wearable;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityApi;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageApi;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeApi;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import app.segment.ImageData;
import app.segment.LuaValues;

/**
 * Sends data items and messages to connected Android wearable devices, lists the
 * connected nodes and watches capability changes on them.
 */

public final class WearableManager {
    public static String TAG = "KonyWearable";
    /**
     * Keyed by capability name and created on the first add.
     */
    private Hashtable<String, CapabilityWatcher> capabilityWatchers;
    /**
     * Each of these two Vectors holds a sender from its creation until that sender's
     * disconnectClient override removes it; each Vector is created on the first request.
     */
    private Vector<DataItemSender> dataItemSenders;
    private Vector<MessageSender> messageSenders;

    private static WearableManager instance;

    /**
     * Creates the single instance on the first call. All instance state lives in the three
     * collections above.
     */
    public static WearableManager getInstance() {
        if (instance == null) {
            instance = new WearableManager();
        }
        return instance;
    }

    /**
     * Returns a table of the connected nodes (displayName, nodeId, isNearby),
     * or an empty vector if there are none or the connection fails.
     */
    public static Object[] getConnectedNodes() {

        KonyApplication.getKonyLoggerInstance().log(0, TAG, "getConnectedNodes is called ");
        // A separate client used only for this call, disconnected on both return paths.
        GoogleApiClient googleClient = new GoogleApiClient.Builder(KonyApplication.getAppContext()).addApi(Wearable.API).build();
        // Blocks the calling thread for up to 500 ms. A failed or timed-out connect returns the
        // same empty-Vector shape as having no nodes.
        ConnectionResult connectionResult = googleClient.blockingConnect(500, TimeUnit.MILLISECONDS);
        if (!connectionResult.isSuccess()) {
            googleClient.disconnect();
            return new Object[]{new Vector<>()};
        }

        // await blocks until the node list arrives, so the whole method runs synchronously.
        NodeApi.GetConnectedNodesResult result =
                (NodeApi.GetConnectedNodesResult) Wearable.NodeApi.getConnectedNodes(googleClient).await();
        List<Node> nodes = result.getNodes();
        LuaTable nodeTable = null;
        // With two connected nodes, the result is a LuaTable of two entries, each holding
        // displayName, nodeId and isNearby. With none, nodeTable stays null and an empty Vector is
        // returned.
        if (nodes.size() > 0) {

            nodeTable = new LuaTable(nodes.size(), 0);
            Iterator iterator = nodes.iterator();
            while (iterator.hasNext()) {
                Node node = (Node) iterator.next();
                LuaTable nodeLoc = new LuaTable(0, 3);
                nodeLoc.setTable("displayName", node.getDisplayName());
                nodeLoc.setTable("nodeId", node.getId());
                nodeLoc.setTable("isNearby", node.isNearby());
                nodeTable.add(nodeLoc);
            }
        }
        googleClient.disconnect();
        if (nodeTable != null) {
            return new Object[]{nodeTable};
        } else {
            return new Object[]{new Vector<>()};
        }
    }


    /**
     * @param capabilityName  name of the capability
     * @param onCompleteCBLoc called when the capability changes
     * @param onSuccessCBLoc  called with the connection result code
     */
    public final void addCapabilityListener(String capabilityName, Function onCompleteCBLoc, Function onSuccessCBLoc) {

        // The watcher is connected before it is stored, and its capability listener is registered
        // only once onConnected runs. Within these classes, onSuccessCBLoc is reached only from
        // the base onConnectionFailed paths, because the watcher ignores suspension and never
        // reports a successful connect.
        CapabilityWatcher capabilityWatcher = new CapabilityWatcher(capabilityName, onCompleteCBLoc, onSuccessCBLoc);
        capabilityWatcher.connect();
        if (capabilityWatchers == null) {
            capabilityWatchers = new Hashtable<>();
        }
        capabilityWatchers.put(capabilityName, capabilityWatcher);

    }

    /**
     * Removes and disconnects the CapabilityWatcher registered for the given capability.
     * @param capabilityRef name of the capability
     */
    public final void removeCapabilityListener(String capabilityRef) {

        // An unknown name, or a manager with no watchers yet, is ignored. A found watcher is
        // removed from the map and then has its client disconnected.
        if (capabilityWatchers != null) {
            CapabilityWatcher capabilityWatcher = capabilityWatchers.remove(capabilityRef);
            if (capabilityWatcher != null) {
                capabilityWatcher.disconnectClient();
            }

        }
    }

    /**
     * 102400 bytes is 100 KiB. Image payloads above this size become Assets in data items and are
     * refused with code 11 in messages.
     */
    private static int maxInlineBytes = 102400;

    /**
     * Returns null for null input, for a null input stream, or after an IOException, which is only
     * logged.
     */
    private static byte[] parseBytes(ImageData imageData) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyDataItem:parseBytes() is called ");
        byte[] data = null;
        if (null == imageData) {
            return data;
        }
        ByteArrayOutputStream stream;
        // 1005: raw bytes, 1004: bitmap, anything else is read from its input stream
        if (imageData.getContentType() == 1005) {
            data = (byte[]) (imageData.getData());
        } else if (imageData.getContentType() == 1004) {
            Bitmap bitmap = (Bitmap) imageData.getData();
            stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            data = stream.toByteArray();
            LuaValues.closeQuietly(stream);
        } else {
            InputStream fis = null;
            BufferedInputStream in = null;
            ByteArrayOutputStream bos = null;
            try {
                fis = imageData.getInputStream();
                if (fis != null) {
                    in = new BufferedInputStream(fis);
                    bos = new ByteArrayOutputStream();
                    // Copies in 5120-byte chunks until read returns -1. A 12,000-byte stream is
                    // read as 5120, 5120 and 1760 bytes.
                    byte[] buf = new byte[5120];
                    int len = 0;
                    while ((len = fis.read(buf, 0, 5120)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    bos.flush();
                    data = bos.toByteArray();
                }
            } catch (IOException e) {
                KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage() + "");
            } finally {
                LuaValues.closeQuietly(in);
                LuaValues.closeQuietly(fis);
                LuaValues.closeQuietly(bos);
            }
        }
        return data;
    }

    /**
     * @param path            path of the data item
     * @param dataMap         values to put into the data item
     * @param onCompleteCBLoc called with the result code
     * @param sendOptions     optional send options (isUrgent)
     */
    public final void addDataItem(String path, LuaTable dataMap, Function onCompleteCBLoc, LuaTable sendOptions) {

        // Each data item gets its own sender and client. The put is built in
        // DataItemSender.onConnected, and onCompleteCBLoc receives 0 or an error code.
        DataItemSender dataItemSender = new DataItemSender(path, dataMap, onCompleteCBLoc, sendOptions);
        dataItemSender.connect();
        if (dataItemSenders == null) {
            dataItemSenders = new Vector<>();
        }
        dataItemSenders.add(dataItemSender);

    }

    /**
     * @param  messageRef path of the message
     * @param  data message data, a string or image data
     * @param  onCompleteCBLoc called with the result code
     * @param  sendOptions optional send options (nodeId)
     */
    public final void sendMessage(String messageRef, Object data, Function onCompleteCBLoc, LuaTable sendOptions)
    {
        // As in addDataItem, each message gets one sender and one client. Without a nodeId option,
        // the message goes to every connected node.
        MessageSender messageSender = new MessageSender(messageRef, data, onCompleteCBLoc, sendOptions);
        messageSender.connect();
        if (messageSenders == null) {
            messageSenders = new Vector<>();
        }
        messageSenders.add(messageSender);
    }

    /**
     * Keeps its client open and registers itself for capabilityName once connected. Change events
     * are posted to listener until removeCapabilityListener disconnects it.
     */
    final class CapabilityWatcher extends WearableConnection implements CapabilityApi.CapabilityListener {
        private String capabilityName;
        private Function listener;

        CapabilityWatcher(String capabilityName, Function listener, Function onSuccessCBLoc) {
            super(onSuccessCBLoc);
            this.capabilityName = capabilityName;
            this.listener = listener;
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            // Registration needs a connected client, which is why it happens here rather than in
            // the constructor.
            Wearable.CapabilityApi.addCapabilityListener(client,
                    this,
                    capabilityName);
        }

        @Override
        public void onCapabilityChanged(CapabilityInfo capabilityInfo) {

            // Builds the same node table shape as getConnectedNodes; a capability with no nodes is
            // reported as an empty Vector.
            Object nodesObj = null;
            Iterator<Node> iterator;
            LuaTable tResults;
            Set<Node> nodes = capabilityInfo.getNodes();
            if (nodes.size() > 0) {
                tResults = new LuaTable(nodes.size(), 0);
                iterator = nodes.iterator();

                while (iterator.hasNext()) {
                    Node node = iterator.next();
                    LuaTable nodeLoc = new LuaTable(0, 3);
                    nodeLoc.setTable("displayName", node.getDisplayName());
                    nodeLoc.setTable("nodeId", node.getId());
                    nodeLoc.setTable("isNearby", node.isNearby());

                    tResults.add(nodeLoc);
                }
                nodesObj = tResults;
            } else {
                nodesObj = new Vector<>();
            }
            final String returnName = capabilityInfo.getName();
            if (listener != null) {
                Message message = Message.obtain();
                message.what = 1;
                message.obj = listener;
                // Carries the capability name under key0 and the node list under key1, along with
                // the same two flags that notifyResult sets.
                Bundle data = new Bundle(4);
                data.putSerializable("key0", returnName);
                data.putSerializable("key1", (Serializable) nodesObj);
                data.putSerializable("hideProgress", true);
                data.putSerializable("keepVKBOpen", true);
                message.setData(data);
                KonyMain.getHandler().sendMessage(message);
            }
        }

        /**
         * Overrides the base behaviour: a suspension is neither reported nor followed by a
         * disconnect, so the watcher stays in capabilityWatchers.
         */
        @Override
        public void onConnectionSuspended(int i) {
            return;
        }
    }

    /**
     * Puts one data item at path from a LuaTable of values, reports the put's status to the
     * completion callback, and then disconnects.
     */
    final class DataItemSender extends WearableConnection {
        private LuaTable dataMap;
        private String path;
        private LuaTable options;

        DataItemSender(String path, LuaTable dataMap, Function onCompleteCBLoc, LuaTable options) {
            super(onCompleteCBLoc);
            this.path = path;
            this.dataMap = dataMap;
            this.options = options;
        }

        /**
         * Returns an Asset, a byte array or null. Bytes read from other content types become an
         * Asset when they exceed maxInlineBytes, so 150,000 bytes gives an Asset while 50,000
         * bytes stays a byte array.
         */
        private Object toAsset(ImageData content) {

            int type = content.getContentType();
            // 1002 and 1000 are file-backed, 1003 is a URI
            if (type == 1002 || type == 1000) {
                File file = (File) content.getSource();
                ParcelFileDescriptor fileDescriptor;
                try {
                    fileDescriptor = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                } catch (FileNotFoundException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, WearableManager.TAG, e.getMessage());
                    // A missing file returns null, so onConnected puts nothing for that key.
                    return null;
                }
                Asset asset = Asset.createFromFd(fileDescriptor);
                return asset;
            } else if (type == 1003) {
                String urlString = (String) content.getSource();
                Uri uri = Uri.parse(urlString);
                Asset asset = Asset.createFromUri(uri);
                return asset;
            } else {
                byte[] imageBytes = WearableManager.parseBytes(content);
                if (imageBytes != null && (imageBytes.length > maxInlineBytes)) {
                    Asset asset = Asset.createFromBytes(imageBytes);
                    return asset;
                }
                return imageBytes;
            }
        }

        @Override
        public void onConnected(Bundle connectionHint) {
            KonyApplication.getKonyLoggerInstance().log(0, WearableManager.TAG, "KonyDataItem: sendDataItem() is called ");
            PutDataMapRequest dataMap = PutDataMapRequest.create(path);
            boolean add = false;
            DataMap map = dataMap.getDataMap();
            // Keys must be Strings. Each value is tried as a Double, then as anything
            // LuaValues.toBoolean converts, then as a String, then as ImageData; the first match
            // sets its type, and values of any other kind are left out.
            if (this.dataMap != null) {
                Set keys = this.dataMap.map.keySet();
                Iterator iterator = keys.iterator();
                while (iterator.hasNext()) {
                    String key = (String) iterator.next();
                    Object obj = this.dataMap.map.get(key);
                    if (obj instanceof Double) {
                        map.putDouble(key, (Double) obj);
                    } else {

                        Object value = LuaValues.toBoolean(obj);
                        add = (value != null);
                        if (add) {
                            map.putBoolean(key, (Boolean) value);
                        } else if (obj instanceof String) {
                            map.putString(key, (String) obj);
                        } else if (obj instanceof ImageData) {
                            Object asset = toAsset((ImageData) obj);
                            // A null from toAsset, such as from a missing file or unreadable
                            // image, matches neither check, so the key is skipped.
                            if (asset instanceof Asset) {
                                map.putAsset(key, (Asset)asset);
                            } else if (asset instanceof byte[]) {
                                map.putByteArray(key,(byte[])asset);
                            }
                        }
                    }
                }
            }
            PutDataRequest dataReq = dataMap.asPutDataRequest();
            Object isUrgent = null;
            // The item is marked urgent only when options exist and isUrgent converts to true. A
            // missing or unconvertible value leaves the request at default priority.
            if (this.options != null && null != (isUrgent = LuaValues.toBoolean(options.getTable("isUrgent"))) && (Boolean) isUrgent) {
                dataReq.setUrgent();
            }
            Wearable.DataApi
                    .putDataItem(client, dataReq)
                    .setResultCallback(new ResultCallback<DataApi.DataItemResult>() {


                        @Override
                        public void onResult(DataApi.DataItemResult dataItemResult) {
                            // Success reports 0 and failure reports the mapped status code, so for
                            // example 4003 gives 11. In both cases the client is then
                            // disconnected.
                            if (dataItemResult.getStatus().isSuccess()) {
                                notifyResult(0);
                            } else {
                                KonyApplication.getKonyLoggerInstance().log(2, WearableManager.TAG, "KonyDataItem : failed to putDataItem, status code: " +
                                        dataItemResult.getStatus().getStatusCode());
                                int errCode = WearableConnection.toKonyErrorCode(dataItemResult.getStatus().getStatusCode());
                                notifyResult(errCode);
                            }
                            disconnectClient();
                        }
                    });
        }

        @Override
        public void disconnectClient() {
            // Because this override runs on every disconnectClient call, including the base
            // failure and suspension paths, the sender is dropped from dataItemSenders on each of
            // them.
            super.disconnectClient();
            dataItemSenders.remove(this);
        }
    }


    /**
     * Sends one message at path to a given node, or to every connected node when sendOptions has
     * no nodeId, and reports the status of each send.
     */
    final class MessageSender extends WearableConnection {

        private Object data;
        private String targetNodeId;
        private String path;
        private LuaTable sendOptionsTable;

        MessageSender(String messageRef, Object data,  Function onCompleteCBLoc, LuaTable sendOptions) {
            super(onCompleteCBLoc);
            this.path = messageRef;
            this.data = data;
            this.sendOptionsTable = sendOptions;
        }

        /**
         * Builds a new callback for each send: it reports 0 on success or the mapped status
         * otherwise, then calls disconnectClient.
         */
        private ResultCallback<MessageApi.SendMessageResult> createResultCallback() {
            return new ResultCallback<MessageApi.SendMessageResult>() {
                @Override
                public void onResult(MessageApi.SendMessageResult sendMessageResult) {
                    if (sendMessageResult.getStatus().isSuccess()) {
                        notifyResult(0);
                    } else {
                        KonyApplication.getKonyLoggerInstance().log(2, WearableManager.TAG, "ERROR: failed to sendMessage, status code: " +
                                sendMessageResult.getStatus().getStatusCode());
                        int errCode = WearableConnection.toKonyErrorCode(sendMessageResult.getStatus().getStatusCode());
                        notifyResult(errCode);
                    }
                    disconnectClient();
                }
            };
        }

        @Override
        public void onConnected(Bundle connectionHint) {

            KonyApplication.getKonyLoggerInstance().log(0, WearableManager.TAG, "KonyMessageItem:sendMessageItem() called");
            byte[] dataBytes = null;
            // A String is sent as its bytes in the default charset, and ImageData goes through
            // parseBytes. Null or any other type sends a null payload.
            if (this.data != null) {
                if (this.data instanceof String) {
                    dataBytes = ((String)this.data).getBytes();
                } else if (this.data instanceof ImageData) {
                    dataBytes = WearableManager.parseBytes((ImageData)this.data);
                    // Image payloads over 100 KiB are refused before any send with code 11, the
                    // same value toKonyErrorCode gives for 4003.
                    if(dataBytes != null && dataBytes.length > maxInlineBytes){
                        notifyResult(11);
                        disconnectClient();
                        return;
                    }
                }
            }

            final byte[] finalDataBytes = dataBytes;
            if (this.sendOptionsTable != null) {
                // The nodeId option is converted with LuaValues.convertTo and, when non-null, cast
                // to String. It is read only once the connection is up.
                Object nodeLur = LuaValues.convertTo(sendOptionsTable.getTable("nodeId"), 2);
                if (nodeLur != null) {
                    this.targetNodeId = (String) nodeLur;
                }
            }

            if (this.targetNodeId != null) {

                Wearable.MessageApi
                        .sendMessage(client, targetNodeId, path, finalDataBytes)
                        .setResultCallback(createResultCallback());
            } else {
                Wearable.NodeApi
                        .getConnectedNodes(client)
                        .setResultCallback(
                                new ResultCallback<NodeApi.GetConnectedNodesResult>() {
                                    @Override
                                    public void onResult(NodeApi.GetConnectedNodesResult connectedNodesResult) {
                                        List<Node> nodes = connectedNodesResult.getNodes();
                                        // Each send gets its own callback, so onComplete fires
                                        // once per node and disconnectClient runs on each result.
                                        // With no connected nodes, the not-connected error is
                                        // reported and the client is disconnected.
                                        for (Node node : nodes) {
                                            Wearable.MessageApi.sendMessage(client, node.getId(), path, finalDataBytes)
                                                    .setResultCallback(createResultCallback());
                                        }
                                        if (nodes.isEmpty()) {
                                            notifyResult(WearableConnection.toKonyErrorCode(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED));
                                            disconnectClient();
                                        }

                                    }
                                });
            }
        }

        @Override
        public void disconnectClient() {
            super.disconnectClient();
            messageSenders.remove(this);
        }
    }


    /**
     * Implemented by WearableConnection, whose onResolution reconnects the client when the
     * resolution result is OK or cancelled.
     */
    public interface ResolutionListener {
        void onResolution(int resultCode);
    }
}
