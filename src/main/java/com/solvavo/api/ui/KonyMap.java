package com.solvavo.api.ui;

import android.content.Context;
import android.graphics.Rect;
import android.location.Address;
import android.location.Geocoder;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

import app.bridge.KonyWidgetEvents;
import app.bridge.AutomationRecordEventListener;
import app.animation.FlexNativeView;
import app.layout.MeasurableView;

/**
 * Base Android map widget that keeps pin, polyline and circle data plus the listener fields.
 * Drawing is left to subclasses through the abstract methods.
 */
public abstract class KonyMap extends LinearLayout implements NamedWidget, MeasurableView, KonyWidgetEvents {

    public Context context;

    /**
     * Initial zoom level used until setZoomLevel is called.
     */
    public int zoomLevel = 15;

    public int displayMode = MAP_DISPLAY_MODE_NORMAL;
    public boolean bZoomControl = true;
    public boolean bScreenLevel = false;

    public static int statusBarHeight = -1;
    public Rect mMargins = null;

    public String mapWidgetId = null;

    public int mapWidgetHashCode = 0;

    /**
     * Layout parameters applied to this map view.
     */
    public LinearLayout.LayoutParams parentlayout;

    /**
     * Default image used for the pins.
     */
    public String defaultPinImage;
    public LuaTable defaultPinImageConfig;

    /**
     * to keep the locations of the pinlocations added through table.
     */
    public ArrayList<LocationPin> pinLocations = new ArrayList<KonyMap.LocationPin>();

    /**
     * to keep the locations of the polyline pins added through table.
     */
    public ArrayList<LocationPin> polylinePins = new ArrayList<KonyMap.LocationPin>();

    /**
     * to keep the locations of the circles added through table.
     */
    public ArrayList<LocationPin> circlePins = new ArrayList<KonyMap.LocationPin>();

    /**
     * used to inform the application about the pin select event
     **/
    public PinSelectionListener ipinSelectionListener;

    /**
     * used to inform the application that the map is ready.
     **/
    public MapReadyListener mapReadyListener;

    /**
     * used to inform the application about the address
     */
    public AddressFetchedListener iadrsCallback;

    /**
     * used to inform the application about the map bounds
     */
    public MapBoundsChangeListener imapBoundsChangeListener;

    /**
     * used to inform the application about the callout view
     **/
    public LocationCalloutViewProvider igetCalloutViewCallBack;

    /**
     * used to handle the event for automation purpose
     */
    public AutomationRecordEventListener automationRecordEventListener;

    /**
     * used to inform the application about the clicked location
     **/
    public MapClickListener imapClickListener;

    /**
     * used to inform the application about the map loaded
     **/
    public MapLoadedListener iMapLoadedListener;

    /**
     * These are the mode ids passed to the abstract setDisplayMode(int).
     */
    public static final int MAP_DISPLAY_MODE_NORMAL = 1, MAP_DISPLAY_MODE_SATELLITE = 2, MAP_DISPLAY_MODE_STREET = 4, MAP_DISPLAY_MODE_TRAFFIC = 6;
    public static final int MAP_DISPLAY_MODE_TERRAIN = 7;

    public static final String TAG = "KonyMap";

    /**
     * Used to invoke object to handle location select event.
     **/
    public LocationSelectListener onSelectListener;

    /*
     * these are consts represents the possible types of a pin's image source.
     */
    public static int PIN_IMG_SRC_TYPE_RESOURCES = 0, PIN_IMG_SRC_TYPE_FILE_PATH = 1, PIN_IMG_SRC_TYPE_BASE64 = 2, PIN_IMG_SRC_TYPE_IMAGE = 3;

    /*
     * these are consts represents the possible anchor for pin's images
     */
    public static int PIN_IMG_ANCHOR_TOP_LEFT = 0, PIN_IMG_ANCHOR_TOP_RIGHT = 1, PIN_IMG_ANCHOR_TOP_CENTER = 2, PIN_IMG_ANCHOR_CENTER = 3,
            PIN_IMG_ANCHOR_BOTTOM_LEFT = 4, PIN_IMG_ANCHOR_BOTTOM_RIGHT = 5, PIN_IMG_ANCHOR_BOTTOM_CENTER = 6, PIN_IMG_ANCHOR_MIDDLE_LEFT = 7,
            PIN_IMG_ANCHOR_MIDDLE_RIGHT = 8;

