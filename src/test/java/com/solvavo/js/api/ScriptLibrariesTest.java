/*
 * Runs app scripts against script libraries registered under fixed keys, and checks the probe log
 * each script produces. run builds the library table anew on every call and executes the script;
 * effects that need the main looper, such as timers, dialogs and sensor callbacks, are driven
 * afterwards through the Robolectric looper shadow. Tests that need an HttpServer, an activity or
 * a sensor create it themselves.
 */
package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyApplication;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** voltmx.timer, store, ds, crypto, os, net.HttpRequest, phone, map, io.FileSystem, accelerometer and Alert as an app script sees them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ScriptLibrariesTest {
	/**
	 * Records the probe calls in seen, along with the run's status and message; every run call in
	 * a test reuses it.
	 */
	private final AppScript app = new AppScript();

	@Before
	public void setUp() {
		// The application context is set before any script runs, so the libraries can reach
		// storage, files and system services through it.
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
	}

	private void run(String script) throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("timer", new TimerLib());
		libraries.put("store", new LocalStorageLib());
		libraries.put("crypto", new CryptoLib());
		libraries.put("ds", new DsLib(null));
		libraries.put("os", new com.solvavo.api.OSLib());
		libraries.put("HttpRequest", new HttpRequestLib());
		libraries.put("FormData", new FormDataLib());
		libraries.put("phone", new PhoneLib());
		libraries.put("map", new MapLib());
		libraries.put("ui", new UILib());
		libraries.put("fs", new FileSystemLib());
		libraries.put("accelerometer", new AccelerometerLib());
		app.run(libraries, script);
	}

	@Test
	public void timersFireOnScheduleUntilCancelled() throws Exception {
		// schedule takes a name, a callback, an interval in seconds and a repeat flag. rep fires
		// at 1, 2 and 3 s and cancels itself on the third run; once fires at 2.5 s; gone is
		// cancelled before it can fire.
		run("var n = 0;"
				+ "voltmx.timer.schedule('rep', function() { n++; probe.log(n); if (n == 3) voltmx.timer.cancel('rep'); }, 1, true);"
				+ "voltmx.timer.schedule('once', function() { probe.once('x'); }, 2.5, false);"
				+ "voltmx.timer.schedule('gone', function() { probe.gone('x'); }, 1, false);"
				+ "voltmx.timer.cancel('gone');"
				+ "try { voltmx.timer.schedule('rep', function() {}, 1, true); } catch (e) { probe.dup(e.message); }");
		assertEquals(app.message, 0, app.status);
		// The duplicate name throws while the script runs, so dup is logged before any timer
		// fires. idleFor then advances the paused clock by 10 seconds, giving log 1, log 2, once
		// at 2.5 s and log 3. Numbers reach the probe as doubles, hence 1.0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertEquals("[dup:Timer rep is already scheduled, log:1.0, log:2.0, once:x, log:3.0]", app.seen.toString());
	}

	@Test
	public void storeKeepsTypedItems() throws Exception {
		// key(0) returns a even though b was stored first, so index order is not insertion order.
		// getItem returns the number 42 (43.0 after adding 1) and the table with its two tags, and
		// a removed key reads as undefined.
		run("voltmx.store.clear();"
				+ "voltmx.store.setItem('b', {name: 'x', tags: ['p', 'q']});"
				+ "voltmx.store.setItem('a', 42);"
				+ "probe.key(voltmx.store.key(0));"
				+ "probe.num(voltmx.store.getItem('a') + 1);"
				+ "var b = voltmx.store.getItem('b'); probe.tab(b.name + b.tags.length);"
				+ "voltmx.store.removeItem('a');"
				+ "probe.missing(voltmx.store.getItem('a') === undefined);");
		assertEquals(app.message, 0, app.status);
		assertEquals("[key:a, num:43.0, tab:x2, missing:true]", app.seen.toString());
	}

	@Test
	public void dataStoresHashesAndNumbers() throws Exception {
		// remove reports true for an existing key and false the second time. toNumber trims ' 12.5
		// ' to 12.5, which doubles to 25.0, and a non-number gives undefined.
		run("voltmx.ds.save({user: 'ann', ids: [3, 4]}, 'prefs');"
				+ "var p = voltmx.ds.read('prefs'); probe.read(p.user + p.ids[1]);"
				+ "probe.removed(voltmx.ds.remove('prefs')); probe.again(voltmx.ds.remove('prefs'));"
				+ "probe.gone(voltmx.ds.read('prefs') === undefined);"
				+ "probe.sha(voltmx.crypto.createHash('sha256', 'abc').substring(0, 16));"
				+ "probe.hmac(voltmx.crypto.createHMacHash('md5', 'key', 'The quick brown fox jumps over the lazy dog'));"
				+ "probe.dir(voltmx.io.FileSystem.getDataDirectoryPath());"
				+ "probe.num(voltmx.os.toNumber(' 12.5 ') * 2); probe.nan(voltmx.os.toNumber('x') === undefined);"
				+ "try { voltmx.crypto.createHash('whirlpool', 'a'); } catch (e) { probe.bad(e.message); }");
		assertEquals(app.message, 0, app.status);
		// The data directory is expected to be the application's files directory as an absolute
		// path.
		assertEquals("[read:ann4, removed:true, again:false, gone:true, sha:ba7816bf8f01cfea, "
				+ "hmac:80070713463e7749b90c2dc24911e275, dir:" + RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + ", num:25.0, nan:true, bad:Unsupported algorithm whirlpool for voltmx.crypto]",
				app.seen.toString());
	}

	@Test
	public void httpRequestPostsFormAndReadsReply() throws Exception {
		// Port 0 picks a free port, and the script URL is built from the port actually bound.
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/echo", exchange -> {
			byte[] in = exchange.getRequestBody().readAllBytes();
			byte[] out = (exchange.getRequestHeaders().getFirst("X-In") + "|" + new String(in, "UTF-8")).getBytes("UTF-8");
			exchange.getResponseHeaders().add("X-Out", "yes");
			exchange.sendResponseHeaders(201, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		try {
			// The false third argument to open makes the request synchronous, so status and
			// response are set when send returns; only ready states 1 and 4 reach the handler.
			run("var r = new voltmx.net.HttpRequest(); var states = [];"
					+ "r.onReadyStateChange = function(q) { states.push(q.readyState); };"
					+ "r.open('POST', 'http://127.0.0.1:" + server.getAddress().getPort() + "/echo', false);"
					+ "r.setRequestHeader('X-In', 'v'); var f = new voltmx.net.FormData(); f.append('a', 'b c'); f.append('d', '&');"
					+ "r.send(f); probe.res(r.status + ' ' + r.response + ' ' + r.getResponseHeader('X-Out') + ' ' + states.join(','));"
					+ "try { new voltmx.net.HttpRequest().send(); } catch (e) { probe.early(e.message); }");
		} finally {
			server.stop(0);
		}
		assertEquals(app.message, 0, app.status);
		// The FormData body arrives URL-encoded, with the space as + and & as %26. Calling send on
		// a request that was never opened throws, and its message is logged as early.
		assertEquals("[res:201 v|a=b+c&d=%26 yes 1,4, early:voltmx.net.HttpRequest.send before open]", app.seen.toString());
	}

	/** A FormData body goes out with the form's Content-Type, on a PUT too (which the connection gives no default type). */
	@Test
	public void httpRequestSendsTheFormContentType() throws Exception {
		com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/type", exchange -> {
			// String.valueOf turns a missing header into the text "null", so the reply always has
			// a body.
			byte[] out = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type")).getBytes("UTF-8");
			exchange.sendResponseHeaders(200, out.length);
			exchange.getResponseBody().write(out);
			exchange.close();
		});
		server.start();
		try {
			run("var r = new voltmx.net.HttpRequest(); r.open('PUT', 'http://127.0.0.1:" + server.getAddress().getPort() + "/type', false);"
					+ "var f = new voltmx.net.FormData(); f.append('a', 'b'); r.send(f); probe.type(r.response);");
		} finally {
			server.stop(0);
		}
		assertEquals(app.message, 0, app.status);
		assertEquals("[type:application/x-www-form-urlencoded]", app.seen.toString());
	}

	@Test
	public void mapGeometry() throws Exception {
		// decode yields three points, and the third is checked to three decimals. One degree of
		// longitude at the equator is about 111 km. The 0-to-2 square contains (1,1) but not
		// (3,1), and (0,1), about 111 km from the centre, lies inside the 120000 m radius.
		run("var p = voltmx.map.decode('_p~iF~ps|U_ulLnnqC_mqNvxq`@'); probe.decoded(p.length + ' ' + p[2].lat + ' ' + p[2].lon);"
				+ "probe.km(Math.round(voltmx.map.distanceBetween({lat: 0, lon: 0}, {lat: 0, lon: 1}) / 1000));"
				+ "var square = {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 2}, {lat: 2, lon: 2}, {lat: 2, lon: 0}]};"
				+ "probe.in(voltmx.map.containsLocation(1, {lat: 1, lon: 1}, square));"
				+ "probe.out(voltmx.map.containsLocation(1, {lat: 3, lon: 1}, square));"
				+ "probe.circle(voltmx.map.containsLocation(2, {lat: 0, lon: 1}, {centerLocation: {lat: 0, lon: 0}, radius: 120000}));");
		assertEquals(app.message, 0, app.status);
		assertEquals("[decoded:3 43.252 -126.453, km:111.0, in:true, out:false, circle:true]", app.seen.toString());
	}

	@Test
	public void alertAndDialShowOnTheActivity() throws Exception {
		// An empty app.js is written to the files directory before the activity is created, and it
		// is deleted at the end.
		File appScript = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.js");
		Files.write(appScript.toPath(), new byte[0]);
		com.solvavo.android.KonyMain activity = org.robolectric.Robolectric.buildActivity(com.solvavo.android.KonyMain.class).create().get();
		run("voltmx.phone.dial('5551234'); Alert({message: 'Delete it?', alertTitle: 'Files', alertType: 2,"
				+ " alertHandler: function(yes) { probe.answer(yes); }}, {});");
		assertEquals(app.message, 0, app.status);
		// The dialog is looked up only after the main looper has been idled.
		shadowOf(Looper.getMainLooper()).idle();
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		assertEquals("tel:5551234", shadowOf(activity).getNextStartedActivity().getDataString());
		// The message text is read from the first child of the dialog's view.
		android.widget.TextView text = (android.widget.TextView) ((android.view.ViewGroup) shadowOf(dialog).getView()).getChildAt(0);
		assertEquals("Delete it?", text.getText().toString());
		// Clicking the negative button calls alertHandler with false; idling runs that callback on
		// the main looper.
		dialog.getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[answer:false]", app.seen.toString());
		appScript.delete();
	}

	@Test
	public void accelerometerReadsOneSample() throws Exception {
		android.hardware.SensorManager sensors = (android.hardware.SensorManager)
				RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		// A shadow accelerometer is added to the sensor manager so the library has a sensor to
		// listen to.
		android.hardware.Sensor sensor = org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(sensor);
		run("voltmx.accelerometer.retrieveCurrentAcceleration("
				+ "function(a) { probe.acc(a.x + ',' + a.z); }, function(e) { probe.err(e.message); });");
		// One event with x 1, y 0 and z 9.5. The script's string concatenation prints 1 rather
		// than 1.0.
		shadowOf(sensors).sendSensorEventToListeners(
				org.robolectric.shadows.SensorEventBuilder.newBuilder(sensor, new float[] {1f, 0f, 9.5f}).build());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[acc:1,9.5]", app.seen.toString());
		// After the single sample, no listener is expected to remain registered.
		assertEquals(0, shadowOf(sensors).getListeners().size());
	}
}
