/*
 * Drives KonyMain under Robolectric with the main looper paused, so nothing queued runs until a
 * test calls idle. Most tests write an app script into the files directory and build the activity.
 * They then register two test libraries: log records calls into the shared calls list, and later
 * posts its callback to KonyMain's handler, so the callback runs only after the script's own
 * synchronous lines. Other tests cover a compiled Lua chunk, view ids, form navigation, the menu,
 * an enter animation, recreation, app reset, network listeners and an error thrown by a task
 * posted from another thread. The script file is deleted after each test.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.view.Menu;
import android.widget.PopupMenu;
import android.view.animation.AlphaAnimation;

import com.solvavo.api.ui.LuaForm;
import com.solvavo.api.ui.MenuEntry;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaTable;
import com.solvavo.vm.VmExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import automation.NetworkStateListener;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class KonyMainTest {
    /**
     * Shared by the log library and the network listeners; assertions compare its exact order.
     */
    private final List<String> calls = new ArrayList<>();
    /**
     * Kept so removeScript can delete it; it stays null in tests that write no script.
     */
    private File script;

    /** "test.log": records its argument. */
    private final JSLibrary log = new JSLibrary() {
        public String getNameSpace() {
            return "test.log";
        }

        public Object[] execute(String name, Object[] args) {
            // Only the first argument is recorded, so a call with no arguments would fail on
            // args[0].
            calls.add(name + ":" + args[0]);
            return null;
        }
    };

    /** "test.later": keeps the callback and sends it to the script handler as what=1 with one argument. */
    private final JSLibrary later = new JSLibrary() {
        public String getNameSpace() {
            return "test.later";
        }

        public Object[] execute(String name, Object[] args) {
            // The Function is carried as the message object, and key0 in the bundle holds the
            // callback's argument. The message waits on the paused looper while 42 is returned at
            // once, so startRuns... sees "returned 42" before "callback answer".
            Message msg = KonyMain.getHandler().obtainMessage(1, (Function) args[0]);
            Bundle data = new Bundle();
            data.putString("key0", "answer");
            msg.setData(data);
            KonyMain.getHandler().sendMessage(msg);
            return new Object[] {Double.valueOf(42)};
        }
    };

    /** Puts the app script on the device and creates the activity with the two test libraries bound. */
    private ActivityController<KonyMain> create(String appScript) throws Exception {
        script = new File(RuntimeEnvironment.getApplication().getFilesDir(), KonyMain.JS_MAIN_SCRIPT);
        Files.write(script.toPath(), appScript.getBytes("UTF-8"));
        // Cleared so that launched reflects only this test's start.
        AssetStreams.started = false;
        AssetStreams.launched = false;
        ActivityController<KonyMain> controller = Robolectric.buildActivity(KonyMain.class).create();
        // The asserted calls show that the script has not run by the end of create(), so libraries
        // registered here are bound before it runs on idle.
        KonyMain.getLibraryManager().registerLibrary(log, 0, false);
        KonyMain.getLibraryManager().registerLibrary(later, 0, false);
        return controller;
    }

    private void idle() {
        // Runs every task that is due on the main looper; delayed tasks that are not yet due stay
        // queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void removeScript() {
        if (script != null) script.delete();
    }

    @Test
    public void startRunsTheAppScriptWhichCallsLibrariesAndGetsItsCallback() throws Exception {
        ActivityController<KonyMain> controller = create(
                "test.log.say('start');"
                + "var n = test.later.run(function (v) { test.log.say('callback ' + v); });"
                + "test.log.say('returned ' + n);");
        controller.start().resume();
        idle();
        assertSame(controller.get(), KonyMain.getActContext());
        assertNotNull(KonyMain.getAppContext());
        // appState is compared with the value it holds after a successful start.
        assertEquals(1, KonyMain.appState);
        assertTrue(AssetStreams.launched);
        // The callback comes last because the message that later posted waited until idle.
        assertEquals(List.of("say:start", "say:returned 42", "say:callback answer"), calls);
    }

    @Test
    public void aFailingAppScriptGoesToTheUncaughtExceptionHandler() throws Exception {
        create("test.log.say('before'); noSuchFunction();");
        // No start() or resume() is needed here; idling after create() is enough for the script to
        // run.
        List<Object> reported = idleReportingErrors();
        assertEquals(List.of("say:before"), calls);
        // launched stays false because the script failed before finishing.
        assertFalse(AssetStreams.launched);
        assertEquals(1, reported.size());
        assertTrue(String.valueOf(reported.get(0)), String.valueOf(reported.get(0)).contains("noSuchFunction"));
    }

    @Test
    public void aFailingCallbackGoesToTheUncaughtExceptionHandler() throws Exception {
        create("test.later.run(function () { test.log.say('callback'); null.bar; });");
        List<Object> reported = idleReportingErrors();
        // launched is true here because the script itself finished; only the later callback
        // failed.
        assertTrue(AssetStreams.launched);
        assertEquals(List.of("say:callback"), calls);
        // The handler receives the script engine's message text itself, not a wrapped Java
        // exception.
        assertEquals(List.of("TypeError: Cannot read property \"bar\" from null"), reported);
    }

    /** Lets the app run with an uncaught exception handler set; what it was handed. */
    private List<Object> idleReportingErrors() {
        List<Object> reported = new ArrayList<>();
        KonyMain.setUncaughtExceptionHandler(new Function() {
            public Object[] execute(Object[] args) {
                reported.add(args[0]);
                return null;
            }
        });
        try {
            idle();
        } finally {
            // The handler is cleared even when idle throws; otherwise withoutAHandler... would
            // find a handler set and see no dialog.
            KonyMain.setUncaughtExceptionHandler(null);
        }
        return reported;
    }

    @Test
    public void withoutAHandlerAFailingScriptShowsAnErrorDialog() throws Exception {
        // This is the same failing script as above, but with no handler set, so the error is shown
        // in a dialog instead.
        create("test.log.say('before'); noSuchFunction();").start().resume();
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("noSuchFunction"));
    }

    @Test
    public void withoutAJsScriptTheCompiledLuaChunkRunsAndCallsLibraries() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        File source = new File(dir, "app.lua");
        Files.write(source.toPath(), ("answer = voltmx.net.isNetworkAvailable(3) and 6 * 7\n"
                + "kony.localAuthentication.authenticate(function (status) answered = status end)").getBytes("UTF-8"));
        script = new File(dir, KonyMain.LUA_MAIN_SCRIPT);
        // Needs luac5.1 on the PATH; the chunk is written to the LUA_MAIN_SCRIPT name and kept in
        // script so removeScript deletes it.
        Process luac = new ProcessBuilder("luac5.1", "-o", script.getPath(), source.getPath()).inheritIO().start();
        assertEquals(0, luac.waitFor());
        // Only the compiled chunk is left, and no JS main script is present, since each test's
        // script is deleted afterwards.
        source.delete();
        AssetStreams.started = false;
        AssetStreams.launched = false;
        Robolectric.buildActivity(KonyMain.class).create();
        // No VM exists right after create(); it appears only when the looper runs.
        assertNull(KonyMain.getVM());
        idle();
        assertTrue(AssetStreams.launched);
        // In Lua, "a and b" yields b when a is truthy, so answer is 6 * 7 = 42 only if
        // isNetworkAvailable(3) returned a truthy value.
        assertEquals(42.0, VmExecutor.globals.get("answer"));
        assertEquals(5006.0, VmExecutor.globals.get("answered")); // no fingerprint hardware
    }

    @Test
    public void aNameKeepsItsViewIdAndUnknownImagesHaveNoResource() {
        int grid = KonyMain.getViewId("GRID_VIEW");
        // The same name gives the same id on a second call, and a different name gives a different
        // id.
        assertEquals(grid, KonyMain.getViewId("GRID_VIEW"));
        assertTrue(grid != KonyMain.getViewId("TITLE_LAYOUT"));
        assertEquals(0, KonyMain.getResourceID("no_such_image.png"));
        assertNull(KonyMain.loadDrawable("no_such_image.png"));
    }

    private static LuaForm form(String id) {
        LuaTable basic = new LuaTable();
        basic.setTable("id", id);
        // The form gets a basic table holding only its id and two empty tables.
        return new LuaForm(basic, new LuaTable(), new LuaTable());
    }

    @Test
    public void backGoesThroughTheBackTaskToThePreviousFormAndFinishesAtTheRoot() throws Exception {
        ActivityController<KonyMain> controller = create("test.log.say('up');");
        idle();
        KonyMain main = controller.get();
        LuaForm home = form("frmHome");
        home.show();
        form("frmDetail").show();
        // With frmDetail shown over frmHome, the back target is frmHome.
        assertEquals("frmHome", main.getBackFormId());
        main.onBackPressed();
        idle();
        assertEquals("frmHome", KonyMain.getCurrentFormId());
        assertSame(home.rootView, main.getCurrentForm());
        // After going back, the host holds only the current form's view.
        assertEquals(1, main.formHost.getChildCount());
        assertNull(main.getBackFormId());
        main.onBackPressed();
        // A second back with no back form finishes the activity instead of navigating.
        assertTrue(main.isFinishing());
    }

    @Test
    public void theMenuKeyCallsTheCurrentFormsMenuHandler() throws Exception {
        ActivityController<KonyMain> controller = create("test.log.say('up');");
        idle();
        LuaForm home = form("frmHome");
        final Object[] got = new Object[1];
        home.setTable(LuaForm.ATTR_ON_DEVICE_MENU_CLICK, new com.solvavo.vm.Function() {
            public Object[] execute(Object[] args) {
                got[0] = args[0];
                return null;
            }
        });
        home.show();
        controller.get().onKeyUp(android.view.KeyEvent.KEYCODE_MENU,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_MENU));
        // The menu handler receives the form itself as its first argument.
        assertSame(home, got[0]);
    }

    @Test
    public void anEnterAnimationKeepsThePreviousFormUntilItHasEnded() throws Exception {
        KonyMain main = create("test.log.say('up');").start().resume().visible().get();
        idle();
        LuaForm home = form("frmHome");
        home.show();
        AlphaAnimation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(100);
        main.setEnterAnimation(fadeIn);
        LuaForm detail = form("frmDetail");
        detail.show();
        // While the 100 ms fade runs, both forms stay in the host.
        assertEquals(2, main.formHost.getChildCount());
        // Advancing the clock by one second passes the fade's end, which clears enterAnimation and
        // removes the previous form.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        assertNull(main.enterAnimation);
        assertEquals(1, main.formHost.getChildCount());
        assertSame(detail.rootView, main.formHost.getChildAt(0));
    }

    @Test
    public void theFormMenuShowsItsVisibleEntriesAndTheLoadingScreenBlocksTouches() throws Exception {
        KonyMain main = create("test.log.say('up');").get();
        MenuEntry open = new MenuEntry(), hidden = new MenuEntry();
        open.key = "open";
        open.title = "Open";
        hidden.key = "hidden";
        hidden.visible = false;
        // hidden has visible set to false, so the prepared menu lists only open.
        KonyMain.setMenuItems(new Vector(List.of(open, hidden)));
        Menu menu = new PopupMenu(main, null).getMenu();
        assertTrue(main.onPrepareOptionsMenu(menu));
        assertEquals(1, menu.size());
        assertEquals("Open", menu.getItem(0).getTitle().toString());
        // Each menu item's id is the hashCode of its entry's key.
        assertEquals("open".hashCode(), menu.getItem(0).getItemId());
        assertFalse(KonyMain.isTouchBlocked());
        main.showLoadingScreen();
        // Showing the loading screen blocks touches, and dismissing it unblocks them again.
        assertTrue(KonyMain.isTouchBlocked());
        main.dismissLoadingScreen();
        assertFalse(KonyMain.isTouchBlocked());
    }

    @Test
    public void aRecreatedActivityRunsTheAppScriptAgainInANewVM() throws Exception {
        ActivityController<KonyMain> controller = create("var started = true;");
        idle();
        Object firstVM = KonyMain.getVM();
        AssetStreams.launched = false;
        controller.recreate();
        idle();
        // Recreation builds a new VM instance and launches the app script again.
        assertTrue(firstVM != KonyMain.getVM());
        assertTrue(AssetStreams.launched);
    }

    @Test
    public void appResetRunsTheCleanupAndRestartTasksThenTheAppAgainInANewContext() throws Exception {
        // The store keeps runs across the reset, so the second run counts 2. Because var shown is
        // hoisted, typeof shown is "undefined" when each form is built, but only in a fresh
        // context; leftover globals would make the id "frm2boolean".
        KonyMain main = create("var runs = Number(voltmx.store.getItem('runs') || 0) + 1;"
                + "voltmx.store.setItem('runs', String(runs));"
                + "new voltmx.ui.Form({id: 'frm' + runs + typeof shown}).show(); var shown = true;"
                + "if (runs == 1) voltmx.application.appReset();").get();
        // The message is delayed 60 s, far past any idle here, so it can only be gone if the reset
        // removed it.
        KonyMain.getHandler().sendEmptyMessageDelayed(7, 60000); // an event of the first run, still pending
        idle();
        assertEquals("frm2undefined", KonyMain.getCurrentFormId());
        assertEquals(1, main.formHost.getChildCount());
        // No back form remains, so frm1 was not kept behind frm2.
        assertNull(main.getBackFormId());
        assertFalse(KonyMain.getHandler().hasMessages(7));
        assertTrue(AssetStreams.launched);
    }

    @Test
    public void everyNetworkListenerHearsThatWifiConnectsAndDrops() throws Exception {
        KonyMain main = create("var started = true;").get();
        idle();
        for (int i = 0; i < 2; i++) {
            final int n = i;
            main.registerListener(new NetworkStateListener() {
                public void onConnected() {
                    calls.add("connected:" + n);
                }

                public void onDisconnected() {
                    calls.add("disconnected:" + n);
                }
            });
        }
        // wifiConnected is static, so its value is saved here and restored in finally for later
        // tests.
        boolean wifi = KonyMain.wifiConnected;
        try {
            // This starts from a known disconnected state before the connect broadcast arrives.
            KonyMain.wifiConnected = false;
            NetworkInfo up = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
            ConnectivityManager connectivity = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
            // The connected network is set both as the active network and as the broadcast extra.
            shadowOf(connectivity).setActiveNetworkInfo(up);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", up));
            idle();
            NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
            // For the drop, there is no active network and the extra carries the disconnected
            // info.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", down));
            idle();
            // Each event reaches both listeners in the order they were registered.
            assertEquals("[connected:0, connected:1, disconnected:0, disconnected:1]", calls.toString());
        } finally {
            KonyMain.wifiConnected = wifi;
        }
    }

    @Test
    public void aTaskThatWakesItsPosterBeforeItThrowsStillHandsItTheError() throws Exception {
        // As an automation action does on a widget of the wrong type: it wakes the script, then throws.
        final java.util.concurrent.CountDownLatch woke = new java.util.concurrent.CountDownLatch(1);
        final List<Integer> codes = new ArrayList<>();
        // The task wakes the poster and then sleeps 200 ms before throwing, so throwPostedError is
        // called while the task is still running. The expected code shows it waits for the task to
        // finish and then rethrows its LuaError.
        Thread poster = new Thread(() -> {
            KonyMain.runOnMainThread(() -> {
                woke.countDown();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                throw new com.solvavo.vm.LuaError(208, "Jasmine Exception", "wrong widget type");
            });
            try {
                woke.await();
                KonyMain.throwPostedError();
            } catch (com.solvavo.vm.LuaError e) {
                codes.add(e.getErrorCode());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        poster.start();
        // Only the test thread runs the main looper, so it keeps idling and joins the poster in 10
        // ms slices until the poster ends. A single idle could come before the task is even
        // posted.
        while (poster.isAlive()) {
            idle();
            poster.join(10);
        }
        // Exactly one code is expected, the one the task threw.
        assertEquals("[208]", codes.toString());
    }
}
