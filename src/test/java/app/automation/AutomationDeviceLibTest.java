package app.automation;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ActivityInfo;
import android.os.Looper;

import automation.AutomationThread;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.LooperMode;

/** kony.automation device.rotate, called from the automation thread, turns the app's activity. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = KonyApplication.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class AutomationDeviceLibTest {
	@Test
	public void rotateOneIsLandscapeAnythingElsePortrait() throws Exception {
		KonyMain activity = Robolectric.buildActivity(KonyMain.class).setup().get();
		// The looper is paused, so idle runs the setup's posted work before any rotation.
		shadowOf(Looper.getMainLooper()).idle();
		automation.AutomationUtil.setWaitTimeout(0);

		rotate(1);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
		rotate(0);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
		// Any value other than 1 means portrait, so 7 after a landscape turn goes back to
		// portrait.
		rotate(1);
		rotate(7);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	/** Runs device.rotate(value) on an automation thread while the main looper runs. */
	private static void rotate(final int value) throws Exception {
		// Scripts pass numbers as doubles, so the value is given as a Double.
		AutomationThread.call(() -> new AutomationDeviceLib().execute("rotate", new Object[] {Double.valueOf(value)}));
	}
}
