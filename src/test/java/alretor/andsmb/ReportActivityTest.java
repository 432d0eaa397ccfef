/*
 * Opens the report screen with a short HTML report, presses one button and checks the result code
 * it finishes with.
 */
package alretor.andsmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pending-transfers report: Exit closes as cancelled, Yes closes with OK. */
@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

	/**
	 * Adds the report extra to the given intent, presses the button and returns the finished
	 * activity so the caller can read its result code.
	 */
	private static ReportActivity click(Intent intent, int button) {
		ReportActivity a = Robolectric.buildActivity(ReportActivity.class, intent.putExtra("pendingtransferreport", "<p>2 transfers</p>")).setup().get();
		a.findViewById(button).performClick();
		assertTrue(a.isFinishing());
		return a;
	}

	@Test
	public void exitCancelsAndYesAccepts() {
		// Exit is the about_button_back view and Yes the about_button_cancel view; only the Yes
		// case carries a pendingtransfermeta extra with an SMB URL.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(click(new Intent(), R.id.about_button_back)).getResultCode());
		Intent pending = new Intent().putExtra("pendingtransfermeta", "smb://127.0.0.1/share");
		assertEquals(Activity.RESULT_OK, shadowOf(click(pending, R.id.about_button_cancel)).getResultCode());
	}
}
