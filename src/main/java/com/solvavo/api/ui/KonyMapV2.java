/*
 * Hosts a Google Maps map inside a fragment and maps the script-side map widget onto it: location,
 * polyline and circle pins become markers, and polylines, polygons and circles become map shapes,
 * all described by LuaTable data. Calls made before the GoogleMap exists mostly store their input
 * (pin lists, zoom, display mode, a pending pin) for initGoogleMap to replay once setGoogleMap
 * delivers the map. Each camera change is captured into a MapBounds snapshot that feeds
 * getMapBounds, the bounds listener and the saved state used to restore the camera later. Marker
 * taps, info-window clicks and map clicks are routed to the widget's listeners. With multiple
 * callouts enabled, a pin's callout view is rendered together with its pin image into a single
 * marker icon instead of an info window.
 */
package com.solvavo.api.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.PaintDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import app.animation.FlexNativeView;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.json.JSONException;
import org.json.JSONObject;

import automation.AutomationManager;
import app.animation.KonyImage;
import app.network.ImageHelper;
import com.solvavo.api.util.Base64Codec;
import app.bridge.CircleUtil;
import app.bridge.ColorUtil;
import app.bridge.ImageCache;
import app.animation.RuntimePermissions;
import app.bridge.StorageDirs;

/**
 * Each GoogleMap listener interface implemented here is registered on the map in initGoogleMap;
 * the pin lists, default pin images, shape line defaults and listeners it reads are not declared
 * in this class and come from KonyMap.
 */
