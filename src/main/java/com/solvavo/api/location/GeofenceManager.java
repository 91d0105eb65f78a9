/*
 * Registers circular geofences with the Play Services geofencing API and reports the results, and
 * later transitions, to a script callback. Requested geofences are validated and stored as
 * GeofenceRecord values in a table persisted under "geoFenceRequestIds". They are then submitted
 * in one request whose PendingIntent targets KonyGeoTransitionsIntentService. addGeofences
 * replaces the whole stored set when the table is non-empty, and restoreGeofences re-submits the
 * stored records. handleTransitionEvent sets the callback and flushes a pending transition. Every
 * outcome passes through sendGeofenceEvent, which does nothing until a callback is set.
 */
package com.solvavo.api.location;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofenceStatusCodes;
import com.google.android.gms.location.GeofencingApi;
import com.google.android.gms.location.GeofencingEvent;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import app.animation.PreferenceStore;
import com.solvavo.api.util.CommonUtil;

public final class GeofenceManager {

    /**
     * Script function that receives every event; while it is null, sendGeofenceEvent drops events,
     * including validation errors.
     */
    public Function callback;

    /**
     * Together with triggerEvent, marks a transition waiting to be delivered;
     * handleTransitionEvent sends it and then clears both fields.
     */
    public boolean eventPending;

    public GeofencingEvent triggerEvent;

    private static GeofenceManager instance;

    /**
     * Built on the first submission and reused for every later one.
     */
    private PendingIntent pendingIntent;

    private GeofenceManager() {
        this.eventPending = false;
        this.pendingIntent = null;
    }

    public static GeofenceManager getInstance() {
        return instance == null ? (instance = new GeofenceManager()) : instance;
    }

    public final void addGeofences(Object[] params) {
        Hashtable geofenceIDs = null;
        // Only a LuaTable first argument is handled; any other input is ignored and no event is
        // sent.
        if (params != null && params.length > 0) {
            if (params[0] instanceof LuaTable) {
                PreferenceStore prefStore = new PreferenceStore(KonyMain.getAppContext());
                Object persistedData = prefStore.getObject("geoFenceRequestIds");
                if (persistedData instanceof Hashtable) {
                    geofenceIDs = (Hashtable) persistedData;
                }
                // A non-empty stored table means geofences are already registered, so the whole
                // set is replaced rather than added to.
                if (geofenceIDs != null && geofenceIDs.size() > 0) {
                    replaceGeofences(params);
                    return;
                }
                registerGeofences(params);
            }
        }
    }

    public final void restoreGeofences() {
        PreferenceStore prefStore = new PreferenceStore(KonyMain.getAppContext());
        Object persistedData = prefStore.getObject("geoFenceRequestIds");
        Hashtable geofenceIDs = null;
        if (persistedData instanceof Hashtable) {
            geofenceIDs = (Hashtable) persistedData;
            // Rebuilds geofences from the stored records only; nothing is removed first and the
            // stored table is left unchanged.
            if (geofenceIDs.size() > 0) {
                Enumeration<String> keys = geofenceIDs.keys();
                ArrayList geofenceList = new ArrayList();
                while (keys.hasMoreElements()) {
                    String key = keys.nextElement();
                    GeofenceRecord record = (GeofenceRecord) geofenceIDs.get(key);
                    Geofence geofence = buildGeofence(record.getRequestId(), record.getLatitude(),
                            record.getLongitude(), record.getRadius());
                    geofenceList.add(geofence);
                }
                if (geofenceList.size() > 0) {
                    submitGeofences(geofenceList);
                }
            }
        }
    }

