/*
 * Builds an HTML sync report from the launching intent and shows it full screen in a WebView. The
 * "reports" extra is a comma-separated list of extra keys, each naming a serialized FileSelection;
 * each selection becomes an item built from a 25-placeholder template with eight sections of
 * differences, plus a note when it has none. A title paragraph carrying the "reportsdate" extra
 * and the item list are then spliced into the "{0}" placeholder of the report template.
 */
package alretor.andsmb;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import unnamed.SyncDialogController;
import unnamed.CloseClickListener;
import unnamed.DebugLog;
import unnamed.FileSelection;
import unnamed.BuildInfoHelper;

/**
 * Activity showing the sync report; all the work happens in onCreate.
 */
public class SyncReportActivity extends Activity {

	public SyncReportActivity() {
		super();
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DebugLog.log("alretor.andsmb.SyncReportActivity", "onCreate");
		
		// Traces enabled
		boolean enabled = BuildInfoHelper.enabled;

		// Set view
		setContentView(R.layout.about);
		
		// Set dialog size
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// The layout parameters take effect only when handed back through setAttributes, which
		// stretches the window to fill the screen.
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);

		// Show close button
		View view = findViewById(R.id.about);
		Button closeButton = (Button)view.findViewById(R.id.about_button_back);
		closeButton.setText(R.string.sync_process_review_close);
		closeButton.setOnClickListener(new CloseClickListener(2, this));
		View cancelButton = view.findViewById(R.id.about_button_cancel);
		// Only the close button is shown; the cancel button of the shared about layout is hidden.
		cancelButton.setVisibility(View.GONE);

		// Get params
		Intent intent = getIntent();
		String sdate = intent.getStringExtra("reportsdate");
		// Without a date the in-progress text is used as is; a given date is HTML-encoded because
		// it goes into the page markup.
		if(sdate == null) {
			sdate = this.getString(R.string.sync_process_review_report_full_inprogress); 
		} else {
			sdate = TextUtils.htmlEncode(sdate);
		}
		
