package com.solvavo.js.api;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.Hashtable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** payment (009 PaymentLibrary over 010 GooglePayManager) as an app script sees it, with no Google Pay on the device. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class PaymentLibraryTest {
	private final AppScript app = new AppScript();

	@Test
	public void readinessCheckAnswersTheCallbackAndBadArgumentsThrow() throws Exception {
		Hashtable<String, Object> libraries = new Hashtable<String, Object>();
		libraries.put("payment", new PaymentLibrary());
		// The bad argument throws at once, while the readiness answer only comes through the main
		// looper. That is why "bad" is seen before "ready".
		app.run(libraries, "payment.canWeMakePayment(function(ready) { probe.ready(ready); });"
				+ "try { payment.canWeMakePayment('x'); } catch (e) { probe.bad('caught'); }");
		assertEquals(app.message, 0, app.status);
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("[bad:caught, ready:false]", app.seen.toString());
	}
}
