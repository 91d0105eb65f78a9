package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.solvavo.android.KonyMain;
import com.solvavo.api.AppLib;
import com.solvavo.api.WindowLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;

/** voltmx.application's app side (AppLib) and app menus (WindowLib) as an app script sees them. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApplicationLibTest {
	private final List<String> seen = new ArrayList<String>();
	private File appScript;

	private final JSLibrary probe = new JSLibrary() {
		public String getNameSpace() {
			return "probe";
		}

		public Object[] execute(String name, Object[] args) {
			seen.add(name + ":" + args[0]);
			return null;
		}
	};

	private ActivityController<KonyMain> start() throws Exception {
		appScript = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.js");
		Files.write(appScript.toPath(), new byte[0]);
		return Robolectric.buildActivity(KonyMain.class).create();
	}

	private void run(String script) throws Exception {
		KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("app", named("app", new AppLib(RuntimeEnvironment.getApplication())));
		libraries.put("menu", named("menu", WindowLib.getAppMenuLib()));
		libraries.put("probe", probe);
		vm.initContext(libraries, null);
		File dir = Files.createTempDirectory("js").toFile();
		Files.write(new File(dir, "t.js").toPath(), script.getBytes("UTF-8"));
		vm.compileFile(dir.getPath(), "t.js", (msg, code, ex) -> seen.add("status:" + code + (code != 0 ? msg : "")));
	}

	/** ApplicationLib gives these delegates their namespace; here the test does. */
	private static JSLibrary named(final String namespace, final Library library) {
		return new JSLibrary() {
			public String getNameSpace() {
				return namespace;
			}

			public Object[] execute(String name, Object[] args) {
				return library.execute(name, args);
			}
		};
	}

	@After
	public void tearDown() {
		if (appScript != null) appScript.delete();
	}

	@Test
	public void idleTimeoutFiresAfterTheMinutesWithoutATouchAndNotOnceUnregistered() throws Exception {
		start().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		run("app.registerForIdleTimeout(1, function () { probe.log('idle'); });");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		KonyMain.onUserTouch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals(List.of("status:0"), seen);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(List.of("status:0", "log:idle"), seen);
		run("app.registerForIdleTimeout(1, function () { probe.log('again'); }); app.unregisterForIdleTimeout();");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(List.of("status:0", "log:idle", "status:0"), seen);
	}

	@Test
	public void callbacksRunOnBackgroundAndForegroundUntilRemoved() throws Exception {
		ActivityController<KonyMain> main = start().start().resume();
		run("app.setApplicationCallbacks({onbackground: function () { probe.log('bg'); }});"
				+ "var id = app.addApplicationCallbacks({onforeground: function () { probe.log('fg'); }});"
				+ "probe.id(typeof id);");
		main.pause();
		main.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("id:string", "status:0", "log:bg", "log:fg"), seen);
	}

	@Test
	public void initializationEventsRunInOrderAfterTheScriptAndBehaviorsAreKept() throws Exception {
		start();
		run("app.setApplicationInitializationEvents({showstartupform: function () { probe.log('show'); },"
				+ " init: function () { probe.log('init'); }, preappinit: function () { probe.log('pre'); }});"
				+ "app.setApplicationBehaviors({retainSpaceOnHide: true});"
				+ "probe.b(app.getApplicationBehavior('retainSpaceOnHide'));");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("b:true", "status:0", "log:pre", "log:init", "log:show"), seen);
	}

	@Test
	public void theCurrentAppMenuBecomesTheOptionsMenuWithoutItsHiddenItems() throws Exception {
		KonyMain main = start().get();
		run("menu.createAppMenu('main', [['home', 'Home'], ['help', 'Help'], ['exit', 'Exit']]);"
				+ "menu.setCurrentAppMenu('main'); menu.hideAppMenuItems(['help']);"
				+ "menu.removeAppMenuItemAt('main', 2); probe.current(menu.getCurrentAppMenu());"
				+ "try { menu.setCurrentAppMenu('none'); } catch (e) { probe.error('none'); }");
		Menu options = new RoboMenu(main);
		assertTrue(main.onPrepareOptionsMenu(options));
		assertEquals(1, options.size());
		assertEquals("Home", options.getItem(0).getTitle().toString());
		assertEquals(List.of("current:main", "error:none", "status:0"), seen);
	}
}
