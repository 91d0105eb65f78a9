/*
 * Receives messages and data-item changes from connected wearable nodes and hands them to script
 * callbacks by posting them to the app's main handler. Message bytes become a string in the
 * default charset, or a RawBytes object when they do not decode. Changed data items become a
 * LuaTable, with asset values read synchronously into bytes. When no callback is registered and
 * appState is not 1, the latest payload of each kind is kept in static pending fields and
 * delivered once by the matching setter. All state is static, so every service instance and both
 * setters share it.
 */
package com.solvavo.api.wearable;

import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataClient;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.js.api.KonyJSObject;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vmintf.KonyJSVM;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicReference;

public class KonyWearableListenerService extends WearableListenerService {

    private static String TAG = "KonyWearableListener..";
    /**
     * Pending message slot: holds only one message, so a second message that arrives before a
     * listener is registered replaces the first.
     */
    private static String pendingMessagePath = null;
    private static Object pendingMessagePayload = null;
    private static String pendingMessageSource = null;
    /**
     * Separate flag because a pending payload may itself be null, as with an empty message; the
     * flag, not the payload, marks that something is waiting.
     */
    private static boolean pendingMessageDelivery = false;
    private static Function messageListener;
    /**
     * Pending data item slot, also a single slot that a newer change overwrites.
     */
    private static String pendingDataItemPath = null;
    private static LuaTable pendingDataItemTable = null;
    private static String pendingDataItemSource = null;
    private static boolean pendingDataItemDelivery = false;
    private static Function dataItemListener;

    public KonyWearableListenerService() {
        super();
    }

    @Override
    public void onCreate(){
        super.onCreate();
    }

