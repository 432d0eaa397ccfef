/*
 * Starts SMB transfers from other apps' intents, with the parent's auto start turned off before
 * its views are set up. An intent with a data URI and a MIME type ending in "alretor.andsmb.uri"
 * starts a transfer from that URI right away, using optional title and auto-close extras. A SEND
 * or SEND_MULTIPLE share carrying EXTRA_STREAM is rewritten into an upload command with numbered
 * local file extras. The user then picks a saved server alias in a dialog whose OK listener
 * receives the loaded bookmarks and the rewritten intent. Any other intent returns the result at
 * once.
 */
package alretor.andsmb;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import java.util.ArrayList;
import java.util.Iterator;

import unnamed.ConnectionSettings;
import unnamed.DialogClickHandler;
import unnamed.DialogClickHandler2;
import unnamed.ActionRegistry;
import unnamed.PermissionListener;
import unnamed.BuildInfoHelper;

public class PickSMBTransferActivity extends SMBTransferActivity {
	public String selectedAlias = null;

	/**
	 * Cancel of the server choice: no transfer runs; the results go back to the caller.
	 */
	public final void continueTransfer() {
		finishWithResult();
	}
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		// Clearing comes first so the parent's onCreate runs with an empty registry.
		ActionRegistry.getInstance().clearAll();
		super.onCreate(savedInstanceState);
	}


	@Override
	public final void initViews() {
		// Deactivate auto start:
		autoStart = false;
		super.initViews();
		Intent intent = getIntent();
		// Check if operation mode:
		String sType = intent.getType();
		Uri data = intent.getData();
		if (data != null && sType != null
				&& sType.endsWith("alretor.andsmb.uri")) {
			String sTitle = intent.getStringExtra("progress_title");
			String sCloseWaitUI = intent.getStringExtra("close_ui");
			intent.getIntExtra("progress_icon",
					BuildInfoHelper.appIconSmall);

			if (sTitle != null) {
				setTitle(sTitle);
			}
			// Any letter case of "true" turns auto-close on; other values leave it as it was.
			if (sCloseWaitUI != null && sCloseWaitUI.equalsIgnoreCase("true")) {
				autoClose = true;
			}

			startTransfer(data.toString(), true);
		} else {
			// Check if intent with stream:
			boolean bUpload = false;
			String sAction = intent.getAction();
			Bundle extras = intent.getExtras();
			if (sAction != null
					&& (sAction.equals(Intent.ACTION_SEND) || sAction
							.equals(Intent.ACTION_SEND_MULTIPLE))) {
				if (extras != null && extras.get(Intent.EXTRA_STREAM) != null) {
					bUpload = true;
					// set upload parameters:
					intent.putExtra("command_type", "upload");
					// A single share stores its stream URI as "local_file1"; a multiple share
					// numbers from 1, so three URIs give local_file1 to local_file3.
					if (sAction.equals(Intent.ACTION_SEND)) {
						intent.putExtra("local_file1", ((Uri) extras.get(Intent.EXTRA_STREAM)).toString());
					} else {
						ArrayList<Uri> uris = intent
								.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
						// An empty or missing list adds no file extras, yet the server dialog
						// still follows because bUpload is already true.
						if (uris != null && uris.size() > 0) {
							Iterator<Uri> it = uris.iterator();
							int index = 1;
							while (it.hasNext()) {
								Uri current = it.next();
								intent.putExtra("local_file" + Integer.toString(index), current.toString());
								index++;
							}
						}
					}
				}
			}
			if (bUpload) {
				// Ask for server alias:
				Handler handler = new Handler();
				ConnectionSettings bookmarks = new ConnectionSettings();
				SharedPreferences settings = getSharedPreferences(
						"andsmb", 0);
				bookmarks.load(settings);
				final ArrayList aliases = bookmarks.aliases;
				// -1 leaves no item checked in the dialog when the saved alias is absent or the
				// list is empty.
				int selectedIndex = -1;
				final CharSequence[] sharedItems = new CharSequence[aliases
						.size()];
				for (int i = 0; i < aliases.size(); i++) {
					sharedItems[i] = (CharSequence) aliases.get(i);
				}
				if (aliases.size() != 0) {
					String currentalias = bookmarks.alias;
					for (int i = 0; i < sharedItems.length; i++) {
						if (sharedItems[i].toString().equals(currentalias)) {
							selectedIndex = i;
							selectedAlias = "alias://"
									+ sharedItems[i].toString();
							break;
						}
					}
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(getString(R.string.settings_server_list_prompt));
				builder.setSingleChoiceItems(sharedItems, selectedIndex,  new DialogClickHandler2(1,this,sharedItems));
				builder.setPositiveButton(R.string.settings_ok_button,
						new PermissionListener(this, bookmarks, intent, 2));
				builder.setNegativeButton(R.string.settings_cancel_button,
						new DialogClickHandler(3, this));
				builder.show();
			} else {
				// Without a recognised URI or shared stream nothing runs and the result goes
				// straight back.
				finishWithResult();
			}
		}
	}

}
