package unnamed;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Cancel button of the purchase dialog: closes the dialog, and the screen when asked to.
 */
public final class PurchaseCancelListener implements DialogInterface.OnClickListener {

	public final Activity activity;

	public final boolean finishActivity;

	/**
	 * Constructor.
	 * @param activity screen that shows the dialog
	 * @param finishActivity true to close the screen too
	 */
	public PurchaseCancelListener(Activity activity, boolean finishActivity) {
		this.activity = activity;
		this.finishActivity = finishActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if (finishActivity) {
			activity.finish();
		}
	}
}