    private void registerGeofences(Object[] params) {
        PreferenceStore prefStore = new PreferenceStore(KonyMain.getAppContext());
        Hashtable geofenceIDs = null;
        Object persistedData = prefStore.getObject("geoFenceRequestIds");
        // Starting from the stored table makes IDs saved by earlier calls count as duplicates.
        if (persistedData instanceof Hashtable) {
            geofenceIDs = (Hashtable) persistedData;
        } else {
            geofenceIDs = new Hashtable();
        }
        LuaTable geofenceList = (LuaTable) params[0];
        ArrayList validGeofenceList = new ArrayList();
        // Each invalid entry sends one error event and is skipped, and the rest of the list is
        // still processed. Elements that are not tables are skipped without an event.
        for (Object record : geofenceList.list) {
            if (record instanceof LuaTable) {
                LuaTable control = (LuaTable) record;
                String geofenceID = null;
                Object id;
                // A null conversion reports code 101 with no ID and zero coordinates; otherwise
                // the result is cast to String.
                if ((id = CommonUtil.convertValue(control.getTable("geofenceID"), 2)) != null) {
                    geofenceID = (String) id;
                } else {
                    sendGeofenceEvent(null, 0.0, 0.0, "ERROR", "101", "Invalid Parameter geofenceID");
                    continue;
                }

                Double lat = null;
                Object latitude;
                if ((latitude = CommonUtil.convertValue(control.getTable("lat"), 1)) != null) {
                    lat = (Double) latitude;
                } else {
                    sendGeofenceEvent(geofenceID, 0.0, 0.0, "ERROR", "101", "Invalid Parameter latitude");
                    continue;
                }
                Double lng = null;
                Object longitude;
                if ((longitude = CommonUtil.convertValue(control.getTable("lon"), 1)) != null) {
                    lng = (Double) longitude;
                } else {
                    sendGeofenceEvent(geofenceID, 0.0, 0.0, "ERROR", "101", "Invalid Parameter longitude");
                    continue;
                }

                Float radius;
                Object radiusValue;
                // The radius is converted to a string and parsed, so "150.5" gives 150.5f. A
                // non-numeric value reports code 101 together with the already parsed coordinates.
                if ((radiusValue = CommonUtil.convertValue(control.getTable("radius"), 2)) != null) {
                    try {
                        radius = Float.parseFloat((String) radiusValue);
                    } catch (Exception e) {
                        sendGeofenceEvent(geofenceID, lat, lng, "ERROR", "101", "Invalid Parameter radius");
                        continue;
                    }
                } else {
                    sendGeofenceEvent(geofenceID, 0.0, 0.0, "ERROR", "101", "Invalid Parameter radius");
                    continue;
                }
                // The check also sees entries added earlier in this loop: if two entries both use
                // ID "A", the first is registered and the second reports code 100 "Duplicate
                // Geofence".
                if (geofenceIDs.containsKey(geofenceID)) {
                    sendGeofenceEvent(geofenceID, lat, lng, "ERROR", "100", "Duplicate Geofence");
                    continue;
                }
                try {
                    // If building throws, its message is appended to a 101 error and nothing is
                    // stored for that entry, because put only runs after a successful build.
                    Geofence geofence = buildGeofence(geofenceID, lat, lng, radius);
                    validGeofenceList.add(geofence);
                    GeofenceRecord data = new GeofenceRecord(geofenceID, lat, lng, radius);
                    geofenceIDs.put(geofenceID, data);
                } catch (Exception e) {
                    sendGeofenceEvent(geofenceID, lat, lng, "ERROR", "101", "Invalid Parameter " + e.getMessage());
                }
            }
        }
        // The table is written before submission, so records stay stored even if the system call
        // below fails. It is also written when no entry was valid.
        prefStore.write("geoFenceRequestIds", geofenceIDs);
        if (validGeofenceList.size() > 0) {
            submitGeofences(validGeofenceList);
        }
    }

    private static Geofence buildGeofence(String geofenceID, Double lat, Double lng, Float radius) {
        // Every geofence built here never expires and reports both entry and exit.
        return new Geofence.Builder().setRequestId(geofenceID).setCircularRegion(lat, lng, radius)
                .setExpirationDuration(Geofence.NEVER_EXPIRE)
                .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
                .build();
    }

    private void submitGeofences(ArrayList geofenceList) {
        // blockingConnect and await block the calling thread for up to 1 s and 2 s, so this must
        // not run on the main thread.
        GoogleApiClient mLocationClient = new GoogleApiClient.Builder(KonyMain.getAppContext())
                .addApi(LocationServices.API)
                .build();
        ConnectionResult connectionResult = mLocationClient.blockingConnect(1000, TimeUnit.MILLISECONDS);
        if (connectionResult.isSuccess()) {
            try {
                GeofencingApi geofenceStore = LocationServices.GeofencingApi;
                GeofencingRequest.Builder geofenceRequestbuilder = new GeofencingRequest.Builder();
                // With the entry initial trigger, a geofence the device is already inside fires an
                // entry transition as soon as it is added.
                geofenceRequestbuilder.setInitialTrigger(Geofence.GEOFENCE_TRANSITION_ENTER);
                geofenceRequestbuilder.addGeofences(geofenceList);
                GeofencingRequest geofenceRequest = geofenceRequestbuilder.build();
                PendingResult addGeofences = geofenceStore.addGeofences(mLocationClient, geofenceRequest,
                        pendingIntent != null ? pendingIntent : (pendingIntent = PendingIntent
                                .getService(KonyMain.getAppContext(), 0,
                                        new Intent(KonyMain.getAppContext(), KonyGeoTransitionsIntentService.class),
                                        PendingIntent.FLAG_UPDATE_CURRENT)));
                Result addGeoStatus = addGeofences.await(2000, TimeUnit.MILLISECONDS);
                // System failures are reported as code 102 with an empty ID and zero coordinates,
                // using the text from GeofenceStatusCodes.
                if (!addGeoStatus.getStatus().isSuccess()) {
                    sendGeofenceEvent("", 0.0, 0.0,
                            "ERROR", "102",
                            GeofenceStatusCodes.getStatusCodeString(addGeoStatus.getStatus().getStatusCode()));
                }
            } catch (SecurityException e) {
                sendGeofenceEvent("", 0.0, 0.0, "ERROR", "102", "Error while adding geofence " + e.getMessage());
            } catch (Exception e) {
                sendGeofenceEvent("", 0.0, 0.0, "ERROR", "102", "Error while adding geofence " + e.getMessage());
            }
        }
        // The client is disconnected here whether or not the connection or the submission
        // succeeded.
        if (mLocationClient != null) {
            mLocationClient.disconnect();
        }
    }