    public final String MAP_MODE_NORMAL = "Normal";
    public final String MAP_MODE_SATELLITE = "Satellite";
    public final String MAP_MODE_STREET = "Street";
    public final String MAP_MODE_TRAFFIC = "Traffic";
    /*
     * string constants
     */
    public static String PROP_SHAPE_ID = "id";
    public static String PROP_POLYINE_START_LOCATION = "startLocation";
    public static String PROP_POLYINE_END_LOCATION = "endLocation";
    public static String PROP_POLYINE_LOCATIONS_LIST = "locations";
    public static String PROP_POLYINE_CONFIG = "polylineConfig";
    public static String PROP_POLYINE_COLOR = "lineColor";
    public static String PROP_POLYINE_WIDTH = "lineWidth";
    public static String PROP_POLYGON_CONFIG = "polygonConfig";
    public static String PROP_CIRCLE_CONFIG = "circleConfig";
    public static String PROP_INNER_POLYGONS = "innerPolygons";
    public static String PROP_CIRCLE_CENTER_LOCATION = "centerLocation";
    public static String PROP_CIRCLE_RADIUS = "radius";
    public static String PROP_NAVIGATE_AND_ZOOM = "navigateAndZoom";
    public static String PROP_FILL_COLOR = "fillColor";
    public static String PROP_PIN_SOURCE = "source";
    public static String PROP_PIN_SOURCE_TYPE = "sourceType";
    public static String PROP_PIN_ANCHOR = "anchor";

    /**
     * Default polyline color and width in string form. The color string has eight hex digits.
     */
    public String lineColorString = "FF0000FF";
    public String lineWidthString = "3";

    public Hashtable<String, LuaTable> polylines = new Hashtable<String, LuaTable>();

    public Boolean grabTouchEvent = false;

