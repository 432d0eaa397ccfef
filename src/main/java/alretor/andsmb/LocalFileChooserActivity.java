package alretor.andsmb;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.text.MessageFormat;

import unnamed.ActionRegistry;
import unnamed.BrowserActivity;
import unnamed.ConnectionSettings;
import unnamed.DialogClickHandler;
import unnamed.DismissListener;
import unnamed.FileEntry;
import unnamed.BuildInfoHelper;

/**
 * Device browser started from the SMB browser's device menu. It lists the device's storage
 * through the local file system and uploads the selection into the remote folder that the SMB
 * browser keeps under providerKey (request 5).
 */
public class LocalFileChooserActivity extends BrowserActivity {

    /**
     * Registry key of the selection handed to the transfer; the same as tag.
     */
    public final String sourceKey = ActionRegistry.LOCAL_FILE_SYSTEM_CLASS;

    /**
     * Registry key of the SMB browser, whose current folder is the upload target.
     */
    public final String providerKey = ActionRegistry.REMOTE_FILE_SYSTEM_CLASS;

    /**
     * Browses under the local file system's key, with the Open item shown.
     */
    public LocalFileChooserActivity() {
        this.tag = ActionRegistry.LOCAL_FILE_SYSTEM_CLASS;
        this.titleRes = R.string.browser_title_device_init_label;
        this.showOpen = false;
    }

    /**
     * Asks before uploading: an empty selection is reported first, then a missing remote folder.
     */
    public final void confirmUpload() {
        if (this.selection != null && this.selection.size() > 0) {
            FileEntry target = ActionRegistry.getInstance().getEntry(providerKey, this.sessionKey);
            if (target != null) {
                AlertDialog.Builder ald = new AlertDialog.Builder(this);
                ald.setTitle(getString(R.string.toolbar_upload_label));
                ald.setMessage(MessageFormat.format(getString(R.string.toolbar_upload_confirm), String.valueOf(this.selection.size()), target.getPath()));
                ald.setPositiveButton(R.string.browser_menu_ok, new DialogClickHandler(2, this));
                ald.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(18));
                ald.show();
            } else {
                postError(getString(R.string.browser_menu_error_title), getString(R.string.toolbar_upload_target_error));
            }
        } else {
            postError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
        }
    }

    /**
     * The local file system is created before super.onCreate(), for the session of the stored
     * connection.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        this.sessionKey = new ConnectionSettings();
        this.sessionKey.load(getSharedPreferences("andsmb", Context.MODE_PRIVATE));
        this.fileSystem = ActionRegistry.getInstance().createInstance(this.tag, this, null, this.sessionKey);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        super.initViews();
        ((TextView) findViewById(R.id.browser_title)).setText(this.titleRes);
        findViewById(R.id.browser_toolbar).setVisibility(View.GONE);
        findViewById(R.id.browser_bottomlinebar).setVisibility(View.GONE);
        findViewById(R.id.browser_bottombar).setVisibility(View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuItem uploaditem = menu.add(0, R.id.toolbar_upload, 0, R.string.toolbar_upload_label);
        BuildInfoHelper.setMenuItemWhite(this, uploaditem);
        uploaditem.setIcon(R.drawable.export32);
        uploaditem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        super.onCreateOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.toolbar_upload) {
            confirmUpload();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back from an upload (request 5) the current folder is refreshed, and the SMB browser is
     * told to reload its folder once when it comes back.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 5) {
            Log.i("alretor.andsmb.LocalFileChooserActivity", "Back from upload: " + (resultCode == Activity.RESULT_OK));
            ActionRegistry.getInstance().pendingBySignature.put(ActionRegistry.UPLOAD_TRANSFER_CLASS, ActionRegistry.UPLOAD_TRANSFER_CLASS);
            this.actionController.refresh(this.currentFolder);
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
