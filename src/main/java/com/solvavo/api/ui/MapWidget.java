/*
 * Keeps a map widget's settings in its script table and builds the native map view lazily on first
 * need, copying zoom, zoom control, map type, default pin image and locationData pins into it
 * then. Script pin tables become view pins through toPin, and later calls find a pin again by the
 * key pinId derives, its id or else its "lat,lon" text. Pin taps, map clicks and callout
 * selections come back through listeners that pass a fresh table to script callbacks read from the
 * widget's table. Size and focus calls do nothing until the view exists, and cleanup drops it so
 * the next call rebuilds it.
 */
package com.solvavo.api.ui;

import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.Hashtable;

/**
 * The Map widget model (type "Map"): its settings and pins kept in its table, shown by a
 * KonyMapV2 (Google Maps) view. The kony.ui.Map script calls (MapViewLibrary) reach the view
 * through it; pins, shapes and bounds given before the view exists are kept by the view and
 * drawn once its GoogleMap is ready.
 */
public class MapWidget extends LuaWidget {
    public static final String defaultPinImageKey = "defaultPinImage";
    public static final String mapHeightKey = "mapHeight";
    public static final String mapProviderKey = "mapProvider";
    public static final String mapTypeKey = "mapType";
    public static final String showCurrentLocationKey = "showCurrentLocation";
    public static final String showZoomControlKey = "showZoomControl";
    public static final String zoomLevelKey = "zoomLevel";
    public static final String onPinClickKey = "onPinClick";
    /** A pin's callout flag, in the pin table and in the pin's own state table. */
    public static final String showCalloutKey = "showCallout";

    private transient KonyMapV2 map;

    public MapWidget(LuaTable basicConfig, LuaTable layoutConfig, LuaTable pspConfig) {
        super(basicConfig, null);
        mBasicConfig = basicConfig;
        mLayoutConfig = layoutConfig;
        mPspConfig = pspConfig;
        init(basicConfig, layoutConfig, pspConfig);
        // A widget with no visibility setting is stored as visible, and getWidget later passes
        // this value to setVisibility.
        if (super.getTable(ATTR_WIDGET_ISVISIBLE) == LuaNil.nil) {
            super.setTable(ATTR_WIDGET_ISVISIBLE, Boolean.TRUE);
        }
    }

    /** The view, made on first use (a script may add pins before the form shows the map). */
    private KonyMapV2 getMap() {
        if (map == null) {
            // The field is assigned before any settings or pins are copied, so the toPin calls
            // below, which call getMap again, get this same view instead of building another.
            map = new KonyMapV2(KonyMain.getActContext());
            map.setStateChangeListener(this);
            map.setMapWidgetId(getID());
            // A tapped pin runs the script's onPinClick(map, pin's table).
            map.setPinSelectionListener(new KonyMap.PinSelectionListener() {
                public void onPinSelect(KonyMap.LocationPin pin) {
                    // A fresh table is filled from the pin's properties on each tap, so the script
                    // gets its own table rather than the pin's Hashtable.
                    LuaTable location = new LuaTable();
                    location.map.putAll(pin.properties);
                    callScript(MapWidget.super.getTable(onPinClickKey), location);
                }
            });
            // In this class these settings are read only here, when the view is built; a value of
            // another type is ignored and the view keeps its own default.
            Object zoom = super.getTable(zoomLevelKey);
            if (zoom instanceof Number) {
                map.setZoomLevel(((Number) zoom).floatValue());
            }
            // A click on the map runs the script's onClick(map, {lat, lon}); a clicked callout its onSelection(map, pin's table).
            map.setMapClickListener(new KonyMap.MapClickListener() {
                public void onMapClick(LuaTable location) {
                    callScript(MapWidget.super.getTable("onClick"), location);
                }
            });
            map.setOnLocationSelectListener(new KonyMap.LocationSelectListener() {
                public void onLocationSelect(KonyMap.LocationPin pin) {
                    LuaTable location = new LuaTable();
                    location.map.putAll(pin.properties);
                    callScript(MapWidget.super.getTable("onSelection"), location);
                }
            });
            Object zoomControl = super.getTable(showZoomControlKey);
            if (zoomControl instanceof Boolean) {
                map.bZoomControl = (Boolean) zoomControl;
            }
            Object mapType = super.getTable(mapTypeKey);
            if (mapType instanceof Number) {
                map.displayMode = ((Number) mapType).intValue();
            }
            Object pinImage = super.getTable(defaultPinImageKey);
            if (pinImage instanceof LuaTable) {
                map.defaultPinImageConfig = (LuaTable) pinImage;
            } else if (pinImage != LuaNil.nil) {
                map.defaultPinImage = pinImage.toString();
            }
            // Only table entries in the list part of locationData become pins, in list order; all
            // other entries are skipped.
            Object locationData = super.getTable("locationData");
            if (locationData instanceof LuaTable) {
                for (Object pin : ((LuaTable) locationData).list) {
                    if (pin instanceof LuaTable) {
                        map.pinLocations.add(toPin((LuaTable) pin));
                    }
                }
            }
        }
        return map;
    }

