package runtime;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The geometry and routing behind voltmx.map. Locations are tables {lat, lon}.
 * - decode(encoded): a Google encoded polyline -> list of locations.
 * - distanceBetween(from, to): metres on the WGS84 ellipsoid.
 * - containsLocation(shapeType, location, shape): shape {locations: [...]} is a polygon (ray
 *   casting), shape {centerLocation, radius} a circle (radius in metres).
 * - searchRoutes(criteria, success, error): asks the Google Directions web service (key: the app's
 *   com.google.android.maps.v2.API_KEY meta-data) for routes from criteria.origin to
 *   criteria.destination (locations or address strings; optional transportMode, alternatives);
 *   success(routes) gets one table per route {summary, distance, duration, startLocation,
 *   endLocation, polylinePoints}, error(code, message) a failure. Callbacks run on the script thread.
 */
public final class MapService {

    /**
     * Created lazily. getInstance is synchronized so only one instance is made.
     */
    private static MapService instance;

    private MapService() {
    }

    public static synchronized MapService getInstance() {
        if (instance == null) {
            instance = new MapService();
        }
        return instance;
    }

    public static LuaTable decode(Object[] args) {
        if (args.length < 1 || !(args[0] instanceof String)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.map.decode");
        }
        String encoded = (String) args[0];
        LuaTable points = new LuaTable();
        int index = 0;
        int lat = 0;
        int lon = 0;
        // Each pair is a delta from the previous point, so lat and lon accumulate. They are scaled
        // by 1e5, e.g. a running total of 3850000 gives 38.5.
        while (index < encoded.length()) {
            int[] next = new int[]{index};
            lat += decodeValue(encoded, next);
            lon += decodeValue(encoded, next);
            index = next[0];
            points.add(location(lat / 1e5, lon / 1e5));
        }
        return points;
    }

    private static int decodeValue(String encoded, int[] index) {
        int result = 0;
        int shift = 0;
        int b;
        do {
            // Input that ends mid-value, or with a lat but no lon, raises an error instead of
            // reading past the end.
            if (index[0] >= encoded.length()) {
                throw new LuaError(101, "Error", "Invalid encoded polyline for voltmx.map.decode");
            }
            // Each character carries 5 bits after subtracting 63. Bit 0x20 set means another chunk
            // follows.
            b = encoded.charAt(index[0]++) - 63;
            result |= (b & 0x1f) << shift;
            shift += 5;
        } while (b >= 0x20);
        // The lowest bit is the sign. Example: 4 gives 2, and 3 gives ~1 = -2.
        return (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
    }

    public double distanceBetween(Object[] args) {
        if (args.length < 2) {
            throw new LuaError(100, "Error", "Invalid number of arguments for voltmx.map.distanceBetween");
        }
        return distance(coordinates(args[0]), coordinates(args[1]));
    }

    public boolean containsLocation(Object[] args) {
        if (args.length < 3 || !(args[2] instanceof LuaTable)) {
            throw new LuaError(100, "Error", "Invalid arguments for voltmx.map.containsLocation");
        }
        double[] point = coordinates(args[1]);
        LuaTable shape = (LuaTable) args[2];
        Object locations = shape.getTable("locations");
        // The shape's own keys decide the test, and a locations list takes precedence over a
        // circle.
        if (locations instanceof LuaTable) {
            return insidePolygon(point, ((LuaTable) locations).list);
        }
        Object center = shape.getTable("centerLocation");
        Object radius = shape.getTable("radius");
        if (center instanceof LuaTable && radius != null) {
            // The radius is in metres and the boundary counts as inside.
            return distance(point, coordinates(center)) <= number(radius);
        }
        throw new LuaError(101, "Error", "voltmx.map.containsLocation needs a polygon (locations) or a circle (centerLocation, radius)");
    }

    private static boolean insidePolygon(double[] point, java.util.List<?> vertices) {
        boolean inside = false;
        int n = vertices.size();
        // j trails i, so the edge from the last vertex back to the first closes the polygon. An
        // empty list gives false.
        for (int i = 0, j = n - 1; i < n; j = i++) {
            double[] a = coordinates(vertices.get(i));
            double[] b = coordinates(vertices.get(j));
            // The edge straddles the point's latitude, which also means a[0] != b[0] in the
            // division. The crossing is then tested on the longitude side, treating coordinates as
            // planar.
            if ((a[0] > point[0]) != (b[0] > point[0])
                    && point[1] < (b[1] - a[1]) * (point[0] - a[0]) / (b[0] - a[0]) + a[1]) {
                inside = !inside;
            }
        }
        return inside;
    }

    public static void searchRoutes(Object[] args) {
        if (args.length < 3 || !(args[0] instanceof LuaTable) || !(args[1] instanceof Function)) {
            throw new LuaError(101, "Error", "Invalid type of arguments for voltmx.map.searchRoutes");
        }
        final LuaTable criteria = (LuaTable) args[0];
        final Function success = (Function) args[1];
        final Object error = args[2];
        // The URL is built on the calling thread, so a missing API key or bad location throws to
        // the script before any thread starts.
        final String request = directionsUrl(criteria);
        // The network request runs off the calling thread.
        new Thread(new Runnable() {
            public void run() {
                Object[] result;
                Function callback = success;
                try {
                    result = new Object[]{routes(fetch(request))};
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "MapService", "searchRoutes failed: " + e);
                    // error receives code 1 and the exception message. If error is not a function,
                    // the failure is only logged.
                    result = new Object[]{1.0, String.valueOf(e.getMessage())};
                    callback = error instanceof Function ? (Function) error : null;
                }
                deliver(callback, result);
            }
        }, "voltmx.map.searchRoutes").start();
    }

