package unnamed;

import android.app.Activity;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * Base of the browser's list and grid adapters: the entries shown, the view config and the sort.
 */
public abstract class EntryAdapter extends BaseAdapter {
    /** The browser (a BrowserActivity or a FileChooserActivity). */
    public final Activity activity;
    /** The file system the entries come from. */
    public final FileSystem fileSystem;
    /** The entries shown. */
    public List entries = new ArrayList();
    /** The view config, or null. */
    public BrowserViewConfig viewConfig = null;
    /** The sort applied by the loaders. */
    public final SortComparator comparator = new SortComparator();

    /**
     * @param activity the browser
     * @param fileSystem the file system
     */
    public EntryAdapter(Activity activity, FileSystem fileSystem) {
        this.activity = activity;
        this.fileSystem = fileSystem;
    }

    /**
     * Replaces the entries; null keeps them.
     *
     * @param list the entries
     */
    public void setEntries(List list) {
        if (list != null) {
            this.entries = list;
        }
    }

    @Override
    public int getCount() {
        return this.entries.size();
    }

    @Override
    public Object getItem(int position) {
        return this.entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Orders entries by name (0), size (1) or date (2). The "up" entry (type 3) stays first, and
     * folders come before files. The loaders reverse the sorted list when ascending is false.
     */
    public static final class SortComparator implements Comparator {
        /** 0 name, 1 size, 2 date. */
        public int sortField = 0;
        /** False when the loader reverses the list. */
        public boolean ascending = true;

        @Override
        public final int compare(Object o1, Object o2) {
            FileEntry a = (FileEntry) o1;
            FileEntry b = (FileEntry) o2;
            int ta = a.getType() == 3 ? -2 : (a.getType() == 0 ? 1 : 0);
            int tb = b.getType() == 3 ? -2 : (b.getType() == 0 ? 1 : 0);
            if (ta != tb) {
                // The up entry and folders stay at the top whichever way the list is reversed.
                return this.ascending ? ta - tb : tb - ta;
            }
            int c;
            if (this.sortField == 1) {
                c = Long.compare(a.getSize(), b.getSize());
            } else if (this.sortField == 2) {
                c = Long.compare(a.getLastModified(), b.getLastModified());
            } else {
                c = 0;
            }
            if (c == 0) {
                String na = a.getName() != null ? a.getName() : "";
                String nb = b.getName() != null ? b.getName() : "";
                c = na.compareToIgnoreCase(nb);
            }
            return c;
        }
    }
}