    /** A pin from its script table: id, lat, lon, name, desc, image, focusImage, showCallout, calloutData. */
    private KonyMap.LocationPin toPin(LuaTable table) {
        // The inner LocationPin class needs the outer view instance, and this call also builds the
        // view if no earlier call has.
        KonyMapV2 view = getMap();
        float lat = toFloat(table.getTable("lat"));
        float lon = toFloat(table.getTable("lon"));
        Object id = table.getTable("id");
        // Without an id, a pin's key is its coordinates as floats: lat 12.5 and lon 77.25 give
        // "12.5,77.25". pinId builds the same text, so removePin and dismissCallout still find the
        // pin.
        String pinId = id != LuaNil.nil ? id.toString() : lat + "," + lon;
        // properties is a separate Hashtable, so entries added to or removed from the script table
        // later do not reach the pin.
        Hashtable properties = new Hashtable(table.map);
        // The callout shows only when showCallout is exactly Boolean true; any other value, nil
        // included, leaves it hidden.
        KonyMap.LocationPin pin = view.new LocationPin(pinId, lat, lon, text(table.getTable("name")),
                text(table.getTable("desc")), Boolean.TRUE.equals(table.getTable(showCalloutKey)), properties, true, null);
        pin.setPinImage(table.getTable("image"));
        pin.setFocusImage(table.getTable("focusImage"));
        Object calloutData = table.getTable("calloutData");
        // A calloutData table gives the callout its own copy of entries; without one, the callout
        // reads the pin's whole property copy.
        if (calloutData instanceof LuaTable) {
            pin.calloutKey = new Hashtable(((LuaTable) calloutData).map);
        } else {
            pin.calloutKey = properties;
        }
        Object zIndex = table.getTable("zIndex");
        // zIndex is set only for a number; otherwise the pin keeps its default.
        if (zIndex instanceof Number) {
            pin.zIndex = ((Number) zIndex).doubleValue();
        }
        return pin;
    }

    /**
     * Numbers convert directly and nil or null give 0; anything else is parsed from its text, so
     * "12.5" gives 12.5f and a non-numeric string throws NumberFormatException.
     */
    private static float toFloat(Object value) {
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        return value != LuaNil.nil && value != null ? Float.parseFloat(value.toString()) : 0f;
    }

    private static String text(Object value) {
        // nil and null both become null, so a missing name or description reaches the pin as null.
        return value != LuaNil.nil && value != null ? value.toString() : null;
    }

    /**
     * Builds the same key toPin gives a pin without building the pin, so lookups by script table
     * match pins added with or without an id.
     */
    private static String pinId(LuaTable table) {
        Object id = table.getTable("id");
        if (id != LuaNil.nil) {
            return id.toString();
        }
        return toFloat(table.getTable("lat")) + "," + toFloat(table.getTable("lon"));
    }

    private KonyMap.LocationPin findPin(String id) {
        // A linear search in pin order: with duplicate ids the first pin wins, and null means no
        // pin matched.
        for (KonyMap.LocationPin pin : getMap().pinLocations) {
            if (id.equals(pin.pinId)) {
                return pin;
            }
        }
        return null;
    }

    /** Moves the camera to the pin at index (0-based) and shows its callout when asked. */
    public void navigateTo(int index, boolean showCallout) {
        KonyMapV2 view = getMap();
        // An index outside the pin list is ignored without any error.
        if (index >= 0 && index < view.pinLocations.size()) {
            view.animateMaptoLocation(index, showCallout);
        }
    }

    /** Moves the camera to location; dropPin also adds it as a pin. */
    public void navigateToLocation(LuaTable location, boolean dropPin, boolean showCallout) {
        // Makes sure the map field is set before it is used directly below.
        getMap();
        KonyMap.LocationPin pin = toPin(location);
        // The flag passed here overrides the table's showCallout for this pin.
        pin.setCalloutVisible(showCallout);
        map.animateMaptoLocationData(pin, false, dropPin);
    }

    public void addPolyline(LuaTable polyline, boolean navigate) {
        getMap().drawPolyLine(polyline, navigate);
    }

    public void removePolyline(String id) {
        getMap().removePolyLine(id);
    }

    /** Hides the callout of the given pin, or every callout when location is null. */
    public void dismissCallout(LuaTable location) {
        if (location == null) {
            getMap().dismissAllLocationCalloutViews(null);
            return;
        }
        // findPin builds the view if needed, so the map field is set below, and a location whose
        // key matches no pin is ignored.
        KonyMap.LocationPin pin = findPin(pinId(location));
        if (pin != null) {
            map.dismissLocationCalloutView(pin);
        }
    }

    public LuaTable getBounds() {
        return getMap().getMapBounds();
    }