		// Init text
		String aboutText = this.getString(R.string.sync_process_review_report_full);
		// pp marks the "{0}" where the title and report go; the template must contain it, since a
		// missing one gives -1 and the substring calls further down throw.
		int pp = aboutText.indexOf("{0}");
		String tt = this.getString(R.string.sync_process_review_title);
		Object[] ob = {sdate};
		String rt = MessageFormat.format(tt, ob);
        StringBuilder sb = new StringBuilder();
        sb.append("<p>").append(rt).append("</p>");	
		String sflist = intent.getStringExtra("reports");
		String sfc2 = null;
		if(sflist != null && sflist.length() > 0) {
			List folderList = new ArrayList();
			// StringTokenizer skips empty tokens, so "a,,b" yields the keys "a" and "b"; keys with
			// no serializable extra are skipped, and each found FileSelection takes its key as
			// rootName.
			StringTokenizer st = new StringTokenizer(sflist, ",");
			while(st.hasMoreTokens()) {
			    String tok = st.nextToken();
				Serializable ser = intent.getSerializableExtra(tok); 
				if(ser != null) {
					FileSelection fc = (FileSelection)ser;
					fc.rootName = tok;
					folderList.add(fc);
				}
			}
			// The controller wraps this activity, and its context supplies the no-difference
			// string below.
			Handler historyHandler = new Handler();
			SyncDialogController helper = new SyncDialogController(this, historyHandler);
			String reportList;
			synchronized (helper) {
				String fullText = this.getString(R.string.sync_process_review_report_full);
				String itemsText = this.getString(R.string.sync_process_review_report_full_item_nodiff);
				// If no selection was found, or every one is skipped, itemsText keeps the
				// no-difference text.
				if(folderList.size() > 0) {
					StringBuffer items = new StringBuffer();
					String itemTemplate = this.getString(R.string.sync_process_review_report_full_item);
					int size = folderList.size();
					for(int i = 0; i < size; i++) {
						FileSelection fc = (FileSelection)folderList.get(i);
						// A selection that is neither initialized nor carrying a root path adds
						// nothing to the report.
						if(!fc.initialized && fc.rootPath == null) {
							continue;
						}
						// Total number of differences, only when all sections are known
						int total = fc.leftFolders != null && fc.rightSources != null && fc.leftFiles != null
								&& fc.rightFiles != null && fc.copiedFolders != null && fc.leftTargets != null
								&& fc.leftSources != null && fc.rightFolders != null
								&& fc.rightEntries != null && fc.rightCopies != null
								? fc.leftFolders.size() + fc.rightSources.size() + fc.leftFiles.size()
								+ fc.rightFiles.size() + fc.copiedFolders.size() + fc.leftTargets.size()
								+ fc.leftSources.size() + fc.rightFolders.size()
								+ fc.rightEntries.size() + fc.rightCopies.size() : 0;
						// Root name, then visibility, count and content of each section
						String[] values = {TextUtils.htmlEncode(fc.rootName), "hidden", "0", " ", "hidden", "0", " ", "hidden", "0", " ", "hidden",
								"0", " ", "hidden", "0", " ", "hidden", "0", " ", "hidden", "0", " ", "hidden", "0",
								" "};
						// Slot 0 holds the root name; section n, counted from 0, fills slots 3n+1
						// to 3n+3 with "unhidden", the count returned by appendItems over the list
						// size, and the items' text. For example, rightFiles is section 3 with
						// slots 10 to 12, and five entries counted as 3 give "3/5"; null or empty
						// sections keep "hidden", "0" and a blank.
						ArrayList firstSection = fc.leftFiles;
						if(firstSection != null && firstSection.size() > 0) {
							StringBuffer sectionText = new StringBuffer();
							int count = SyncDialogController.appendItems(firstSection, fc, sectionText);
							values[1] = "unhidden";
							values[2] = String.valueOf(count) + "/" + String.valueOf(firstSection.size());
							values[3] = sectionText.toString();
						}
						ArrayList secondSection = fc.leftFolders;
						if(secondSection != null && secondSection.size() > 0) {
							StringBuffer sectionText = new StringBuffer();
							int count = SyncDialogController.appendItems(secondSection, fc, sectionText);
							values[4] = "unhidden";
							values[5] = String.valueOf(count) + "/" + String.valueOf(secondSection.size());
							values[6] = sectionText.toString();
						}
						ArrayList thirdSection = fc.copiedFolders;
						if(thirdSection != null && thirdSection.size() > 0) {
							StringBuffer sectionText = new StringBuffer();
							int count = SyncDialogController.appendItems(thirdSection, fc, sectionText);
							values[7] = "unhidden";
							values[8] = String.valueOf(count) + "/" + String.valueOf(thirdSection.size());
							values[9] = sectionText.toString();
						}
						ArrayList fourthSection = fc.rightFiles;
						if(fourthSection != null && fourthSection.size() > 0) {
							StringBuffer sectionText = new StringBuffer();
							int count = SyncDialogController.appendItems(fourthSection, fc, sectionText);
							values[10] = "unhidden";
							values[11] = String.valueOf(count) + "/" + String.valueOf(fourthSection.size());
							values[12] = sectionText.toString();
						}
						ArrayList fifthSection = fc.rightFolders;
						if(fifthSection != null && fifthSection.size() > 0) {
							StringBuffer sectionText = new StringBuffer();
							int count = SyncDialogController.appendItems(fifthSection, fc, sectionText);
							values[13] = "unhidden";
							values[14] = String.valueOf(count) + "/" + String.valueOf(fifthSection.size());
							values[15] = sectionText.toString();
						}
						ArrayList sixthSection = fc.leftTargets;
						if(sixthSection != null && sixthSection.size() > 0) {
							StringBuffer sectionText = new StringBuffer();
							int count = SyncDialogController.appendItems(sixthSection, fc, sectionText);
							values[16] = "unhidden";
							values[17] = String.valueOf(count) + "/" + String.valueOf(sixthSection.size());
							values[18] = sectionText.toString();
						}
						ArrayList seventhSection = fc.rightCopies;
						if(seventhSection != null && seventhSection.size() > 0) {
							StringBuffer sectionText = new StringBuffer();
							int count = SyncDialogController.appendItems(seventhSection, fc, sectionText);
							values[19] = "unhidden";
							values[20] = String.valueOf(count) + "/" + String.valueOf(seventhSection.size());
							values[21] = sectionText.toString();
						}
						ArrayList eighthSection = fc.rightEntries;
						if(eighthSection != null && eighthSection.size() > 0) {
							StringBuffer sectionText = new StringBuffer();
							int count = SyncDialogController.appendItems(eighthSection, fc, sectionText);
							values[22] = "unhidden";
							values[23] = String.valueOf(count) + "/" + String.valueOf(eighthSection.size());
							values[24] = sectionText.toString();
						}
						String itemText;
						try {
							itemText = MessageFormat.format(itemTemplate, values);
						} catch (Exception e) {
							// If MessageFormat rejects the template or values, each "{k}" is
							// replaced literally by skipping the digits of k plus two braces, 4
							// characters for k = 12. Each of {0} to {24} must then appear in the
							// template, else indexOf gives -1 and substring throws; only the first
							// occurrence is replaced.
							Log.e("alretor.andsmb.SyncReportActivity", e.getMessage(), e);
							// Replace the placeholders one by one
							itemText = itemTemplate;
							for(int k = 0; k < 25; k++) {
								int index = itemText.indexOf("{" + k + "}");
								itemText = itemText.substring(0, index) + values[k]
										+ itemText.substring(String.valueOf(k).length() + 2 + index);
							}
						}
						items.append(itemText);
						// total is 0 when any of the ten lists is null or all are empty;
						// rightSources and leftSources count toward it but have no section. For
						// example, 2 left files and 1 right file give 3, so no note is added.
						if(total == 0) {
							String noDiff = ((Activity)helper.context)
									.getString(R.string.sync_process_review_report_full_item_nodiff);
							String message = fc.rootPath;
							// The root path, HTML-encoded, is appended in italics to the note when
							// present.
							if(message != null && message.length() > 0) {
								noDiff = noDiff + "<i>" + TextUtils.htmlEncode(message) + "</i><br><br>";
							}
							items.append(noDiff);
						}
					}
					if(items.length() > 0) {
						itemsText = items.toString();
					}
				}
				int index = fullText.indexOf("{0}");
				// 3 is the length of "{0}"; fullText must contain it or substring throws.
				reportList = fullText.substring(0, index) + itemsText + fullText.substring(index + 3);
			}
			sfc2 = sb.append(reportList).toString();				
		} else {
			// With no "reports" extra, the page shows only the title and the no-difference text.
			sfc2 = sb.append(this.getString(R.string.sync_process_review_report_full_item_nodiff)).toString();		
		}
		String sfc1 = aboutText.substring(0, pp);
		String sfc3 = aboutText.substring(pp + 3);
		// The page is the about template with the title paragraph and the report list put in place
		// of its "{0}".
		String sfc = sfc1 + sfc2 + sfc3;