    public KonyMap(Context context) {
        super(context);
        this.context = context;
        this.parentlayout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    public void applyLayout() {
        this.setLayoutParams(parentlayout);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Existing callouts and pins are removed while the old list is still in place, and only then
     * is the list replaced. Swapping these steps would leave the old pins drawn. A null list
     * becomes an empty list, so later code can iterate without a null check. The given list is
     * kept by reference, not copied.
     */
    public void setPinLocations(ArrayList<LocationPin> pinLocations, Boolean shouldAnimatetoResult) {
        dismissAllLocationCalloutViews(null);
        removeAllLocationDataPins();
        if (pinLocations == null) {
            this.pinLocations = new ArrayList<KonyMap.LocationPin>();
        } else {
            this.pinLocations = pinLocations;
        }
        addLocationDataPinsToMap(shouldAnimatetoResult);
    }

    /* ----------------------Common functions----Virtual in nature------- */

    /**
     * returns the view instance backing the map.
     */
    public abstract View getViewObject();

    public void setVisible(boolean bVisible) {
        this.setVisibility(bVisible ? View.VISIBLE : View.GONE);
    }

    public void setWidgetVisibility(int visibility) {
        this.setVisibility(visibility);
    }

    /**
     * adds the stored location pins to the map
     * 
     * @param showCallout
     */
    public abstract void addLocationDataPinsToMap(Boolean showCallout);

    public abstract void addPolylinePinsToMap();

    public abstract void addCirclePinsToMap();

    public abstract void addLocationPin(KonyMap.LocationPin pin);

    public void setMyLocationEnabled(Boolean enable) {
    };

    public abstract void addCirclePin(KonyMap.LocationPin pin);

    public abstract void removeCirclePin(KonyMap.LocationPin pin);

    public abstract void addPolylinePin(KonyMap.LocationPin pin);

    public abstract void removePolylinePin(KonyMap.LocationPin pin);

    public abstract void removePin(String pinID);

    public abstract void updatePin(KonyMap.LocationPin pin);

    public abstract void setCalloutVisibility(boolean visisble, String pinId);

    public abstract void setWeight(float weight);

    /**
     * The new height is stored in parentlayout right away, but it is applied on a later UI pass
     * through post, so calls made from any thread land on the UI thread.
     */
    public void setHeight(int height) {
        this.parentlayout.height = height;
        post(new Runnable() {
            public void run() {
                applyLayout();
            }
        });
    }

    /**
     * set the expansion policy of the widget in a horizontal layout
     * 
     * @param hExpand
     */
    public void setHExpand(boolean hExpand) {
        if (hExpand) {
            this.parentlayout.width = LayoutParams.FILL_PARENT;
        } else {
            this.parentlayout.width = LayoutParams.WRAP_CONTENT;
        }
    }

    public ArrayList<LocationPin> getPinLocations() {
        return pinLocations;
    }

    /**
     * A LuaTable becomes the default image config. Any other value is taken as an image name
     * through toString, so objImage must be non-null. The two forms exclude each other: setting
     * one clears the other.
     */
    public void setDefaultPinImage(Object objImage) {
        if (objImage instanceof LuaTable) {
            applyDefaultPinConfig((LuaTable) objImage);
        } else {
            defaultPinImageConfig = null;
            defaultPinImage = objImage.toString();
        }
    }

    /**
     * Defaults for sourceType (resources) and anchor (bottom center) are filled in only when the
     * table names a source. Values the caller already set are kept. The defaults are stored as
     * doubles, the number form the table uses.
     */
    private void applyDefaultPinConfig(LuaTable defaultConfig) {
        defaultPinImageConfig = defaultConfig;
        defaultPinImage = null;
        if (defaultPinImageConfig != null) {
            if (defaultPinImageConfig.map.containsKey("source")) {
                if (!defaultPinImageConfig.map.containsKey("sourceType")) {
                    defaultPinImageConfig.setTable("sourceType", (double) PIN_IMG_SRC_TYPE_RESOURCES);
                }
                if (!defaultPinImageConfig.map.containsKey("anchor")) {
                    defaultPinImageConfig.setTable("anchor", (double) PIN_IMG_ANCHOR_BOTTOM_CENTER);
                }
            }
        }
    }

    public LocationSelectListener getOnSelectListener() {
        return onSelectListener;
    }

    /**
     * Implementers of this interface get a callback when user select a location.
     * 
     * @param listener
     */
    public void setOnLocationSelectListener(LocationSelectListener listener) {
        this.onSelectListener = listener;
    }

    public abstract void setZoomLevel(float zoom);

    /**
     * To get the current zoom level of the map.
     * 
     * @see #setZoomLevel(float)
     */
    public abstract float getZoomLevel();

    public abstract LuaTable getMapBounds();

    /*
     * loads a map style from the given content and options.
     */
    public abstract void loadMapStyle(Object content, Object options);

    /**
     * Set the north-east lat, lon and south-west lat,lon and hence the viewport is set
     * 
     * @param mapViewDimesion
     */
    public abstract void setBounds(LuaTable mapViewDimesion);

    /**
     * Set the display mode of the map.
     * 
     * @param mode
     * @see #MAP_DISPLAY_MODE_NORMAL
     * @see #MAP_DISPLAY_MODE_SATELLITE
     * @see #MAP_DISPLAY_MODE_TRAFFIC
     */
    public abstract void setDisplayMode(int mode);

    /**
     * Set the display mode of the map by its name; unknown names map to -1.
     * 
     * @param mode
     * @see #MAP_MODE_NORMAL
     * @see #MAP_MODE_SATELLITE
     * @see #MAP_MODE_TRAFFIC
     */
    public void setDisplayMode(String mode) {
        int displayMode = -1;
        if (MAP_MODE_NORMAL.equals(mode)) {
            displayMode = MAP_DISPLAY_MODE_NORMAL;
        } else if (MAP_MODE_SATELLITE.equals(mode)) {
            displayMode = MAP_DISPLAY_MODE_SATELLITE;
        } else if (MAP_MODE_TRAFFIC.equals(mode)) {
            displayMode = MAP_DISPLAY_MODE_TRAFFIC;
        }
        setDisplayMode(displayMode);
    }

    /**
     * show zoom controllers
     * 
     * @param bShow
     */
    public abstract void setZoomControls(boolean bShow);

    /**
     * Screen-level mode swaps in a new MATCH_PARENT params object, so width and height set earlier
     * on the old object are dropped. Otherwise the height is three quarters of the display height,
     * for example 1920 * 3 / 4 = 1440 with integer division. The layout is not re-applied here.
     */
    public void setAsScreenLevel(boolean bScreenLevel) {
        this.bScreenLevel = bScreenLevel;
        if (this.bScreenLevel) {
            this.parentlayout = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        } else {
            // Multiplying before dividing keeps precision, so 1001 * 3 / 4 = 750 rather than (1001
            // / 4) * 3 = 750 but with larger remainders lost on other sizes.
            this.parentlayout.height = (KonyMain.getActContext().getDisplayHeight() * 3) / 4;
        }
    }

    /**
     * property to set the map displays the best possible position to show all the pins.
     * 
     * @param autoCenterPin
     */
    public abstract void setAutoCenterPin(boolean autoCenterPin);

    /**
     * Geocoding runs on a new background thread so the UI thread never blocks on the network
     * lookup. The listener is then called back on the main thread. Only the first match is used.
     * An IOException is logged and treated as no result, and when there is no result the listener
     * is not called at all.
     */
    public void setAddress(final String address) {
        /*
         * A null address only clears the pins; there is nothing to look up.
         */
        if (address == null) {
            // Clearing goes through setPinLocations with an empty list, so existing pins and
            // callouts are removed.
            setPinLocations(null, true);
            return;
        }

        (new Thread(new Runnable() {
            @Override
            public void run() {
                final Geocoder geoCoder = new Geocoder(KonyMain.getActContext());
                List<Address> geoResults = null;
                try {
                    geoResults = geoCoder.getFromLocationName(address, 1);
                } catch (IOException e) {
                    KonyApplication.getKonyLoggerInstance().log(0, TAG, "" + e);
                }
                if (geoResults != null && geoResults.size() > 0) {
                    // only for one location
                    Address addr = geoResults.get(0);
                    StringBuffer sb = new StringBuffer();
                    // getMaxAddressLineIndex is the last valid index, so the loop bound is
                    // inclusive. It returns -1 when there are no lines, which leaves the
                    // description empty.
                    int count = addr.getMaxAddressLineIndex();
                    for (int i = 0; i <= count; i++) {
                        sb.append(addr.getAddressLine(i)).append(" \n");
                    }

                    final LuaTable resultPins = new LuaTable();
                    final LuaTable pin = new LuaTable();
                    // Coordinates are narrowed from double to float to match LocationPin's lat and
                    // lon fields.
                    pin.setTable("lat", (float) addr.getLatitude());
                    pin.setTable("lon", (float) addr.getLongitude());
                    pin.setTable("name", addr.getLocality());
                    pin.setTable("desc", sb.toString());
                    pin.setTable("showCallout", true);
                    // The original query string is sent back with the result so the listener can
                    // tell which request it answers.
                    pin.setTable("addressFromLocationName", address);
                    resultPins.add(pin);
                    KonyMain.runOnMainThread(new Runnable() {
                        public void run() {
                            if (iadrsCallback != null) {
                                iadrsCallback.onAddressFetched(resultPins);
                            }
                        }
                    });
                }
            }
        })).start();
    }

    /**
     * margins must hold at least four entries in left, top, right, bottom order. A shorter array
     * throws ArrayIndexOutOfBoundsException before anything is applied.
     */
    public void setMargins(int[] margins) {
        mMargins = new Rect();

        mMargins.left = margins[0];
        mMargins.top = margins[1];
        mMargins.right = margins[2];
        mMargins.bottom = margins[3];
        LayoutUtils.applyMargins(margins, this, parentlayout);

        setLayoutParams(parentlayout);
    }

    /**
     * The view id comes from the resource table when view ids are enabled, and otherwise from the
     * absolute string hash. The same id string always yields the same view id. mapViewID must be
     * non-null on the hash path.
     */
    public void setMapWidgetId(String mapViewID) {
        this.mapWidgetId = mapViewID;
        if (KonyMain.widgetIdsEnabled) {
            this.mapWidgetHashCode = KonyMain.getViewId(this.mapWidgetId);
        } else {
            this.mapWidgetHashCode = Math.abs(mapViewID.hashCode());
        }
        this.setId(this.mapWidgetHashCode);
    }

    public void setAddressFetchedListener(AddressFetchedListener adrsCallback) {
        this.iadrsCallback = adrsCallback;
    }

    public void setPinSelectionListener(PinSelectionListener pinCallback) {
        this.ipinSelectionListener = pinCallback;
    }

    public void setAutomationRecordEventListener(AutomationRecordEventListener arcb) {
        this.automationRecordEventListener = arcb;
    }

    public void setLocationCalloutViewCallBack(LocationCalloutViewProvider calloutCB) {
        this.igetCalloutViewCallBack = calloutCB;
    }

    public void setMapClickListener(MapClickListener clickCB) {
        this.imapClickListener = clickCB;
    }

    public void setMapBoundsChangeListener(MapBoundsChangeListener mapBoundsChanged) {
        this.imapBoundsChangeListener = mapBoundsChanged;
    }

    public void setMapLoadedListener(MapLoadedListener mapLoaded) {
        this.iMapLoadedListener = mapLoaded;
    }

    /**
     * used to dismiss the callout view of the pin.
     * 
     * @param pin
     */
    public abstract void dismissLocationCalloutView(KonyMap.LocationPin pin);

    /**
     * adds the pin and animates the map to it when animated or forced, otherwise animates to the pin directly
     * 
     * @param pin
     * @param animated
     * @param forceOverwrite
     */
    public void animateMaptoLocationData(KonyMap.LocationPin pin, boolean animated, boolean forceOverwrite) {
        if (pin != null) {
            if (forceOverwrite || animated) {
                addLocationPin(pin);
                animateMaptoLocation(pinLocations.size() - 1, animated);
            } else {
                animateToPin(pin);
            }
        }
    }

    public abstract void animateToPin(KonyMap.LocationPin pin);

    /**
     * Animates the map display to the specified pin's position, and shows the callout view if its present
     * 
     * @param position
     *            is the index of the pin in the pin locations
     * @param animated
     */
    public abstract void animateMaptoLocation(int position, boolean animated);

    public abstract void drawPolyLine(LuaTable pin, boolean animate);

    /**
     * Only the last polyline in enumeration order gets the caller's animate flag, and every
     * earlier one is drawn without animation. Hashtable order is unspecified, so which polyline
     * animates is arbitrary. An empty table draws nothing.
     */
    public void drawAllPolylines(boolean animate) {
        Enumeration<String> e = polylines.keys();
        String key = null;
        while (e.hasMoreElements()) {
            key = e.nextElement();
            drawPolyLine(polylines.get(key), e.hasMoreElements() ? false : animate);
        }
    }

    public abstract void removePolyLine(String shapeIdentifier);

    public abstract void clear();

    public abstract void cleanup();

    public abstract boolean dismissAllLocationCalloutViews(MotionEvent event);

    public abstract void removeAllLocationDataPins();

    public abstract void removeAllPolylinePins();

    public abstract void removeAllCirclePins();

    public abstract void storeMapBounds();

    @Override
    /* prevent the touch events if the map is disabled */
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (this.isEnabled())
            return super.dispatchTouchEvent(ev);
        else
            return true;
    };

    @Override
    /* prevent the KeyEvents if the map is disabled */
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (this.isEnabled())
            return super.dispatchKeyEvent(event);
        else
            return true;
    };

