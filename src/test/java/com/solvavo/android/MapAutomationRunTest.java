package com.solvavo.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solvavo.api.ui.KonyMapV2;
import com.solvavo.api.ui.LuaForm;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import automation.AutomationThread;

/**
 * kony.automation.map from a test plan: the camera moves to the point or pin, then the map is clicked
 * there (its onClick runs) or the pin's point is tapped. The JVM has no Play services, so the test hands
 * the map the GoogleMap a device's Play services would (its camera moves end at once, its projection
 * puts every point at one screen point); a tap on a pin's point becomes a pin click (onPinClick) only in
 * Play services, so the test reads the tap the map view got.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapAutomationRunTest {
    /** The points the camera moved to. */
    private static final List<LatLng> camera = new ArrayList<>();

    @Test
    public void clickAndClickOnPinMoveTheCameraAndReachTheMapsHandlers() throws Exception {
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-map-app.js")), "UTF-8"));
        KonyMapV2 map = (KonyMapV2) LuaForm.getCurrentForm().getChildWidget("mapA").getViewForAutomation();
        map.setGoogleMap(playServicesMap());
        final List<String> taps = new ArrayList<>();
        // Play services would take the tap in the map's views; here they note it.
        for (View view : views(map)) {
            view.setOnTouchListener((touched, event) -> taps.add(event.getActionMasked() + "@" + event.getX() + "," + event.getY()));
        }
        camera.clear();
        Start.runTestPlan(new File("examples/automation-map-test.js"));
        assertEquals("onClick 17.5,78.5", LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text"));
        assertEquals("[lat/lng: (17.5,78.5), lat/lng: (17.75,78.5)]", camera.toString());
        assertEquals("[" + MotionEvent.ACTION_DOWN + "@10.0,10.0, " + MotionEvent.ACTION_UP + "@10.0,10.0]", taps.toString());
    }

    private static List<View> views(View view) {
        List<View> views = new ArrayList<>();
        views.add(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            views.addAll(views(((ViewGroup) view).getChildAt(i)));
        }
        return views;
    }

    /** A GoogleMap over a delegate that answers as Play services would, with defaults. */
    private static GoogleMap playServicesMap() throws Exception {
        for (Class<?> factory : new Class<?>[] {CameraUpdateFactory.class, BitmapDescriptorFactory.class}) {
            for (Method init : factory.getDeclaredMethods()) {
                if (Modifier.isStatic(init.getModifiers()) && init.getReturnType() == void.class && init.getParameterCount() == 1) {
                    init.invoke(null, answering(init.getParameterTypes()[0], null));
                }
            }
        }
        return new GoogleMap((IGoogleMapDelegate) answering(IGoogleMapDelegate.class, null));
    }

    /** position: a marker's, from the options it was added with. */
    private static Object answering(Class<?> type, LatLng position) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            if (method.getName().startsWith("animateCameraWith")) {
                // The camera is there at once: the callback's onFinish.
                Object callback = args[args.length - 1];
                for (Field field : callback.getClass().getDeclaredFields()) {
                    if (field.getType() == GoogleMap.CancelableCallback.class) {
                        field.setAccessible(true);
                        ((GoogleMap.CancelableCallback) field.get(callback)).onFinish();
                    }
                }
                return null;
            }
            if (method.getName().equals("newLatLng")) {
                camera.add((LatLng) args[0]);
            }
            if (method.getName().equals("toScreenLocation")) {
                return ObjectWrapper.wrap(new Point(10, 10));
            }
            Class<?> result = method.getReturnType();
            if (result == LatLng.class) {
                return position;
            }
            if (result.isInterface()) {
                return answering(result, args != null && args.length == 1 && args[0] instanceof MarkerOptions
                        ? ((MarkerOptions) args[0]).getPosition() : null);
            }
            if (result == boolean.class) {
                return false;
            }
            return result.isPrimitive() && result != void.class ? (Object) 0 : null;
        });
    }
}
