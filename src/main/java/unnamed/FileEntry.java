package unnamed;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * One entry listed by a {@link FileSystem}: a file (type 0), a folder (1), a root (2), the "up"
 * entry (3) or unknown (-1). Implemented by DocumentFileItem (device) and RemoteFile (SMB).
 */
public interface FileEntry extends Comparable, Serializable {
    /** True when the entry grants accessMode in scope. */
    boolean checkAccess(int scope, int accessMode);

    /** The modification time kept for the entry. */
    long getModifiedTime();

    /** The object attached to the entry. */
    Object getTag();

    /** A description, or null. */
    String getDescription();

    /** True for an entry with no file behind it. */
    boolean isVirtual();

    /** The sub path of the entry. */
    String getSubPath();

    /** Last modification time in ms. */
    long getLastModified();

    /** Sets the mode. */
    void setMode(int mode);

    /** True when selected in a browser. */
    boolean isSelected();

    /** Size in bytes. */
    long getSize();

    /** 0 when both entries have the same type and path. */
    int compareTo(Object o);

    /** True for a hidden entry. */
    boolean isHidden();

    /** The MIME type, or null. */
    String getMimeType();

    /** The URI of the entry. */
    String getUri();

    /** The icon resource, or -1. */
    int getIcon();

    /** The name. */
    String getName();

    /** 0 file, 1 folder, 2 root, 3 up, -1 unknown. */
    int getType();

    /** A thumbnail, or null. */
    Bitmap getThumbnail();

    /** The path as shown to the user. */
    String getDisplayPath();

    /** Marks the entry selected or not. */
    void setSelected(boolean selected);

    /** The path. */
    String getPath();

    /** A summary line, or null. */
    String getSummary();

    /** True when the entry exists. */
    boolean exists();

    /** The mode, or -1. */
    int getMode();

    /** The flags, or -1. */
    int getFlags();
}