public class KonyMapV2 extends KonyMap implements
        GoogleMap.OnCameraChangeListener,
        GoogleMap.OnInfoWindowClickListener,
        GoogleMap.OnMapClickListener,
        GoogleMap.OnMarkerClickListener,
        NamedWidget
{
    private static String logTag = "KonyMapV2";
    /**
     * Looked up or created in getViewObject; setBounds and animateToBounds cast it to reach its
     * map view, so getViewObject must have run before either is used.
     */
    public Fragment mapFragment;
    /**
     * Null until setGoogleMap delivers the map and again after cleanup removes the fragment; most
     * methods check it and either store their input for initGoogleMap to replay or do nothing.
     */
    public GoogleMap googleMap = null;
    /**
     * Zoom used by every animateToPin call; set by setZoomLevel and refreshed from the live camera
     * whenever getZoomLevel runs, which onCameraChange does on each camera move.
     */
    public float zoomLevel = 1.0f;
    public boolean autoZoomEnabled = false;
    private PinDialog pinDialog = null;
    private boolean myLocationEnabled = false;
    private boolean multipleCallouts = false;  //default false
    private boolean autoCenterPin = true;  //default true, if false does not center the pin automatically while clicking on it.
    /**
     * Kept so initGoogleMap can apply the toolbar setting when setToolBarControls was called
     * before the map existed.
     */
    private boolean toolBarEnabled = true;

    /**
     * When true and a saved mapBounds state exists, initGoogleMap skips its usual pin and polyline
     * camera moves and restores the saved camera instead.
     */
    public boolean retainMapPositionOnRestore = false;
    /**
     * Set by notifyMapLoaded from whichever map-loaded callback was installed last, and cleared
     * again by cleanup.
     */
    public boolean mapIsLoaded = false;
    /**
     * Timestamp suffix appended to mapWidgetId so that each instance gets its own fragment tag;
     * cleanup sets it back to null.
     */
    public String widgetTagSuffix = null;
    /**
     * Created on first use inside loadPinImage; it is only consulted for resource-name images in
     * the branch guarded by the app type check.
     */
    private ImageCache imageCache = null;

    /**
     * Camera snapshot written by storeMapBounds on each camera change. The projection is kept so
     * getMapBounds can compute the visible corners later, and the same object is handed to the
     * state listener for a later restore.
     */
    public class MapBounds
    {
        public double latitude, longitude;
        public Projection projection;
        public float bearing, tilt, zoom;
    };

    /**
     * Stays null until the first camera change, so getMapBounds returns an empty table before
     * then.
     */
    public KonyMapV2.MapBounds mapBounds = null;
    /**
     * Map position of a tap, tested against callout bounds in onMarkerClick; that method only
     * reads it.
     */
    public LatLng tapLocation = null;
    /**
     * Live polylines keyed by shape id. The inherited polylines map holds the script tables they
     * were drawn from; this one holds the map objects that must be removed or replaced.
     */
    public Hashtable <String, Polyline> polylines2 = new Hashtable<String, Polyline>();
    public Hashtable <String, Polygon> polygons = new Hashtable<String, Polygon>();
    public Hashtable <String, Circle> circles = new Hashtable<String, Circle>();
    /**
     * Last pin tapped or animated to; the dialog's select icon and the recorded automation events
     * report this pin, not necessarily the marker just clicked.
     */
    private LocationPin selectedPin = null;
    /**
     * Pin requested by animateToPin before the map existed; initGoogleMap animates to it unless a
     * camera restore is due, and the next animateToPin with a map clears it. Only the most recent
     * request is kept.
     */
    private LocationPin pendingPin = null;

    public KonyMapV2(Context c) {
        super(c);
        KonyApplication.getKonyLoggerInstance().log(0, logTag, "creating KonyMapV2");
        
        // FOCUS_AFTER_DESCENDANTS lets child views such as the map take focus first, and this view
        // only when none of them wants it.
        this.setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
    }

    /**
     * Entry point once the map object is ready; everything deferred while googleMap was null is
     * applied by initGoogleMap right away.
     */
    public void setGoogleMap(GoogleMap map)
    {
        googleMap = map;
        initGoogleMap();
    }

    /**
     * Replays stored settings onto the new map in a fixed order: listeners and UI settings, then
     * markers and shapes, then the ready callback, location layer, pending pin and finally the
     * restored camera. The restore runs last so its camera position overrides the zoom animation
     * and any pin or polyline navigation started earlier in this method.
     */
    private void initGoogleMap() {
        
        if (googleMap != null) {
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "GoogleMap Initialized");
            
            googleMap.setOnMapClickListener(this);
            googleMap.setOnMarkerClickListener(this);
            // zoomLevel may have been set before the map existed, so it is applied to the camera
            // here.
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoomLevel));
            setDisplayMode(this.displayMode);
            setZoomControls(this.bZoomControl);
            setToolBarControls(toolBarEnabled);
            googleMap.setInfoWindowAdapter(new CalloutInfoWindowAdapter());
            googleMap.setOnInfoWindowClickListener(this);
            googleMap.setOnCameraChangeListener(this); 
            
            // Location pins go first, with navigation to the first pin suppressed when a restore
            // is due; circle and polyline pins follow and never move the camera.
            addLocationDataPinsToMap(!checkIfMapIsToBeRestored()); //if map is to be restored then restored map position has to be respected.
            addCirclePinsToMap();
            addPolylinePinsToMap(); 
            
            drawAllPolylines(!checkIfMapIsToBeRestored());
            
            // The ready listener runs after markers and shapes exist, so it can query or change
            // them.
            if(mapReadyListener != null){
                mapReadyListener.onMapReady();
            }
            
            // This callback is replaced whenever setBounds or animateToBounds runs while the map
            // view is not shown; those replacements call notifyMapLoaded themselves so the loaded
            // state still updates.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                
                @Override
                public void onMapLoaded() {
                    notifyMapLoaded();
                }
            });
            
            // Re-applied here because a call made while googleMap was null only stored the flag.
            setMyLocationEnabled(myLocationEnabled);
            
            // In the restore case the pending pin is left untouched without animating; it stays
            // set until the next animateToPin with a map clears it.
            if(pendingPin != null &&  !checkIfMapIsToBeRestored()){
                animateToPin(pendingPin);
            }
            
            setRestoredBoundsToMap();
            
        }
    }
    
    @Override
    public boolean checkIfMapIsToBeRestored(){
        
        // All three are needed: the flag from setMapPositionToBeRestored, a state listener, and a
        // non-nil saved mapBounds entry, which storeMapBounds writes on every camera change.
        if(retainMapPositionOnRestore && this.stateChangeListener != null && this.stateChangeListener.getState("mapBounds") != LuaNil.nil){
            return true;
        }
        return false;
    }
    
    @Override
    public void setMyLocationEnabled(Boolean enabled) {
        // The flag is stored before the permission check so that the asynchronous permission
        // callback applies the value current when the result arrives, not necessarily the one
        // passed here.
        myLocationEnabled = enabled;

        if (enabled) {
        	// When checkPermission returns 50002 for this request code the layer is switched on at
        	// once; otherwise a request is made under the same code, the callback compares its
        	// result with 50002, and any other result is only logged.
        	int reqCode = 192;
            if (RuntimePermissions.checkPermission(reqCode) == 50002) {
                if (googleMap != null) {
                	googleMap.setMyLocationEnabled(myLocationEnabled);
                }
            }
            else {
                RuntimePermissions.requestPermissions(reqCode, new RuntimePermissions.PermissionCallback()
                {
                    @Override
                    public void onPermissionsResult(int result)
                    {
                        if (result == 50002) {
                        	if (googleMap != null) {
	                        	googleMap.setMyLocationEnabled(KonyMapV2.this.myLocationEnabled);
                        	}
                        }
                        else {
                            KonyApplication.getKonyLoggerInstance().log(0, KonyMapV2.getLogTag(), "Insufficient permissions for setMyLocationEnabled API");
                        }
                    }
                });
            }
        }
        else {
            // Disabling needs no permission check, so it is applied directly when the map exists.
            if (googleMap != null) {
            	googleMap.setMyLocationEnabled(myLocationEnabled);
            }
        }
    }

    @Override
    public void setMapPositionToBeRestored(boolean value){
        retainMapPositionOnRestore = value;
    }

    @Override
    public void addLocationDataPinsToMap(Boolean shouldAnimateCenterPinToZoom) {

        int length = pinLocations.size();
        if(googleMap != null && length > 0 ) {

            for (int index = 0; index < length; index++)
            {
                // Passing null makes createUpdateMarker add a new marker rather than move an
                // existing one.
                createUpdateMarker(null, pinLocations.get(index));
            }
            //Navigate to the first pin only if that pin asks for auto centering.
            if(shouldAnimateCenterPinToZoom && pinLocations.get(0).autoCenter) {
                animateToPin(pinLocations.get(0));
            }
        }
    }

    /**
     * Picks the pin image in priority order: the pin's own image source, its image config, the
     * widget's default image, then the default image config, with a bundled file name as the last
     * choice. A plain source is loaded as a resource name; a config supplies the source and a
     * numeric source type, which must be present because it is cast to Double. Returns a
     * BitmapDescriptor or BitmapDrawable according to retDescriptor.
     */
    private Object resolvePinImage(LocationPin pin, boolean retDescriptor) {
        
        if (pin == null) {
            return null;
        }
        
        Object image = null;
        int source_type = PIN_IMG_SRC_TYPE_RESOURCES;
        if(pin.pinImageSource != null) {
            image = pin.pinImageSource;
        }
        else {
            if(pin.pinImageConfig != null) {
                image = pin.pinImageConfig.getTable(PROP_PIN_SOURCE);
                source_type = ((Double)pin.pinImageConfig.getTable(PROP_PIN_SOURCE_TYPE)).intValue();
            }
            else if(defaultPinImage != null){
                image = defaultPinImage;                
            }
            else if(defaultPinImageConfig != null){
                image = defaultPinImageConfig.getTable("source");
                source_type = ((Double)defaultPinImageConfig.getTable(PROP_PIN_SOURCE_TYPE)).intValue();
            }
        }
        
        if(image == null) {
        	// Reached when nothing is configured or a config's source entry is null; a LuaNil
        	// source passes this check and makes loadPinImage return null, so the marker keeps its
        	// default icon.
        	image = "ic_map_marker_icon.png";
        }
        
        return loadPinImage(image, source_type, true, retDescriptor);
    }

    /**
     * Image drawn beneath a callout: the pin's focus image source or focus image config wins, and
     * when neither yields an image it falls back to resolvePinImage with the same retDescriptor.
     */
    private Object resolvePinSource(LocationPin pin, boolean retDescriptor) {
        
        if (pin == null) {
            return null;
        }
        
        Object image = null;
        int source_type = PIN_IMG_SRC_TYPE_RESOURCES;
        if(pin.focusImageSource != null) {
            image = pin.focusImageSource;
        }
        else {
            if (pin.focusImageConfig == null) {
                return resolvePinImage(pin, retDescriptor);
            }
            else {
                image = pin.focusImageConfig.getTable(PROP_PIN_SOURCE);
                source_type = ((Double)pin.focusImageConfig.getTable(PROP_PIN_SOURCE_TYPE)).intValue();
            }
        }
        
        if(image == null) {
            return resolvePinImage(pin, retDescriptor);
        }
        
        return loadPinImage(image, source_type, true, retDescriptor);
    }

    /**
     * Loads one image by source type, returning a BitmapDescriptor when retDescriptor is true and
     * a BitmapDrawable otherwise; null or LuaNil input returns null. Drawable results return as
     * soon as decoding succeeds, while descriptor results collect in o and fall through to the
     * fallback at the end.
     */
    private Object loadPinImage(Object image, int image_type, boolean required, boolean retDescriptor) {
        
        if (image == null || image == LuaNil.nil) {
            return null;
        }
        
        Object o = null;
        // Resource names first try a cached file in the images directory when getAppType returns
        // 3, then an app resource id. This branch never calls loadDefaultPinImage, so an
        // unresolved name goes straight to the final fallback below.
        if(image_type == PIN_IMG_SRC_TYPE_RESOURCES) {
            if (KonyMain.getAppType() == 3) {
                String savePath = StorageDirs.getInstance().getImagesPath();
                if (imageCache == null) {
                    imageCache = new ImageCache();
                }
                // The cached file for this name under savePath is used only if it exists on disk;
                // otherwise the resource id lookup below runs.
                File image_file = imageCache.getCachedFile(savePath, image.toString());
                if (image_file.exists()) {
                    if(retDescriptor) {
                        o = BitmapDescriptorFactory.fromPath(image_file.getAbsolutePath());
                    }
                    else {
                        Bitmap bmp = BitmapFactory.decodeFile(image_file.getAbsolutePath());
                        return new BitmapDrawable(getResources(),bmp);
                    }
                }
            }
            
            if (o == null) {
                // An id of 0 is treated as not found and leaves o null.
                int resid = KonyMain.getActContext().getResourceID(image.toString());
                if (resid != 0) {
                    if(retDescriptor) {
                        o = BitmapDescriptorFactory.fromResource(resid);
                    }
                    else {
                        Bitmap bmp = BitmapFactory.decodeResource(getResources(), resid);          
                        return new BitmapDrawable(getResources(),bmp);
                    }
                }
            }
        }
        else if(image_type == PIN_IMG_SRC_TYPE_FILE_PATH) {
            // File paths are used exactly as given; a missing file is logged and, when required,
            // replaced by the default pin image.
            if(new File(image.toString()).exists()) {
                if(retDescriptor) {
                    o = BitmapDescriptorFactory.fromPath(image.toString());
                }
                else {
                    Bitmap bmp = BitmapFactory.decodeFile(image.toString());
                    return new BitmapDrawable(getResources(), bmp);
                }
            }            
            else {
                KonyApplication.getKonyLoggerInstance().log(0,  logTag, "Pin image not found for given file path");
            }
            // required is false only on the call from loadDefaultPinImage, which stops the two
            // methods from calling each other without end when the default image itself cannot be
            // loaded.
            if(o == null && required){
                o = loadDefaultPinImage(retDescriptor);
            }
        }
        else if(image_type == KonyMap.PIN_IMG_SRC_TYPE_BASE64) {
            try {
                // The cast means the source must be a String; any exception here, including a bad
                // cast or invalid Base64, is logged and treated as no image, falling to the
                // default below.
                byte[] data = Base64Codec.decode((String)image);
                ByteArrayInputStream bais = new ByteArrayInputStream(data);
                Bitmap bmp = BitmapFactory.decodeStream(bais);
                // correctOrientation receives both the raw bytes and the decoded bitmap, and runs
                // only when decoding succeeded at or above the checked SDK level.
                if(KonyMain.mSDKVersion >= Build.VERSION_CODES.HONEYCOMB && bmp != null) {
                    bmp = ImageHelper.correctOrientation(data,bmp);
                }
                bais.close();
                
                if(bmp != null) {
                    if(retDescriptor) {
                        o = BitmapDescriptorFactory.fromBitmap(bmp);
                    }
                    else {
                        return new BitmapDrawable(getResources(), bmp);
                    }
                }
            }
            catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0,  logTag, ""+e.getMessage());
            }
            if(o == null && required){
                o = loadDefaultPinImage(retDescriptor);
            }
        }
        else if(image_type == PIN_IMG_SRC_TYPE_IMAGE) {
            try {
                // Only instances of the imported image wrapper class are accepted; any other
                // object, or one without a bitmap, falls through to the default image.
                if(image instanceof KonyImage) {
                    Bitmap bmp = ((KonyImage)image).getBitmap();
                    if (bmp != null) {
                        if(retDescriptor) {
                            o = BitmapDescriptorFactory.fromBitmap(bmp);
                        }
                        else {
                            return new BitmapDrawable(getResources(), bmp);
                        }
                    }
                }
            } catch (Exception e) {
                KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(e));
            }
            if(o == null && required){
                o = loadDefaultPinImage(retDescriptor);
            }
        }
        else {
            if(required){
                o = loadDefaultPinImage(retDescriptor);
            }
        }
        
        // Last resort when nothing loaded: descriptors become the built-in azure marker, while
        // drawables use a custom_map_marker_icon drawable if the app has one and are otherwise
        // returned as null.
        if(o == null) {
            if(retDescriptor) {
                o = BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_AZURE);
            }
            else {
                int pinImageIdentifier = KonyMain.getAppContext().getResources().getIdentifier("custom_map_marker_icon", "drawable", KonyMain.getAppContext().getPackageName());
                if (pinImageIdentifier != 0) {
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), pinImageIdentifier);                        
                    return new BitmapDrawable(getResources(), bmp);
                }
            }
        }
        
        return o;
    }

    /**
     * Loads the widget's default pin image, or the bundled file name when none is configured, with
     * required false so a failure ends in loadPinImage's final fallback instead of recursing.
     */
    private Object loadDefaultPinImage(boolean retDescriptor) {
        
        Object image = null;
        int source_type = PIN_IMG_SRC_TYPE_RESOURCES;
        if(defaultPinImage != null) {
            image = defaultPinImage;
        }
        else {
            if(defaultPinImageConfig != null){
                image = defaultPinImageConfig.getTable(PROP_PIN_SOURCE);
                source_type = ((Double)defaultPinImageConfig.getTable(PROP_PIN_SOURCE_TYPE)).intValue();
            }
            else {
                image = "ic_map_marker_icon.png";
            }
        }
        
        return loadPinImage(image, source_type, false, retDescriptor);
    }

    /**
     * Turns the configured anchor type into marker anchor fractions, where (0,0) is the image's
     * top-left and (1,1) its bottom-right. Returns null when the pin has only a plain image
     * source, when no config or anchor is set, or when the anchor is LuaNil or an unknown type;
     * createUpdateMarker then leaves the marker's anchor unchanged.
     */
    private float[] getPinAnchorOffset(LocationPin pin) {
        
        if (pin == null) {
            return null;
        }
        
        float[] anchor_offset = null;
        Object anchor = null;
        if(pin.pinImageConfig != null) {
            anchor = pin.pinImageConfig.getTable(PROP_PIN_ANCHOR);
        }
        else if(pin.pinImageSource != null) {
            //use down center
        }
        else if(this.defaultPinImageConfig != null) {
            anchor = defaultPinImageConfig.getTable(PROP_PIN_ANCHOR);
        }
        
        if(anchor != null) {
            
            int anchor_type = -1;
            if(anchor != LuaNil.nil && anchor != null) {
                // The converted value is cast to Double and truncated to an int, so a fractional
                // value such as 3.9 selects type 3.
                anchor = CommonUtil.convertValue(anchor, 1);
                if(anchor != null) {
                    anchor_type = ((Double)anchor).intValue();
                }
            }
            
            if(anchor_type == PIN_IMG_ANCHOR_TOP_LEFT) {
                anchor_offset = new float[] {
                        0.0f, 0.0f
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_TOP_RIGHT) {
                anchor_offset = new float[] {
                        1.0f, 0.0f
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_TOP_CENTER) {
                anchor_offset = new float[] {
                        0.5f, 0.0f
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_CENTER) {
                anchor_offset = new float[] {
                        0.5f, 0.5f
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_BOTTOM_LEFT) {
                anchor_offset = new float[] {
                        0.0f, 1.0f
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_BOTTOM_RIGHT) {
                anchor_offset = new float[] {
                        1.0f, 1.0f
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_BOTTOM_CENTER) {
                // Example: a bottom-center anchor yields (0.5, 1.0), which places the middle of
                // the image's lower edge on the pin's coordinate.
                anchor_offset = new float[] {
                        0.5f, 1.0f
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_MIDDLE_LEFT) {
                anchor_offset = new float[] {
                        0.0f, 0.5f
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_MIDDLE_RIGHT) {
                anchor_offset = new float[] {
                        1.0f, 0.5f
                };
            }
        }
        
        return anchor_offset;
    }

    @Override
    public View getViewObject() {
        
        FragmentManager fragmentManager = KonyMain.getActContext().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        //Setting the widgetTagSuffix if not available, so that a new map widget will be created for each KonyMapV2 object.
        if(widgetTagSuffix == null){
            // The suffix is appended only while widgetTagSuffix is null; after cleanup resets it,
            // the next call appends a further timestamp to an id that already carries the previous
            // one.
            widgetTagSuffix = "" + System.currentTimeMillis();
            //adding the suffix to the widget identifier of KonyMap.
            mapWidgetId = mapWidgetId+ widgetTagSuffix ;
        }

        // Reusing a fragment found under the same tag keeps a single map fragment per widget id
        // across repeated calls.
        mapFragment = fragmentManager.findFragmentByTag(mapWidgetId);

        if (mapFragment == null) {
            mapFragment = new KonyMapV2Fragment();
            ((KonyMapV2Fragment)mapFragment).setKonyMap(this);
            fragmentTransaction.add(mapWidgetHashCode, mapFragment, mapWidgetId);
            // commitAllowingStateLoss lets the add go through even after the activity has saved
            // its state, at the cost of the add not being part of that saved state.
            fragmentTransaction.commitAllowingStateLoss();               
        }

        requestLayout();

        return this;
    }

    @Override
    public void setWeight(float weightstr)
    {
        // Width is zeroed so the size along that axis comes from the weight alone rather than from
        // a fixed width plus a share of leftover space.
        parentlayout.width = 0;
        parentlayout.weight = weightstr;
    }

    @Override
    public void setZoomLevel(float zoom) {
        if(googleMap != null) {
            googleMap.animateCamera(CameraUpdateFactory.zoomTo(zoom));
        }
        zoomLevel = zoom;
    }

    @Override
    public float getZoomLevel() {
        if(googleMap != null) {
            zoomLevel = googleMap.getCameraPosition().zoom;
        }
        return zoomLevel;
    }
    
    @Override
    public void loadMapStyle(Object file, Object callback) {
        
        if (googleMap == null) {
            return;
        }
        
        boolean success = false;
        try {
            if (file instanceof String) {
                // An unknown name gives id 0, which loadRawResourceStyle reports as
                // Resources.NotFoundException, caught and logged below.
                int resourceId = getResources().getIdentifier((String)file, "raw", KonyMain.getAppContext().getPackageName());
                MapStyleOptions styleOptions = MapStyleOptions.loadRawResourceStyle(KonyMain.getAppContext(), resourceId);
                success = googleMap.setMapStyle(styleOptions);
            } else {
                success = googleMap.setMapStyle(null);
            }
        } catch (Resources.NotFoundException rnf){
            KonyApplication.getKonyLoggerInstance().log(0, logTag, "Resource Not Found" + rnf.getMessage());
        } catch (Exception e){
            KonyApplication.getKonyLoggerInstance().log(0, logTag, e.getMessage());
        } finally {
            
            sendStyleMessage(callback, file, success);
        }
    }

    /**
     * Posts the style result to the main handler as message 1 with the callback object; the bundle
     * carries success under key0, the file name or LuaNil under key1, and two flags. Nothing is
     * sent when no callback was given.
     */
    private void sendStyleMessage(Object callback, Object file, boolean success) {
        
        if (callback == null) {
            return;
        }
        
        Message msgCallBackMessage = Message.obtain();
        msgCallBackMessage.what = 1;
        msgCallBackMessage.obj = callback;

        Bundle bundle = new Bundle(3);
        bundle.putSerializable("key0", new Boolean(success));
        if (file instanceof String) {
            bundle.putSerializable("key1", (String)file);
        } else {
            bundle.putSerializable("key1", LuaNil.nil);
        }
        bundle.putSerializable("hideProgress", true);
        bundle.putSerializable("keepVKBOpen", true);
        msgCallBackMessage.setData(bundle);

        KonyMain.getActContext().getMainHandler().sendMessage(msgCallBackMessage);
    }
    
    @Override
    public void fitMapToBounds(LuaTable params){
        Object _locations, _animate;
        LuaTable _locationTable = null;
        ArrayList<LatLng> locations = null;
        boolean animate = true;

        if((_locations = params.getTable("locations")) != LuaNil.nil)
            _locationTable = (LuaTable)_locations;
        if((_animate = params.getTable("animate")) != LuaNil.nil)
            animate = (boolean) _animate;
        
        if(_locationTable == null || _locationTable.size() == 0 || googleMap == null || mapFragment == null) {
            return;
        }
        
        double lat = 0;
        double lon = 0;
        
        locations = new ArrayList<LatLng>();
        Vector<Object> locVector = _locationTable.list;
        int size = locVector.size();
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        for (int i = 0; i < size; i++) {
            LuaTable locationTable = (LuaTable) locVector.elementAt(i);
            if (locationTable.getTable("lat") != LuaNil.nil && locationTable.getTable("lon") != LuaNil.nil) {
                // Values are parsed from their string form, so numbers and numeric strings both
                // work and anything else throws NumberFormatException.
                lat = Double.valueOf(locationTable.getTable("lat")
                        .toString());
                lon = Double.valueOf(locationTable.getTable("lon")
                        .toString());
                LatLng location = new LatLng(lat,lon);
                locations.add(location);
                builder.include(location);
            }
        }
        
        // LatLngBounds.Builder cannot build without points, so this count check guards build when
        // every entry lacked coordinates.
        if(locations.size() > 0)
        {
            animateToBounds(builder.build(), animate);
        }
    }
    
    /**
     * Converts the saved MapBounds snapshot into the table shape setBounds reads, putting bearing
     * under orientation and tilt under viewingAngle. Example: a snapshot at latitude 48.1,
     * longitude 11.6 and zoom 12 becomes center {lat 48.1, lon 11.6} with zoom 12.
     */
    public void setRestoredBoundsToMap(){
        if(retainMapPositionOnRestore && this.stateChangeListener != null){
            
            KonyMapV2.MapBounds restoredBound = null;
            if(this.stateChangeListener.getState("mapBounds") != LuaNil.nil){
                restoredBound = (KonyMapV2.MapBounds) this.stateChangeListener.getState("mapBounds");
            }
            
            if(restoredBound != null) {
                LuaTable bounds = new LuaTable();
                LuaTable locTable = new LuaTable();
                locTable.setTable("lat", restoredBound.latitude);
                locTable.setTable("lon", restoredBound.longitude);
                bounds.setTable("center",locTable);
                bounds.setTable("zoom",restoredBound.zoom);
                bounds.setTable("orientation", restoredBound.bearing);
                bounds.setTable("viewingAngle", restoredBound.tilt);
                this.setBounds(bounds);
            }
        }
    }

    @Override
    public void setBounds(final LuaTable boundsTable) {

        if (boundsTable == null || googleMap == null) {
            return;
        }

        // The cast and field access require getViewObject to have created the fragment and its map
        // view before this runs.
        final View mapView = ((KonyMapV2Fragment) mapFragment).mMapView;

        if (!mapView.isShown()) {

            // This replaces any map-loaded callback set earlier, including the one from
            // initGoogleMap, so it also updates mapIsLoaded and iMapLoadedListener itself.
            this.googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                @Override
                public void onMapLoaded() {
                    notifyMapLoaded();
                    CameraPosition.Builder builder = KonyMapV2.this.buildCameraBounds(boundsTable);
                    if (googleMap != null && builder != null) {
                        googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                    }
                }
            });

        } else {
            // The listener removes itself after a successful move; buildCameraBounds always
            // returns a builder, so it stays registered, retrying on later layouts, only while
            // googleMap is null.
            if (mapView.getViewTreeObserver().isAlive()){
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        CameraPosition.Builder builder = buildCameraBounds(boundsTable);
                        if (googleMap != null && builder != null) {
                            mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            googleMap.moveCamera(CameraUpdateFactory.newCameraPosition(builder.build()));
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads the optional center, zoom, viewingAngle and orientation entries into a camera builder;
     * missing, LuaNil or unconvertible entries are left unset. The center needs both lat and lon,
     * so a center with only lat sets no target.
     */
    public CameraPosition.Builder buildCameraBounds(LuaTable boundsTable){
        CameraPosition.Builder builder = new CameraPosition.Builder();
        Object _tableObject = null;

        if ((_tableObject = boundsTable.getTable("center")) != LuaNil.nil) {
            LuaTable locationTable = (LuaTable) _tableObject;
            Object lat, lon;
            if ((lat = locationTable.getTable("lat")) != LuaNil.nil
                    && (lon = locationTable.getTable("lon")) != LuaNil.nil) {
                lat = CommonUtil.convertValue(lat, 1);
                lon = CommonUtil.convertValue(lon, 1);
                if (lat != null && lon != null) {
                    builder.target(new LatLng((Double) lat, (Double) lon));
                }
            }
        }

        if ((_tableObject = boundsTable.getTable("zoom")) != LuaNil.nil) {
            Object obj = CommonUtil.convertValue(_tableObject, 1);
            if (obj != null) {
                builder.zoom(((Double) obj).floatValue());
            }
        }

        if ((_tableObject = boundsTable.getTable("viewingAngle")) != LuaNil.nil) {
            Object obj = CommonUtil.convertValue(_tableObject, 1);
            if (obj != null) {
                builder.tilt(((Double) obj).floatValue());
            }
        }

        if ((_tableObject = boundsTable.getTable("orientation")) != LuaNil.nil) {
            Object obj = CommonUtil.convertValue(_tableObject, 1);
            if (obj != null) {
                builder.bearing(((Double) obj).floatValue());
            }
        }
        return builder;
    }

    /**
     * Reports center, corners, spans, tilt, bearing and zoom from the snapshot of the last camera
     * change rather than a fresh camera read; without a map or before the first change the table
     * is empty. Synchronized with storeMapBounds so it does not read a snapshot that
     * storeMapBounds is midway through updating.
     */
    @Override
    public synchronized LuaTable getMapBounds() {
        
        LuaTable bounds = new LuaTable();
        LuaTable centerTable = new LuaTable();
        LuaTable northeastTable = new LuaTable();
        LuaTable southwestTable = new LuaTable();
        
        if(googleMap == null || mapBounds == null)
        {
            return bounds;
        }
            
        centerTable.setTable("lat", mapBounds.latitude);
        centerTable.setTable("lon", mapBounds.longitude);
        bounds.setTable("center", centerTable);
        
        // The stored projection is used, so the corners match the camera as it was at that change.
        VisibleRegion visibleRegion = mapBounds.projection.getVisibleRegion();
        
        LatLng northEast = visibleRegion.latLngBounds.northeast;
        northeastTable.setTable("lat", northEast.latitude);
        northeastTable.setTable("lon", northEast.longitude);
        bounds.setTable("northeast", northeastTable);
        
        LatLng southWest = visibleRegion.latLngBounds.southwest;
        southwestTable.setTable("lat", southWest.latitude);
        southwestTable.setTable("lon", southWest.longitude);
        
        bounds.setTable("southwest", southwestTable);
        
        // Span is the absolute difference. Example: northeast latitude 10 and southwest
        // latitude -5 gives 15. With both corners in one hemisphere, for example 10 and 5, this
        // gives 5.
        double latSpan = Math.abs(northEast.latitude - southWest.latitude);
        double lonSpan = Math.abs(northEast.longitude - southWest.longitude);
        
        bounds.setTable("latspan", latSpan);
        bounds.setTable("lonspan", lonSpan);
        
        bounds.setTable("viewingAngle", mapBounds.tilt);
        bounds.setTable("orientation", mapBounds.bearing);
        
        bounds.setTable("zoom", mapBounds.zoom);
        
        return bounds;
    }

    @Override
    public synchronized void storeMapBounds() {

        if (googleMap == null) {
            return;
        }
        if (mapBounds == null) {
            mapBounds = new KonyMapV2.MapBounds();
        }

        mapBounds.latitude = googleMap.getCameraPosition().target.latitude;
        mapBounds.longitude = googleMap.getCameraPosition().target.longitude;
        mapBounds.projection = googleMap.getProjection();
        mapBounds.bearing = googleMap.getCameraPosition().bearing;
        mapBounds.tilt = googleMap.getCameraPosition().tilt;
        mapBounds.zoom = googleMap.getCameraPosition().zoom;
        
        if (stateChangeListener != null) {
            stateChangeListener.updateState("mapBounds", mapBounds);
        }
    }

    @Override
    public void setDisplayMode(int displayMode) {

        this.displayMode = displayMode;
        if (googleMap != null) {
            if (6 != this.displayMode) {
                googleMap.setTrafficEnabled(false);
            }
            
            switch (this.displayMode) {
                case 1:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    break;
                case 2:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    break;
                case 6:
                    googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    googleMap.setTrafficEnabled(true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void setZoomControls(boolean status) {

        bZoomControl = status;
        if (googleMap != null) {
            UiSettings settings = googleMap.getUiSettings();
            settings.setZoomControlsEnabled(bZoomControl);
        }
      
    }

    @Override
    public void setToolBarControls(boolean status) {

        toolBarEnabled = status;
        if (googleMap != null) {
            UiSettings settings = googleMap.getUiSettings();
            settings.setMapToolbarEnabled(toolBarEnabled);
        }
    }

    @Override
    public void animateMaptoLocation(int index, boolean animate) {
        
        if(pinLocations == null) {
            return;
        }
        
        int length = pinLocations.size();
        if(googleMap != null && index >= 0 && index < length){
            
            LocationPin pin = pinLocations.get(index);
            Marker marker = (Marker)pin.getMarker();
            if(marker != null && animate) {
                pin.calloutRequested = animate;
                selectedPin = pin;
                // Visibility is forced on only around showInfoWindow and then restored, so a
                // hidden pin's marker stays hidden.
                boolean isVisible = marker.isVisible();
                marker.setVisible(true);
                marker.showInfoWindow();
                marker.setVisible(isVisible);
            }
            animateToPin(pin);
        }
    }

    @Override
    public void clear() {

        if (googleMap != null) {
            googleMap.clear();
        }
        if (pinDialog != null && pinDialog.isShowing()) {
            pinDialog.dismiss();
        }
    }

    /**
     * Hashtable's key Enumeration is not fail-fast, so removePolyLine can drop entries from
     * polylines2 while this loop walks its keys.
     */
    public void removeAllPolyLines() {
        
        Enumeration<String> keys = polylines2.keys();
        while(keys.hasMoreElements()){
            removePolyLine(keys.nextElement());
        }
        this.polylines2.clear();
    }

    @Override
    public void removePolyLine(String shapeId) {
        Polyline polyLine = this.polylines2.remove(shapeId);
        if(polyLine != null){
            polyLine.remove();            
        }

    }

    @Override
    public void drawPolyLine(LuaTable tableDataObject, boolean mapNavigateObj) {

        Object _polylineShapeId, _specifiedLocationsTable,_navigateAndZoom,_zIndex,_tableObject;
        String polylineShapeId = null;
        LuaTable specifiedLocationsTable = null;
        boolean navigateTo = true;

        if ((_polylineShapeId = tableDataObject.getTable(PROP_SHAPE_ID)) != LuaNil.nil) {
            polylineShapeId = _polylineShapeId.toString();
        }
        if ((_specifiedLocationsTable = tableDataObject.getTable(PROP_POLYINE_LOCATIONS_LIST)) != LuaNil.nil) {
            specifiedLocationsTable = (LuaTable) _specifiedLocationsTable;
        }
        if ((_navigateAndZoom = tableDataObject.getTable("navigateAndZoom")) != LuaNil.nil) {
            navigateTo = (Boolean)_navigateAndZoom;
        }
        // zIndex is optional; the converted value is cast to Double and applied only when not
        // null.
        _zIndex = tableDataObject.getTable("zIndex");
        Object value = CommonUtil.convertValue(_zIndex, 1);
        Double zIndex = (Double)value;
        if (polylineShapeId == null || specifiedLocationsTable == null) {
            return;
        }
        this.polylines.put(polylineShapeId, tableDataObject);
        
        if(googleMap == null){
            return;
        }

        LuaTable polylineDataTable = null;
        if ((_tableObject = tableDataObject.getTable(PROP_POLYINE_CONFIG)) != LuaNil.nil) {
            polylineDataTable = (LuaTable) _tableObject;
        }
        
        // Missing color and width in the caller's config are filled in place with the widget's
        // line defaults; when no config was given, one built from those defaults is attached to
        // the caller's table.
        if(polylineDataTable != null) {

            if(polylineDataTable.getTable(PROP_POLYINE_COLOR) == LuaNil.nil) {
                polylineDataTable.setTable(PROP_POLYINE_COLOR,lineColorString);
            }
            if(polylineDataTable.getTable(PROP_POLYINE_WIDTH)== LuaNil.nil) {
                polylineDataTable.setTable(PROP_POLYINE_WIDTH,lineWidthString);
            }
        }
        else {
            polylineDataTable = new LuaTable();
            polylineDataTable.setTable(PROP_POLYINE_COLOR,lineColorString);
            polylineDataTable.setTable(PROP_POLYINE_WIDTH,lineWidthString);
            tableDataObject.setTable(PROP_POLYINE_CONFIG,polylineDataTable);
        }

        double lat = 0;
        double lon = 0;

        if (specifiedLocationsTable != null && specifiedLocationsTable.size() != 0) {

            ArrayList<LatLng> locations = new ArrayList<LatLng>();
            Vector<Object> locVector = specifiedLocationsTable.list;
            int size = locVector.size();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < size; i++) {
                LuaTable locationTable = (LuaTable) locVector.elementAt(i);
                if (locationTable.getTable("lat") != LuaNil.nil && locationTable.getTable("lon") != LuaNil.nil) {
                    lat = Double.valueOf(locationTable.getTable("lat").toString());
                    lon = Double.valueOf(locationTable.getTable("lon").toString());
                    LatLng location = new LatLng(lat,lon);
                    locations.add(location);
                    builder.include(location);
                }
            }

            // Color falls back to red when the configured value does not convert, width to 3. The
            // width is truncated to an int before Skin.dpToPx, so 2.7 becomes 2.
            int clr = Color.RED;
            Object _color = polylineDataTable.getTable(PROP_POLYINE_COLOR);
            Integer color = ColorUtil.toColorInt(_color);
            if (color != null) {
                clr = color.intValue();
            }
            int width = 3;
            Object _width = polylineDataTable.getTable(PROP_POLYINE_WIDTH);
            Object value1 = CommonUtil.convertValue(_width, 1);
            if (value1 != null) {
                width = ((Double)value1).intValue();
            }
            width = Skin.dpToPx(width);
            
            Polyline polyline = googleMap.addPolyline(new PolylineOptions().addAll(locations)
                    .width(width).color(clr));
            if(zIndex != null) {
                polyline.setZIndex(zIndex.floatValue());
            }
            // put returns any polyline already stored under this id, which is then taken off the
            // map so each id shows a single line.
            Polyline prevPolyLine = polylines2.put(polylineShapeId, polyline);
            if (prevPolyLine != null) {
                prevPolyLine.remove();
            }
            // Navigation needs both the table's navigateAndZoom, default true, and the caller's
            // flag; the camera then jumps without animation.
            if (navigateTo && mapNavigateObj && locations.size() > 0) { 
                animateToBounds(builder.build(), false);
            }
        }
    }

    /**
     * Fits the camera to bounds with 50 px padding. A newLatLngBounds update with padding can only
     * be applied once the map view has been laid out, so it is delayed until map load when the
     * view is not shown, or until the next layout pass when it is.
     */
    private synchronized void animateToBounds(final LatLngBounds bounds, final boolean animationRequired) {

        final View mapView = ((KonyMapV2Fragment) mapFragment).mMapView;
        if (!mapView.isShown()) {

            // This replaces the map-loaded callback installed by initGoogleMap, so notifyMapLoaded
            // is called here to keep mapIsLoaded and the loaded listener working.
            googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                public void onMapLoaded() {
                    notifyMapLoaded();
                    if (googleMap != null) {
                        if (animationRequired) {
                            googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        } else {
                            googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                        }
                    }
                }
            });

        } else {
            if (mapView.getViewTreeObserver().isAlive()){
                mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {        
                    @Override
                    public void onGlobalLayout() {
                        // Removed first so the fit runs once, on the first layout after
                        // registration, even when googleMap has become null by then.
                        mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        if (googleMap != null) {
                            if (animationRequired) {
                                googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            } else {
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 50));
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Shared by every map-loaded callback; the listener is told before mapIsLoaded turns true.
     */
    private void notifyMapLoaded() {
        if(iMapLoadedListener != null){
            iMapLoadedListener.onMapLoaded();
        }
        mapIsLoaded = true;
    }

    @Override
    public void drawPolygon(LuaTable tableDataObject, boolean mapNavigateObj) {

        if(googleMap == null) {
            return;
        }
        
        Object _polygonShapeId, _specifiedLocationsTable, _navigateAndZoom, _zIndex, _tableObject;
        String polygonShapeId = null;
        LuaTable specifiedLocationsTable = null;
        boolean navigateTo = true;

        if ((_polygonShapeId = tableDataObject.getTable(PROP_SHAPE_ID)) != LuaNil.nil) {
            polygonShapeId = _polygonShapeId.toString();
        }
        if ((_specifiedLocationsTable = tableDataObject.getTable(PROP_POLYINE_LOCATIONS_LIST)) != LuaNil.nil) {
            specifiedLocationsTable = (LuaTable) _specifiedLocationsTable;
        }
        if ((_navigateAndZoom = tableDataObject.getTable(PROP_NAVIGATE_AND_ZOOM)) != LuaNil.nil) {
            navigateTo = (Boolean)_navigateAndZoom;
        }

        _zIndex = tableDataObject.getTable("zIndex");
        Object value = CommonUtil.convertValue(_zIndex, 1);
        Double zIndex = (Double)value;

        if (polygonShapeId == null || specifiedLocationsTable == null) {
            return;
        }
        
        LuaTable polygonDataTable = null;
        if ((_tableObject = tableDataObject.getTable(PROP_POLYGON_CONFIG)) != LuaNil.nil) {
            polygonDataTable = (LuaTable) _tableObject;
        }

        LuaTable holeTable = null;
        if(polygonDataTable != null) {

            if(polygonDataTable.getTable(PROP_POLYINE_COLOR) == LuaNil.nil) {
                polygonDataTable.setTable(PROP_POLYINE_COLOR,lineColorString);
            }
            if(polygonDataTable.getTable(PROP_POLYINE_WIDTH)== LuaNil.nil) {
                polygonDataTable.setTable(PROP_POLYINE_WIDTH,lineWidthString);
            }
            // Holes come from the inner polygons entry, which must be a table of location lists;
            // any other value there is ignored.
            if((_tableObject = polygonDataTable.getTable(PROP_INNER_POLYGONS)) != LuaNil.nil) {
                holeTable = (_tableObject instanceof LuaTable) ? (LuaTable)_tableObject : null;
            }
        }
        else {
            polygonDataTable = new LuaTable();
            polygonDataTable.setTable(PROP_POLYINE_COLOR, lineColorString);
            polygonDataTable.setTable(PROP_POLYINE_WIDTH, lineWidthString);
            tableDataObject.setTable(PROP_POLYINE_CONFIG, polygonDataTable);
        }

        double lat = 0;
        double lon = 0;
        
        if (specifiedLocationsTable != null && specifiedLocationsTable.size() != 0) {
            
            ArrayList<LatLng> locations = new ArrayList<LatLng>();
            Vector<Object> locVector = specifiedLocationsTable.list;
            int size = locVector.size();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (int i = 0; i < size; i++) {
                LuaTable locationTable = (LuaTable) locVector.elementAt(i);
                if (locationTable.getTable("lat") != LuaNil.nil && locationTable.getTable("lon") != LuaNil.nil) {
                    lat = Double.valueOf(locationTable.getTable("lat").toString());
                    lon = Double.valueOf(locationTable.getTable("lon").toString());
                    LatLng location = new LatLng(lat,lon);
                    locations.add(location);
                    builder.include(location);
                }
            }
            
            PolygonOptions options = new PolygonOptions();
            if(holeTable != null && holeTable.size() > 0) {
                Object _hole;
                LuaTable hole;
                ArrayList<LatLng> holeLocations;
                int count = holeTable.size();
                Vector<Object> holesVector = holeTable.list;
                // Each hole table becomes one hole, with nil or non-table entries skipped; points
                // in a hole follow the same lat/lon rules as the outline, and a hole whose points
                // all lack coordinates is still added empty.
                for(int i=0;i<count;i++) {
                    _hole = holesVector.elementAt(i);
                    if(_hole != LuaNil.nil && _hole != null && _hole instanceof LuaTable) {
                        holeLocations = new ArrayList<LatLng>();
                        hole = (LuaTable)_hole;
                        locVector = hole.list;
                        int size1 = locVector.size();
                        for (int j = 0; j < size1; j++) {
                            LuaTable locationTable = (LuaTable) locVector.elementAt(j);
                            if (locationTable.getTable("lat") != LuaNil.nil && locationTable.getTable("lon") != LuaNil.nil) {
                                lat = Double.valueOf(locationTable.getTable("lat").toString());
                                lon = Double.valueOf(locationTable.getTable("lon").toString());
                                LatLng location = new LatLng(lat,lon);
                                holeLocations.add(location);
                            }
                        }
                        options.addHole(holeLocations);
                    }
                }
            }
            
            int clr = Color.RED;
            Object _color = polygonDataTable.getTable(PROP_POLYINE_COLOR);
            Integer color = ColorUtil.toColorInt(_color);
            if (color != null) {
                clr = color.intValue();
            }
            int width = 3;
            Object _width = polygonDataTable.getTable(PROP_POLYINE_WIDTH);
            Object value1 = CommonUtil.convertValue(_width, 1);
            if (value1 != null) {
                width = ((Double)value1).intValue();
            }
            width = Skin.dpToPx(width);
            
            // Fill is set only when the configured color converts; otherwise PolygonOptions keeps
            // its default fill, which is transparent.
            Object _fillColor = polygonDataTable.getTable(PROP_FILL_COLOR);
            Integer fillColor = ColorUtil.toColorInt(_fillColor);
            if (fillColor != null) {
                options.fillColor(fillColor);
            }
            
            options.addAll(locations);
            options.strokeWidth(width);
            options.strokeColor(clr);
            if(zIndex != null) {
                options.zIndex(zIndex.floatValue());
            }
            Polygon polygon = googleMap.addPolygon(options);
            
            // The previous polygon stored under this id is taken off the map so each id shows one
            // polygon.
            Polygon prevPolygon = polygons.put(polygonShapeId, polygon);
            if (prevPolygon != null) {
                prevPolygon.remove();
            }
            if (navigateTo && mapNavigateObj && locations.size() > 0) { 
                animateToBounds(builder.build(), false);
            }
        }
    }

    @Override
    public void drawCircle(LuaTable tableDataObject, boolean mapNavigateObj) {
        
        if(googleMap == null) {
            return;
        }
        
        Object _circleShapeId, _circleCenter, _circleRadius, _navigateAndZoom, _zIndex, _tableObject;
        String circleShapeId = null;
        LuaTable circleCenter = null;
        Double circleRadius = null;
        boolean navigateTo = true;
        
        if ((_circleShapeId = tableDataObject.getTable(PROP_SHAPE_ID)) != LuaNil.nil) {
            circleShapeId = _circleShapeId.toString();
        }
        if ((_circleCenter = tableDataObject.getTable(PROP_CIRCLE_CENTER_LOCATION)) != LuaNil.nil) {
            circleCenter = (_circleCenter instanceof LuaTable) ? (LuaTable)_circleCenter : null;
        }
        
        if ((_circleRadius = tableDataObject.getTable(PROP_CIRCLE_RADIUS)) != LuaNil.nil) {
            circleRadius = (_circleRadius instanceof Double) ? (Double)_circleRadius : null;
        }
        
        if ((_navigateAndZoom = tableDataObject.getTable(PROP_NAVIGATE_AND_ZOOM)) != LuaNil.nil) {
            navigateTo = (Boolean)_navigateAndZoom;
        }
        
        _zIndex = tableDataObject.getTable("zIndex");
        Object value = CommonUtil.convertValue(_zIndex, 1);
        Double zIndex = (Double)value;
        
        if (circleShapeId == null || circleCenter == null || circleRadius == null) {
            return;
        }
        
        LuaTable polygonDataTable = null;
        if ((_tableObject = tableDataObject.getTable(PROP_CIRCLE_CONFIG)) != LuaNil.nil) {
            polygonDataTable = (LuaTable) _tableObject;
        }
        
        if(polygonDataTable != null) {

            if(polygonDataTable.getTable(PROP_POLYINE_COLOR) == LuaNil.nil) {
                polygonDataTable.setTable(PROP_POLYINE_COLOR,lineColorString);
            }
            if(polygonDataTable.getTable(PROP_POLYINE_WIDTH)== LuaNil.nil) {
                polygonDataTable.setTable(PROP_POLYINE_WIDTH,lineWidthString);
            }
        }
        else {
            polygonDataTable = new LuaTable();
            polygonDataTable.setTable(PROP_POLYINE_COLOR,lineColorString);
            polygonDataTable.setTable(PROP_POLYINE_WIDTH,lineWidthString);
            polygonDataTable.setTable(PROP_POLYINE_CONFIG,polygonDataTable);
        }

        double lat = 0;
        double lon = 0;
        
        // The center's lat and lon are parsed from their string form without a nil check, so both
        // must be present and numeric.
        lat = Double.valueOf(circleCenter.getTable("lat").toString());
        lon = Double.valueOf(circleCenter.getTable("lon").toString());
        
        LatLng location = new LatLng(lat,lon);
        
        int clr = Color.RED;
        Object _color = polygonDataTable.getTable(PROP_POLYINE_COLOR);
        Integer color = ColorUtil.toColorInt(_color);
        if (color != null) {
            clr = color.intValue();
        }
        int width = 3;
        Object _width = polygonDataTable.getTable(PROP_POLYINE_WIDTH);
        Object value1 = CommonUtil.convertValue(_width, 1);
        if (value1 != null) {
            width = ((Double)value1).intValue();
        }
        width = Skin.dpToPx(width);
        
        CircleOptions options = new CircleOptions();
        options.center(location);
        options.radius(circleRadius);
        options.strokeColor(clr);
        options.strokeWidth(width);
        if(zIndex != null) {
            options.zIndex(zIndex.floatValue());
        }
        Object _fillColor = polygonDataTable.getTable(PROP_FILL_COLOR);
        Integer fillColor = ColorUtil.toColorInt(_fillColor);
        if (fillColor != null) {
            options.fillColor(fillColor);
        }
        
        Circle circle = googleMap.addCircle(options);
        
        Circle prevCircle = circles.put(circleShapeId, circle);
        if (prevCircle != null) {
            prevCircle.remove();
        }
        // Fitting the four edge points rather than the center makes the whole circle visible after
        // the jump.
        if (navigateTo && mapNavigateObj) {
            // bounds spanning the circle's north, east, south and west edge points
            animateToBounds(new LatLngBounds.Builder()
            .include(CircleUtil.computeCirclePoint(location, circleRadius, 0.0))
            .include(CircleUtil.computeCirclePoint(location, circleRadius, 90.0))
            .include(CircleUtil.computeCirclePoint(location, circleRadius, 180.0))
            .include(CircleUtil.computeCirclePoint(location, circleRadius, 270.0))
            .build(), false);
        }
        
    }

    @Override
    public void removePolygon(String shapeId) {
        Polygon polygon = polygons.remove(shapeId);
        if(polygon != null){
            polygon.remove();            
        }
    }

    @Override
    public void removeCircle(String shapeId) {
        Circle circle = circles.remove(shapeId);
        if(circle != null){
            circle.remove();            
        }
    }

    @Override
    public void dismissLocationCalloutView(LocationPin locDetails) {
        if(null != locDetails) {
            dismissCallout(locDetails);
        }
        else {
            dismissAllLocationCalloutViews(null);
        }
    }

    @Override
    public void removeAllLocationDataPins()
    {
        if(pinLocations != null) {
            for(LocationPin pin:pinLocations) {
                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public void removeAllPolylinePins()
    {
        if(polylinePins != null) {
            for(LocationPin pin:polylinePins) {
                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public void removeAllCirclePins()
    {
        if(circlePins != null) {
            for(LocationPin pin:circlePins) {
                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    marker.remove();
                }
            }
        }
    }

    @Override
    public boolean dismissAllLocationCalloutViews(MotionEvent e) {
        boolean supersCalloutCleanup = true;
        ArrayList<LocationPin> allPins = new ArrayList<LocationPin>();
        allPins.addAll(pinLocations);
        allPins.addAll(polylinePins);
        allPins.addAll(circlePins);
        for(LocationPin pin: allPins) {
            if(this.multipleCallouts && pin.pinId != null) {
                continue;
            }
            Marker marker = (Marker)pin.getMarker();
            if(marker != null) {
                marker.hideInfoWindow();
            }
        }
        return supersCalloutCleanup;
    }

    /**
     * Finds the marker whose position matches the pin and hides its info window. The marker's
     * double coordinates are narrowed to float before comparing with the pin's floats, so
     * 12.345678 matches a pin at 12.345678f. Only the first match is hidden, searching location,
     * then polyline, then circle pins, so of two pins at one spot the second keeps its window.
     */
    public void dismissCallout(LocationPin pin)
    {
        ArrayList<LocationPin> allPins = new ArrayList<LocationPin>();
        allPins.addAll(pinLocations);
        allPins.addAll(polylinePins);
        allPins.addAll(circlePins);
        for (LocationPin pinIterator : allPins)
        {
            final Marker marker = (Marker)pinIterator.getMarker();
            if (null == marker) {
                continue;
            }
            LatLng latLng = marker.getPosition();
            if (pin.latitude == (float)latLng.latitude && pin.longitude == (float)latLng.longitude) {
                marker.hideInfoWindow();
                break;
            }
        }
    }

    /**
     * Passes the tapped point to the click listener as a lat/lon table and, in debug builds while
     * automation is recording, records a map click with the same coordinates.
     */
    public void onMapClick(LatLng point) {

        if (null != imapClickListener) {
            LuaTable clickedLatLngLuaTable = new LuaTable();
            clickedLatLngLuaTable.setTable("lat", point.latitude);
            clickedLatLngLuaTable.setTable("lon", point.longitude);
            imapClickListener.onMapClick(clickedLatLngLuaTable);
        }
        
        if (KonyMain.DEBUG && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
            HashMap<String, Object> evtParams = new HashMap<String, Object>();
            evtParams.put("widgetType", "map");
            evtParams.put("ActionType", "click");
            JSONObject obj = new JSONObject();
            try {
                obj.put("lat", point.latitude);
                obj.put("lon", point.longitude);
            } catch (JSONException je) {
                KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(je));
            }
            evtParams.put("pinData", obj);
            this.automationRecordEventListener.recordEvent(evtParams, null);
        }
    }

    /**
     * Decides what a marker tap does and whether the library's default handling runs: returning
     * false lets it center the camera and open the info window, returning true stops both. Without
     * a map the tap is consumed and nothing else happens.
     */
    public boolean onMarkerClick(Marker marker) {
        
        if(googleMap == null){
            return true;
        }
        
        // Every marker is tagged with its LocationPin in createUpdateMarker, so the tag is a LocationPin for
        // all markers added by this class.
        selectedPin = (LocationPin)marker.getTag();
        // With multiple callouts, the tap is tested against the screen area of the drawn callout.
        // A hit in the callout box reports a pin select and returns at once, skipping the
        // auto-center and recording steps; otherwise, if the callout is showing, a hit in the box
        // shifted by the pin image reports a location select.
        if (multipleCallouts && selectedPin.pinId != null && selectedPin.getCalloutView() != null) {
            
            int pinAnchorType = getPinAnchorType(selectedPin);
            View singleView = selectedPin.getCalloutView();
            // Screen corners are converted back to map coordinates so the tap, held as a LatLng,
            // can be tested with LatLngBounds.contains.
            Point point = googleMap.getProjection().toScreenLocation(marker.getPosition());
            Point pointLeft = calloutPointLeft(point, singleView, pinAnchorType);
            LatLng pointLeftLatLng = googleMap.getProjection().fromScreenLocation(pointLeft);
            Point pointRight = calloutPointRight(point, singleView, pinAnchorType);         
            LatLng pointRightLatLng = googleMap.getProjection().fromScreenLocation(pointRight);
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            builder.include(pointLeftLatLng);
            builder.include(pointRightLatLng);
            if (builder.build().contains(tapLocation)) {
                if (this.ipinSelectionListener != null) {
                    this.ipinSelectionListener.onPinSelect(selectedPin);
                }
                return false;
            }
            else {
                if (selectedPin.isCalloutShown()) {
                    View imageView = selectedPin.getCalloutIconView();
                    Point pointLeftWithImage = calloutPointLeftWithPin(point, singleView, imageView, pinAnchorType);
                    LatLng pointLeftWithImageLatLng = googleMap.getProjection().fromScreenLocation(pointLeftWithImage);
                    Point pointRightWithImage = calloutPointRightWithPin(point, singleView, imageView, pinAnchorType);         
                    LatLng pointRightWithImageLatLng = googleMap.getProjection().fromScreenLocation(pointRightWithImage);
                    LatLngBounds.Builder builder2 = new LatLngBounds.Builder();
                    builder2.include(pointLeftWithImageLatLng);
                    builder2.include(pointRightWithImageLatLng);
                    if (builder2.build().contains(tapLocation) && this.onSelectListener != null) {
                          this.onSelectListener.onLocationSelect(selectedPin);
                    }
                }
            }
        }
        else {
            // Without multiple callouts, or for a pin lacking an id or a callout view, every tap
            // is reported as a pin select.
            if (this.ipinSelectionListener != null) {
                this.ipinSelectionListener.onPinSelect(selectedPin);
            }
        }

        // With auto-centering off the info window is opened here by hand, because the true
        // returned below stops the library from opening it.
        if (autoCenterPin == false) {
            marker.showInfoWindow();
        }
        
        // Recorded only in debug builds while automation is recording;
        // automationRecordEventListener is called without a null check, so it must be set in that
        // mode.
        if (KonyMain.DEBUG && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
            HashMap<String, Object> evtParams = new HashMap<String, Object>();
            evtParams.put("widgetType", "map");
            evtParams.put("ActionType", "clickOnPin");
            JSONObject obj = new JSONObject();
            try {
                JSONObject pinData = new JSONObject();
                pinData.put("lat", selectedPin.latitude);
                pinData.put("lon", selectedPin.longitude);
                pinData.put("name", selectedPin.pinId);
                obj.put("pinData", pinData);
            } catch (JSONException je) {
                KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(je));
            }
            evtParams.put("pinData", obj);
            this.automationRecordEventListener.recordEvent(evtParams, null);
        }

      //returns true only if autoCenterPin is false, that is not performing auto centering.
        return autoCenterPin == false;
    }

    /**
     * Screen corner of the callout box on one side of the pin point, chosen through getPoint by
     * anchor type. Example with a bottom-center anchor, pin at (100, 200) and an 80 by 40 callout:
     * getPoint takes the center x and the last y argument, giving (140, 160).
     */
    private Point calloutPointLeft(Point point, View singleView, int anchorType) {
        int calloutAnchorBottomCenter = point.y;
        int calloutAnchorMiddleLeft = point.y - (singleView.getMeasuredHeight() / 2);
        int calloutAnchorTopLeft = point.y - singleView.getMeasuredHeight();
        return getPoint(anchorType, point.x + singleView.getMeasuredWidth(), point.x + (singleView.getMeasuredWidth() / 2), point.x, calloutAnchorBottomCenter, calloutAnchorMiddleLeft, calloutAnchorTopLeft);
    }

    /**
     * Opposite corner of the same box; the same example gives (60, 200), so the two points bound x
     * 60 to 140 and y 160 to 200, the area above the pin point since screen y grows downward.
     */
    private Point calloutPointRight(Point point, View singleView, int anchorType) {
        int calloutAnchorBottomCenter = point.y + singleView.getMeasuredHeight();
        int calloutAnchorMiddleRight = point.y + (singleView.getMeasuredHeight() / 2);
        int calloutAnchorTopRight = point.y;
        return getPoint(anchorType, point.x, point.x - (singleView.getMeasuredWidth() / 2), point.x - singleView.getMeasuredWidth(), calloutAnchorBottomCenter, calloutAnchorMiddleRight, calloutAnchorTopRight);
    }

    /**
     * Corner of the box that accounts for the pin image drawn under the callout, using the image's
     * measured size. With the example above and a 20 by 30 image, a bottom-center anchor gives
     * (110, 130).
     */
    private Point calloutPointLeftWithPin(Point point, View singleView, View imageView, int anchorType) {
        int calloutAnchorBottomCenter = point.y - imageView.getMeasuredHeight();
        int calloutAnchorMiddleLeft = point.y - (singleView.getMeasuredHeight() / 2) - imageView.getMeasuredHeight();
        int calloutAnchorTopLeft = point.y - singleView.getMeasuredHeight() - imageView.getMeasuredHeight();
        return getPoint(anchorType, point.x + ((singleView.getMeasuredWidth() / 2) + (imageView.getMeasuredWidth() / 2)), point.x + (imageView.getMeasuredWidth() / 2), point.x + (imageView.getMeasuredWidth() - singleView.getMeasuredWidth()) / 2, calloutAnchorBottomCenter, calloutAnchorMiddleLeft, calloutAnchorTopLeft);
    }

    /**
     * Opposite corner for the box that includes the pin image; the same example gives (90, 160),
     * so the tested area spans x 90 to 110 and y 130 to 160.
     */
    private Point calloutPointRightWithPin(Point point, View singleView, View imageView, int anchorType) {
        int calloutAnchorBottomCenter = point.y;
        int calloutAnchorMiddleRight = point.y - (singleView.getMeasuredHeight() / 2);
        int calloutAnchorTopRight = point.y - singleView.getMeasuredHeight();
        return getPoint(anchorType, point.x - (imageView.getMeasuredWidth() - singleView.getMeasuredWidth()) / 2, point.x - (imageView.getMeasuredWidth() / 2), point.x - (imageView.getMeasuredWidth() - singleView.getMeasuredWidth()) / 2 - singleView.getMeasuredWidth(), calloutAnchorBottomCenter, calloutAnchorMiddleRight, calloutAnchorTopRight);
    }

    /**
     * Selects one of three x arguments and one of three y arguments by anchor type, in the
     * positions the callers pass them; any anchor type not listed returns null.
     */
    public Point getPoint(int anchorType, int calloutAnchorLeft, int calloutAnchorCenter, int calloutAnchorRight, int calloutAnchorTop, int calloutAnchorMiddle, int calloutAnchorBottom){
        Point pinAnchorPoint = null;
        if (anchorType == PIN_IMG_ANCHOR_TOP_LEFT) {
            pinAnchorPoint = new Point(calloutAnchorLeft, calloutAnchorTop);
        }
        else if(anchorType == PIN_IMG_ANCHOR_TOP_RIGHT) {
            pinAnchorPoint = new Point(calloutAnchorRight, calloutAnchorTop);
        }
        else if(anchorType == PIN_IMG_ANCHOR_TOP_CENTER){
            pinAnchorPoint = new Point(calloutAnchorCenter, calloutAnchorTop);
        }
        else if(anchorType == PIN_IMG_ANCHOR_CENTER){
            pinAnchorPoint = new Point(calloutAnchorCenter, calloutAnchorMiddle);
        }
        else if(anchorType == PIN_IMG_ANCHOR_BOTTOM_LEFT){
            pinAnchorPoint = new Point(calloutAnchorLeft, calloutAnchorBottom);
        }
        else if(anchorType == PIN_IMG_ANCHOR_BOTTOM_RIGHT) {
            pinAnchorPoint = new Point(calloutAnchorRight, calloutAnchorBottom);
        }
        else if(anchorType == PIN_IMG_ANCHOR_BOTTOM_CENTER) {
            pinAnchorPoint = new Point(calloutAnchorCenter, calloutAnchorBottom);
        }
        else if(anchorType == PIN_IMG_ANCHOR_MIDDLE_LEFT) {

            pinAnchorPoint = new Point(calloutAnchorLeft, calloutAnchorMiddle);
        }
        else if(anchorType == PIN_IMG_ANCHOR_MIDDLE_RIGHT) {

            pinAnchorPoint = new Point(calloutAnchorRight, calloutAnchorMiddle);
        }
        return pinAnchorPoint;
    }

    @Override
    public void animateToPin(LocationPin pin){
        if(googleMap != null) {
            pendingPin = null;
            Double latitude = (double)pin.latitude;
            Double longitude = (double)pin.longitude;
            googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude,longitude), zoomLevel));
        }
        else {
            pendingPin = pin;
        }
    }
    
    /**
     * The marker tag gives the pin whose window was clicked; the recorded event instead reports
     * selectedPin, the last pin tapped or animated to.
     */
    public void onInfoWindowClick(Marker marker) {
        if (this.onSelectListener != null) {
            this.onSelectListener.onLocationSelect((LocationPin)marker.getTag());
        }
        if (KonyMain.DEBUG && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
            HashMap<String, Object> evtParams = new HashMap<String, Object>();
            evtParams.put("widgetType", "map");
            evtParams.put("ActionType", "clickOnPinCallout");
            JSONObject obj = new JSONObject();
            try {
                JSONObject pinData = new JSONObject();
                pinData.put("lat", selectedPin.latitude);
                pinData.put("lon", selectedPin.longitude);
                pinData.put("name", selectedPin.pinId);
                obj.put("pinData", pinData);
            } catch (JSONException je) {
                KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(je));
            }
            evtParams.put("pinData", obj);
            this.automationRecordEventListener.recordEvent(evtParams,null);
        }
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        storeMapBounds();
        
        if(imapBoundsChangeListener != null) {
            imapBoundsChangeListener.onMapBoundsChange(getMapBounds());
        }
        
        if(stateChangeListener != null) {
            stateChangeListener.updateState(MapWidget.zoomLevelKey, (double) getZoomLevel());
        }
    }

    @Override
    public void cleanup() {

        // Remove the Map Widget w.r.t. the assigned Suffix.
        if(KonyMain.getActContext() != null){
            FragmentManager fragmentManager = KonyMain.getActContext().getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            Fragment fragment = fragmentManager.findFragmentByTag(mapWidgetId);
            if(fragment != null){
                fragmentTransaction.remove(fragment).commitNowAllowingStateLoss();
                this.googleMap = null;
            }
            this.mapIsLoaded = false;
        }
        widgetTagSuffix = null;
    }
    
    /**
     * Adds a marker for the pin when marker is null, which needs googleMap set, or moves an
     * existing one, then applies anchor, z-index, visibility and icon. The pin is stored as the
     * marker's tag and the marker on the pin; the click handlers and the info window adapter read
     * the tag back.
     */
    public void createUpdateMarker(Marker marker, LocationPin pin){
        if(marker == null) {
            MarkerOptions options = new MarkerOptions().position(new LatLng(pin.latitude,pin.longitude));
            marker = googleMap.addMarker(options);
        }
        else {
            marker.setPosition(new LatLng(pin.latitude,pin.longitude));
        }
        float[] anchor = getPinAnchorOffset(pin);
        if (anchor != null) {
            marker.setAnchor(anchor[0], anchor[1]);
        }
        if(pin.zIndex != null) {
            marker.setZIndex(pin.zIndex.floatValue());            
        }
        marker.setVisible(pin.visible);
        marker.setTag(pin);
        pin.setMarker(marker);
        // An icon that fails to apply is logged and the marker keeps its earlier or default icon.
        BitmapDescriptor bitmapDescriptor = (BitmapDescriptor) resolvePinImage(pin, true);
        if(bitmapDescriptor != null){
            try{
                marker.setIcon(bitmapDescriptor);
            }
            catch(Exception e) {
                KonyApplication.getKonyLoggerInstance().log(0, logTag, "Exception in marker.setIcon.");
            }
        }
        
        // With multiple callouts, the callout or plain pin icon is built in a task posted to the
        // main handler and replaces the icon set above. A pin marked visible by
        // setCalloutVisibility before it had a marker gets its callout drawn here.
        if(multipleCallouts && pin.pinId != null) {
            KonyMain.getMainHandler().post(new Runnable() {
                @Override
                public void run() {
                    if (pin.isCalloutVisible() && pin.calloutEnabled) {
                        View calloutView = igetCalloutViewCallBack.getLocationCalloutView(pin.calloutKey);
                        if (calloutView != null) { 
                            pin.setCalloutShown(true);
                            showCalloutView(KonyMapV2.this, pin, calloutView);
                        }
                        else {
                            // A missing callout view clears the pin's show-callout state so it
                            // matches the plain icon applied next.
                            pin.getStateTable().setTable(MapWidget.showCalloutKey, false);
                            applyPinImageView(KonyMapV2.this, pin);
                        }
                    }
                    else {
                        applyPinImageView(KonyMapV2.this, pin);
                    }
                }
            });
            
        }
    }
    
    @Override
    public void addLocationPin(LocationPin pin) {
        pinLocations.add(pin);
        if(googleMap != null) {
            createUpdateMarker(null, pin);
        }
    }

    @Override
    public void removePin(String name) {
        for (int i = 0; i < pinLocations.size(); i++) {
            LocationPin pin = pinLocations.get(i);
            if (name.equals(pin.pinId)) {
                pinLocations.remove(pin);
                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    marker.remove();                
                }
                break;
            }
        }
    }

    @Override
    public void updatePin(LocationPin mapPin) {
        for (int i = 0; i < pinLocations.size(); i++) {
            LocationPin pin = pinLocations.get(i);
            if (mapPin.pinId.equals(pin.pinId)) {
                pinLocations.remove(i);
                pinLocations.add(i,mapPin);
                Marker marker = (Marker)pin.getMarker();
                if(marker != null) {
                    createUpdateMarker(marker,mapPin);                    
                }
                break;
            }
        }
    }

    /**
     * Draws the pin image into an ImageView, renders that view to a bitmap and uses it as the
     * marker icon. Unspecified measure specs let the view take the drawable's natural size; the
     * view is kept as the pin's callout icon view, whose measured size onMarkerClick uses for hit
     * tests.
     */
    private void setMarkerIconFromImage(LocationPin pin) {
        ImageView imageView = new ImageView(KonyMain.getActContext());
        BitmapDrawable drawable = (BitmapDrawable)resolvePinImage(pin, false);
        imageView.setBackground(drawable);
        pin.setCalloutIconView(imageView);
        imageView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        imageView.layout(0,
                0,
                imageView.getMeasuredWidth(),
                imageView.getMeasuredHeight());
        imageView.setDrawingCacheEnabled(true);                    
        Bitmap viewAsBitmap = imageView.getDrawingCache(true);
        final Marker marker = (Marker)pin.getMarker();
        if (viewAsBitmap != null ) {                           
            final BitmapDescriptor finalbitmapDescriptor = BitmapDescriptorFactory.fromBitmap(viewAsBitmap);
            imageView.destroyDrawingCache();
            final float[] anchor = getPinAnchorOffset(pin);
            // Marker changes are posted to the main thread, where the maps library requires its
            // objects to be used.
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    marker.setIcon(finalbitmapDescriptor);
                    if (anchor != null) {
                        marker.setAnchor(anchor[0], anchor[1]);
                    }
                }
            });
        }
        else {
            imageView.destroyDrawingCache();
            pin.setCalloutIconView(null);  
            final BitmapDescriptor bitmapDescriptor = (BitmapDescriptor)resolvePinImage(pin, true);
            final float[] anchor = getPinAnchorOffset(pin);
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if(bitmapDescriptor != null) {
                        try {
                            marker.setIcon(bitmapDescriptor);
                        }
                        catch(Exception e) {
                            KonyApplication.getKonyLoggerInstance().log(0, KonyMapV2.getLogTag(), "Exception in marker.setIcon. Setting default marker");
                        }
                    }
                    if (anchor != null) {
                        marker.setAnchor(anchor[0], anchor[1]);
                    }
                }
            });
        }
    }

    /**
     * Stacks the callout view above the focus pin image in a vertical layout, renders both to one
     * bitmap and sets it as the marker icon, anchored so the map point lands on the pin image
     * rather than on the whole picture. The callout's last measured size is used, so it must have
     * been measured beforehand.
     */
    private void attachCalloutView (LocationPin pin , View calloutView) {
        LinearLayout linearLayout = new LinearLayout(KonyMain.getActContext());
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        int width = calloutView.getMeasuredWidth();
        int height = calloutView.getMeasuredHeight();
        // Flex views get flex layout params with their sizes encoded in pixels; other views get
        // plain pixel params of the same size.
        if (calloutView instanceof FlexNativeView) {
            FlexNativeView.FlexLayoutParams params = new FlexNativeView.FlexLayoutParams(width, height);
            params.width = FlexNativeView.FlexUnits.encode(width, FlexNativeView.FlexUnits.UNIT_PX);
            params.height = FlexNativeView.FlexUnits.encode(height, FlexNativeView.FlexUnits.UNIT_PX);
            calloutView.setLayoutParams(params);
            linearLayout.addView(calloutView, params);
        }
        else {
            linearLayout.addView(calloutView, new LinearLayout.LayoutParams(width,height));
        }
        ImageView imageView = new ImageView(KonyMain.getActContext());
        BitmapDrawable drawable = (BitmapDrawable)resolvePinSource(pin, false);
        imageView.setBackground(drawable);
        LinearLayout.LayoutParams imageViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        imageViewParams.gravity = Gravity.CENTER_HORIZONTAL;
        linearLayout.addView(imageView, imageViewParams);
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        linearLayout.layout(0,
                0,
                linearLayout.getMeasuredWidth(),
                linearLayout.getMeasuredHeight());
        linearLayout.setDrawingCacheEnabled(true);
        Bitmap viewAsBitmap = linearLayout.getDrawingCache(true);
        // Callout and icon views are stored on the pin only on success; on failure the pin is
        // reset to having no callout shown.
        if (viewAsBitmap != null) {                            
            pin.setCalloutView(calloutView); 
            pin.setCalloutIconView(imageView); 
            final BitmapDescriptor finalbitmapDescriptor = BitmapDescriptorFactory.fromBitmap(viewAsBitmap);                                    
            linearLayout.destroyDrawingCache();
            final Marker marker = (Marker)pin.getMarker(); 
            final float[] anchor = calloutPointAnchor(calloutView, imageView, pin);
            KonyMain.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    marker.setIcon(finalbitmapDescriptor);
                    if (anchor != null) {
                        marker.setAnchor(anchor[0], anchor[1]);
                    }
                }
            });
        }
        else {
            pin.setCalloutView(null);
            pin.setCalloutShown(false);
            linearLayout.destroyDrawingCache();
        }
    }

    @Override
    public void setCalloutVisibility(boolean bCalloutVisible, String id) {
        if(multipleCallouts) {
            ArrayList<LocationPin> allPins = new ArrayList<LocationPin>();
            allPins.addAll(pinLocations);
            allPins.addAll(polylinePins);
            allPins.addAll(circlePins);
            int length = allPins.size();
            for (int index = 0; index < length; index++)
            {
                LocationPin pin = allPins.get(index);
                if (id.equals(pin.pinId)) {
                    if (pin.getMarker() != null) {
                        showCalloutForPin(bCalloutVisible, pin);
                    }
                    else {
                        pin.setCalloutVisible(bCalloutVisible);
                    }
                    return;
                }
            }
        }
    }
    
    /**
     * Switches a marker between the callout-plus-pin icon and the plain pin icon. A request for
     * the state already shown returns early, and a missing callout view clears the show-callout
     * state and keeps the plain icon.
     */
    private void showCalloutForPin(boolean bCalloutVisible, LocationPin pin) {
        if (bCalloutVisible && pin.calloutEnabled) {
            if (pin.isCalloutShown()) {
                return;
            }
            View calloutView = igetCalloutViewCallBack.getLocationCalloutView(pin.calloutKey);
            if (calloutView != null) { 
                pin.setCalloutShown(true);
                attachCalloutView(pin, calloutView);
            } 
            else {
                pin.getStateTable().setTable(MapWidget.showCalloutKey, false);
                setMarkerIconFromImage(pin);
            }
        }
        else {
            if (!pin.isCalloutShown()) {
                return;
            }
            pin.setCalloutShown(false);
            setMarkerIconFromImage(pin);
        }
    }

    /**
     * Anchor type for callout hit tests, read in the same source order as getPinAnchorOffset but
     * defaulting to bottom center when nothing is configured; a LuaNil or unconvertible anchor
     * entry also keeps that default.
     */
    private int getPinAnchorType(LocationPin pin) {
        
        int anchor_type = PIN_IMG_ANCHOR_BOTTOM_CENTER;
        if (pin == null) {
            return anchor_type;
        }
     
        Object anchor = null;
        if(pin.pinImageConfig != null) {
            anchor = pin.pinImageConfig.getTable(PROP_PIN_ANCHOR);
        }
        else if(pin.pinImageSource != null) {
            //use down center
        }
        else if(this.defaultPinImageConfig != null) {
            anchor = defaultPinImageConfig.getTable(PROP_PIN_ANCHOR);
        }
        
        if(anchor != null) {
            
            if(anchor != LuaNil.nil && anchor != null) {
                anchor = CommonUtil.convertValue(anchor, 1);
                if(anchor != null) {
                    anchor_type = ((Double)anchor).intValue();
                }
            }
        }

        return anchor_type;
    }

    /**
     * Anchor fractions for the combined callout-and-pin bitmap, placing the anchor on the pin
     * image in its lower part. Example: a 100 by 40 callout over a 20 by 30 image gives height 70
     * and width 100, so bottom center is (0.5, 1.0), center (0.5, 55/70 about 0.79) and top left
     * (0.4, 40/70 about 0.57). Returns null under the same conditions as getPinAnchorOffset.
     */
    private float[] calloutPointAnchor(View calloutView, ImageView pinImage, LocationPin pin) {
        if (pin == null)
        {
            return null;
        }

        float[] anchor_offset = null;
        Object anchor = null;
        if(pin.pinImageConfig != null) {
            anchor = pin.pinImageConfig.getTable(PROP_PIN_ANCHOR);
        }
        else if(pin.pinImageSource != null) {
            //do nothing use default anchor
        }
        else if(this.defaultPinImageConfig != null) {
            anchor = defaultPinImageConfig.getTable(PROP_PIN_ANCHOR);
        }

        if(anchor != null) {

            int anchor_type = -1;
            if(anchor != LuaNil.nil && anchor != null) {
                anchor = CommonUtil.convertValue(anchor, 1);
                if(anchor != null) {
                    anchor_type = ((Double)anchor).intValue();
                }
            }

            float marker_view_height = calloutView.getMeasuredHeight() + pinImage.getMeasuredHeight();
            float marker_view_width = calloutView.getMeasuredWidth();
            float horizontal_anchor_height1 = calloutView.getMeasuredHeight() / marker_view_height;
            float horizontal_anchor_height2 = (calloutView.getMeasuredHeight() + pinImage.getMeasuredHeight() / 2) / marker_view_height;
            float horizontal_anchor_height3 = 1.0f;
            // The halving is integer division, so an odd width difference loses half a pixel:
            // widths 101 and 20 give 40, not 40.5.
            float vertical_anchor_width1 = (calloutView.getMeasuredWidth() - pinImage.getMeasuredWidth())/2 / marker_view_width;
            float vertical_anchor_width2 = ((calloutView.getMeasuredWidth() - pinImage.getMeasuredWidth())/2 + pinImage.getMeasuredWidth() / 2) / marker_view_width;
            float vertical_anchor_width3 = ((calloutView.getMeasuredWidth() - pinImage.getMeasuredWidth())/2 + pinImage.getMeasuredWidth()) / marker_view_width;
            
            if(anchor_type == PIN_IMG_ANCHOR_TOP_LEFT) {
                anchor_offset = new float[] {
                        vertical_anchor_width1, horizontal_anchor_height1
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_TOP_RIGHT) {
                anchor_offset = new float[] {
                        vertical_anchor_width3, horizontal_anchor_height1
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_TOP_CENTER) {
                anchor_offset = new float[] {
                        vertical_anchor_width2, horizontal_anchor_height1
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_CENTER) {
                anchor_offset = new float[] {
                        vertical_anchor_width2, horizontal_anchor_height2
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_BOTTOM_LEFT) {
                anchor_offset = new float[] {
                        vertical_anchor_width1, horizontal_anchor_height3
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_BOTTOM_RIGHT) {
                anchor_offset = new float[] {
                        vertical_anchor_width3, horizontal_anchor_height3
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_BOTTOM_CENTER) {
                anchor_offset = new float[] {
                        vertical_anchor_width2, horizontal_anchor_height3
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_MIDDLE_LEFT) {

                anchor_offset = new float[] {
                        vertical_anchor_width1, horizontal_anchor_height2
                };
            }
            else if(anchor_type == PIN_IMG_ANCHOR_MIDDLE_RIGHT) {

                anchor_offset = new float[] {
                        vertical_anchor_width3, horizontal_anchor_height2
                };
            }
        }

        return anchor_offset;
    }

    @Override
    public void setEnableMultipleCallouts(boolean status) {
        if(this.multipleCallouts == status) {
            return;
        }
        multipleCallouts = status;
        
        ArrayList<LocationPin> allPins = new ArrayList<LocationPin>();
        allPins.addAll(pinLocations);
        allPins.addAll(polylinePins);
        allPins.addAll(circlePins);
        for(LocationPin pin : allPins) {
            pin.setCalloutShown(false);
            pin.getStateTable().setTable(MapWidget.showCalloutKey, false);
            pin.setCalloutVisible(false);
            Marker marker = (Marker)pin.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
        addLocationDataPinsToMap(false);
        addPolylinePinsToMap();
        addCirclePinsToMap();
    }

    @Override
    public void setAutoCenterPin(boolean status) {
        autoCenterPin = status;
    }

    @Override
    public void addPolylinePin(LocationPin pin) {
         polylinePins.add(pin);
         if(googleMap != null){
             createUpdateMarker(null, pin);
         }
    }

    @Override
    public void removePolylinePin(LocationPin pin) {
        polylinePins.remove(pin);
        if(googleMap != null) {
            Marker marker = (Marker)pin.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void addPolylinePinsToMap() {
        int length = polylinePins.size();

        if (googleMap != null && length > 0) {
            for (int index = 0; index < length; index++) {
                createUpdateMarker(null, polylinePins.get(index));
            }
        }
    }

    @Override
    public void addCirclePin(LocationPin pin) {
        circlePins.add(pin);
        if(googleMap != null){
            createUpdateMarker(null, pin);
        }
    }

    @Override
    public void removeCirclePin(LocationPin pin) {
        circlePins.remove(pin);
        if(googleMap != null) {
            Marker marker = (Marker)pin.getMarker();
            if (marker != null) {
                marker.remove();
            }
        }
    }

    @Override
    public void addCirclePinsToMap() {
        int length = circlePins.size();
        if (googleMap != null && length > 0) {
            for (int index = 0; index < length; index++) {
                createUpdateMarker(null, circlePins.get(index));
            }
        }
    }

    /**
     * Fallback callout used by getInfoWindow when the script supplies no callout view: a dialog
     * with the description on the left and cancel and select icons stacked on the right.
     */
    protected class PinDialog extends Dialog {

        private static final int dialogTheme = 1;
        public TextView shortdesc = null;
        public TextView longdesc = null;
        private RelativeLayout container = null;
        public ImageView rightimg = null;
        private ImageView cancelImage = null;

        /**
         * Both constructors build the same views; this one is used when a DeviceDefaultDialog
         * style is found.
         */
        public PinDialog(Context context, int theme) {

            super(context, theme);
            initViews();
        }

        public PinDialog(Context context) {

            super(context);
            initViews();
        }

        private void initViews() {

            shortdesc = new TextView(context);
            longdesc = new TextView(context);
            container = new RelativeLayout(context);
            rightimg = new ImageView(context);
            cancelImage = new ImageView(context);

            this.setCanceledOnTouchOutside(true);
            this.setCancelable(true);
            shortdesc.setTextSize(10);
            shortdesc.setTypeface(Typeface.SANS_SERIF,Typeface.BOLD);
            shortdesc.setTextColor(-16777217);
            longdesc.setTextSize(14);
            longdesc.setTypeface(Typeface.SANS_SERIF,Typeface.NORMAL);
            longdesc.setTextColor(-16777217);
            longdesc.setGravity(Gravity.CENTER_VERTICAL);    
            rightimg.setImageDrawable(Skin.toDrawable("ic_map_righticon.png"));
            cancelImage.setImageDrawable(Skin.toDrawable("ic_map_cancelicon.png"));
            int padding =  Skin.dpToPx(4);
            cancelImage.setPadding(padding, padding, padding, padding);
            padding =  Skin.dpToPx(4);
            rightimg.setPadding(padding, padding, padding, padding); 
            rightimg.setClickable(true);
            cancelImage.setClickable(true);
            rightimg.setOnClickListener(clickListener);
            cancelImage.setOnClickListener(clickListener);
            padding =  Skin.dpToPx(4);
            container.setPadding(padding,padding, padding, padding);
            PaintDrawable paintDrw = new PaintDrawable(Color.LTGRAY);
            paintDrw.setCornerRadius(4);
            container.setBackgroundDrawable(paintDrw);              
            LinearLayout imgLayout = new LinearLayout(context);
            imgLayout.setOrientation(LinearLayout.VERTICAL);  
            imgLayout.addView(cancelImage);
            imgLayout.addView(rightimg);
            RelativeLayout.LayoutParams imgLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            imgLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // The icon column gets id 1 so the description can be placed LEFT_OF it within the
            // RelativeLayout.
            imgLayout.setId(1);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);  
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.LEFT_OF,1);         
            longdesc.setLayoutParams(params); 
            imgLayout.setLayoutParams(imgLayoutParams);
            container.addView(longdesc);
            container.addView(imgLayout);
            setContentView(container);
        }

        /**
         * Both icons close the dialog; only the right icon first reports selectedPin to the select
         * listener.
         */
        private View.OnClickListener clickListener = new View.OnClickListener() {
            public void onClick(View v) {
                if (v == rightimg) {
                    if (KonyMapV2.this.onSelectListener != null) {
                        KonyMapV2.this.onSelectListener.onLocationSelect(selectedPin);
                    }
                }
                dismiss();
                if (KonyMain.DEBUG && AutomationManager.getMode() == AutomationManager.Mode.RECORD) {
                    HashMap<String, Object> evtParams = new HashMap<String, Object>();
                    evtParams.put("widgetType", "map");
                    evtParams.put("ActionType", "dismissCallout");
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("lat", selectedPin.latitude);
                        obj.put("lon", selectedPin.longitude);
                    } catch (JSONException je) {
                        KonyApplication.getKonyLoggerInstance().log(2, logTag, Log.getStackTraceString(je));
                    }
                    evtParams.put("pinData", obj);
                    KonyMapV2.this.automationRecordEventListener.recordEvent(evtParams, null);
                }
            }
        };
    }

    /**
     * Registered in initGoogleMap; getInfoContents returns null so getInfoWindow alone decides
     * what is shown.
     */
    public class CalloutInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        @Override
        public View getInfoContents(Marker marker) {

            return null;
        }

        @Override
        public View getInfoWindow(Marker marker) {
            
            if (googleMap == null) {
                return null;
            }
            
            LocationPin pin = (LocationPin)marker.getTag();
            if (isMultipleCallouts(KonyMapV2.this) && pin.pinId != null) {
                //If multipleCallouts are enabled, the InfoDialog box should not be shown.
                return null;
            }
            if(isAutoCenterPin(KonyMapV2.this)) {
                // Centering runs whenever the window opens with auto-centering on, including
                // windows opened by animateMaptoLocation.
                googleMap.animateCamera(CameraUpdateFactory.newLatLng(new LatLng(pin.latitude,pin.longitude)));
            }
            if(pin.calloutEnabled || pin.calloutRequested) {
                // calloutRequested is one-shot and is cleared as soon as it has been honored.
                pin.calloutRequested = false;
                View calloutView = igetCalloutViewCallBack.getLocationCalloutView(pin.calloutKey);
                if(null != calloutView) {
                    calloutView.setClickable(true);
                    return calloutView;
                } else {
                    // The dialog is created once and reused; the DeviceDefaultDialog style is
                    // looked up by name, and the default theme is used when it is absent.
                    if(getPinDialog(KonyMapV2.this) == null) {
                        Resources resources = context.getResources();
                        int dialogTheme = resources.getIdentifier("DeviceDefaultDialog", "style", context.getPackageName());
                        if (dialogTheme != 0) {
                            setPinDialog(KonyMapV2.this, new PinDialog(context, dialogTheme));
                        } else {
                            setPinDialog(KonyMapV2.this, new PinDialog(context));
                        }
                    }
                    getPinDialog(KonyMapV2.this).longdesc.setText((pin.description != null)? pin.description : "");
                    // The dialog is shown only when the pin has a title or description. The select
                    // icon is hidden when no select listener is set, and nothing in this class
                    // makes it visible again.
                    if(pin.title != null || pin.description != null){
                        getPinDialog(KonyMapV2.this).setTitle((pin.title != null)? pin.title : "");
                        if(onSelectListener == null){
                            getPinDialog(KonyMapV2.this).rightimg.setVisibility(View.GONE);
                        }
                        CommonUtil.applyTouchFilter(getPinDialog(KonyMapV2.this));                    
                        getPinDialog(KonyMapV2.this).show();
                    }
                }

            }
            return null;
        }
    }

    public GoogleMap getGoogleMap()
    {
        return googleMap;
    }

    public PinDialog getDialog()
    {
        return pinDialog;
    }

    @Override
    public String getWidgetName()
    {
        return "KonyMapV2";
    }

    /**
     * These static accessors take the map explicitly and let nested and anonymous classes, such as
     * the info window adapter and the task posted in createUpdateMarker, reach private fields and
     * methods.
     */
    public static boolean isMyLocationEnabled(KonyMapV2 kmap)
    {
        return kmap.myLocationEnabled;
    }

    public static String getLogTag()
    {
        return logTag;
    }

    public static boolean isMultipleCallouts(KonyMapV2 kmap)
    {
        return kmap.multipleCallouts;
    }

    public static boolean isAutoCenterPin(KonyMapV2 kmap)
    {
        return kmap.autoCenterPin;
    }

    public static PinDialog getPinDialog(KonyMapV2 kmap)
    {
        return kmap.pinDialog;
    }

    public static PinDialog setPinDialog(KonyMapV2 kmap, PinDialog pinDialog)
    {
        return (kmap.pinDialog = pinDialog);
    }

    public static LocationPin getSelectedPin(KonyMapV2 kmap)
    {
        return kmap.selectedPin;
    }

    public static void showCalloutView(KonyMapV2 kmap, LocationPin pin, View calloutView)
    {
        kmap.attachCalloutView(pin, calloutView);
    }

    public static void applyPinImageView(KonyMapV2 kmap, LocationPin pin)
    {
        kmap.setMarkerIconFromImage(pin);
    }
    
}