    /** Removes every pin and shape from the map. */
    public void clear() {
        KonyMapV2 view = getMap();
        // The view is cleared first, then the pin and shape lists it keeps are emptied, so nothing
        // is left in them to draw later.
        view.clear();
        view.pinLocations.clear();
        view.polylinePins.clear();
        view.circlePins.clear();
        view.polylines.clear();
        view.polylines2.clear();
        view.polygons.clear();
        view.circles.clear();
    }

    public void addPolygon(LuaTable polygon, boolean navigate) {
        getMap().drawPolygon(polygon, navigate);
    }

    public void removePolygon(String id) {
        getMap().removePolygon(id);
    }

    public void addCircle(LuaTable circle, boolean navigate) {
        getMap().drawCircle(circle, navigate);
    }

    public void removeCircle(String id) {
        getMap().removeCircle(id);
    }

    public void addPin(LuaTable pin) {
        getMap().addLocationPin(toPin(pin));
    }

    /** Adds each pin table of the list part of pins, in order. */
    public void addPins(LuaTable pins) {
        // Non-table entries in the list part are skipped, and the hash part of pins is never read.
        for (Object pin : pins.list) {
            if (pin instanceof LuaTable) {
                addPin((LuaTable) pin);
            }
        }
    }

    public void removePin(LuaTable pin) {
        // The pin is matched by the same id or "lat,lon" key toPin gave it, so the table needs
        // only its id or its coordinates.
        getMap().removePin(pinId(pin));
    }

    public void updatePin(LuaTable pin) {
        // A whole new pin is built from the table, so a missing field takes toPin's default; a
        // table without lat gives latitude 0.
        getMap().updatePin(toPin(pin));
    }

    public void updatePins(LuaTable pins) {
        for (Object pin : pins.list) {
            if (pin instanceof LuaTable) {
                updatePin((LuaTable) pin);
            }
        }
    }

    public void setCalloutVisibility(Boolean visible, LuaTable pin) {
        getMap().setCalloutVisibility(visible, pinId(pin));
    }

    /** Applies a map style read from a raw resource or file name; callback gets whether it was applied. */
    public void loadRawResourceStyle(Object style, Object callback) {
        getMap().loadMapStyle(style, callback);
    }

    public void setBounds(LuaTable bounds) {
        getMap().setBounds(bounds);
    }

    public void fitToBounds(LuaTable bounds) {
        getMap().fitMapToBounds(bounds);
    }

    @Override
    public View getWidget() {
        // The view is built once and then cached, so every later call returns the same object.
        if (widgetView != null) {
            return widgetView;
        }
        KonyMapV2 view = getMap();
        view.getViewObject();
        widgetView = view;
        widgetState = KONY_WIDGET_RESTORE;
        // Flex layout is applied only when the parent is a flex container.
        if (isParentTypeFlex()) {
            applyFlexLayout();
        }
        // Any stored value except Boolean false, nil included, shows the view.
        setVisibility(!Boolean.FALSE.equals(super.getTable(ATTR_WIDGET_ISVISIBLE)));
        return widgetView;
    }

    /** The map view, also before the form shows it (automation waits on its mapIsLoaded). */
    @Override
    public View getViewForAutomation() {
        // Builds the view if needed, so automation can reach the map before the form shows it.
        return getMap();
    }

    @Override
    public void cleanup() {
        if (map != null) {
            map.cleanup();
            // Nulling the field makes the next call build a fresh view and copy the settings and
            // locationData from the table again.
            map = null;
        }
        super.cleanup();
    }

    @Override
    public String getType() {
        return "Map";
    }

    @Override
    public Hashtable getProperties() {
        Hashtable properties = new Hashtable();
        // Maps each settable property name to its value type.
        properties.put(zoomLevelKey, "number");
        properties.put(mapTypeKey, "number");
        properties.put("locationData", "table");
        return properties;
    }

    @Override
    public void setVisibility(boolean visible) {
        // The value is stored even before the view exists, so getWidget applies it when it first
        // hands out the view; a hidden map uses GONE, so it takes no space in its layout.
        super.setTable(ATTR_WIDGET_ISVISIBLE, visible);
        if (map != null) {
            map.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stored in the table; an existing view is updated now, but nothing here applies this
        // value to a view built later.
        super.setTable(ATTR_WIDGET_ENABLE, enabled);
        if (map != null) {
            map.setEnabled(enabled);
        }
    }

    @Override
    public void setFocus() {
        // Before the view exists, focus, width and height requests are dropped and not remembered.
        if (map != null) {
            map.requestFocus();
        }
    }

    @Override
    public void setWidth(int width) {
        if (map != null) {
            map.setWidth(width);
        }
    }

    @Override
    public void setHeight(int height) {
        if (map != null) {
            map.setHeight(height);
        }
    }

    @Override
    public String toString() {
        return "LuaMap: " + super.getTable(ATTR_WIDGET_ID);
    }
}