		// Init view
		WebView tv = (WebView)view.findViewById(R.id.about_help);
		tv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// Loading with a fixed base URL lets relative links and resources in the report resolve
		// against it, and the data is read as UTF-8 HTML.
		tv.loadDataWithBaseURL("https://www.vendor.example", sfc, "text/html", "UTF-8", "https://www.vendor.example");
	    tv.setClickable(true);
	    // A transparent background lets the window's own background show through the page.
	    tv.setBackgroundColor(Color.TRANSPARENT);
	    tv.requestFocus();

	}

	/**
	 * The lifecycle overrides below only add a debug trace; each calls its superclass first, which
	 * Android requires for these callbacks.
	 */
	@Override
	public final void onRestart() {
		super.onRestart();
		DebugLog.log("alretor.andsmb.SyncReportActivity", "onRestart");
	}

	@Override
	public final void onStart() {
		super.onStart();
		DebugLog.log("alretor.andsmb.SyncReportActivity", "onStart");
	}

	@Override
	public final void onResume() {
		super.onResume();
		DebugLog.log("alretor.andsmb.SyncReportActivity", "onResume");
	}

	@Override
	public final void onPause() {
		super.onPause();
		DebugLog.log("alretor.andsmb.SyncReportActivity", "onPause");
	}

	@Override
	public final void onStop() {
		super.onStop();
		DebugLog.log("alretor.andsmb.SyncReportActivity", "onStop");
	}

	@Override
	public final void onDestroy() {
		super.onDestroy();
		DebugLog.log("alretor.andsmb.SyncReportActivity", "onDestroy");
	}

}
