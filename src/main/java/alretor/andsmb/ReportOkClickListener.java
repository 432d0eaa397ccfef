package alretor.andsmb;

import android.view.View;

/**
 * OK button of the crash report: sends the details by mail and closes the screen.
 */
public final class ReportOkClickListener implements View.OnClickListener {

	public final CrashReportActivity activity;

	public final String details;

	/**
	 * Constructor.
	 * @param activity crash report screen
	 * @param details crash details
	 */
	public ReportOkClickListener(CrashReportActivity activity, String details) {
		this.activity = activity;
		this.details = details;
	}

	@Override
	public final void onClick(View v) {
		activity.sendReport(details);
		activity.close();
	}
}
