package unnamed;

import android.util.TypedValue;

import java.util.ArrayList;

/**
 * Updates a browser's titles after a listing: the folder path (mode 0) or the roots label
 * (mode 1), then the entry count and total size.
 */
public final class ListUpdater implements Runnable {
    public final BrowserActivity browser;
    public final ArrayList entries;
    public final int mode;

    /**
     * @param browser the browser
     * @param entries the entries listed
     * @param mode 0 a folder, 1 the roots
     */
    public ListUpdater(BrowserActivity browser, ArrayList entries, int mode) {
        this.browser = browser;
        this.entries = entries;
        this.mode = mode;
    }

    @Override
    public final void run() {
        BrowserActivity b = this.browser;
        if (this.mode == 0 && b.currentFolder != null) {
            String path = b.fileSystem.getDisplayPath(b.currentFolder);
            b.titleView.setText(BrowserActivity.normalizePath(b, path != null ? path : b.currentFolder.getPath()));
        } else {
            b.titleView.setText(b.titleRes);
        }
        if (b.viewConfig != null && b.titleTextSize > 0) {
            b.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, b.titleTextSize * b.viewConfig.scale);
        }
        BrowserActivity.updateTitles(b, this.entries);
    }
}
