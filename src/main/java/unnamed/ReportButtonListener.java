package unnamed;

import android.app.Activity;
import android.view.View;

import alretor.andsmb.ReportActivity;

/**
 * Buttons of the report screen: kind 0 (Exit) closes it as cancelled, kind 1 (Yes, or the
 * cancel/discard button) closes it with RESULT_OK.
 */
public final class ReportButtonListener implements View.OnClickListener {

	public final ReportActivity activity;

	// Selects what the button does.
	public final int kind;

	/**
	 * Constructor.
	 * @param activity report screen
	 * @param kind 0 exit, 1 continue
	 */
	public ReportButtonListener(ReportActivity activity, int kind) {
		this.activity = activity;
		this.kind = kind;
	}

	@Override
	public final void onClick(View v) {
		activity.setResult(kind == 1 ? Activity.RESULT_OK : Activity.RESULT_CANCELED);
		activity.finish();
	}
}
