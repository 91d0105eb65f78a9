package com.solvavo.api.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.solvavo.android.KonyApplication;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
public class PlatformLocationManagerTest {
    private final List<LuaTable> positions = new ArrayList<>();
    private final List<LuaTable> errors = new ArrayList<>();
    private final Function onPosition = new Recorder(positions);
    private final Function onError = new Recorder(errors);
    private ShadowLocationManager shadowManager;

    /**
     * Records the first argument of every callback as a LuaTable, keeping call order.
     */
    private static final class Recorder extends Function {
        private final List<LuaTable> calls;

        Recorder(List<LuaTable> calls) {
            this.calls = calls;
        }

        @Override
        public Object[] execute(Object[] args) {
            calls.add((LuaTable) args[0]);
            return null;
        }
    }

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Every test starts with both location permissions granted and the GPS provider enabled.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowManager = shadowOf(manager);
        shadowManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private static Location fix(double latitude, double longitude) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Stamped with the current time so the fix counts as fresh against maximumAge; the
        // stale-fix test backdates it.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    private static double coord(LuaTable position, String key) {
        // Positions carry their coordinates in a nested "coords" table, with numbers as Double.
        return (Double) ((LuaTable) position.getTable("coords")).getTable(key);
    }

    private void idle() {
        // Runs pending main-looper work so delivered callbacks are recorded before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void withoutPlayServicesThePlatformManagerIsUsed() {
        // Under Robolectric checkPlayServices returns false, so getInstance falls back to the
        // platform manager.
        assertFalse(GeoLocationManager.checkPlayServices());
        assertTrue(LocationManagerBase.getInstance() instanceof PlatformLocationManager);
    }

    @Test
    public void singleRequestDeliversTheNextFixOnceAndEnds() {
        PlatformLocationManager manager = new PlatformLocationManager();
        LuaTable options = new LuaTable();
        options.setTable("enableHighAccuracy", Boolean.TRUE);
        manager.requestSingleLocation(onPosition, onError, options);
        shadowManager.simulateLocation(fix(52.5, 13.4));
        // This second fix must not be delivered, because the single request ends after the first
        // one.
        shadowManager.simulateLocation(fix(48.1, 11.6));
        idle();
        assertEquals(1, positions.size());
        assertEquals(52.5, coord(positions.get(0), "latitude"), 1e-9);
        assertEquals(13.4, coord(positions.get(0), "longitude"), 1e-9);
        assertEquals(null, manager.singleRequest);
        assertTrue(errors.isEmpty());
    }

    @Test
    public void freshCachedFixAnswersWithoutWaiting() {
        // Simulated before the manager exists, so it can only arrive as the cached last known fix.
        shadowManager.simulateLocation(fix(40.0, -3.7));
        PlatformLocationManager manager = new PlatformLocationManager();
        LuaTable options = new LuaTable();
        // 60000 ms is 60 s, and a fix stamped just now is well inside it.
        options.setTable("maximumAge", 60000.0);
        manager.requestSingleLocation(onPosition, onError, options);
        idle();
        assertEquals(1, positions.size());
        assertEquals(40.0, coord(positions.get(0), "latitude"), 1e-9);
        assertEquals(null, manager.singleRequest);
    }

    @Test
    public void watchReportsEveryFixUntilStopped() {
        PlatformLocationManager manager = new PlatformLocationManager();
        LuaTable options = new LuaTable();
        options.setTable("enableHighAccuracy", Boolean.TRUE);
        // Zero minimum time and distance let every simulated fix through, so both reach the
        // callback.
        options.setTable("minimumTime", 0.0);
        options.setTable("minimumDistance", 0.0);
        // startWatch returns the id it was given, and that id is what later stops the watch.
        assertEquals(7L, manager.startWatch(onPosition, onError, options, 7L));
        assertTrue(manager.isWatching(7L));
        shadowManager.simulateLocation(fix(1.0, 2.0));
        shadowManager.simulateLocation(fix(3.0, 4.0));
        idle();
        manager.stopWatch(7L);
        assertFalse(manager.isWatching(7L));
        // Sent after stopWatch, so the count must stay at 2.
        shadowManager.simulateLocation(fix(5.0, 6.0));
        idle();
        assertEquals(2, positions.size());
        assertEquals(3.0, coord(positions.get(1), "latitude"), 1e-9);
    }

    @Test
    public void staleCachedFixIsNotDelivered() {
        Location old = fix(10.0, 10.0);
        // A fix 120000 ms old is twice the 60000 ms maximumAge, so the request must wait for a new
        // fix.
        old.setTime(System.currentTimeMillis() - 120000);
        shadowManager.simulateLocation(old);
        PlatformLocationManager manager = new PlatformLocationManager();
        LuaTable options = new LuaTable();
        options.setTable("maximumAge", 60000.0);
        manager.requestSingleLocation(onPosition, onError, options);
        idle();
        assertTrue(positions.isEmpty());
        shadowManager.simulateLocation(fix(20.0, 20.0));
        idle();
        assertEquals(1, positions.size());
        assertEquals(20.0, coord(positions.get(0), "latitude"), 1e-9);
    }
}
