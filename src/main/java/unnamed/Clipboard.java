package unnamed;

import java.util.ArrayList;

/**
 * The browser's clipboard: the entries to paste and whether paste moves them (cut).
 */
public final class Clipboard {
    /** The entries to paste. */
    public ArrayList items = new ArrayList();
    /** True when paste moves the entries. */
    public boolean cutMode = false;
}
