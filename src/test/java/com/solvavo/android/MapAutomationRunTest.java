package com.solvavo.android;

import static org.junit.Assert.assertEquals;

import android.graphics.Point;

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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

import automation.AutomationThread;

/**
 * kony.automation.map from a test plan: the camera moves to the point or pin, then it is clicked and
 * the map's handlers run. The JVM has no Play services, so the test hands the map the GoogleMap a
 * device's Play services would (its camera moves end at once, its projection puts every point at one
 * screen point); a tap on a pin's point becomes a pin click only in Play services, so onPinClick stays
 * out here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class MapAutomationRunTest {
    @Test
    public void clickAndClickOnPinMoveTheCameraAndReachTheMapsHandlers() throws Exception {
        AutomationThread.startApp(new String(Files.readAllBytes(Paths.get("examples/automation-map-app.js")), "UTF-8"));
        KonyMapV2 map = (KonyMapV2) LuaForm.getCurrentForm().getChildWidget("mapA").getViewForAutomation();
        map.setGoogleMap(playServicesMap());
        Start.runTestPlan(new File("examples/automation-map-test.js"));
        assertEquals("onClick 17.5,78.5", LuaForm.getCurrentForm().getChildWidget("lblStatus").getTable("text"));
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