    private static void deliver(final Function callback, final Object[] result) {
        if (callback == null) {
            return;
        }
        // Callbacks are posted to the main thread. Their exceptions are logged, not passed on.
        KonyMain.runOnMainThread(new Runnable() {
            public void run() {
                try {
                    callback.execute(result);
                } catch (Exception e) {
                    KonyApplication.getKonyLoggerInstance().log(2, "MapService", "searchRoutes callback failed: " + e);
                }
            }
        });
    }

    private static String directionsUrl(LuaTable criteria) {
        Uri.Builder url = Uri.parse("https://maps.googleapis.com/maps/api/directions/json").buildUpon()
                .appendQueryParameter("origin", place(criteria.getTable("origin")))
                .appendQueryParameter("destination", place(criteria.getTable("destination")));
        Object mode = criteria.getTable("transportMode");
        if (mode instanceof String) {
            url.appendQueryParameter("mode", (String) mode);
        }
        // Only a Boolean true asks for alternatives.
        if (Boolean.TRUE.equals(criteria.getTable("alternatives"))) {
            url.appendQueryParameter("alternatives", "true");
        }
        return url.appendQueryParameter("key", apiKey()).build().toString();
    }

    private static String place(Object value) {
        if (value instanceof String) {
            return (String) value;
        }
        double[] point = coordinates(value);
        // Sent as "lat,lon".
        return point[0] + "," + point[1];
    }

    private static String apiKey() {
        try {
            Context context = KonyMain.getAppContext();
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object key = info.metaData == null ? null : info.metaData.get("com.google.android.maps.v2.API_KEY");
            if (key != null) {
                return key.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            KonyApplication.getKonyLoggerInstance().log(2, "MapService", e.toString());
        }
        // Also reached when the package lookup fails.
        throw new LuaError(102, "Error", "voltmx.map.searchRoutes needs the com.google.android.maps.v2.API_KEY meta-data");
    }

    private static String fetch(String request) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(request).openConnection();
        try {
            InputStream in = http.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        } finally {
            http.disconnect();
        }
    }

    private static LuaTable routes(String json) throws Exception {
        JSONObject reply = new JSONObject(json);
        String status = reply.optString("status");
        // ZERO_RESULTS is a success with an empty route list. Every other status reaches error.
        if (!status.equals("OK") && !status.equals("ZERO_RESULTS")) {
            throw new Exception("Directions service answered " + status);
        }
        LuaTable routes = new LuaTable();
        JSONArray found = reply.optJSONArray("routes");
        for (int i = 0; found != null && i < found.length(); i++) {
            JSONObject route = found.getJSONObject(i);
            JSONArray legs = route.getJSONArray("legs");
            double distance = 0;
            double duration = 0;
            for (int l = 0; l < legs.length(); l++) {
                // The route total sums its legs: distance in metres, duration in seconds.
                distance += legs.getJSONObject(l).getJSONObject("distance").getDouble("value");
                duration += legs.getJSONObject(l).getJSONObject("duration").getDouble("value");
            }
            // The route starts at the first leg's start and ends at the last leg's end.
            JSONObject start = legs.getJSONObject(0).getJSONObject("start_location");
            JSONObject end = legs.getJSONObject(legs.length() - 1).getJSONObject("end_location");
            LuaTable entry = new LuaTable();
            entry.setTable("summary", route.optString("summary"));
            entry.setTable("distance", distance);
            entry.setTable("duration", duration);
            entry.setTable("startLocation", location(start.getDouble("lat"), start.getDouble("lng")));
            entry.setTable("endLocation", location(end.getDouble("lat"), end.getDouble("lng")));
            entry.setTable("polylinePoints", decode(new Object[]{route.getJSONObject("overview_polyline").getString("points")}));
            routes.add(entry);
        }
        return routes;
    }

    private static double distance(double[] from, double[] to) {
        float[] result = new float[1];
        Location.distanceBetween(from[0], from[1], to[0], to[1], result);
        return result[0];
    }

    private static double[] coordinates(Object value) {
        if (!(value instanceof LuaTable)) {
            throw new LuaError(101, "Error", "A location must be a table with lat and lon");
        }
        LuaTable table = (LuaTable) value;
        // lat and lon may be numbers or numeric strings.
        return new double[]{number(table.getTable("lat")), number(table.getTable("lon"))};
    }

    private static double number(Object value) {
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        try {
            // A missing coordinate becomes "null", fails to parse and raises the LuaError.
            return Double.parseDouble(String.valueOf(value));
        } catch (NumberFormatException e) {
            throw new LuaError(101, "Error", "Invalid coordinate " + value);
        }
    }

    private static LuaTable location(double lat, double lon) {
        LuaTable point = new LuaTable();
        point.setTable("lat", lat);
        point.setTable("lon", lon);
        return point;
    }
}
