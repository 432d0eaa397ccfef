package alretor.transfer.client.util;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ads SDK banner wrapper of FileChooserActivity (shows an ad banner in the
 * browser layout). Called members only; it loads and shows nothing.
 */
public class AdHelper {
	public AdHelper(int provider) {
	}

	public void attach(Activity activity, LinearLayout layout) {
	}

	public void detach(LinearLayout layout) {
	}

	public void pause() {
	}

	public void resume() {
	}
}
