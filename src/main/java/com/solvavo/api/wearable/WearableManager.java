package com.solvavo.api.wearable;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.ParcelFileDescriptor;

import androidx.annotation.NonNull;
import androidx.wear.remote.interactions.RemoteActivityHelper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.CapabilityClient;
import com.google.android.gms.wearable.CapabilityInfo;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.NodeClient;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableStatusCodes;
import com.google.common.util.concurrent.ListenableFuture;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.android.ActivityLifeCycleRegistry;
import com.solvavo.api.io.RawBytes;
import com.solvavo.api.util.CommonUtil;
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
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;

/**
 * Wearable API is used to send data from a mobile device to a wear device and vice versa.
 * It is possible to send raw bytes/file, Lua table of primitive values, read wearable nodes, listen to capability changes etc.
 * This class uses the Wearable DataClient, MessageClient, NodeClient and CapabilityClient to facilitate the above.
 */
public final class WearableManager {
    /**
     * Log tag shared by every log call in this class and its inner senders and listeners.
     */
    public static String TAG = "KonyWearable";
    /**
     * Created lazily by getInstance with no synchronization, so the first call is expected to come
     * from a single thread.
     */
    private static WearableManager instance;

    /**
     * Senders stay referenced here from creation until their asynchronous completion removes them.
     */
    private Vector<DataItemSender> dataItemSenders;
    private Vector<MessageSender> messageSenders;
    /**
     * Keyed by capability name, so at most one listener per name is tracked;
     * removeCapabilityListener looks it up by that name.
     */
    private Hashtable<String, CapabilityListener> capabilityListeners;

    /**
     * Size limit of 100*1024 = 102400 bytes. Data item payloads larger than this are sent as an
     * Asset, and message payloads larger than this are rejected with status 11.
     */
    private static int maxInlineBytes = 100*1024;


    /**
     * Returns the WearableManager singleton
     * @return the shared WearableManager, created on first use
     */
    public static WearableManager getInstance(){
        if(instance == null){
            instance = new WearableManager();
        }
        return instance;
    }


    /**
     * A data item represents a single unit of data, which will be synchronized to all other connected devices. 
     * Data items are comprised of two main parts:
     *      Payload : the values of the data map. Raw bytes, file, image etc
     *      Path : unique string that may be used to identify the data item within the data layer
     * 
     * @param path String
     * @param dataMap Lua table - It can have String, Boolean, Double, RawBytes(Kony byte[], Kony File, Kony Image, URL)
     * @param callback callback method - Callback is called after the operation succeeded(or) failed
     * @param options Lua table, {"isUrgent" : Boolean }
     */
    public final void sendDataItem2(String path, LuaTable dataMap, Function callback, LuaTable options){
        // The sender is added to the list only after send() returns. Its completion listener runs
        // later and removes it with dataItemSenders.remove(this).
        DataItemSender sender = new DataItemSender(path, dataMap, callback, options);
        sender.send();
        if(dataItemSenders == null){
            dataItemSenders = new Vector<DataItemSender>();
        }
        dataItemSenders.add(sender);
    }


    /**
     * Sends a message to the specified node using the Message API. A message is a low latency way of 
     * sending data between two devices. If a nodeId is not specified as an option, it is sent to all connected nodes. 
     * 
     * @param path  String
     * @param data String, else pass on the raw bytes
     * @param callback This is called when the operation succeeds or fails. If operation fails, it returns error code.
     * @param options Lua table, {"nodeId": string} 
     */
    public final void sendMessage2(String path, Object data, Function callback, LuaTable options){
        // Unlike sendDataItem2, the sender is added before send(). send() can call removeSelf()
        // synchronously, for example when the payload is too large, and the remove must come after
        // the add.
        MessageSender sender = new MessageSender(path, data, callback, options);
        if(messageSenders == null){
            messageSenders = new Vector<MessageSender>();
        }
        // Must precede send() so that a synchronous removeSelf() finds the entry to remove.
        messageSenders.add(sender);
        sender.send();
    }



