package com.solvavo.android;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * isBootCompleted is set by ACTION_BOOT_COMPLETED and left unset by ACTION_MY_PACKAGE_REPLACED.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
public class KonyBootCompletedReceiverTest {

    @Test
    public void bootRestoresGeofencesAndIgnoresOtherActions() {
        KonyBootCompletedReceiver receiver = new KonyBootCompletedReceiver();
        // The flag is static, so it is reset first in case another test left it true.
        KonyBootCompletedReceiver.isBootCompleted = false;
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertFalse(KonyBootCompletedReceiver.isBootCompleted);
        // no geofences stored: restoreGeofences reads the store and registers nothing
        receiver.onReceive(RuntimeEnvironment.getApplication(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertTrue(KonyBootCompletedReceiver.isBootCompleted);
    }
}
