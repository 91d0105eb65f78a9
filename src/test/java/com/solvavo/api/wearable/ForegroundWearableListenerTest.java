/*
 * Drives the main activity to the stopped state, then sets and removes both foreground listeners
 * on the shared instance. getInstance is then expected to return a different object, which shows
 * the singleton is dropped once neither listener remains.
 */
package com.solvavo.api.wearable;

import static org.junit.Assert.assertNotSame;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** The foreground data and message listeners that wearable.addForeground...Listener set. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class ForegroundWearableListenerTest {
    @Test
    public void listenersRemovedWhileTheActivityIsStoppedAreReleased() {
        // setup, pause and stop leave the activity stopped before any listener is set.
        Robolectric.buildActivity(KonyMain.class).setup().pause().stop();
        ForegroundWearableListener listener = ForegroundWearableListener.getInstance();
        listener.setDataListener(new Function(), null); // stopped: kept, not attached
        listener.setMessageListener(new Function(), null);
        listener.removeDataListener();
        listener.removeMessageListener();
        // The release shows up as getInstance returning a new object instead of the one used
        // above.
        assertNotSame(listener, ForegroundWearableListener.getInstance());
    }
}
