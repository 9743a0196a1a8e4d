/*
 * Checks that the Robolectric run uses the app's own Application class, and that starting it
 * initialises the push-notification library, judged by that library's log lines.
 */
package com.calvonia.justtrap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvonia.HostTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class JustTrapApplicationTest extends HostTest {

	@Test
	public void appStartsPushNotifications() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof JustTrapApplication);
		// OneSignal's init ran, refused the empty app id and queued the subscription
		assertEquals(1, count("OneSignal", "OneSignal AppId format is invalid."));
		assertEquals(1, count("OneSignal", "OneSignal.init has not been called. Moving subscription action"));
	}
}
