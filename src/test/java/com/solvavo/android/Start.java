package com.solvavo.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.location.Location;
import android.location.LocationManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcelable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.service.notification.StatusBarNotification;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import automation.AutomationManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.solvavo.api.io.FileSystem;
import com.solvavo.api.ui.FrameworkTabHost;
import com.solvavo.vm.LuaTable;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The start command's host (not a test; the README runs it with -Dtest=Start): Robolectric launches
 * KonyMain with the app script named by -Dapp.script (a .js file, or a luac5.1 chunk), lets it run,
 * and prints what the app logged and the views it shows (toasts, dialogs and popup windows too) with their texts.
 * -Dapp.touch="click:TEXT;swipe:left" first taps the view showing TEXT (or the nearest one around it that takes
 * taps; a disabled one takes no click) and swipes the first view that scrolls that way (left: to the next page; up: further down the content), letting the
 * app run a second after each.
 * With -Dapp.test, the host then starts an automation run, as a launcher does for an app built with
 * automation: the test script becomes the test plan the run loads, and runs on the automation thread
 * until it calls voltmx.automation.endAutomationContext().
 * As a device, it holds the app's install-time permissions and taps Allow on each permission prompt;
 * -Dapp.location=lat,lon gives the GPS a position (=deny: the user taps Deny), -Dapp.push=key=value,... sends a push message, and
 * -Dapp.notification=TEXT leaves the app first, then taps the notification action (or notification) showing TEXT.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = KonyApplication.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.FrameworkTabSpec.class, DeviceWebView.class, PlayServicesMaps.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class Start {
    // The order matters: install and NFC come before the activity, then prompts, GPS, touches,
    // tags, wear and the test plan run. After that the app is left (with a tap to come), and
    // alarms, push and services follow before the report.
    @Test
    public void run() throws Exception {
        // As a device has it, the keystore provider "AndroidKeyStore" is installed (the in-memory stand-in).
        if (java.security.Security.getProvider("AndroidKeyStore") == null) java.security.Security.addProvider(new keystore.AndroidKeyStoreProvider());
        // Without -Dapp.script, app.js in the working directory is run.
        File script = new File(System.getProperty("app.script", "app.js"));
        // Any name not ending in ".js" is taken as a compiled Lua chunk.
        String name = script.getName().endsWith(".js") ? KonyMain.JS_MAIN_SCRIPT : KonyMain.LUA_MAIN_SCRIPT;
        // As a device installs the app's package: the main script's folder, subfolders too, goes into the app's files.
        Path folder = script.getAbsoluteFile().getParentFile().toPath(), files = RuntimeEnvironment.getApplication().getFilesDir().toPath();
        try (Stream<Path> all = Files.walk(folder)) {
            for (Path from : (Iterable<Path>) all.filter(Files::isRegularFile)::iterator) {
                // The tree keeps its shape, and the script is copied as well under its own name
                // before the copy below adds it under the main script's name.
                Path to = files.resolve(folder.relativize(from).toString());
                Files.createDirectories(to.getParent());
                Files.copy(from, to, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        Files.copy(script.toPath(), new File(RuntimeEnvironment.getApplication().getFilesDir(), name).toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        String position = System.getProperty("app.location"), tap = System.getProperty("app.notification");
        // Any value but "deny" means the user allows, including when no position is given.
        boolean allow = !"deny".equals(position);
        // The GPS is on whenever a position is given, even with "deny".
        if (position != null) locations().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // This runs before the activity is built, so the normal permissions are held by the time
        // the app first checks.
        install();
        // As a device with NFC, which is on when -Dapp.nfc gives tags to hold to it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
        shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(System.getProperty("app.nfc") != null);
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<KonyMain> app = Robolectric.buildActivity(KonyMain.class).setup();
        KonyMain main = app.get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Prompts the app raised during its first two seconds are answered only now.
        answerPermissions(main, allow);
        // The GPS reports the position twice, a second apart (a watch started at the first fix gets the second).
        for (int i = 0; position != null && allow && i < 2; i++) {
            moveTo(position);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        }
        // An unset property splits into one empty string, which is skipped.
        for (String action : System.getProperty("app.touch", "").split(";")) {
            if (!action.isEmpty()) {
                touch(main.findViewById(android.R.id.content), action);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
        }
        for (String text : System.getProperty("app.nfc", "").split(";")) {
            if (!text.isEmpty()) {
                tapTag(app, text);
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            }
        }
        if (System.getProperty("app.wear") != null) {
            receiveWearMessage(System.getProperty("app.wear"));
        }
        if (System.getProperty("app.test") != null) {
            runTestPlan(new File(System.getProperty("app.test")));
        }
        // Background loads finish while the app is still in front, before it may be left below.
        finishBackgroundLoads();
        // The app is left only when a notification tap follows, as a user leaves it before
        // tapping.
        if (tap != null) app.pause().stop();
        fireDueAlarms();
        if (System.getProperty("app.push") != null) sendPush(System.getProperty("app.push"));
        // This runs after the push, so the messaging service that the push started is among those
        // run.
        List<String> services = runServices();
        if (tap != null) tapNotification(app, tap);
        System.out.println("== log");
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // Only entries at INFO or above are printed.
            if (item.type >= android.util.Log.INFO) System.out.println(item.type + " " + item.tag + ": " + item.msg);
        }
        System.out.println("== screen");
        print(main.findViewById(android.R.id.content), "");
        if (ShadowToast.shownToastCount() > 0) {
            System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                System.out.println("== dialog " + dialog.getClass().getSimpleName());
                print(dialog.findViewById(android.R.id.content), "");
            }
        }
        for (View window : ((ShadowWindowManagerImpl) Shadow.extract(main.getWindowManager())).getViews()) {
            String kind = window.getClass().getSimpleName();
            // The main window's DecorView is printed through the content view already. An empty
            // popup window is left out.
            if (!kind.equals("DecorView") && (!kind.equals("PopupDecorView") || ((ViewGroup) window).getChildCount() > 0)) {
                System.out.println("== window " + kind);
                print(window, "");
            }
        }
        for (StatusBarNotification shown : shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            System.out.println("== notification " + texts(shown.getNotification()));
        }
        for (String service : services) System.out.println("== service " + service);
    }

    /** As on a device, the alarms whose time (by the wall clock) has come fire. */
    public static void fireDueAlarms() {
        // Idling first lets pending messages schedule their alarms before the due check.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        // This is a copy, because firing an alarm can change the scheduled list.
        for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
            if (alarm.getTriggerAtMs() <= System.currentTimeMillis()) alarms.fireAlarm(alarm);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * As a device installs the app: it holds the permissions its manifest asks for whose protection
     * is normal, by the platform's own declarations (the framework manifest in Robolectric's android-all
     * jar); the dangerous ones wait for a user who allows them at a prompt.
     */
    public static void install() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        // This finds the android-all jar through the Activity class's own URL. The cast below
        // holds only when that class is loaded from a jar.
        java.net.URL framework = android.app.Activity.class.getResource("Activity.class");
        List<String> normal = new ArrayList<>();
        // What the platform logs while its manifest is read is the device's own, not the app's.
        ShadowLog.setCaptureLogsEnabled(false);
        for (android.content.pm.PermissionInfo defined : context.getPackageManager().getPackageArchiveInfo(((java.net.JarURLConnection) framework
                .openConnection()).getJarFileURL().getPath(), PackageManager.GET_PERMISSIONS).permissions) {
            if (defined.getProtection() == android.content.pm.PermissionInfo.PROTECTION_NORMAL) normal.add(defined.name);
        }
        ShadowLog.setCaptureLogsEnabled(true);
        for (String asked : context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions) {
            // Dangerous permissions are not granted here; they wait for answerPermissions.
            if (normal.contains(asked)) shadowOf(context).grantPermissions(asked);
        }
    }

    /**
     * The user taps Allow (or Deny) on each permission prompt the app shows, one at a time as a device shows them:
     * the answer is the result of the request the framework started (the permission controller's activity).
     */
    public static void answerPermissions(KonyMain main, boolean allow) {
        // Other activities started for a result are consumed and skipped too.
        for (ShadowActivity.IntentForResult asked; (asked = shadowOf(main).getNextStartedActivityForResult()) != null; ) {
            if (!"android.content.pm.action.REQUEST_PERMISSIONS".equals(asked.intent.getAction())) continue;
            String[] names = asked.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
            int[] results = new int[names.length];
            // Every permission in one request gets the same answer.
            Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
            for (String permission : names) {
                // A denial leaves the rationale flag set, as a device does after the user taps
                // Deny.
                if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
                else shadowOf(main.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
            }
            shadowOf(main).receiveResult(asked.intent, android.app.Activity.RESULT_OK, new Intent()
                    .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names).putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
            // Idling after each answer lets the app make its next request, which this loop then
            // answers.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static ShadowLocationManager locations() {
        return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    /** The device's GPS reports the position "lat,lon". */
    public static void moveTo(String position) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // "lat,lon" without a comma throws here. For "10.5,20.5", the latitude is 10.5 and the
        // longitude 20.5.
        fix.setLatitude(Double.parseDouble(position.split(",")[0]));
        fix.setLongitude(Double.parseDouble(position.split(",")[1]));
        // The fix carries the current wall-clock time.
        fix.setTime(System.currentTimeMillis());
        locations().simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A push message ("key=value,...") as Play services hands a high-priority one to the app: the
     * broadcast that the Firebase receiver takes and passes on to the app's messaging service.
     */
    public static void sendPush(String pairs) throws InterruptedException {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addFlags(Intent.FLAG_RECEIVER_FOREGROUND);
        // A pair without "=" is dropped. The key ends at the first "=", so "a=b=c" gives key "a"
        // and value "b=c".
        for (String pair : pairs.split(",")) if (pair.contains("=")) push.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
        RuntimeEnvironment.getApplication().sendBroadcast(push.setPackage(RuntimeEnvironment.getApplication().getPackageName()));
        // The receiver hands it on off the main thread: the messaging service's start comes a little later.
        for (int i = 0; i < 500 && shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices().stream()
                .noneMatch(started -> "com.google.firebase.MESSAGING_EVENT".equals(started.getAction())); i++) {
            // This waits at most 500 × 10 ms, about 5 s, and then returns even if the service has
            // not started.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /**
     * The user taps the shown notification's action labelled text, or else the notification titled
     * text: its intent reopens the app or goes to the app's receiver, as on a device.
     */
    public static void tapNotification(ActivityController<KonyMain> app, String text) throws Exception {
        for (StatusBarNotification shown : shadowOf((NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE)).getActiveNotifications()) {
            // The notification's title gives its content intent, but a matching action label
            // overrides it; the last matching action wins.
            PendingIntent sent = text.contentEquals(shown.getNotification().extras.getCharSequence(Notification.EXTRA_TITLE)) ? shown.getNotification().contentIntent : null;
            for (int i = 0; shown.getNotification().actions != null && i < shown.getNotification().actions.length; i++) {
                if (text.contentEquals(shown.getNotification().actions[i].title)) sent = shown.getNotification().actions[i].actionIntent;
            }
            if (sent == null) continue;
            Intent intent = shadowOf(sent).getSavedIntent();
            // Only an auto-cancel notification goes away when tapped.
            if ((shown.getNotification().flags & Notification.FLAG_AUTO_CANCEL) != 0) {
                ((NotificationManager) app.get().getSystemService(Context.NOTIFICATION_SERVICE)).cancel(shown.getTag(), shown.getId());
            }
            System.out.println("== tapped \"" + text + "\"");
            // The running activity gets the intent and is brought back; otherwise a new KonyMain
            // is built with it.
            if (sent.isActivity() && toRunning(app.get(), intent)) {
                app.newIntent(intent).restart().resume();
            } else if (sent.isActivity()) {
                Robolectric.buildActivity(KonyMain.class, intent).setup();
            } else {
                sent.send();
            }
            shadowOf(Looper.getMainLooper()).idle();
            // Only the first matching notification is tapped.
            return;
        }
        System.out.println("== no notification \"" + text + "\"");
    }

    /**
     * Whether a device hands intent to the running KonyMain, at the top of its task, through onNewIntent: the
     * manifest's launch mode or the intent's FLAG_ACTIVITY_SINGLE_TOP says single top. Otherwise a new KonyMain starts with it.
     */
    private static boolean toRunning(KonyMain main, Intent intent) {
        // The activity the intent resolves to decides: any launch mode but standard, or the
        // single-top flag, means single top.
        return intent.resolveActivityInfo(main.getPackageManager(), 0).launchMode != ActivityInfo.LAUNCH_MULTIPLE
                || (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0;
    }

    /**
     * -Dapp.nfc="TEXT;...": the user holds a tag carrying an NDEF text record to the device. As on a device, the NFC
     * service fills the tag into the foreground-dispatch intent that the running activity enabled (NDEF_DISCOVERED).
     */
    static void tapTag(ActivityController<KonyMain> app, String text) {
        ShadowNfcAdapter nfc = shadowOf(NfcAdapter.getDefaultAdapter(app.get()));
        System.out.println("== tag \"" + text + "\"");
        // A tag reaches the app only while this activity has foreground dispatch enabled.
        if (nfc.getIntent() == null || nfc.getEnabledActivity() != app.get()) {
            System.out.println("== no foreground dispatch takes it");
            return;
        }
        // This is a copy, so the enabled intent stays as it was. With flags 0, fillIn sets the
        // action only if the copy has none, while the extras are always added.
        Intent intent = new Intent(shadowOf(nfc.getIntent()).getSavedIntent());
        intent.fillIn(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {new NdefMessage(NdefRecord.createTextRecord("en", text))}), 0);
        if (toRunning(app.get(), intent)) app.newIntent(intent);
        else Robolectric.buildActivity(KonyMain.class, intent).setup();
    }

    /**
     * Runs the services that the app started, as a device does (Robolectric only records them), then
     * stops those it stopped; says what each went through.
     */
    private static List<String> runServices() throws ClassNotFoundException, InterruptedException {
        ShadowApplication host = shadowOf(RuntimeEnvironment.getApplication());
        Map<String, ServiceController<? extends Service>> running = new LinkedHashMap<>();
        List<String> said = new ArrayList<>();
        for (Intent intent; (intent = host.getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            // There is one controller per service class, so a second start reuses it and onCreate
            // runs once, as on a device.
            if (!running.containsKey(name)) {
                running.put(name, Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create());
            }
            // The start id counts up with each start handled: 1, 2, 3 and so on.
            ServiceController<? extends Service> service = running.get(name).withIntent(intent).startCommand(0, said.size() + 1);
            // The messaging service handles a message on its own thread and stops itself when done.
            for (int i = 0; i < 500 && service.get() instanceof FirebaseMessagingService && !shadowOf(service.get()).isStoppedBySelf(); i++) Thread.sleep(10);
            // What it shows now under its foreground id (a later notify with that id updates it).
            Notification shown = reportRunning(running.values()).contains(service.get()) ? shadowOf((NotificationManager) service.get()
                    .getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(shadowOf(service.get()).getLastForegroundNotificationId()) : null;
            said.add(service.get().getClass().getSimpleName() + " started" + (shown != null ? " in the foreground, notification " + texts(shown) : ""));
        }
        // Stops are handled after all starts; a stop for a service not running is ignored.
        for (Intent intent; (intent = host.getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> service = running.remove(intent.getComponent().getClassName());
            if (service != null) {
                service.destroy();
                said.add(service.get().getClass().getSimpleName() + " stopped");
            }
        }
        // After the stops, the ActivityManager reports only the services still running.
        reportRunning(running.values());
        shadowOf(Looper.getMainLooper()).idle();
        return said;
    }

    /**
     * As a device's ActivityManager, reports the services running and which of them are in the foreground
     * (getRunningServices); returns those in the foreground.
     */
    private static List<Service> reportRunning(java.util.Collection<ServiceController<? extends Service>> running) {
        List<android.app.ActivityManager.RunningServiceInfo> reported = new ArrayList<>();
        List<Service> foreground = new ArrayList<>();
        for (ServiceController<? extends Service> service : running) {
            android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
            info.service = new android.content.ComponentName(service.get(), service.get().getClass());
            // A service is in the foreground while it has a foreground notification that has not
            // been removed by stopping the foreground.
            info.foreground = shadowOf(service.get()).getLastForegroundNotification() != null && !shadowOf(service.get()).isForegroundStopped();
            if (info.foreground) foreground.add(service.get());
            reported.add(info);
        }
        shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(reported);
        return foreground;
    }

    private static String texts(Notification notification) {
        Bundle extras = notification.extras;
        StringBuilder actions = new StringBuilder();
        // Two actions give, for example, "\"Title\": \"Text\", actions Open, Later".
        for (int i = 0; notification.actions != null && i < notification.actions.length; i++) actions.append(i == 0 ? ", actions " : ", ").append(notification.actions[i].title);
        return "\"" + extras.getCharSequence(Notification.EXTRA_TITLE) + "\": \"" + extras.getCharSequence(Notification.EXTRA_TEXT) + "\"" + actions;
    }

    private static void touch(View root, String action) {
        // The target is what follows the first colon. Any action not starting "click:" is taken as
        // a swipe.
        String target = action.substring(action.indexOf(':') + 1);
        View view = action.startsWith("click:") ? find(root, target, false) : find(root, target, true);
        // When nothing matches, a line is printed and the run goes on.
        if (view == null) {
            System.out.println("== no view for " + action);
        } else if (action.startsWith("click:")) {
            while (!view.hasOnClickListeners() && view.getParent() instanceof View) view = (View) view.getParent();
            // As on a device, a disabled widget takes no click.
            if (view.isEnabled()) view.performClick();
        } else {
            // Up and down drag along y, as left and right along x.
            boolean vertical = target.equals("up") || target.equals("down");
            // Left and up drag toward smaller x or y.
            int dir = target.equals("left") || target.equals("up") ? -1 : 1;
            int size = vertical ? view.getHeight() : view.getWidth();
            // For a 1000 px wide view, a swipe left starts at 800 and a swipe right at 200. Both
            // drag across the middle of the other axis.
            float from = size * (dir < 0 ? 0.8f : 0.2f), across = (vertical ? view.getWidth() : view.getHeight()) / 2f;
            long down = SystemClock.uptimeMillis();
            for (int i = 0; i <= 11; i++) {
                // This moves 6% of the size per step for 10 steps, 60% in all: 800 to 200 for a
                // swipe left of 1000 px. The up event (i=11) lands where the last move did.
                float along = from + dir * Math.min(i, 10) * size * 0.06f;
                // The events are 10 ms apart, 110 ms from down to up.
                view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, i == 0 ? MotionEvent.ACTION_DOWN
                        : i == 11 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, vertical ? across : along, vertical ? along : across, 0));
            }
        }
    }

    /**
     * The first view showing text, or (sideways) the first that can scroll that way; up or down, the
     * innermost container that can (a scroll container in the form's scrolling content).
     */
    private static View find(View view, String text, boolean sideways) {
        boolean vertical = sideways && (text.equals("up") || text.equals("down"));
        // A swipe left needs a view that can scroll toward the right-hand content (direction 1),
        // so the next page comes in.
        if (!vertical && (sideways ? view.canScrollHorizontally(text.equals("left") ? 1 : -1)
                : view instanceof TextView && text.contentEquals(((TextView) view).getText()))) {
            return view;
        }
        // Text matches and sideways scrollers are looked for before the children, so the outermost
        // match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text, sideways);
            if (found != null) return found;
        }
        // Up and down are checked after the children, so the innermost container that can scroll
        // wins.
        return vertical && view instanceof ViewGroup && view.canScrollVertically(text.equals("up") ? 1 : -1) ? view : null;
    }

    /** -Dapp.wear="PATH:TEXT": a watch's message, which Play services hands to the app's KonyWearableListenerService. */
    static void receiveWearMessage(String message) {
        // With a limit of 2, the text may itself hold colons.
        String[] parts = message.split(":", 2);
        Robolectric.buildService(com.solvavo.api.wearable.KonyWearableListenerService.class).create().get()
                .onMessageReceived(new com.google.android.gms.wearable.MessageEvent() {
                    public int getRequestId() {
                        return 1;
                    }

                    public String getPath() {
                        return parts[0];
                    }

                    public String getSourceNodeId() {
                        return "watch";
                    }

                    public byte[] getData() {
                        return parts[1].getBytes(java.nio.charset.StandardCharsets.UTF_8);
                    }
                });
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The test plan goes where the run's script thread loads it from (AutomationScripts/app/Test Plans). */
    static void runTestPlan(File test) throws Exception {
        // The plan goes under the external files dir, in the project "app" that the settings below
        // name.
        String scripts = FileSystem.getExternalFilesDirPath() + "/AutomationScripts";
        File plan = new File(scripts, "app/Test Plans/testPlan.js");
        plan.getParentFile().mkdirs();
        Files.copy(test.toPath(), plan.toPath(), StandardCopyOption.REPLACE_EXISTING);
        LuaTable settings = new LuaTable();
        settings.setTable("projectName", "app");
        settings.setTable("fetchScriptsFromLocalStorage", Boolean.TRUE);
        AutomationManager run = KonyApplication.getKonyAutomationVM();
        // The run is started with the plans read from local storage, the folder written above.
        run.initialize(scripts, settings);
        Thread thread = run.getScriptThread();
        // App time goes on with the run (a scroll to a row plays out), 10 ms a step.
        for (int i = 0; i < 3000 && thread.isAlive(); i++) {
            // Each step moves app time 10 ms and waits up to 10 ms for the thread. The loop stops
            // when the thread ends or after 3000 steps, about 30 s of app time.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            thread.join(10);
        }
        // A last idle lets what the plan's final steps posted run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's background loads (AsyncTask, e.g. an image decoded off the UI thread) finish and post their results. */
    private static void finishBackgroundLoads() throws InterruptedException {
        java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR;
        // Results posted while idling can start further loads, so this repeats until the pool is
        // idle after an idle.
        do {
            while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        } while (pool.getActiveCount() > 0 || !pool.getQueue().isEmpty());
    }

    private static void print(View view, String indent) {
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        // Ids in the app's (0x7f) or the platform's (0x01) resource package are printed by entry
        // name; any other id is printed as a number.
        if (view.getId() != View.NO_ID && (view.getId() >>> 24) != 0x7f && (view.getId() >>> 24) != 0x01) {
            line.append(" #").append(view.getId());
        } else if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException e) {
                // An id in those packages with no entry is still printed as a number.
                line.append(" #").append(view.getId());
            }
        }
        if (view instanceof TextView) line.append(" \"").append(((TextView) view).getText()).append('"');
        if (view instanceof ImageView && ((ImageView) view).getDrawable() != null) {
            line.append(" image ").append(((ImageView) view).getDrawable().getIntrinsicWidth()).append('x')
                    .append(((ImageView) view).getDrawable().getIntrinsicHeight());
        }
        // The colour a skin gave the background (Skin.createBackground: padded, or the current one of a row's state list); none if transparent.
        android.graphics.drawable.Drawable background = view.getBackground() != null ? view.getBackground().getCurrent() : null;
        if (background instanceof com.solvavo.api.util.PaddedDrawable) background = ((com.solvavo.api.util.PaddedDrawable) background).getContent();
        int colour = background instanceof com.solvavo.api.util.RoundedDrawable ? ((com.solvavo.api.util.RoundedDrawable) background).getColor() : 0;
        // A colour with zero alpha is not printed; for example, opaque red prints as "bg
        // #FFFF0000".
        if (colour >>> 24 != 0) line.append(String.format(" bg #%08X", colour));
        if (view instanceof android.support.v4.view.ViewPager) line.append(" page ").append(((android.support.v4.view.ViewPager) view).getCurrentItem());
        if (view.getVisibility() != View.VISIBLE) line.append(view.getVisibility() == View.GONE ? " (gone)" : " (invisible)");
        // Position and size are printed only for children of a FlexNativeView.
        if (view.getParent() instanceof app.animation.FlexNativeView) {
            line.append(" @").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                    .append(view.getWidth()).append('x').append(view.getHeight());
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) print(group.getChildAt(i), indent + "  ");
        }
    }
}
