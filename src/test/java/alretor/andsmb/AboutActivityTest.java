/*
 * Checks that each long press on the About view finishes the screen and inverts the static
 * DebugLog.debugMode, so two presses starting from off read on and then off.
 */
package alretor.andsmb;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.DebugLog;

/** About: a long press flips debug logging and closes the screen. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	private static boolean longPress() {
		AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
		a.findViewById(R.id.about).performLongClick();
		assertTrue(a.isFinishing());
		return DebugLog.debugMode;
	}

	@Test
	public void longPressTurnsDebugOnThenOff() {
		// debugMode is static and can carry over from other tests, so it is reset first.
		DebugLog.debugMode = false;
		assertTrue(longPress());
		assertFalse(longPress());
	}
}
