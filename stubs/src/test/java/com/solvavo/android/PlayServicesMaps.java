package com.solvavo.android;

import android.graphics.Point;
import android.view.MotionEvent;

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Stand-in for what Play services do for a map on a device (the JVM host has none), a Robolectric shadow of MapView
 * that Start and the tests install: a map view that asks for its map (getMapAsync, when a KonyMapV2's fragment makes
 * it) gets at once a GoogleMap whose camera moves end at once, whose projection puts a point at the map view's centre
 * plus 1000 pixels a degree from the camera's target, and whose map view turns a tap on a marker's screen point into
 * the marker click KonyMapV2 listens for. It draws nothing, so a map-loaded callback runs as soon as it is set; the
 * other calls answer with defaults.
 */
@Implements(MapView.class)
public class PlayServicesMaps extends ShadowViewGroup {
    @RealObject
    private MapView view;
    private LatLng target = new LatLng(0, 0);
    /** The marker-click listener the map set, as the map's delegate gets it. */
    private Object markerClicks;
    private final List<Object> markers = new ArrayList<>();

    /** The map is ready: the callback gets its GoogleMap. */
    @Implementation
    protected void getMapAsync(OnMapReadyCallback callback) {
        for (Class<?> factory : new Class<?>[] {CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            for (Method init : factory.getDeclaredMethods()) {
                if (Modifier.isStatic(init.getModifiers()) && init.getReturnType() == void.class && init.getParameterCount() == 1) {
                    // A camera update (or a pin image) holds its first argument: what the camera moves to.
                    try {
                        init.invoke(null, Proxy.newProxyInstance(factory.getClassLoader(), init.getParameterTypes(),
                                (proxy, method, args) -> ObjectWrapper.wrap(args != null ? args[0] : null)));
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                }
            }
        }
        view.setOnTouchListener((touched, event) -> tap(event));
        callback.onMapReady(new GoogleMap(answering(IGoogleMapDelegate.class)));
    }

    private Point toScreen(LatLng point) {
        // Flat 1000 pixels a degree whatever the zoom, unlike the Mercator projection of Play
        // services: with target (0, 0) on a 400 by 400 view, latitude 0.01, longitude 0.02 lands
        // at (220, 190).
        return new Point(view.getWidth() / 2 + (int) Math.round((point.longitude - target.longitude) * 1000),
                view.getHeight() / 2 + (int) Math.round((target.latitude - point.latitude) * 1000));
    }

    /** A tap within 20 pixels of a marker's point clicks that marker. */
    private boolean tap(MotionEvent event) {
        for (Object delegate : event.getActionMasked() == MotionEvent.ACTION_UP ? markers : List.of()) {
            Marker marker = (Marker) newInstance(Marker.class, delegate);
            Point at = toScreen(marker.getPosition());
            if (Math.abs(at.x - event.getX()) <= 20 && Math.abs(at.y - event.getY()) <= 20 && markerClicks != null) {
                inner(markerClicks, GoogleMap.OnMarkerClickListener.class).onMarkerClick(marker);
                break;
            }
        }
        // Every touch is consumed, so the map never pans or zooms as a device map does.
        return true;
    }

    private static Object newInstance(Class<?> type, Object delegate) {
        try {
            return type.getConstructors()[0].newInstance(delegate);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The listener a Play services wrapper holds. */
    private static <T> T inner(Object wrapper, Class<T> type) {
        try {
            for (Field field : wrapper.getClass().getDeclaredFields()) {
                if (field.getType() == type) {
                    field.setAccessible(true);
                    return type.cast(field.get(wrapper));
                }
            }
            return null;
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A delegate of the map (or of what it hands out) answering as Play services would, with defaults. */
    private <T> T answering(Class<T> type) {
        Object[] marker = new Object[2]; // a marker's position and tag
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            String name = method.getName();
            if (name.contains("Camera") && args != null && args[0] instanceof IObjectWrapper) {
                Object to = ObjectWrapper.unwrap((IObjectWrapper) args[0]);
                if (to instanceof LatLng) target = (LatLng) to;
                // The camera is there at once: the callback's onFinish.
                if (name.endsWith("Callback") && args[args.length - 1] != null) {
                    inner(args[args.length - 1], GoogleMap.CancelableCallback.class).onFinish();
                }
                return null;
            }
            switch (name) {
                case "setOnMarkerClickListener":
                    markerClicks = args[0];
                    return null;
                case "setOnMapLoadedCallback":
                    inner(args[0], GoogleMap.OnMapLoadedCallback.class).onMapLoaded();
                    return null;
                case "toScreenLocation":
                    return ObjectWrapper.wrap(toScreen((LatLng) args[0]));
                // Marker.setPosition, getPosition, setTag, getTag (play-services-maps 19.0.0's names).
                case "zzw":
                    marker[0] = args[0];
                    return null;
                case "zzj":
                    return marker[0];
                case "zzz":
                    marker[1] = args[0];
                    return null;
                case "zzi":
                    return marker[1];
                default:
            }
            Class<?> result = method.getReturnType();
            if (result.isInterface()) {
                Object answer = answering(result);
                if (name.equals("addMarker")) {
                    markers.add(answer);
                    ((Marker) newInstance(Marker.class, answer)).setPosition(((MarkerOptions) args[0]).getPosition());
                }
                return answer;
            }
            if (result == boolean.class) {
                return false;
            }
            return result.isPrimitive() && result != void.class ? (Object) 0 : null;
        }));
    }
}
