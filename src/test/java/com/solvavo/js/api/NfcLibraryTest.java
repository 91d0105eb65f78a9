package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Looper;
import android.os.Parcelable;

import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNfcAdapter;

import app.animation.NfcScanManager;

/** voltmx.nfc scanTag and JSNFCTag.readData as an app script uses them, with a tag the activity receives. */
@RunWith(RobolectricTestRunner.class)
public class NfcLibraryTest {
	private final AppScript app = new AppScript();

	@Before
	public void nfcHardware() {
		// Without FEATURE_NFC, NfcAdapter.getDefaultAdapter returns null and the tests would have
		// no adapter to shadow.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_NFC, true);
	}

	private void scan() throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("nfc", new NfcLibrary());
		libraries.put("JSNFCTag", new NfcTagLibrary());
		// readData's error reports only the code, while the scan's error reports code and message,
		// so the probe shows which one failed.
		app.run(libraries, "voltmx.nfc.scanTag({scanContinuously: false, scanTimeOut: 5000}, function (tags) {"
				+ " tags[0].readData(function (records) {"
				+ "   for (var i = 0; i < records.length; i++) probe.record(records[i].type + ' ' + records[i].data); },"
				+ " function (e) { probe.error(e.errorCode); }); },"
				+ " function (e) { probe.error(e.errorCode + ' ' + e.errorMessage); });");
		assertEquals(app.message, 0, app.status);
	}

	@Test
	public void recordsOfAScannedTagReachTheScript() throws Exception {
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(true);
		scan();
		NdefMessage message = new NdefMessage(NdefRecord.createUri("https://example.com/a"),
				NdefRecord.createTextRecord("en", "hi"));
		// The tag reaches the library the way an activity passes it on, through
		// NfcScanManager.onNewIntent.
		NfcScanManager.INSTANCE.onNewIntent(new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
				.putExtra(NfcAdapter.EXTRA_TAG, ShadowNfcAdapter.createMockTag())
				.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] {message}));
		shadowOf(Looper.getMainLooper()).idle();
		// Records arrive in the message's order, one probe call each.
		assertEquals(Arrays.asList("record:102 https://example.com/a", "record:101 hi"), app.seen);
	}

	@Test
	public void scanWithNfcOffReportsError10() throws Exception {
		shadowOf(NfcAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication())).setEnabled(false);
		scan();
		shadowOf(Looper.getMainLooper()).idle();
		// This comes from the scan's error callback, since no tag is ever delivered.
		assertEquals(Arrays.asList("error:10 NFC is not enabled from settings"), app.seen);
	}
}
