/*
 * Builds the About screen. It loads a formatted HTML text into a WebView, gives the about view and
 * the WebView one shared long-press listener, makes the Back button close the screen and hides the
 * Cancel button.
 */
package alretor.andsmb;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import java.text.MessageFormat;

import unnamed.AboutLongClickListener;
import unnamed.DebugLog;

/**
 * About screen: the app name and version; a long press flips debug mode.
 */
public class AboutActivity extends Activity {

	private static final String TAG = "alretor.andsmb.AboutActivity";

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log(TAG, "onCreate");
		// Must come before the findViewById calls, which find nothing until the layout is set.
		setContentView(R.layout.about);
		setTitle(R.string.menu_about);
		WebView help = (WebView) findViewById(R.id.about_help);
		// The about_label pattern gets the app name as argument 0 and "5.0" as argument 1.
		help.loadData(MessageFormat.format(getString(R.string.about_label), getString(R.string.app_name), "5.0"), "text/html", "UTF-8");
		AboutLongClickListener longClick = new AboutLongClickListener(this);
		findViewById(R.id.about).setOnLongClickListener(longClick);
		help.setOnLongClickListener(longClick);
		findViewById(R.id.about_button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.about_button_cancel).setVisibility(View.GONE);
	}
}
