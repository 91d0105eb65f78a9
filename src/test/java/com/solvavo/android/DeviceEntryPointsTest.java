/*
 * Runs the bundled example scripts end to end through Start and checks what they print to standard
 * output. System properties stand in for device input such as location, touches, NFC tags, pushes
 * and notification taps. Before each test, newProcess uses reflection to reset static state in
 * LocationManagerBase and RuntimePermissions, so each test starts as a fresh process would. check
 * sets the script and its switches, captures System.out while Start runs, restores the stream, and
 * clears the switches before it asserts.
 */
package com.solvavo.android;

import static org.junit.Assert.assertTrue;

import com.solvavo.api.location.LocationManagerBase;
import com.solvavo.api.ui.FrameworkTabHost;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import app.animation.RuntimePermissions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The device's entry points, each from the README start on its example: what the script prints. */
@RunWith(RobolectricTestRunner.class)
@Config(application = KonyApplication.class, shadows = {FrameworkTabHost.class, FrameworkTabHost.FrameworkTabSpec.class})
@LooperMode(LooperMode.Mode.PAUSED)
public class DeviceEntryPointsTest {
    /**
     * A new process: the location manager (made with the app context of its first use) and watch ids start again,
     * and the permissions kept from the manifest at the first use of RuntimePermissions (an earlier test may have faked them) are read again.
     */
    @Before
    public void newProcess() throws Exception {
        // Clearing the static instance and setting lastWatchId back to 0 makes the watch numbering
        // in the output, such as "watch 1", independent of which test ran first.
        java.lang.reflect.Field made = LocationManagerBase.class.getDeclaredField("instance"), ids = LocationManagerBase.class.getDeclaredField("lastWatchId");
        made.setAccessible(true);
        ids.setAccessible(true);
        made.set(null, null);
        ids.set(null, 0L);
        java.lang.reflect.Field read = RuntimePermissions.class.getDeclaredField("manifestPermissions"), kept = RuntimePermissions.class.getDeclaredField("permissionsInManifest"),
                perRequest = RuntimePermissions.class.getDeclaredField("cachedPermissionsByRequest");
        read.setAccessible(true);
        kept.setAccessible(true);
        perRequest.setAccessible(true);
        // The two caches are dropped, but permissionsInManifest is refilled straight from
        // loadManifestPermissions, so a faked set from an earlier test cannot survive.
        read.set(null, null);
        perRequest.set(null, null);
        kept.set(null, RuntimePermissions.loadManifestPermissions());
    }

    /** Runs Start on the example with the given -D switches (name, value, ...): it prints the expected lines. */
    private static void check(String expected, String script, String... switches) throws Exception {
        // The real stream is kept so the finally block can restore it even if run throws;
        // otherwise later tests would print into this buffer.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setProperty("app.script", "examples/" + script);
        // Switches come in name, value pairs, so an odd count would index past the end on its last
        // name.
        for (int i = 0; i < switches.length; i += 2) System.setProperty(switches[i], switches[i + 1]);
        // Autoflush is on and UTF-8 matches the decoding below, so toString sees every byte Start
        // printed.
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            new Start().run();
        } finally {
            System.setOut(out);
            // Only the switches are cleared; app.script stays set until the next check overwrites
            // it.
            for (int i = 0; i < switches.length; i += 2) System.clearProperty(switches[i]);
        }
        // contains rather than equals lets other output surround the expected lines, and the whole
        // output becomes the failure message.
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").contains(expected));
    }

    @Test
    public void aPositionReachesGetCurrentPositionAndTheWatchStartedThenTimesOutBeforeTheNext() throws Exception {
        // The switch value 13.40 comes out as 13.4 in the printed lines, and the watch's timeout
        // error is printed between the two position lines.
        check("position 52.52, 13.4\nwatch failed 3: Timeout expired\nwatch 1 at 52.52, 13.4\n", "location.js", "app.location", "52.52,13.40");
    }

    @Test
    public void theAppsScriptsBesideTheMainOneComeInThroughImportScriptsAndAMissingOneLeavesItsNamesUndefined() throws Exception {
        check("hello Ann, 1.5 km\nhello Bob, 0.25 km\nmissing import leaves undefined\n", "imports/app.js");
    }

    @Test
    public void aDisabledButtonTakesNoTap() throws Exception {
        // app.touch is a semicolon-separated list of clicks, one per tap; only the first produces
        // an onClick line.
        check("onClick btnOn\n== log\n", "disabled.js", "app.touch", "click:Enabled;click:Disabled");
    }

    @Test
    public void aDeniedLocationPermissionReachesTheFailureCallback() throws Exception {
        check("position failed 1: Permission Denied\n", "location.js", "app.location", "deny");
    }

    @Test
    public void aTagWriteGetsPastTheNfcPermissionCheckAndTagsHeldToTheDeviceReachTheScan() throws Exception {
        // The tags are separated by a semicolon and reach the scan in that order, numbered 1 and
        // 2; the write, made before any tag is held, fails first.
        check("write failed 5: No Tag available to read.\n== tag \"Hello\"\ntag 1: 101 Hello\n== tag \"World\"\ntag 2: 101 World\n",
                "nfc.js", "app.nfc", "Hello;World");
    }

    @Test
    public void aPushShownWhileAwayReachesTheOfflineCallbackWhenTapped() throws Exception {
        // app.push is a comma-separated list of key=value fields, and app.notification names the
        // label tapped, here the push title.
        check("push while away: Sale / Half price\n", "push.js", "app.push", "title=Sale,message=Half price",
                "app.notification", "Sale");
    }

    @Test
    public void theForegroundNotificationsLaunchActionShowsItsLabelAndCallsBack() throws Exception {
        check("== tapped \"Open app\"\nlaunch action\n", "foreground.js", "app.notification", "Open app");
    }

    @Test
    public void aPermissionPromptAfterTheFirstIsAnsweredToo() throws Exception {
        // Both prompts are expected to report the same status, so the second is answered like the
        // first.
        check("location prompt: status 50002\ncamera prompt: status 50002\n", "permissions.js");
    }

    @Test
    public void aTappedPushActionsIdReachesTheOfflineCallback() throws Exception {
        check("push while away: Sale / Half price, action later\n", "push-actions.js", "app.push", "title=Sale,message=Half price,category=offer",
                "app.notification", "Later");
    }

    @Test
    public void anUpdateOfTheForegroundNotificationIsShown() throws Exception {
        check("== notification \"Synced\": \"all files sent\", actions Open app, Resume\n", "foreground-update.js");
    }
}