    public final void replaceGeofences(Object[] params) {
        PreferenceStore prefStore = new PreferenceStore(KonyMain.getAppContext());
        Hashtable geofenceIDs = null;
        Object persistedData = prefStore.getObject("geoFenceRequestIds");
        // With no stored geofences there is nothing to remove, so this becomes a plain
        // registration.
        if (!(persistedData instanceof Hashtable) || ((Hashtable) persistedData).isEmpty()) {
            if (params != null) {
                registerGeofences(params);
            }
            return;
        }
        if (persistedData instanceof Hashtable) {
            geofenceIDs = (Hashtable) persistedData;
            if (geofenceIDs.size() > 0) {
                GoogleApiClient mLocationClient = new GoogleApiClient.Builder(KonyMain.getAppContext())
                        .addApi(LocationServices.API)
                        .build();
                ConnectionResult mConnectionResult = mLocationClient.blockingConnect(1000, TimeUnit.MILLISECONDS);
                if (mConnectionResult.isSuccess()) {
                    // Removal is by the stored IDs, which are the keys of the persisted table.
                    ArrayList geofenceList = Collections.list(geofenceIDs.keys());
                    try {

                        Result removeGeoStatus = LocationServices.GeofencingApi.removeGeofences(mLocationClient,
                                geofenceList).await(2000, TimeUnit.MILLISECONDS);
                        // Only a successful removal clears the stored table. If removal fails, the
                        // old IDs remain and registerGeofences rejects any requested geofence that
                        // reuses one: with "A" stored and removal failing, a new "A" gets code
                        // 100.
                        if (removeGeoStatus.getStatus().isSuccess()) {
                            geofenceIDs.clear();
                            prefStore.write("geoFenceRequestIds", geofenceIDs);
                        } else {
                            sendGeofenceEvent("", 0.0, 0.0,
                                    "ERROR", "102",
                                    "Error while removing geofence " + GeofenceStatusCodes
                                            .getStatusCodeString(removeGeoStatus.getStatus().getStatusCode()));
                        }
                        // Registration runs after the removal attempt whether or not it succeeded,
                        // and the catch below discards exceptions from either step.
                        if (params != null) {
                            registerGeofences(params);
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // When the connection fails, the stored table is left as it is and
                    // registration still runs against it.
                    sendGeofenceEvent("", 0.0, 0.0, "ERROR", "102", "Error while removing geofence");
                    if (params != null) {
                        registerGeofences(params);
                    }
                }
                if (mLocationClient != null) {
                    mLocationClient.disconnect();
                }
            }
        }
    }

    public final void handleTransitionEvent(Object[] params) {
        if (params != null && params.length > 0) {
            // Only a Function replaces the callback, so passing any other value keeps the previous
            // one.
            if (params[0] != null && params[0] instanceof Function) {
                this.callback = (Function) params[0];
            }
            // One event is sent for each triggering geofence, all sharing the same triggering
            // location and transition name. Clearing the pending state afterwards means each
            // transition is delivered only once.
            if (this.eventPending && this.triggerEvent != null) {
                Iterator geofenceIterator = this.triggerEvent.getTriggeringGeofences().iterator();
                while (geofenceIterator.hasNext()) {
                    Geofence geofence = (Geofence) geofenceIterator.next();
                    sendGeofenceEvent(geofence.getRequestId(), this.triggerEvent.getTriggeringLocation().getLatitude(),
                            this.triggerEvent.getTriggeringLocation().getLongitude(),
                            KonyGeoTransitionsIntentService.getTransitionType(this.triggerEvent.getGeofenceTransition()),
                            null, null);
                }
                this.triggerEvent = null;
                this.eventPending = false;
            }
        }
    }

    public final void sendGeofenceEvent(String geofenceID, double lat, double lng, String state, String errorCode,
            String errorMessage) {
        if (this.callback != null) {
            Message message = Message.obtain();
            message.what = 7;
            message.obj = callback;
            Bundle data = new Bundle();
            LuaTable eventTable = new LuaTable();
            eventTable.setTable("geofenceID", geofenceID);
            eventTable.setTable("state", state);
            eventTable.setTable("lat", lat);
            eventTable.setTable("lon", lng);
            // Only ERROR events carry errorInfo; other states send just the ID, state and
            // coordinates.
            if (state.equals("ERROR")) {
                LuaTable errorInfo = new LuaTable();
                errorInfo.setTable("errorCode", errorCode);
                errorInfo.setTable("errorMessage", errorMessage);
                eventTable.setTable("errorInfo", errorInfo);
            }
            data.putSerializable("key0", eventTable);
            message.setData(data);
            // The event table travels in the Bundle under "key0" with the callback as the message
            // object, and it is posted to the KonyMain handler instead of being invoked on the
            // caller's thread.
            KonyMain.getHandler().sendMessage(message);
        }
    }
}