    /**
     * Maps between RawBytes to byte[]
     * @param rawBytes Any raw bytes like image file, JSON object, byte[], binary file. The corresponding adapter is selected based on the content type.
     * @return byte[]
     */
    private static byte[] toBytes(RawBytes rawBytes){
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyDataItem:parseBytes() is called ");
        if(rawBytes == null) return null;

        byte[] byteArray = null;
        switch(rawBytes.getContentType()){
        case RawBytes.CONTENT_TYPE_BYTE_ARRAY : {
            byteArray = (byte[])rawBytes.getContent();
            break;
        }
        case 1004 : {
            Bitmap bitmap = (Bitmap)rawBytes.getContent();
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byteArray = baos.toByteArray();
            CommonUtil.closeQuietly(baos);
            break;
            }
            default : {
                InputStream in = null;
                ByteArrayOutputStream bos = null;
                BufferedInputStream bis = null;
                try{
                    in = rawBytes.openStream();
                    if(in == null) return null;
                    bis = new BufferedInputStream(in);
                    bos = new ByteArrayOutputStream();
                    int buffer_size = 1024*5;//5K
                    byte[] b = new byte[buffer_size];
                    int n;
                    // Reads in 5 KB chunks, writing only the n bytes actually read on each pass.
                    while ((n = in.read(b, 0, b.length)) != -1) {
                        bos.write(b, 0, n);
                    }
                    bos.flush();
                    byteArray = bos.toByteArray();
                }catch (IOException exc) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, exc.getMessage() + "");
                }finally{
                    CommonUtil.closeQuietly(bis);
                    CommonUtil.closeQuietly(in);
                    CommonUtil.closeQuietly(bos);
                }
            }
        }
        return byteArray;
    }


    /**
     *  Returns array of connected nodes.	
     * @return Lua Array containing nodes
     */
    public static Object[] getConnectedNodes2(){
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "getConnectedNodes is called ");
        NodeClient nodeClient = Wearable.getNodeClient(KonyApplication.getAppContext());
        Task<List<Node>> nodeListTask = nodeClient.getConnectedNodes();
        try{
            //Block on a task and get the result synchronously
            List<Node> nodeList = Tasks.await(nodeListTask);
            LuaTable resultTable = null;
            // An empty node list also yields an empty Vector, so callers always get a list-like
            // value.
            if(nodeList.size() > 0){
                resultTable = new LuaTable(nodeList.size(), 0);
                for (Node eachNode : nodeList){
                    LuaTable tmpTable = new LuaTable(0, 3);
                    tmpTable.setTable("displayName", eachNode.getDisplayName());
                    tmpTable.setTable("nodeId", eachNode.getId());
                    tmpTable.setTable("isNearby", eachNode.isNearby());
                    resultTable.add(tmpTable);
                }
            }
            // The result is wrapped in a one-element Object[], which is how values are returned to
            // the script layer.
            return resultTable != null ? new Object[]{resultTable} : new Object[]{new Vector()};
        }catch(Exception ex){
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "ConnectedNodes exception:"+ex.getMessage());
        }

        return new Object[]{new Vector()};
    }



    /**
     * Capabilities are high-level features of a remote device used to abstract the implementation from the functionality that it provides. 
     * Capabilities enable a device to declare that it has certain functionality or features and enables other devices to discover which device in the network can provide that functionality.
     * Capabilities may be placed on either watch or phones.They can be defined statically, declared, like so:
     *
     * &lt;resources xmlns:tools="http://schemas.android.com/tools"&gt;
     * &lt;string-array name="android_wear_capabilities"&gt;
     *     &lt;item>heart_rate_monitor&lt;/item&gt;
     * &lt;/string-array&gt;
     * &lt;/resources&gt;
     *
     * This matches any capable node advertising the "heart_rate_monitor" capability.
     *
     *
     * @param capabilityName String
     * @param callback This function is notified of changes to a capability, in the format callback(capabilityName, nearbyNodes). 
     * nearbyNodes is the array of capable nodes. Each node in the nearbyNodes array includes of displayName, nodeId, isNearby.
     * @param statusListener This is a callback which is called to notify connection status changes. Only failures are notified. If success happens, callback is called.
     */
    public final void addCapabilityListener(String capabilityName, Function callback, Function statusListener){
        // Registration is asynchronous; a failure is reported through statusListener, not through
        // a return value.
        CapabilityListener listener = new CapabilityListener(capabilityName, callback, statusListener);
        listener.register();
        if(capabilityListeners == null){
            capabilityListeners = new Hashtable<String, CapabilityListener>();
        }
        // Adding a second listener under the same name replaces the map entry.
        capabilityListeners.put(capabilityName, listener);
    }


    /**
     *
     * @param capabilityName capability name to stop listening to
     */
    public final void removeCapabilityListener(String capabilityName){
        if (capabilityListeners != null) {
            // Removing an unknown name, or removing before any listener was added, does nothing.
            CapabilityListener removedListener = capabilityListeners.remove(capabilityName);
            if (removedListener != null) {
                removedListener.unregister();
            }
        }
    }



    /**
     * Get the nodes that provide the specified capability.
     * @param capabilityName capability name to read nodes of
     * @param callback  callback method - callback(capabilityName, nearbyNodes) - nearbyNodes is array of nodes you found. 
     * Each node included displayName, nodeId, isNearby.
     */
    public final void getCapability(String capabilityName, Function callback){
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "getCapabilityAsync is called ");

        // Holder lets the anonymous Runnable read a reference that is not itself final.
        Holder<Task<CapabilityInfo>> taskRef = new Holder<Task<CapabilityInfo>>(null);
        new Thread(new Runnable() {
            public void run() {
                Task<CapabilityInfo> info = taskRef.value;
                // If the holder carries no task, the callback is invoked with status 1 instead of
                // a node list.
                if(info == null){
                    //No capability task available, report failure
                    WearableConnection conn = new WearableConnection(callback);
                    conn.onStatusChanged(1);
                    return;
                }

                // getResult() throws if the task has not completed successfully.
                Set<Node> nodes = info.getResult().getNodes();
                LuaTable resultTable = null;

                if (nodes.size() > 0) {
                    resultTable = new LuaTable(nodes.size(), 0);
                    for (Node eachNode : nodes) {
                        LuaTable tmpTable = new LuaTable(0, 3);
                        tmpTable.setTable("displayName", eachNode.getDisplayName());
                        tmpTable.setTable("nodeId", eachNode.getId());
                        tmpTable.setTable("isNearby", eachNode.isNearby());
                        resultTable.add(tmpTable);
                    }
                }

                //raise status
                Message message = Message.obtain();
                message.what = 1;
                message.obj = callback;
                Bundle data = new Bundle(4);
                data.putSerializable("key0", capabilityName);
                data.putSerializable("key1", resultTable != null ? resultTable : new Vector());
                data.putSerializable("hideProgress", Boolean.TRUE);
                data.putSerializable("keepVKBOpen", Boolean.TRUE);
                message.setData(data);
                KonyMain.getHandler().sendMessage(message);
            }
        }).start();

    }



    /**
     * Requests that the user complete the Open App flow using the Play Store on a remote device. 
     * 
     * @param packageName Name of the package
     * @param nodeId deviceId
     * @param callback Callback method - callback(status)
     */
    public final void openAppInPlayStore(String packageName, String nodeId, Function callback){
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "openAppInPlayStoreOnRemoteDevice is called");

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //Desired app to be opened on remote watch
            final Uri appPlayStoreUri =
                Uri.parse("market://details?id=" + packageName);

            final Intent intent =
                new Intent(Intent.ACTION_VIEW)
                .addCategory(Intent.CATEGORY_BROWSABLE)
                .setData(appPlayStoreUri);


            RemoteActivityHelper remoteActivityHelper =
                    new RemoteActivityHelper(KonyApplication.getAppContext(), Executors.newSingleThreadExecutor());
            final ListenableFuture<Void> future =
                remoteActivityHelper.startRemoteActivity(intent, nodeId);


            //Java 8
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { 
                CompletableFuture<Void> completableFuture = toCompletableFuture(future);
                completableFuture.thenAccept((result) -> {
                        onOpenAppSuccess(callback );
                    }).exceptionally((e) -> {
                            onOpenAppFailure(callback);
                        return null;
                    });
            }else{
                //Add a listener to the Open App Operation Future
                future.addListener(() -> {
                    try {
                        // get() rethrows a failure of the remote start, so reaching the next line
                        // means success.
                        future.get();
                        onOpenAppSuccess(callback);
                    } catch (Exception e) {
                        onOpenAppFailure(callback);
                    }
                }, Executors.newSingleThreadExecutor());
            }

        }
    }

    /**
     * Posts callback(status) to the UI handler; a null callback is ignored.
     */
    private static void raiseOpenAppStatus(Function callback, int status){
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "raiseStatusCallbackForOpenAppListingApi is called");
        if(callback != null){
            Message message = Message.obtain();
            message.what = 1;
            message.obj = callback;
            Bundle data = new Bundle(3);
            data.putSerializable("key0", status);
            data.putSerializable("hideProgress", Boolean.TRUE);
            data.putSerializable("keepVKBOpen", Boolean.TRUE);
            message.setData(data);
            KonyMain.getHandler().sendMessage(message);
        }
    }



    /**
     * Converts a ListenableFuture into a CompletableFuture.
     * Returns null below API level 24, where CompletableFuture is not available.
     */
    private static <T> CompletableFuture<T> toCompletableFuture(ListenableFuture<T> listenableFuture) {
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            return null;
        }
    
        CompletableFuture<T> completable = new CompletableFuture<>();
        // An already finished future is copied at once, with no listener or extra thread.
        if (listenableFuture.isDone()) {
                // If the future is done, no need to go async.
                // If completed exceptionally, return a completed CompletableFuture that is also exceptional.
                try {
                    completable.complete(listenableFuture.get());
                } catch (Exception e) {
                    completable.completeExceptionally(e);
                }
        } else {
            // get() does not block here because the listener runs only after the future completes.
            listenableFuture.addListener(() -> {
                    try {
                        completable.complete(listenableFuture.get());
                    } catch (Exception exception) {
                        completable.completeExceptionally(exception);
                    }
                }, Executors.newSingleThreadExecutor());
        }
        return completable;
    }

    private void onOpenAppSuccess(Function callback) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "Successfully opened Play Store on remote device." + callback + "");
        if(callback != null){
            raiseOpenAppStatus(callback, 0);
        }
    }
    private void onOpenAppFailure(Function callback) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "Failed to open Play Store on remote device: " + callback);
        if(callback != null){
            // 14 is the status this class reports for any failure of the Open App flow.
            raiseOpenAppStatus(callback, 14);
        }
    }

    //Sender class
    //==============================================================================
    //PUT DATA ITEM
    private final class DataItemSender extends WearableConnection {
        private String path;
        private LuaTable dataMap;
        private LuaTable options;
        DataItemSender(String path, LuaTable dataMap, Function callback, LuaTable options){
            super(callback);
            this.path = path;
            this.dataMap = dataMap;
            this.options = options;
        }

        public final void send(){
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyDataItem: sendDataItem() is called ");
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create(path);
            DataMap map = dataMapRequest.getDataMap();

            if(dataMap != null){
                // Keys are cast to String, so the table must use string keys.
                for(Object key : dataMap.map.keySet()){
                    Object val = dataMap.map.get(key);
                    // Doubles are checked first. Any other value that CommonUtil.toBoolean turns
                    // into a Boolean is stored as a boolean, so this check comes before the String
                    // branch. Values of other types are skipped.
                    if(val instanceof Double){
                        map.putDouble((String)key, (Double)val);
                    }else {
                        Object tVal = CommonUtil.parseBooleanOrNull(val);
                        if(tVal != null){
                            map.putBoolean((String)key, (Boolean)tVal);
                        }else{
                            if(val instanceof String){
								map.putString((String)key, (String)val);
                            }else if(val instanceof RawBytes){
                                // File and URI content becomes an Asset, small in-memory content
                                // becomes a byte array, and a null result stores nothing.
                                Object assetOrBytes = toAsset((RawBytes)val);
                                if(assetOrBytes instanceof Asset){
                                    map.putAsset((String)key, (Asset)assetOrBytes);
                                }else if(assetOrBytes instanceof byte[]){
                                    map.putByteArray((String)key, (byte[])assetOrBytes);
                                }
                            }
                        }
                    }
                }
            }

            //Make it an urgent data item, else it is queued up until system decides to send it.
            PutDataRequest putDataRequest = dataMapRequest.asPutDataRequest();

            Object isUrgent;
            // Only an explicit true value for isUrgent marks the request urgent.
            if(options != null && (isUrgent = CommonUtil.parseBooleanOrNull(options.getTable("isUrgent"))) != null && (Boolean)isUrgent ){
                putDataRequest.setUrgent();
            }
            try{
                //Put the data item
                Wearable.getDataClient(KonyApplication.getAppContext())
                .putDataItem(putDataRequest)
                    .addOnCompleteListener(task -> {
                            if (task.isSuccessful()) {
                                onStatusChanged(0);
                            }else{
                                Exception exception = task.getException();
                                if(exception instanceof ApiException){
                                    ApiException apiException = (ApiException)exception;
                                    int statusCode = apiException.getStatusCode();
                                    KonyApplication.getKonyLoggerInstance().log(2, TAG, "KonyDataItem : failed to putDataItem, status code: " + statusCode);
                                    // Failures other than ApiException report no status to the
                                    // callback.
                                    onStatusChanged(toKonyErrorCode(statusCode));	
                                }
                            }
                            //Remove itself from data item senders
                            dataItemSenders.remove(this);

                        });
            }catch(Exception exception){
                if(exception instanceof ApiException){
                    ApiException apiException = (ApiException)exception;
                    int statusCode = apiException.getStatusCode();
                    KonyApplication.getKonyLoggerInstance().log(2, TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                    onStatusChanged(toKonyErrorCode(statusCode));
                }
            }

        }

        /**
         * Convert RawBytes to an Asset, or to a byte[] if it is not longer than maxInlineBytes
         * @param rawBytes the source to convert
         * @return Object which is either a byte Array or an Asset
         */
        private Object toAsset(RawBytes rawBytes) {
            byte[] bytes;
            int contentType = rawBytes.getContentType();

            if(contentType == 1002 || contentType == 1000){
                //Retrieve the FileDescriptor from the File.
                ParcelFileDescriptor fd = null;
                try {
                    fd = ParcelFileDescriptor.open((File)rawBytes.getContent(), ParcelFileDescriptor.MODE_READ_ONLY);
                    return Asset.createFromFd(fd);
                } catch (FileNotFoundException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, e.getMessage());
                    return null;
                }
            }else if(contentType == 1003){
                return Asset.createFromUri(Uri.parse(((String)rawBytes.getLocation())));
            }

            //Other content is read into memory
            bytes = WearableManager.toBytes(rawBytes);
            // For example, 102400 bytes stays an inline byte array, while 102401 bytes becomes an
            // Asset.
            if(bytes != null && bytes.length > WearableManager.maxInlineBytes){
                return Asset.createFromBytes(bytes);
            }else{
                return bytes;	
            }
        }
    }//DataItem sender completed
    //==============================================================================




    //==============================================================================
    //SEND MESSAGE
    private final class MessageSender extends WearableConnection{
        private String path;
        private Object payload;
        private LuaTable options;
        private String nodeId;
        MessageSender(String path, Object data, Function callback, LuaTable options){
            super(callback);
            this.path = path;
            this.payload = data;
            this.options = options;
        }

        public final void send(){
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "KonyMessageItem:sendMessageItem() called");
            byte [] byteData = null;

            if(payload != null){
                if(payload instanceof String){
                    // Uses the platform default charset.
                    byteData = ((String)payload).getBytes();
                }else if(payload instanceof RawBytes){
                    //convert raw bytes to byte[]
                    byteData = WearableManager.toBytes((RawBytes)payload);
                    // Messages are not split or moved to an Asset, so anything over maxInlineBytes
                    // fails with status 11 before any network call.
                    if(byteData != null && byteData.length > WearableManager.maxInlineBytes){
                        //Error code, max size exceeded
                        onStatusChanged(11);
                        removeSelf();
                        return;
                    }
                } 
            }
            final byte[] bytesToSend = byteData;
            Object nodeIdObj;
            // The nodeId option is converted with CommonUtil.convertValue(..., 2) before use; a
            // null result falls back to broadcasting.
            if(options != null && (nodeIdObj = CommonUtil.convertValue(options.getTable("nodeId"), 2)) != null) {
                this.nodeId = (String)nodeIdObj;
            }

            try{
                if(nodeId != null){
                    sendTo(nodeId, path, bytesToSend);
                }else{
                    //get connected nodes
                    Wearable.getNodeClient(KonyApplication.getAppContext()).getConnectedNodes()
														   .addOnCompleteListener(task -> {
																if (task.isSuccessful()) {
																	List<Node> nodes = task.getResult();
																	for (Node node : nodes) {
																		sendTo(node.getId(), path, bytesToSend);
																	}
																	// With at least one node this returns before the removeSelf()
																	// below, because each sendTo call removes the sender
																	// itself.
																	if (!nodes.isEmpty()) {
																		return;
																	}
																	onStatusChanged(toKonyErrorCode(WearableStatusCodes.TARGET_NODE_NOT_CONNECTED));
																}else{
																	Exception exception = task.getException();
																	if(exception instanceof ApiException){
																		 ApiException apiException = (ApiException)exception;
																		 int statusCode = apiException.getStatusCode();
																		 KonyApplication.getKonyLoggerInstance().log(2, TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
																		 onStatusChanged(toKonyErrorCode(statusCode));
																	}
																}
																//Remove itself from message sender
																removeSelf();
															});
                }

            }catch(Exception exception){
                if(exception instanceof ApiException){
                    ApiException apiException = (ApiException)exception;
                    int statusCode = apiException.getStatusCode();
                    KonyApplication.getKonyLoggerInstance().log(2, TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                    onStatusChanged(toKonyErrorCode(statusCode));
                }
            }
        }


        /**
         * Send message to a specific node
         */
        private void sendTo(String nodeId, String path, byte[] byteData) {
            try{
                Wearable.getMessageClient(KonyApplication.getAppContext())
                .sendMessage(nodeId, path, byteData)
                    .addOnCompleteListener(new OnCompleteListener<Integer>() {
                        @Override
                        public void onComplete(@NonNull Task<Integer> task) {
                            if (task.isSuccessful()) {
                                onStatusChanged(0);
                            }else{
                                Exception exception = task.getException();
                                if(exception instanceof ApiException){
                                    ApiException apiException = (ApiException)exception;
                                    int statusCode = apiException.getStatusCode();
                                    KonyApplication.getKonyLoggerInstance().log(2, TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                                    onStatusChanged(toKonyErrorCode(statusCode));
                                }					
                            }
                        }
                    });
            // Runs right after the send is queued, not when it completes. Vector.remove of an
            // entry that is already gone does nothing, so repeated calls for several nodes are
            // harmless.
            removeSelf();
            }catch(Exception exception){
                if(exception instanceof ApiException){
                    ApiException apiException = (ApiException)exception;
                    int statusCode = apiException.getStatusCode();
                    KonyApplication.getKonyLoggerInstance().log(2, TAG, "ERROR: failed to sendMessage, status code: " + statusCode);
                    onStatusChanged(toKonyErrorCode(statusCode));
                }
            }
        }

        /**
         * Removes this sender from the messageSenders list.
         */
        private void removeSelf(){
            //Remove itself from message senders
            messageSenders.remove(this);
        }
    }//Message sender completed
    //================================================================================================



    //================================================================================================
    //CAPABILITY LISTENER
    private final class CapabilityListener extends WearableConnection implements CapabilityClient.OnCapabilityChangedListener{
        /**
         * Makes sure the resolution dialog is shown at most once for each listener.
         */
        private boolean resolutionShown = false;
        /**
         * Status code of the last failed registration, used by handleConnectionError.
         */
        private int connectionErrorCode = ConnectionResult.INTERNAL_ERROR;
        private String capabilityName;
        private Function callback;
        /**
         * statusCallback receives failure statuses through the base class, while callback
         * receives node updates.
         */
        CapabilityListener(String capabilityName, Function callback, Function statusCallback) {
            super(statusCallback);
            this.capabilityName = capabilityName;
            this.callback = callback;
        }

        /**
         * Callback on capability change is called.
         * @param capabilityInfo the changed capability and its nodes
         */
        @Override
        public final void onCapabilityChanged(@NonNull CapabilityInfo capabilityInfo) {
            //get Nodes. Construct table of nodes and send to app
            Set<Node> nodes = capabilityInfo.getNodes();
            Object resultTable = null;
            if (nodes.size() > 0) {
                resultTable = new LuaTable(nodes.size(), 0);
                for (Node eachNode : nodes) {
                    LuaTable tmpTable = new LuaTable(0, 3);
                    tmpTable.setTable("displayName", eachNode.getDisplayName());
                    tmpTable.setTable("nodeId", eachNode.getId());
                    tmpTable.setTable("isNearby", eachNode.isNearby());
                    ((LuaTable)resultTable).add(tmpTable);
                }
            }else{
                resultTable = new Vector();
            }
            //call function
            onCapabilityChanged(callback, resultTable, capabilityInfo.getName());
        }

        /**
         * raise the capability change to the callback
         * @param callback function to notify
         * @param capabilityChanged table of capable nodes
         * @param capabilityName name of the changed capability
         */
        private void onCapabilityChanged(Function callback, Object capabilityChanged, String capabilityName) {
            // Generate status change to callback
            if(callback != null){
                Message message = Message.obtain();
                message.what = 1;
                message.obj = callback;
                Bundle data = new Bundle(4);
                data.putSerializable("key0", capabilityName);
                data.putSerializable("key1", (Serializable)capabilityChanged);
                data.putSerializable("hideProgress", Boolean.TRUE);
                data.putSerializable("keepVKBOpen", Boolean.TRUE);
                message.setData(data);
                KonyMain.getHandler().sendMessage(message);		
            }
        }

        /**
         * Register the listener on a capability name
         */
        public final void register() {
            try{
                // Registering is asynchronous. ActivityRegistry holds the listener only after the
                // CapabilityClient accepts it, and any failure goes through handleConnectionError.
                Task<Void> addListenerTask = Wearable.getCapabilityClient(KonyApplication.getAppContext())
														  .addListener(this, capabilityName);
                addListenerTask.addOnSuccessListener((result)->{
                            ActivityLifeCycleRegistry.addActivityLifeCycleListener(this);
                            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Listener added successfully");
                        })

                    .addOnFailureListener((exception)->{
                            if(exception instanceof ApiException){
                                connectionErrorCode = ((ApiException)exception).getStatusCode();
                            }
                            handleConnectionError();
                            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Listener failed to add");	
                        });
        	
            }catch(Exception exception){
                if(exception instanceof ApiException){
                    connectionErrorCode = ((ApiException)exception).getStatusCode();
                }
                handleConnectionError();
                KonyApplication.getKonyLoggerInstance().log(0, TAG, "Listener failed to add");	
            }
        }

        /**
         * unregister the listener on a capability name
         */
        public final void unregister() {
            // Called from removeCapabilityListener and after an unresolved connection error. The
            // outcome is only logged.
            Task<Boolean> removeListenerTask = Wearable.getCapabilityClient(KonyApplication.getAppContext()).removeListener(this, capabilityName);
            removeListenerTask.addOnSuccessListener((result)->{
                        KonyApplication.getKonyLoggerInstance().log(0, TAG, "Listener removed successfully");
                    }).addOnFailureListener((exception)->{
                            KonyApplication.getKonyLoggerInstance().log(0, TAG, "Listener failed to remove");	
                        });
        }

        //PRIVATE NON PUBLIC METHODS	
        private void handleConnectionError() {
            // Builds a ConnectionResult from the failed registration's code, and that code is what
            // gets mapped and checked below.
            ConnectionResult connectionResult = new ConnectionResult(connectionErrorCode,null,null);
            int konyErrorCode = toKonyErrorCode(connectionResult.getErrorCode());
            KonyMain activityContext = KonyMain.getActContext();
            if(KonyMain.getAppType() == 1 && activityContext != null &&
                   GoogleApiAvailability.getInstance().isUserResolvableError(connectionResult.getErrorCode()) && resolutionShown == false){
                ActivityLifeCycleRegistry.addActivityLifeCycleListener(this);
                Dialog dialog = GoogleApiAvailability.getInstance()
                .getErrorDialog(activityContext, connectionResult.getErrorCode(), 999, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        ActivityLifeCycleRegistry.addActivityLifeCycleListener(CapabilityListener.this);
                        onStatusChanged(konyErrorCode);
                        unregister();
                    }
                });

                dialog.show();

                //One resolution has been shown, no need to show it again
                resolutionShown = true;	
            }else{
                KonyApplication.getKonyLoggerInstance().log(2, TAG, "Connection to Google API client has failed");
                //Raise status as this is the only place it will be notified
                onStatusChanged(konyErrorCode);
                unregister();
            }
        }
    }//Capability listener completed
    //================================================================================================


    public interface StatusListener {
        /**
         * convey the status of the API call by the status code.
         */
        public void onStatus(int status);
    }


    /**
     *This class provides hack to use objects inside any anonymous runnable
     */
    public final class Holder<T> {
        /**
         * Mutable and public so that code inside an anonymous class can read or replace the value.
         */
        public T value;
        public Holder(T value) {
            this.value = value;
        }	
    }
}
