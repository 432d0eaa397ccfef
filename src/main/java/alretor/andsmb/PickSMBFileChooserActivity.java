/*
 * Opens the SMB file browser on the server named by the intent's data URI, styled by intent
 * extras, and finishes at once when no URI is given. Work before super.onCreate prepares state:
 * the URI and optional start folder go into extras, registry entries are cleared, and ACTION_PICK
 * sets pick mode and a dialog theme, which Android applies only to views created afterwards. Work
 * after super.onCreate looks views up by id, since this class never sets its own layout. That work
 * sets title text and colours, hides toolbar buttons and, in pick mode, adds an OK/Cancel bar in a
 * full-size window.
 */
package alretor.andsmb;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import unnamed.ActionRegistry;
import unnamed.PickButtonListener;
import unnamed.BuildInfoHelper;

public class PickSMBFileChooserActivity extends SMBFileChooserActivity {
	public static final int defaultIndex = 0;
	/**
	 * True when started with ACTION_PICK: OK/Cancel return the picked folder to the caller.
	 */
	public boolean pickMode = false;


	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Extract URI:
		Intent intent = getIntent();
		Uri data = intent.getData();
		String action = intent.getAction();

		// Everything below depends on a server URI; without one, the else branch only creates the
		// parent and finishes.
		if (data != null) {
			// Remote folder
			intent.putExtra("smb_url", data.toString());
			// An empty or missing "remote_folder" leaves "initfolder" untouched.
			String remoteFolder = intent.getStringExtra("remote_folder");
			if (remoteFolder != null && remoteFolder.length() > 0) {
				intent.putExtra("initfolder", remoteFolder);
			}
			// Clear internal references unless transitioning via internal components
			String internal = intent.getStringExtra("smb_internal");
			// Only a "smb_internal" extra equal to "true" in any letter case keeps the registry's
			// other state; null or any other value wipes everything with clearAll, while the
			// internal path still empties the five signature and key maps of the pick session.
			if (internal == null || !internal.equalsIgnoreCase("true")) {
				ActionRegistry.getInstance().clearAll();
			} else {
			    // Clear pick session references
			    ActionRegistry.getInstance().pendingBySignature.clear();
			    ActionRegistry.getInstance().transactionsBySignature.clear();
			    ActionRegistry.getInstance().listsBySignature.clear();
			    ActionRegistry.getInstance().signatureKeys.clear();
			    ActionRegistry.getInstance().holdersByKey.clear();
			}			
			// Determine mode:
			if (action != null && action.equalsIgnoreCase(Intent.ACTION_PICK)) {
				pickMode = true;
				setTheme(android.R.style.Theme_Holo_Dialog);
			}
			// Set before the parent's onCreate runs, so it is already false during creation.
			adsAllowed = false;
			// Call parent method:
			super.onCreate(savedInstanceState);
			// Remove references:
			ActionRegistry.getInstance().clearSignature(sessionKey);
			// Set browser title:
			String sTitle = intent.getStringExtra("explorer_title");
			if (sTitle != null) {
				setTitle(sTitle);
			}
			intent.getIntExtra("explorer_icon",
					BuildInfoHelper.appIconSmall);
			// Set title background color (AARRGGBB):
			String sTitleBackgroundColor = intent
					.getStringExtra("browser_title_background_color");
			if (sTitleBackgroundColor != null) {
				TextView mTitle = (TextView) findViewById(R.id.browser_title);
				// Unparseable text leaves -1, which as an int is 0xFFFFFFFF, opaque white. Parsing
				// as a long accepts eight hex digits with the top bit set: "80FF0000" becomes
				// 2164195328, and the int cast keeps the same bits, giving half-transparent red.
				long lTitleBackgroundColor = -1;
				try {
					lTitleBackgroundColor = Long.parseLong(
							sTitleBackgroundColor, 16);
				} catch (NumberFormatException e) {
				}
				mTitle.setBackgroundColor((int) lTitleBackgroundColor);
			}
			// Set title foreground color (AARRGGBB):
			String sTitleForegroundColor = intent
					.getStringExtra("browser_title_foreground_color");
			if (sTitleForegroundColor != null) {
				TextView mTitle = (TextView) findViewById(R.id.browser_title);
				// Same hex parsing and white fallback as the title background.
				long lTitleForegroundColor = -1;
				try {
					lTitleForegroundColor = Long.parseLong(
							sTitleForegroundColor, 16);
				} catch (NumberFormatException e) {
				}
				mTitle.setTextColor((int) lTitleForegroundColor);
			}
			// Set list background color (AARRGGBB):
			String sListBackgroundColor = intent
					.getStringExtra("browser_list_background_color");
			if (sListBackgroundColor != null) {
				ListView mList = (ListView) findViewById(R.id.browser_list);
				// Same hex parsing and white fallback as the title colours.
				long lListBackgroundColor = -1;
				try {
					lListBackgroundColor = Long.parseLong(
							sListBackgroundColor, 16);
				} catch (NumberFormatException e) {
				}
				mList.setBackgroundColor((int) lListBackgroundColor);
			}
			// Hide toolbar buttons:
			Button mSwitchButton = (Button) findViewById(R.id.toolbar_switch_label_id);
			// The switch and transfer toolbar buttons are hidden in both browse and pick mode.
			mSwitchButton.setVisibility(View.GONE);
			Button mTransferButton = (Button) findViewById(R.id.toolbar_transfer_label_id);
			mTransferButton.setVisibility(View.GONE);
			// Set bottom bar in pick mode
			if (action != null && action.equalsIgnoreCase(Intent.ACTION_PICK)) {
				// Pick mode shows the bottom bar; its listeners get index 0 for OK and 1 for
				// Cancel.
				TableLayout mBottomBar = (TableLayout) findViewById(R.id.browser_bottombar);
				mBottomBar.setVisibility(View.VISIBLE);
				// OK button
				Button mOKButton = (Button) findViewById(R.id.bottombar_open_button_id);
				mOKButton.setText(R.string.browser_menu_ok);
				mOKButton.setOnClickListener(new PickButtonListener(this, 0));
				// Cancel button
				mOKButton = (Button) findViewById(R.id.bottombar_cancel_button_id);
				mOKButton.setText(R.string.browser_menu_cancel);
				mOKButton.setOnClickListener(new PickButtonListener(this, 1));
				// The exit toolbar button is hidden only in pick mode, where the bottom bar's
				// Cancel is shown instead.
				mTransferButton = (Button) findViewById(R.id.toolbar_exit_label_id);
				mTransferButton.setVisibility(View.GONE);
				// Adjust window size:
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// A dialog-themed window is not full screen by default; FILL_PARENT on both axes
				// makes the picker fill the screen.
				lp.height = WindowManager.LayoutParams.FILL_PARENT;
				lp.width = WindowManager.LayoutParams.FILL_PARENT;
				getWindow().setAttributes(lp);
			}
		} else {
			// super.onCreate still runs before finish, since Android requires an Activity's
			// onCreate to call through to the superclass.
			super.onCreate(savedInstanceState);
			finish();
		}
	}

 }
