package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.solvavo.android.KonyMain;
import com.solvavo.gcm.KonyGCMManager;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vmintf.KonyJavaScriptVM;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** voltmx.push as an app script sees it: register asks Google messaging for a registration, deRegister drops it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PushLibTest {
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

	private KonyMain start() throws Exception {
		appScript = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.js");
		Files.write(appScript.toPath(), new byte[0]);
		return Robolectric.buildActivity(KonyMain.class).create().get();
	}

	private void run(String script) throws Exception {
		KonyJavaScriptVM vm = new KonyJavaScriptVM(null);
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("push", new PushLib());
		libraries.put("probe", probe);
		vm.initContext(libraries, null);
		File dir = Files.createTempDirectory("js").toFile();
		Files.write(new File(dir, "t.js").toPath(), script.getBytes("UTF-8"));
		vm.compileFile(dir.getPath(), "t.js", (msg, code, ex) -> seen.add("status:" + code));
	}

	@After
	public void tearDown() {
		if (appScript != null) appScript.delete();
	}

	@Test
	public void registerSendsTheSenderToGoogleMessagingAndDeRegisterUnregisters() throws Exception {
		KonyMain main = start();
		run("voltmx.push.register({senderid: '4711'}); voltmx.push.deRegister({});");
		assertEquals(List.of("status:0"), seen);
		Intent register = shadowOf(main).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals("4711", register.getStringExtra("sender"));
		assertEquals("com.google.android.gms", register.getPackage());
		assertEquals("com.google.android.c2dm.intent.UNREGISTER", shadowOf(main).getNextStartedService().getAction());
		assertEquals(2, KonyGCMManager.registrationState);
	}

	@Test
	public void registerWithoutASenderIsAScriptErrorAndSendsNothing() throws Exception {
		KonyMain main = start();
		run("try { voltmx.push.register({}); } catch (e) { probe.log(String(e.message).indexOf('senderid') >= 0); }");
		assertEquals(List.of("log:true", "status:0"), seen);
		assertNull(shadowOf(main).getNextStartedService());
	}
}
