package alretor.andsmb;

import android.view.View;

/**
 * Cancel button of the crash report: closes the screen.
 */
public final class ReportCancelClickListener implements View.OnClickListener {

	public final CrashReportActivity activity;

	/**
	 * Constructor.
	 * @param activity crash report screen
	 */
	public ReportCancelClickListener(CrashReportActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.close();
	}
}
