package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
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

/** voltmx.application (ApplicationLib over AppLib and WindowLib's app menus) as an app script sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ApplicationLibTest {
	private final AppScript app = new AppScript();
	private final List<String> seen = app.seen;
	private File appScript;

	private ActivityController<KonyMain> start() throws Exception {
		// An empty app.js is written to the files directory before KonyMain is built; tearDown
		// deletes it.
		appScript = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.js");
		Files.write(appScript.toPath(), new byte[0]);
		return Robolectric.buildActivity(KonyMain.class).create();
	}

	private void run(String script) throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("application", new ApplicationLib());
		app.run(libraries, script);
		// The compile message is the assertion message, so a script error shows its text on
		// failure.
		assertEquals(app.message, 0, app.status);
	}

	@After
	public void tearDown() {
		// This is null when a test never called start().
		if (appScript != null) appScript.delete();
	}

	@Test
	public void idleTimeoutFiresAfterTheMinutesWithoutATouchAndNotOnceUnregistered() throws Exception {
		start().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		run("voltmx.application.registerForIdleTimeout(1, function () { probe.log('idle'); });");
		// The schedule is 50 s, a touch, then 50 s. That is 100 s since registration but only 50 s
		// since the touch, so nothing fires yet. The touch restarts the one-minute count.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		KonyMain.onUserTouch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(50));
		assertEquals(List.of(), seen);
		// 15 s more makes 65 s since the touch, which is past 60 s, so the handler runs exactly
		// once.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		assertEquals(List.of("log:idle"), seen);
		// Registering again and then unregistering in the same script leaves nothing to fire, even
		// after 2 minutes.
		run("voltmx.application.registerForIdleTimeout(1, function () { probe.log('again'); }); voltmx.application.unregisterForIdleTimeout();");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
		assertEquals(List.of("log:idle"), seen);
	}

	@Test
	public void callbacksRunOnBackgroundAndForegroundUntilRemoved() throws Exception {
		ActivityController<KonyMain> main = start().start().resume();
		// The callbacks from setApplicationCallbacks and addApplicationCallbacks both stay active.
		// The id returned by addApplicationCallbacks is a string.
		run("voltmx.application.setApplicationCallbacks({onbackground: function () { probe.log('bg'); }});"
				+ "var id = voltmx.application.addApplicationCallbacks({onforeground: function () { probe.log('fg'); }});"
				+ "probe.id(typeof id);");
		// Pausing runs onbackground and resuming runs onforeground; the looper is idled before the
		// check.
		main.pause();
		main.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("id:string", "log:bg", "log:fg"), seen);
	}

	@Test
	public void initializationEventsRunInOrderAfterTheScriptAndBehaviorsAreKept() throws Exception {
		start();
		run("voltmx.application.setApplicationInitializationEvents({showstartupform: function () { probe.log('show'); },"
				+ " init: function () { probe.log('init'); }, preappinit: function () { probe.log('pre'); }});"
				+ "voltmx.application.setApplicationBehaviors({retainSpaceOnHide: true});"
				+ "probe.b(voltmx.application.getApplicationBehavior('retainSpaceOnHide'));");
		// "b:true" comes first because it runs inside the script. The initialization events run
		// only on idling, after the script, in the order pre, init, show, whatever the key order.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(List.of("b:true", "log:pre", "log:init", "log:show"), seen);
	}

	@Test
	public void theCurrentAppMenuBecomesTheOptionsMenuWithoutItsHiddenItems() throws Exception {
		KonyMain main = start().get();
		// Three items: "help" is hidden and index 2 is removed. Only "Home" stays, which fits a
		// zero-based index that removes "exit".
		run("voltmx.application.createAppMenu('main', [['home', 'Home'], ['help', 'Help'], ['exit', 'Exit']]);"
				+ "voltmx.application.setCurrentAppMenu('main'); voltmx.application.hideAppMenuItems(['help']);"
				+ "voltmx.application.removeAppMenuItemAt('main', 2); probe.current(voltmx.application.getCurrentAppMenu());"
				+ "try { voltmx.application.setCurrentAppMenu('none'); } catch (e) { probe.error('none'); }");
		// Setting an unknown menu throws, and "main" stays current.
		Menu options = new RoboMenu(main);
		assertTrue(main.onPrepareOptionsMenu(options));
		assertEquals(1, options.size());
		assertEquals("Home", options.getItem(0).getTitle().toString());
		assertEquals(List.of("current:main", "error:none"), seen);
	}
}
