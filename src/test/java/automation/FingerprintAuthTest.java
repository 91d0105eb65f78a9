package automation;

import static org.junit.Assert.assertEquals;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;

import com.solvavo.js.api.AppScript;
import com.solvavo.js.api.LocalAuthenticationLibrary;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowKeyguardManager;

/** kony.localAuthentication (009 LocalAuthenticationLibrary over FingerprintAuth) as an app script sees it. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class FingerprintAuthTest {
	/**
	 * One AppScript serves every run, so seen collects the probes of all runs in order.
	 */
	private final AppScript app = new AppScript();

	private void run(String script) throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("localAuthentication", new LocalAuthenticationLibrary(RuntimeEnvironment.getApplication()));
		app.run(libraries, script);
		// A nonzero status fails the test, and the script's message is shown.
		assertEquals(app.message, 0, app.status);
	}

	@Test
	public void statusFollowsHardwareLockAndEnrolment() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		ShadowFingerprintManager fingerprints = Shadow.extract(context.getSystemService(FingerprintManager.class));
		ShadowKeyguardManager keyguard = Shadow.extract(context.getSystemService(KeyguardManager.class));
		String status = "probe.s(kony.localAuthentication.getStatusForAuthenticationMode(1));";
		// Each run sets one state. In run order the list pairs no hardware with 5006, an insecure
		// keyguard with 5005, no enrolled fingerprint with 5007 and all present with 5000. Mode 2
		// gives 5008, and a non-number mode throws.
		fingerprints.setIsHardwareDetected(false);
		run(status);
		fingerprints.setIsHardwareDetected(true);
		keyguard.setIsKeyguardSecure(false);
		run(status);
		keyguard.setIsKeyguardSecure(true);
		fingerprints.setDefaultFingerprints(0);
		run(status);
		fingerprints.setDefaultFingerprints(1);
		run(status + "probe.face(kony.localAuthentication.getStatusForAuthenticationMode(2));"
				+ "try { kony.localAuthentication.getStatusForAuthenticationMode('x'); } catch (e) { probe.bad('caught'); }");
		assertEquals("[s:5006.0, s:5005.0, s:5007.0, s:5000.0, face:5008.0, bad:caught]", app.seen.toString());
	}
}
