/*
 * Opens CrashReportActivity with a fixed report text and checks both buttons. OK must start an
 * activity whose wrapped intent is a mailto SENDTO carrying the same text. Cancel must start
 * nothing. Both buttons must finish the screen.
 */
package alretor.andsmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The crash screen: OK hands the details to a mail app, Cancel closes. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportActivityTest {

	private static CrashReportActivity open() {
		Intent intent = new Intent().putExtra(CrashReportActivity.EXTRA_REPORT_DETAILS, "java.lang.NullPointerException at X");
		return Robolectric.buildActivity(CrashReportActivity.class, intent).setup().get();
	}

	@Test
	public void okSendsMailWithTheDetails() {
		CrashReportActivity a = open();
		assertEquals("java.lang.NullPointerException at X", ((TextView) a.findViewById(R.id.crashreport_details_id)).getText().toString());
		a.findViewById(R.id.crashreport_button_ok_id).performClick();
		// The started intent carries the mail intent inside EXTRA_INTENT, so the mail's action,
		// scheme and text are read from there.
		Intent mail = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		assertEquals("java.lang.NullPointerException at X", mail.getStringExtra(Intent.EXTRA_TEXT));
		assertTrue(a.isFinishing());
	}

	@Test
	public void cancelClosesWithoutMail() {
		CrashReportActivity a = open();
		a.findViewById(R.id.crashreport_button_cancel_id).performClick();
		// A null next started activity means no activity was launched at all.
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertTrue(a.isFinishing());
	}
}