    public abstract void setMapPositionToBeRestored(boolean status);

    public abstract void fitMapToBounds(LuaTable bounds);

    /**
     * Same deferred application as setHeight, this time for the width.
     */
    public void setWidth(int width) {
        this.parentlayout.width = width;
        post(new Runnable() {
            public void run() {
                applyLayout();
            }
        });
    }

    public void setGrabTouchEvent(Boolean flag) {
        this.grabTouchEvent = flag;
    }

    public long getDefaultWidth() {
        return FlexNativeView.FlexUnits.getDefaultSize("MapWidth");
    }

    public long getDefaultHeight() {
        return FlexNativeView.FlexUnits.getDefaultSize("MapHeight");
    }

    public WidgetState stateChangeListener = null;

    public void setStateChangeListener(WidgetState stateChangeListener) {
        this.stateChangeListener = stateChangeListener;
    }

    public void setMapReadyListener(MapReadyListener mapReadyListener) {
        this.mapReadyListener = mapReadyListener;
    }

    public String getWidgetName() {
        return "KonyMap";
    }

    public abstract void setEnableMultipleCallouts(boolean enable);

    public void drawPolygon(LuaTable poly, boolean value) {
    }

    public void drawCircle(LuaTable table, boolean value) {
    }

    public void removePolygon(String id) {
    }

