package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;

import com.solvavo.android.KonyApplication;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** kony.map (009 MapServiceLibrary, index style) as an app script sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class MapServiceLibraryTest {
	private final List<String> seen = new ArrayList<String>();
	private int status = -1;
	private String message;

	private final JSLibrary probe = new JSLibrary() {
		public String getNameSpace() {
			return "probe";
		}

		public Object[] execute(String name, Object[] args) {
			seen.add(name + ":" + args[0]);
			return null;
		}
	};

	private void run(String script) throws Exception {
		KonyApplication.setAppContext(RuntimeEnvironment.getApplication());
		KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("map", new MapServiceLibrary());
		libraries.put("probe", probe);
		vm.initContext(libraries, null);
		File dir = Files.createTempDirectory("js").toFile();
		Files.write(new File(dir, "app.js").toPath(), script.getBytes("UTF-8"));
		vm.compileFile(dir.getPath(), "app.js", (msg, code, ex) -> {
			status = code;
			message = msg;
		});
	}

	@Test
	public void decodesPolylineAndMeasuresDistance() throws Exception {
		run("var pts = kony.map.decode('_p~iF~ps|U_ulLnnqC_mqNvxq`@');"
				+ "probe.n(pts.length); probe.last(pts[2].lat + ',' + pts[2].lon);"
				+ "var d = kony.map.distanceBetween({lat: 0, lon: 0}, {lat: 0, lon: 1});"
				+ "probe.km(Math.round(d / 1000));"
				+ "probe.inside(kony.map.containsLocation('polygon', {lat: 1, lon: 1},"
				+ " {locations: [{lat: 0, lon: 0}, {lat: 0, lon: 2}, {lat: 2, lon: 2}, {lat: 2, lon: 0}]}));"
				+ "try { kony.map.distanceBetween({lat: 0, lon: 0}); } catch (e) { probe.bad('caught'); }");
		assertEquals(message, 0, status);
		assertEquals("[n:3.0, last:43.252,-126.453, km:111.0, inside:true, bad:caught]", seen.toString());
	}
}
