/*
 * Checks that a device ID stored in the older format survives a failed move to the new one. With
 * the AndroidKeyStore provider removed the read returns null, and after the provider is restored
 * two reads both return the stored ID.
 */
package com.solvavo.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.util.Base64;

import com.solvavo.android.KonyApplication;
import com.solvavo.vmintf.KonyJSVM;

import java.security.KeyStore;
import java.security.Security;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

/** voltmx.os.deviceInfo().deviceid: the ID kept in the keychain preferences. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
public class VoltmxDeviceIDManagerTest {
    @Test
    public void aLegacyIdStaysWhenItsMoveToTheNewFormatFails() throws Exception {
        // Both static fields are set to null before the legacy value is written, so no value
        // cached by another test is reused.
        ReflectionHelpers.setStaticField(VoltmxDeviceIDManager.class, "keyChainPreferences", null);
        ReflectionHelpers.setStaticField(VoltmxDeviceIDManager.class, "keyStore", (KeyStore) null);
        String legacy = "5f0c3a52-8d1e-4b7a-9c2f-0a6e1d3b7c94";
        // The legacy ID is stored Base64 encoded, as KonyJSVM.parseData's output, under the
        // voltmxOSLibDeviceId key.
        VoltmxDeviceIDManager.getKeyChainSharedPreferences().edit().putString("voltmxOSLibDeviceId",
                Base64.encodeToString(KonyJSVM.parseData(legacy.getBytes("UTF-8"), 1, 2), Base64.DEFAULT)).commit();
        Security.removeProvider("AndroidKeyStore");
        try {
            assertNull(new VoltmxDeviceIDManager().getDeviceId()); // no keystore: nothing can be encrypted
        } finally {
            // Restoring the provider in finally keeps the keystore usable for the reads below and
            // for later tests, even if the assertion fails.
            Security.addProvider(new keystore.AndroidKeyStoreProvider());
        }
        assertEquals(legacy, new VoltmxDeviceIDManager().getDeviceId());
        assertEquals(legacy, new VoltmxDeviceIDManager().getDeviceId());
    }
}