    /**
     * Stores the callback and, if a data item is waiting, delivers it once to the new listener.
     * The pending slot is cleared even when the listener is null, so registering null drops the
     * stored item.
     */
    public static void setDataItemListener(Function listener) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "setDataItemListener is called");
        KonyWearableListenerService.dataItemListener = listener;
        if (KonyWearableListenerService.pendingDataItemDelivery) {
            if (listener != null) {
                KonyWearableListenerService.deliverDataItemPayload(KonyWearableListenerService.pendingDataItemPath, KonyWearableListenerService.pendingDataItemTable, KonyWearableListenerService.pendingDataItemSource);
            }
            KonyWearableListenerService.pendingDataItemDelivery = false;
            KonyWearableListenerService.pendingDataItemPath = null;
            KonyWearableListenerService.pendingDataItemTable = null;
            KonyWearableListenerService.pendingDataItemSource = null;
        }
    }

    /**
     * Same hand-off as setDataItemListener, applied to the message slot: any stored message goes
     * to the new listener, and the slot is always cleared afterwards.
     */
    public static void setMessageListener(Function listener) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "setMessageItemListener is called");
        KonyWearableListenerService.messageListener = listener;
        if (KonyWearableListenerService.pendingMessageDelivery) {
            if (KonyWearableListenerService.messageListener != null) {
                KonyWearableListenerService.deliverMessagePayload(KonyWearableListenerService.pendingMessagePath, KonyWearableListenerService.pendingMessagePayload, KonyWearableListenerService.pendingMessageSource);
            }
            KonyWearableListenerService.pendingMessageDelivery = false;
            KonyWearableListenerService.pendingMessagePath = null;
            KonyWearableListenerService.pendingMessagePayload = null;
            KonyWearableListenerService.pendingMessageSource = null;
        }
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent){
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "onMessageReceived is called, path = "+messageEvent.getPath());
        Object payload = null;

        // Get message data
        byte[] messageData = messageEvent.getData();
        if (messageData != null && messageData.length > 0) {
            try{
                // A decoder from newDecoder reports malformed or unmappable input as
                // CharacterCodingException instead of replacing characters, which is what triggers
                // the binary fallback below.
                payload = Charset.defaultCharset().newDecoder().decode(ByteBuffer.wrap(messageData)).toString();
            } catch (CharacterCodingException e) {
                //If we are not able to parse the message as String, parse it as binary
                payload = KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{messageData});
            }
        }

        deliverMessagePayload(messageEvent.getPath(), payload, messageEvent.getSourceNodeId());
    }


    @Override
    public void onDataChanged(DataEventBuffer dataEventBuffer) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, "onDataChanged is called ");

        // Only TYPE_CHANGED events produce a delivery; deleted items are ignored.
        for (DataEvent event : dataEventBuffer) {
            if (event.getType() == DataEvent.TYPE_CHANGED) {
                // DataItem changed
                KonyJSObject rawBytesObj = null;
                DataItem item = event.getDataItem();
                DataMap map = DataMapItem.fromDataItem(item).getDataMap();

                Bundle datamap = map.toBundle();
                LuaTable luaTable = null;
                // An empty data map leaves luaTable null, so the callback receives null as its
                // second argument.
                if (datamap.keySet().size() > 0) {
                    Set keys = datamap.keySet();
                    Iterator i = keys.iterator();

                    luaTable = new LuaTable(0, keys.size());

                    // Each key is copied by value type. Values of any other type, such as Integer,
                    // Long or nested maps, are left out of the table.
                    while (i.hasNext()) {
                        String key = ((String) i.next());
                        Object data = datamap.get(key);

                        if (data instanceof String) {
                            luaTable.setTable(key, (String) data);
                        } else if (data instanceof Double) {
                            luaTable.setTable(key, (Double) data);
                        } else if (data instanceof Boolean) {
                            luaTable.setTable(key, (Boolean) data);
                        } else if (data instanceof byte[]) {
                            rawBytesObj = (KonyJSObject) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{data});
                            luaTable.setTable(key, rawBytesObj);
                        } else if (data instanceof Asset) {
                            // Asset values carry no bytes of their own, so the content is fetched
                            // through the data client bound to the application context.
                            DataClient dataClient = Wearable.getDataClient(KonyApplication.getAppContext());
                            byte[] assetBytes;
                            // readAssetBytes blocks until the asset's descriptor is returned and
                            // the stream has been read fully, so a large asset delays this loop.
                            if ((assetBytes = KonyWearableListenerService.readAssetBytes((Asset) data, dataClient)) != null) {
                                rawBytesObj = (KonyJSObject) KonyJSVM.createJSObject("voltmx.types.RawBytes", new Object[]{assetBytes});
                            }
                            luaTable.setTable(key, rawBytesObj);
                        }
                    }
                }
                deliverDataItemPayload(item.getUri().getPath(), luaTable, item.getUri().getHost());
            } else if (event.getType() == DataEvent.TYPE_DELETED) {
                // DataItem deleted
            }
        }
    }

    /**
     * Packs path, payload and source as key0, key1 and key2, the callback's arguments in that
     * order. It then posts them with what = 1 and the listener as obj. With no listener and
     * appState equal to 1, the message is dropped rather than stored.
     */
    private static void deliverMessagePayload(String path, Object payload, String source) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, " deliverMessagePayload is called");
        if (KonyWearableListenerService.messageListener != null) {
            Bundle res = new Bundle(3); //Number of arguments passed to the callback
            res.putSerializable("key0", path);
            if(payload !=null){
                // The payload here is either the decoded String or the RawBytes object created in
                // onMessageReceived.
                res.putSerializable("key1", (Serializable) payload);
            }else{
                res.putSerializable("key1", null);
            }
            res.putSerializable("key2", source);

            // Message.obtain reuses a pooled instance. sendMessage queues it, so the callback runs
            // later on the main handler's thread, not on this one.
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = KonyWearableListenerService.messageListener;
            // Extra flags travel in the same bundle as the three arguments.
            res.putSerializable("hideProgress", true);
            res.putSerializable("keepVKBOpen", true);
            msg.setData(res);
            KonyMain.getMainHandler().sendMessage(msg);
        } else if (KonyMain.appState != 1) {
            // Keep the payload until a listener is registered
            KonyApplication.getKonyLoggerInstance().log(0, TAG, " isPendingMessageDelivery = true");
            KonyWearableListenerService.pendingMessagePath = path;
            KonyWearableListenerService.pendingMessagePayload = payload;
            KonyWearableListenerService.pendingMessageSource = source;
            KonyWearableListenerService.pendingMessageDelivery = true;
        }
    }

    /**
     * Same packing and posting as deliverMessagePayload, with the LuaTable, possibly null, as the
     * second argument. With no listener and appState equal to 1, the item is dropped.
     */
    private static void deliverDataItemPayload(String path, LuaTable payload, String source) {
        KonyApplication.getKonyLoggerInstance().log(0, TAG, " deliverDataItemPayload is called");
        if (KonyWearableListenerService.dataItemListener != null) {
            Bundle res = new Bundle(3); //Number of arguments passed to the callback
            res.putSerializable("key0", path);
            res.putSerializable("key1", payload);
            res.putSerializable("key2", source);

            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = KonyWearableListenerService.dataItemListener;
            res.putSerializable("hideProgress", true);
            res.putSerializable("keepVKBOpen", true);
            msg.setData(res);
            KonyMain.getMainHandler().sendMessage(msg);
        } else if (KonyMain.appState != 1) {
            // Keep the payload until a listener is registered
            KonyApplication.getKonyLoggerInstance().log(0, TAG, " isPendingDataItemDelivery = true");
            KonyWearableListenerService.pendingDataItemPath = path;
            KonyWearableListenerService.pendingDataItemTable = payload;
            KonyWearableListenerService.pendingDataItemSource = source;
            KonyWearableListenerService.pendingDataItemDelivery = true;
        }
    }

    /**
     * Returns the full content of the asset, or null when the asset is null, the descriptor
     * request fails or is interrupted, the stream is null, or reading throws IOException. The
     * reference stays empty until a complete read succeeds, so a partial read is never returned.
     */
    public static byte[] readAssetBytes(Asset item, DataClient dc) {
        if (item == null) {
            return null;
        }
        final AtomicReference<byte[]> reference = new AtomicReference<>();
        final Task<DataClient.GetFdForAssetResponse> futureGetFdForAssetResponse =
                dc.getFdForAsset(item);
        try {
            DataClient.GetFdForAssetResponse fdForAssetResponse =
                    Tasks.await(futureGetFdForAssetResponse);
            InputStream assetInputStream = fdForAssetResponse.getInputStream();
            if (assetInputStream != null) {
                //read target data here
                try (BufferedInputStream bis = new BufferedInputStream(assetInputStream);
                     ByteArrayOutputStream buf = new ByteArrayOutputStream();
                ) {
                    // Copies in 5 KB chunks (5 * 1024 = 5120 bytes). An asset of 12000 bytes takes
                    // reads of 5120, 5120 and 1760 before read returns -1.
                    byte[] bt = new byte[5 * 1024];
                    int len;
                    while ((len = bis.read(bt, 0, bt.length)) != -1) {
                        buf.write(bt, 0, len);
                    }
                    buf.flush();
                    reference.set(buf.toByteArray());
                } catch (IOException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "" + e.getMessage());
                } finally {
                    //close the stream
                    CommonUtil.closeQuietly(assetInputStream);
                }
            }
        } catch (ExecutionException | InterruptedException e) {
            KonyApplication.getKonyLoggerInstance().log(0, TAG, "" + e.getMessage());
        }
        return reference.get();
    }
}
