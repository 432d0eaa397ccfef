package unnamed;

import java.io.Serializable;

/**
 * What happened to one entry of a {@link FileSelection} during the run: the report counts the
 * entries whose status is {@link #DONE}.
 */
public final class EntryInfo implements Serializable {
    public static final int PENDING = 0;
    public static final int DONE = 1;
    public static final int FAILED = 2;
    public int status = PENDING;
    /** The error text of a failed entry, or null. */
    public String message = null;

    public EntryInfo() {
    }
}
