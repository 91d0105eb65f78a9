package automation;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.solvavo.android.KonyMain;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For the automation tests: the app starts with a script, and a call runs on a second thread, as the automation thread's calls do, while the main looper runs. */
public final class AutomationThread {
	private AutomationThread() {
	}

	/** Starts KonyMain with js as the app's script (app.js in its files); returns that file. */
	public static File startApp(String js) throws IOException {
		File script = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.js");
		Files.write(script.toPath(), js.getBytes("UTF-8"));
		Robolectric.buildActivity(KonyMain.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return script;
	}

	/** The call's result, run on a new thread while the main looper runs. */
	@SuppressWarnings("unchecked")
	public static <T> T call(final Callable<T> call) throws Exception {
		// Slot 0 takes the call's return value, slot 1 an exception it threw; an array so the
		// thread can write them.
		final Object[] result = new Object[2];
		Thread automation = new Thread() {
			public void run() {
				try {
					result[0] = call.call();
				} catch (Exception e) {
					result[1] = e;
				}
			}
		};
		automation.start();
		// At most 500 rounds of main-looper idling, each with a join of up to 10 ms, about 5 s of
		// waiting, before the call counts as hung.
		for (int i = 0; i < 500 && automation.isAlive(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			automation.join(10);
		}
		// A thread still alive fails the test rather than returning a half-set result.
		assertFalse(automation.isAlive());
		if (result[1] != null) {
			// The call's own exception is rethrown on the test thread.
			throw (Exception) result[1];
		}
		return (T) result[0];
	}
}