    public void removeCircle(String id) {
    }

    public abstract void setToolBarControls(boolean bEnable);
    
    public abstract boolean checkIfMapIsToBeRestored();

    public interface AddressFetchedListener {
        public void onAddressFetched(final LuaTable resultPins);
    }

    /**
     * One map pin, holding its position, texts, images, and the views made for it. It is an inner
     * class, so each instance belongs to one KonyMap instance.
     */
    public class LocationPin {
        public String title;
        public String description;
        public float latitude;
        public float longitude;
        public boolean showCallout;
        public String pinId;
        public String pinImageSource = null;
        public LuaTable pinImageConfig = null;
        public String focusImageSource = null;
        public LuaTable focusImageConfig = null;
        private boolean selected;
        public Hashtable properties;
        private View calloutView;
        public boolean calloutAnimated;
        public View view;
        private String tag = null;
        private LuaTable extraData;
        public boolean removable;
        public Double zIndex;
        private boolean locked = false;
        public boolean enabled;
        private Object userData;
        /** The map centres on this pin when it is the first one added. */
        public boolean autoCenter = true;
        public boolean visible = true;
        /** A tap on the pin may open its callout; calloutRequested opens it once regardless. */
        public boolean calloutEnabled = true;
        public boolean calloutRequested;
        /** What the callout view provider is asked for this pin's callout (its calloutData). */
        public Hashtable calloutKey;
        private Object marker;
        private boolean calloutShown;
        private View calloutIconView;
        /** The pin's own state kept across a view rebuild (callout visibility). */
        private final LuaTable stateTable = new LuaTable();

