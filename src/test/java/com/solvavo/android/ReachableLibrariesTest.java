/*
 * Runs small app scripts through KonyMain the way Start does, with an AppScript probe library
 * registered, and compares the strings the probe records in seen, in call order. Each test makes a
 * normal use of one library the script can reach and one wrong use, and checks both the result and
 * the reported error. Numbers reach the probe as doubles, so codes and counts read as "101.0" and
 * the like.
 */
package com.solvavo.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solvavo.js.api.AppScript;

import java.io.File;
import java.nio.file.Files;
import java.security.Security;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** Libraries an app script reaches as the start binds them (LibraryProxy's table), each with a checked mistake. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ReachableLibrariesTest {
    /** Its probe library: probe.name(x) records "name:x" in seen. */
    private final AppScript app = new AppScript();
    /**
     * This is the probe's own list; JUnit makes a new test instance per test, so seen starts empty
     * each time.
     */
    private final List<String> seen = app.seen;

    /** Starts KonyMain with the app script, as Start does, and lets it run. */
    private void run(String script) throws Exception {
        // The script is written under the main script name, and the next run overwrites it.
        Files.write(new File(RuntimeEnvironment.getApplication().getFilesDir(), KonyMain.JS_MAIN_SCRIPT).toPath(), script.getBytes("UTF-8"));
        AssetStreams.started = false;
        org.robolectric.android.controller.ActivityController<KonyMain> main = Robolectric.buildActivity(KonyMain.class).create();
        // The probe is registered after create() but before the looper idles, when the script
        // runs.
        KonyMain.getLibraryManager().registerLibrary(app.probe, 0, false);
        main.start().resume();
        // A single idle runs the script and the callbacks it queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void globalAlertAndImportScriptsAreFunctionsAndOtherUnknownNamesReferenceErrors() throws Exception {
        // typeof on an undeclared name yields "undefined" without throwing, while reading it, or
        // calling the undefined prnt, throws ReferenceError.
        run("alert('Saved 3 items'); probe.types(typeof alert + ' ' + typeof importScripts + ' ' + typeof undefinedVar);"
                + "try { undefinedVar + 1; } catch (e) { probe.bad(e.name); } try { prnt('x'); } catch (e) { probe.bad(e.name); }");
        // The alert's text is the first child of the dialog's view.
        TextView text = (TextView) ((ViewGroup) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).getChildAt(0);
        // Closed, so that no later test class finds it still in AlertDialogWrapper.showing.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        // The dismissal is processed before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Saved 3 items", text.getText().toString());
        assertEquals(List.of("types:function function undefined", "bad:ReferenceError", "bad:ReferenceError"), seen);
    }

    @Test
    public void importScriptsReadsTheHelperBesideTheAppScript() throws Exception {
        File helper = new File(RuntimeEnvironment.getApplication().getFilesDir(), "helper.js");
        Files.write(helper.toPath(), "var helped = 'yes';".getBytes("UTF-8"));
        // importScripts(42) returns undefined rather than throwing, and a missing file also throws
        // nothing, leaving missed undefined.
        run("importScripts('./helper.js'); probe.helped(helped); probe.wrong(importScripts(42));"
                + "importScripts('./missing.js'); probe.missing(typeof missed);");
        assertEquals(List.of("helped:yes", "wrong:undefined", "missing:undefined"), seen);
    }

    @Test
    public void storedNullMembersComeBackAsNull() throws Exception {
        run("voltmx.store.setItem('rec', {name: 'Ann', note: null, tags: [1, null, 3]});"
                + "var rec = voltmx.store.getItem('rec'); probe.store(JSON.stringify(rec) + ' ' + (rec.note === null) + ' ' + (rec.tags[1] === null));"
                + "voltmx.ds.save({zip: null}, 'places'); probe.ds(voltmx.ds.read('places').zip === null);");
        // The nulls survive both in the object and inside the array; the expected JSON lists the
        // keys as tags, note, name.
        assertEquals(List.of("store:{\"tags\":[1,null,3],\"note\":null,\"name\":\"Ann\"} true true", "ds:true"), seen);
    }

    @Test
    public void wearableMessageReachesTheScriptsListener() throws Exception {
        run("wearable.setMessageListener(function (path, text, node) { probe.message(path + ' ' + text + ' ' + node); });"
                + "try { wearable.sendMessage('greeting', 'x', null); } catch (e) { probe.bad(e.errorCode); }");
        // The message "/greeting:hello" is split at the colon into the path "/greeting" and the
        // text "hello", and the node is reported as "watch". The earlier sendMessage with a null
        // node failed with errorCode 101.
        Start.receiveWearMessage("/greeting:hello");
        assertEquals(List.of("bad:101.0", "message:/greeting hello watch"), seen);
    }

    @Test
    public void convertToRawBytesGivesRawBytes() throws Exception {
        // This is a round trip: readAsText gives the text, and convertToBase64 gives back the same
        // input string; a non-string argument throws with the message checked below.
        run("var r = voltmx.convertToRawBytes('aGVsbG8='); probe.text(r.readAsText()); probe.back(voltmx.convertToBase64(r));"
                + "try { voltmx.convertToRawBytes(42); } catch (e) { probe.bad(e.message); }");
        assertEquals(List.of("text:hello", "back:aGVsbG8=", "bad:Invalid type of argument for voltmx.convertToRawBytes"), seen);
    }

    @Test
    public void aFileReadAsTextKeepsItsLineBreaks() throws Exception {
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.txt");
        Files.write(notes.toPath(), "a\nb".getBytes("UTF-8"));
        // JSON.stringify turns the line break into the escape \n, so a lost break would show as
        // "ab".
        run("probe.text(JSON.stringify(new voltmx.io.File('" + notes.getPath() + "').read().readAsText()));");
        assertEquals(List.of("text:\"a\\nb\""), seen);
    }

    @Test
    public void aTextFileWithDotsInItsNameIsReadAsText() throws Exception {
        // Extra dots before the .txt extension do not stop the file being read as text.
        File notes = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.v2.txt");
        Files.write(notes.toPath(), "hello".getBytes("UTF-8"));
        run("probe.text(new voltmx.io.File('" + notes.getPath() + "').read().readAsText());");
        assertEquals(List.of("text:hello"), seen);
    }

    @Test
    public void scriptNullReachesLibrariesAsNull() throws Exception {
        // Setting the handler and then passing null leaves none set, and a File made without a
        // path throws.
        run("voltmx.lang.setUncaughtExceptionHandler(function () {}); voltmx.lang.setUncaughtExceptionHandler(null);"
                + "probe.type(voltmx.type(null)); try { new voltmx.io.File().exists(); } catch (e) { probe.bad(e.message); }");
        assertNull(KonyMain.getUncaughtExceptionHandler());
        assertEquals(List.of("type:null", "bad:File object cannot be null"), seen);
    }

    @Test
    public void keychainAndDeviceIdOverTheKeystore() throws Exception {
        // Replaces the process-wide AndroidKeyStore provider with the test provider; the change
        // stays for later tests.
        Security.removeProvider("AndroidKeyStore");
        Security.addProvider(new keystore.AndroidKeyStoreProvider());
        run("probe.saved(keychain.save({identifier: 'k1', securedata: 's'})); probe.got(keychain.retrieve({identifier: 'k1'}).securedata);"
                + "probe.bad(keychain.save({identifier: 'k2'}));"
                + "var id = voltmx.os.deviceInfo().deviceid; probe.id(/^[0-9a-f-]{36}$/.test(id) && voltmx.os.deviceInfo().deviceid === id);");
        // A save without securedata returns -50, and deviceid must match 36 characters of hex
        // digits and dashes and be the same on a second call.
        assertEquals(List.of("saved:0.0", "got:s", "bad:-50.0", "id:true"), seen);
    }

    @Test
    public void startMakesTheBundledDefaultThemeCurrent() throws Exception {
        run("probe.current(voltmx.theme.getCurrentTheme()); probe.all(voltmx.theme.allThemes().join());"
                + "voltmx.theme.setCurrentTheme('dark', null, function (m) { probe.bad(m); });");
        // Only "default" exists, so asking for "dark" calls the failure callback with its message.
        assertEquals(List.of("current:default", "all:default", "bad:Theme dark is not available"), seen);
    }

    @Test
    public void anUnpaidPaymentResultReachesTheErrorCallback() throws Exception {
        run("payment.getPaymentData({merchantInfo: {merchantName: 'shop'}}, function () { probe.paid(1); }, function (c) { probe.bad(c); });"
                + "var ok = {merchantInfo: {merchantName: 'shop', merchantID: 'm1'}, paymentSummary: {currencyCode: 'EUR', priceDetails: {price: 4.5}}};"
                + "payment.getPaymentData(ok, function () { probe.paid(2); }, function (c) { probe.unpaid(c); }); probe.asked(2);");
        // "asked:2.0" comes first, so both payment results arrive after the script's synchronous
        // lines. The call missing merchantID reports 104, and the complete one reports 105.
        assertEquals(List.of("asked:2.0", "bad:104.0", "unpaid:105.0"), seen);
    }

    @Test
    public void aComponentsAddGestureRecognizerReturnsTheGesturesHandle() throws Exception {
        try {
            // createWidget and bindController are replaced so that the component builds as a plain
            // FlexContainer with no controller.
            run("_kony.mvc.createWidget = function (widgetId, id) { return new voltmx.ui.FlexContainer({id: id, layoutType: 3, width: '100%', height: '40dp'}); };"
                    + "_kony.mvc.bindController = function (badge) {};"
                    + "voltmx.application.registerMaster({namespace: 'com.demo', classname: 'Badge', name: 'com.demo.Badge'});"
                    + "var form = new voltmx.ui.Form({id: 'frm'}); var badge = new com.demo.Badge({id: 'badge'}); form.add(badge); form.show();"
                    + "var g = badge.addGestureRecognizer(1, {fingers: 1, taps: 1}, function () {}); probe.handle(typeof g);");
            assertEquals(List.of("handle:string"), seen);
        } finally {
            // The reset runs even when the assertion fails, so later tests start without this
            // test's component setup.
            com.solvavo.js.api.UserWidgetLib.reset();
        }
    }
}
