package unnamed;

import android.view.View;
import android.widget.AdapterView;

/**
 * A tap on a browser entry (grid kind 0, list kind 1): a file is selected or unselected, a folder
 * is opened.
 */
public final class ItemClickListener implements AdapterView.OnItemClickListener {
    public final Object host;
    public final int kind;

    /**
     * @param host the browser
     * @param kind 0 grid, 1 list, 2 a FileChooserActivity (grid or list)
     */
    public ItemClickListener(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (this.kind == 2) {
            ((alretor.transfer.client.filechooser.FileChooserActivity) this.host).handleItemSelection(position, false, false);
            return;
        }
        BrowserActivity.toggleItem((BrowserActivity) this.host, position, false, false);
    }
}
