package unnamed;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.List;

import alretor.andsmb.SMBTransferActivity;
import alretor.andsmb.SearchResultActivity;

/**
 * OK of the search results' download confirmation: downloads the selection (stored by
 * showConfirmDialog) into the target folder through the transfer screen, with request code 4
 * (download) or 41 (download then open).
 */
public final class ConfirmListener implements DialogInterface.OnClickListener {
    public final Activity activity;
    public final boolean cache;
    public final List entries;
    public final FileEntry target;
    public final int request;

    /**
     * @param activity the search results, or the unified chooser (whose selection is kept under
     *        the SMB file system's key)
     * @param cache true to open the file once downloaded
     * @param entries the entries, or null for the selection
     * @param target the local target folder
     * @param request 4 download, 41 download then open
     */
    public ConfirmListener(Activity activity, boolean cache, List entries, FileEntry target, int request) {
        this.activity = activity;
        this.cache = cache;
        this.entries = entries;
        this.target = target;
        this.request = request;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setClass(this.activity, SMBTransferActivity.class);
        intent.putExtra("filesystemimplsrc", this.activity instanceof SearchResultActivity ? ((SearchResultActivity) this.activity).tag : ActionRegistry.REMOTE_FILE_SYSTEM_CLASS);
        intent.putExtra("filesystemimpltarget", ActionRegistry.LOCAL_FILE_SYSTEM_CLASS);
        intent.putExtra("transfercontrollerimpl", ActionRegistry.DOWNLOAD_TRANSFER_CLASS);
        intent.putExtra("autocloseconnection", "false");
        if (this.cache) {
            intent.putExtra("close_ui", "true");
            intent.putExtra("mediascanner", "false");
        }
        this.activity.startActivityForResult(intent, this.request);
    }
}