        /**
         * A pin starts enabled, with no view and no animated callout. The properties table is kept
         * by reference.
         */
        public LocationPin(String id, float lat, float lon, String title, String description, boolean showCallout,
                Hashtable properties, boolean removable, Double zIndex) {
            super();
            this.pinId = id;
            this.latitude = lat;
            this.longitude = lon;
            this.title = title;
            this.description = description;
            this.showCallout = showCallout;
            this.enabled = true;
            this.view = null;
            this.properties = properties;
            this.calloutAnimated = false;
            this.removable = removable;
            this.zIndex = zIndex;
        }

        /**
         * Null or LuaNil leaves the current image unchanged. A table replaces any string source, a
         * string replaces any table, and a blank string clears the source to null.
         */
        public void setPinImage(Object pinImage) {
            if (pinImage == LuaNil.nil || pinImage == null) {
                return;
            }
            if (pinImage instanceof LuaTable) {
                this.pinImageConfig = (LuaTable) pinImage;
                applyImageDefaults(pinImageConfig);
                this.pinImageSource = null;
            } else {
                this.pinImageConfig = null;
                this.pinImageSource = pinImage.toString();
                if (this.pinImageSource.trim().equals(""))
                    this.pinImageSource = null;
            }
        }

        public void setEnabled(boolean flag) {
            this.enabled = flag;
        }

