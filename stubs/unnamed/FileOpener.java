package unnamed;

import android.content.Context;

/**
 * Stand-in for a library file opener (renamed). Used only by BrowserTask's helper kind 8, whose
 * constructor has no caller in the tree. Called members only; it does nothing.
 */
public class FileOpener {
    public FileOpener(Context context, Object options) {
    }

    public void open(String path, Object listener) {
    }
}
