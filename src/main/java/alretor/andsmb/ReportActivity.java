/*
 * Shows an HTML report from the intent in a window that fills the screen, with a back and a
 * continue button whose labels and listeners depend on extras. With a non-empty
 * "pendingtransfermeta" the buttons read no/yes and back gets a BrowseClickListener carrying that
 * value. Otherwise back becomes exit, and the continue button's text or visibility follows
 * "pendingtransferdiscard". The lifecycle overrides only add a log entry after calling through.
 */
package alretor.andsmb;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import unnamed.BrowseClickListener;
import unnamed.DebugLog;
import unnamed.ReportButtonListener;
import unnamed.BuildInfoHelper;

public class ReportActivity extends Activity {

	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log("alretor.andsmb.ReportActivity", "onCreate");
		
		boolean bEnabled = BuildInfoHelper.enabled;
		
		// Request left icon:
		boolean bLeftIcon = getWindow().requestFeature(Window.FEATURE_LEFT_ICON);
		
		// The left-icon feature is requested before setContentView, as Android requires window
		// features to be set before content is added.
		setContentView(R.layout.about);
		
		// Set title:
		Intent intent = getIntent();
		String sTitle = intent
				.getStringExtra("pendingtransfertitle");
		// An empty title extra keeps the default title.
		if (sTitle != null && sTitle.length()>0) {
			setTitle(sTitle);
		}
		// Set left icon:
		if(bLeftIcon) {
			// The icon is set only when requestFeature granted the feature.
			getWindow().setFeatureDrawableResource(Window.FEATURE_LEFT_ICON, 
					BuildInfoHelper.appIconSmall);
		}
		// Adjust dialog size:
		Window window = getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		// FILL_PARENT on both axes stretches the window to the screen.
		int dialogWidth = WindowManager.LayoutParams.FILL_PARENT;
		int dialogHeight = WindowManager.LayoutParams.FILL_PARENT;
		params.width = dialogWidth;
		params.height = dialogHeight;
		getWindow().setAttributes(params);
		

		// Init buttons:
		View bar = findViewById(R.id.about);
		Button mButtonBack = (Button) bar.findViewById(R.id.about_button_back);
		Button mButtonContinue = (Button) bar
				.findViewById(R.id.about_button_cancel);
		// Init back button:
		String sMeta = intent
				.getStringExtra("pendingtransfermeta");

		// An empty meta string counts as absent.
		if (sMeta != null && sMeta.length() > 0) {
			mButtonBack.setText(R.string.report_pending_transfers_no);
			mButtonBack.setOnClickListener(new BrowseClickListener(0, this, sMeta));

			// Init continue button:
			mButtonContinue.setText(R.string.report_pending_transfers_yes);

		} else {
			mButtonBack.setText(R.string.tip_exit_label);
			mButtonBack
					.setOnClickListener(new ReportButtonListener(
							this,
							0));

			// Init continue button:
			mButtonContinue.setText(R.string.about_cancel_button);
			mButtonContinue.setVisibility(View.VISIBLE);
			String sDiscard = getIntent().getStringExtra("pendingtransferdiscard");
			// Discard extra: missing keeps the default cancel text, empty hides the button, any
			// other text becomes its label.
			if(sDiscard!=null) {
				if(sDiscard.length()>0) {
					mButtonContinue.setText(sDiscard);
				} else {
					mButtonContinue.setVisibility(View.GONE);
				}
			}
		}
		// Attached after both branches, so the continue button always gets ReportButtonListener
		// with index 1.
		mButtonContinue.setOnClickListener(new ReportButtonListener(this, 1));
		
		// Init web view:
		String sReport = intent.getStringExtra("pendingtransferreport");
		// Without a report extra the web view keeps the content its layout gives it.
		if (sReport != null) {
			WebView mWeb = (WebView) bar.findViewById(R.id.about_help);
			mWeb.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
			// Relative links and resources in the HTML resolve against the base URL; the same
			// value serves as the history URL.
			mWeb.loadDataWithBaseURL("https://www.app-vendor.example", sReport,"text/html","UTF-8", "https://www.app-vendor.example");
			mWeb.setClickable(true);
			// A transparent background lets the window's own background show behind the HTML.
			mWeb.setBackgroundColor(0x00000000);
			mWeb.requestFocus();
		}
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		DebugLog.log("alretor.andsmb.ReportActivity", "onDestroy");
	}

	@Override
	public final void onPause() {
		super.onPause();
		DebugLog.log("alretor.andsmb.ReportActivity", "onPause");
	}

	@Override
	public final void onRestart() {
		super.onRestart();
		DebugLog.log("alretor.andsmb.ReportActivity", "onRestart");
	}

	@Override
	public final void onResume() {
		super.onResume();
		DebugLog.log("alretor.andsmb.ReportActivity", "onResume");
	}

	@Override
	public final void onStart() {
		super.onStart();
		DebugLog.log("alretor.andsmb.ReportActivity", "onStart");
	}

	@Override
	public final void onStop() {
		super.onStop();
		DebugLog.log("alretor.andsmb.ReportActivity", "onStop");
	}
}