        /**
         * The table is modified in place, so the caller's table gains the default sourceType and
         * anchor.
         */
        private void applyImageDefaults(LuaTable config) {
            if (config != null && config.map.containsKey("source")) {
                if (!config.map.containsKey("sourceType")) {
                    config.setTable("sourceType", (double) PIN_IMG_SRC_TYPE_RESOURCES);
                }
                if (!config.map.containsKey("anchor")) {
                    config.setTable("anchor", (double) PIN_IMG_ANCHOR_BOTTOM_CENTER);
                }
            } else {
                this.pinImageConfig = null;
            }
        }

        /**
         * Follows the same rules as setPinImage, but for the image shown when the pin has focus.
         */
        public void setFocusImage(Object focusImage) {
            if (focusImage == LuaNil.nil || focusImage == null) {
                return;
            }
            if (focusImage instanceof LuaTable) {
                this.focusImageConfig = (LuaTable) focusImage;
                applyImageDefaults(this.focusImageConfig);
                this.focusImageSource = null;
            } else {
                this.focusImageConfig = null;
                this.focusImageSource = focusImage.toString();
                if (this.focusImageSource.trim().equals(""))
                    this.focusImageSource = null;
            }
        }

        public void setView(View vw) {
            this.view = vw;
        }

        public void setCalloutView(View vw) {
            this.calloutView = vw;
        }

        public View getCalloutView() {
            return this.calloutView;
        }

        public View getView() {
            return view;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getTag() {
            return tag;
        }

        public void setTag(String tag) {
            this.tag = tag;
        }

        public LuaTable getExtraData() {
            return extraData;
        }

        public void setExtraData(LuaTable extraData) {
            this.extraData = extraData;
        }

        public boolean isLocked() {
            return locked;
        }

        public void setLocked(boolean locked) {
            this.locked = locked;
        }

        public Object getUserData() {
            return userData;
        };

        public void setUserData(Object userData) {
            this.userData = userData;
        };

        /** The map's marker object for this pin (a GoogleMap Marker for KonyMapV2), or null. */
        public Object getMarker() {
            return marker;
        }

        public void setMarker(Object marker) {
            this.marker = marker;
        }

        /** Whether the callout is on screen now. */
        public boolean isCalloutShown() {
            return calloutShown;
        }

        public void setCalloutShown(boolean shown) {
            this.calloutShown = shown;
        }

        /** Whether the pin wants its callout shown (the script's showCallout). */
        public boolean isCalloutVisible() {
            return showCallout;
        }

        public void setCalloutVisible(boolean visible) {
            this.showCallout = visible;
        }

        /** The pin image view drawn together with the callout. */
        public View getCalloutIconView() {
            return calloutIconView;
        }

        public void setCalloutIconView(View view) {
            this.calloutIconView = view;
        }

        public LuaTable getStateTable() {
            return stateTable;
        }

    }

    /**
     * Implementers of this interface get a custom callout view depending on the Pin's description
     * 
     */
    public interface LocationCalloutViewProvider {
        View getLocationCalloutView(Hashtable properties);
    }

    public interface LocationSelectListener {
        /**
         * Called when a location on the map is selected.
         * 
         * @param pin
         */
        void onLocationSelect(LocationPin pin);
    }

    public interface PinSelectionListener {
        public void onPinSelect(final LocationPin pin);
    }

    public interface MapLoadedListener {
        /**
         * Called when a particular map is loaded in the mapview
         * 
         */
        void onMapLoaded();
    }

    public interface MapReadyListener {
        /**
         * Called when the map is ready
         * 
         */
        void onMapReady();
    }

    public interface MapBoundsChangeListener {
        /**
         * Called when the map bounds are changed
         * 
         */
        void onMapBoundsChange(LuaTable bounds);
    }

    public interface MapClickListener {
        public void onMapClick(final LuaTable location);
    }
}
