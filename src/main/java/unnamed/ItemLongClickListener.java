package unnamed;

import android.view.View;
import android.widget.AdapterView;

import alretor.andsmb.SettingsActivity;

/**
 * A long press on a browser entry (grid kind 0, list kind 1): files and folders are selected or
 * unselected; on a main-screen connection (kind 2): its menu.
 */
public final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
    public final Object host;
    public final int kind;

    /**
     * @param host the browser
     * @param kind 0 grid, 1 list
     */
    public ItemLongClickListener(Object host, int kind) {
        this.host = host;
        this.kind = kind;
    }

    @Override
    public final boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        switch (this.kind) {
            case 0:
            case 1:
                BrowserActivity.toggleItem((BrowserActivity) this.host, position, true, false);
                return true;
            case 3:
                // A FileChooserActivity (grid or list): as kinds 0 and 1.
                ((alretor.transfer.client.filechooser.FileChooserActivity) this.host).handleItemSelection(position, true, false);
                return true;
            case 2:
                // Main screen: the connection's menu.
                ((SettingsActivity) this.host).showConnectionMenu(this, position);
                return true;
            default:
                return false;
        }
    }
}
