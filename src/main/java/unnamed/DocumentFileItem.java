/*
 * Adapts a java.io.File, a TreeDocument or a bare path to FileEntry, so callers can name, size,
 * date, type and permission-check an entry without knowing where it lives. Document lookups query
 * the provider by DocumentsContract column name. The results for size, last-modified time and the
 * directory test are stored on the TreeDocument, so every item wrapping the same node shares them.
 * A documentType of 3 makes document items report sizeOverride and modifiedTime and skip the
 * provider. The virtual flag overrides read and write access and makes getUri return the raw path.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Wraps one of three sources: a File, a TreeDocument, or a bare path with caller-supplied
 * fallbacks. Getters check them in that order, and numeric fields use -1 for unset.
 */
public final class DocumentFileItem implements FileEntry
{
    /**
     * Set only by the File constructor; when non-null it takes priority in every source-dependent
     * getter.
     */
    public final File file;
    /**
     * Consulted only when both file and document are null.
     */
    public final String path;
    public String fallbackName;
    /**
     * The File and TreeDocument constructors leave this and fallbackSize at -1, and those items
     * never read them.
     */
    public final long fallbackLastModified;
    public final long fallbackSize;
    /**
     * getDisplayPath appends this after a slash unless the type is 3.
     */
    public String subPath;
    /**
     * Returned by getModifiedTime for every source, and by getLastModified only for document items
     * of type 3.
     */
    public long modifiedTime;
    /**
     * getSize returns this only for document items of type 3.
     */
    public long sizeOverride;
    /**
     * The File and TreeDocument constructors leave this at -1, so document items work out their
     * type from the provider; path-only items report it unchanged.
     */
    public int documentType;
    public int flags;
    public int mode;
    public int iconRes;
    /**
     * Final, so the access and URI overrides it drives are fixed at construction.
     */
    public final boolean virtualFlag;
    /**
     * Returned as stored; it is never read from the provider.
     */
    public String mimeType;
    /**
     * setSelected changes this only for entries whose type is 0 or 1.
     */
    public boolean selected;
    public Object tag;
    public final TreeDocument document;
    
    public DocumentFileItem(final File file) {
        this.file = file;
        this.document = null;
        this.path = null;
        this.fallbackName = null;
        this.fallbackLastModified = -1L;
        this.fallbackSize = -1L;
        this.subPath = null;
        this.modifiedTime = -1L;
        this.sizeOverride = -1L;
        this.documentType = -1;
        this.flags = -1;
        this.mode = -1;
        this.iconRes = -1;
        this.virtualFlag = false;
        this.mimeType = null;
        this.selected = false;
        this.tag = null;
    }
    
    public DocumentFileItem(final TreeDocument document) {
        this.file = null;
        this.document = document;
        this.path = null;
        this.fallbackName = null;
        this.fallbackLastModified = -1L;
        this.fallbackSize = -1L;
        this.subPath = null;
        this.modifiedTime = -1L;
        this.sizeOverride = -1L;
        this.documentType = -1;
        this.flags = -1;
        this.mode = -1;
        this.iconRes = -1;
        this.virtualFlag = false;
        this.mimeType = null;
        this.selected = false;
        this.tag = null;
    }
    
    /**
     * Delegates with no icon (-1), not virtual and no MIME type.
     */
    public DocumentFileItem(final String path, final String fallbackName, final long fallbackLastModified, final long fallbackSize, final int documentType) {
        this(path, fallbackName, fallbackLastModified, fallbackSize, documentType, -1, false, null);
    }
    
    public DocumentFileItem(final String path, final String fallbackName, final long fallbackLastModified, final long fallbackSize, final int documentType, final int iconRes, final boolean virtualFlag, final String mimeType) {
        this.file = null;
        this.document = null;
        this.path = path;
        this.fallbackName = fallbackName;
        this.fallbackSize = fallbackSize;
        this.documentType = documentType;
        this.subPath = null;
        this.fallbackLastModified = fallbackLastModified;
        this.modifiedTime = -1L;
        this.sizeOverride = -1L;
        this.iconRes = iconRes;
        this.virtualFlag = virtualFlag;
        this.mimeType = mimeType;
        this.selected = false;
        this.flags = -1;
        this.mode = -1;
        this.tag = null;
    }
    
    /**
     * The scope argument is unused; accessMode 0 checks read, 1 checks write, and any other mode
     * leaves allowed false. A document needs a granted read URI permission (flag 1, result 0 =
     * PERMISSION_GRANTED) plus a non-empty mime_type to count as readable.
     */
    @Override
    public boolean checkAccess(final int scope, final int accessMode) {
        boolean allowed = false;
        if (this.file != null) {
            if (accessMode == 0) {
                allowed = this.file.canRead();
            }
            else if (accessMode == 1) {
                allowed = this.file.canWrite();
            }
        }
        else if (this.document != null) {
            final Context context = this.document.context;
            if (accessMode == 0) {
                final Uri uri = this.document.uri;
                final int apiLevel = ApiIds.apiLevel;
                if (context.checkCallingOrSelfUriPermission(uri, 1) == 0 && !TextUtils.isEmpty(ApiIds.queryForString(context, uri, "mime_type"))) {
                    allowed = true;
                }
            }
            else if (accessMode == 1) {
                final Uri uri = this.document.uri;
                final int apiLevel = ApiIds.apiLevel;
                if (context.checkCallingOrSelfUriPermission(uri, 2) == 0) {
                    final String docMime = ApiIds.queryForString(context, uri, "mime_type");
                    final int docFlags = (int)ApiIds.queryForLong(context, uri, "flags", 0L);
                    // Write also needs a MIME type and one of three DocumentsContract bits: delete
                    // (0x4), create children in a directory (0x8) or write (0x2). For example, a
                    // directory with flags 0x8 passes, and a file with flags 0 fails even when the
                    // permission is granted.
                    if (!TextUtils.isEmpty(docMime) && ((docFlags & 0x4) != 0x0 || ("vnd.android.document/directory".equals(docMime) && (docFlags & 0x8) != 0x0) || (!TextUtils.isEmpty(docMime) && (docFlags & 0x2) != 0x0))) {
                        allowed = true;
                    }
                }
            }
        }
        // Virtual entries report read and write as granted and mode 2 as denied, whatever the
        // backing source says.
        if (this.virtualFlag) {
            if (accessMode == 0 || accessMode == 1) {
                return true;
            }
            if (accessMode == 2) {
                return false;
            }
        }
        return allowed;
    }
    
    /**
     * Returns the stored field even for File items, unlike getLastModified.
     */
    @Override
    public long getModifiedTime() {
        return this.modifiedTime;
    }
    
    @Override
    public Object getTag() {
        return this.tag;
    }
    
    @Override
    public String getDescription() {
        return null;
    }
    
    @Override
    public boolean isVirtual() {
        return this.virtualFlag;
    }
    
    @Override
    public String getSubPath() {
        return this.subPath;
    }
    
    @Override
    public long getLastModified() {
        if (this.file != null) {
            return this.file.lastModified();
        }
        if (this.document != null) {
            // Type-3 documents skip the provider and use the stored time.
            if (this.documentType == 3) {
                return this.modifiedTime;
            }
            // The value is cached on the TreeDocument, so all items wrapping the same node query
            // the provider only once.
            final Long cached = this.document.lastModified;
            if (cached != null) {
                return cached;
            }
            // 0 is passed as the default for the last_modified query, and whatever comes back is
            // cached.
            final long lastModified = ApiIds.queryForLong(this.document.context, this.document.uri, "last_modified", 0L);
            this.document.lastModified = lastModified;
            return lastModified;
        }
        else {
            return this.fallbackLastModified;
        }
    }
    
    @Override
    public void setMode(final int mode) {
        this.mode = mode;
    }
    
    @Override
    public boolean isSelected() {
        return this.selected;
    }
    
    @Override
    public long getSize() {
        if (this.file != null) {
            return this.file.length();
        }
        if (this.document != null) {
            // Same type-3 override and per-document cache as getLastModified, here for the _size
            // column.
            if (this.documentType == 3) {
                return this.sizeOverride;
            }
            final Long cached = this.document.size;
            if (cached != null) {
                return cached;
            }
            final long size = ApiIds.queryForLong(this.document.context, this.document.uri, "_size", 0L);
            this.document.size = size;
            return size;
        }
        else {
            return this.fallbackSize;
        }
    }
    
    /**
     * Returns 0 only when both paths are non-null and equal and both types match; every other
     * case, including a null argument, gives -1. Two File items for the same absolute path compare
     * as 0.
     */
    @Override
    public int compareTo(final Object o) {
        final FileEntry fileEntry = (FileEntry)o;
        if (fileEntry != null) {
            final String path = fileEntry.getPath();
            final String ownPath = this.getPath();
            if (path != null && ownPath != null && fileEntry.getType() == this.getType() && path.equals(ownPath)) {
                return 0;
            }
        }
        return -1;
    }
    
    /**
     * Only File items can be hidden, so document and path items report false.
     */
    @Override
    public boolean isHidden() {
        return this.file != null && this.file.isHidden();
    }
    
    @Override
    public String getMimeType() {
        return this.mimeType;
    }
    
    @Override
    public String getUri() {
        final String path = this.getPath();
        if (this.virtualFlag) {
            return path;
        }
        if (this.file != null) {
            return Uri.fromFile(this.file).toString();
        }
        if (this.document != null) {
            return this.document.uri.toString();
        }
        return Uri.fromFile(new File(path)).toString();
    }
    
    @Override
    public int getIcon() {
        return this.iconRes;
    }
    
    @Override
    public String getName() {
        if (this.file != null) {
            return this.file.getName();
        }
        if (this.document != null) {
            return this.document.getName();
        }
        return this.fallbackName;
    }
    
    @Override
    public int getType() {
        // 1 is a directory, 0 a file, and -1 for anything that is neither, such as a missing file.
        if (this.file != null) {
            if (this.file.isDirectory()) {
                return 1;
            }
            if (this.file.isFile()) {
                return 0;
            }
            return -1;
        }
        else {
            final int documentType = this.documentType;
            final TreeDocument document = this.document;
            // Path-only items and type-3 documents keep their stored type without any lookup.
            if (document == null || documentType == 3) {
                return documentType;
            }
            // The directory check is cached on the document after the first lookup
            final Boolean cached = document.isDirectory;
            final boolean isDirectory;
            if (cached != null) {
                isDirectory = cached;
            }
            else {
                isDirectory = "vnd.android.document/directory".equals(ApiIds.queryForString(document.context, document.uri, "mime_type"));
                document.isDirectory = isDirectory;
            }
            if (isDirectory) {
                return 1;
            }
            if (document.isFile()) {
                return 0;
            }
            return -1;
        }
    }
    
    @Override
    public Bitmap getThumbnail() {
        return null;
    }
    
    @Override
    public String getDisplayPath() {
        // For documents, the display path is built from ancestor names. For example, node "c"
        // under "b" under "a" under an unnamed root gives "a/b/c", and a subPath of "x" then gives
        // "a/b/c/x".
        String s = this.getPath();
        TreeDocument parent = this.document;
        if (parent != null) {
            s = parent.getName();
            int depth = 0;
            // Prefix the names of up to 17 ancestors
            do {
                parent = parent.parent;
                if (parent == null || parent.getName() == null || parent.getName().length() <= 0) {
                    break;
                }
                s = parent.getName() + "/" + s;
            } while (++depth <= 16);
        }
        if (this.subPath != null && this.subPath.length() > 0 && this.getType() != 3) {
            s = StringBuilders.create(s).append("/").append(this.subPath).toString();
        }
        // Falls back to the raw path when no name was found.
        if (s == null) {
            return this.getPath();
        }
        return s;
    }
    
    @Override
    public void setSelected(final boolean selected) {
        // Only plain files and directories can be selected; other types ignore the call.
        if (this.getType() == 1 || this.getType() == 0) {
            this.selected = selected;
        }
    }
    
    @Override
    public String getPath() {
        if (this.file != null) {
            return this.file.getAbsolutePath();
        }
        // Document items use their URI string as the path, so compareTo matches them by URI.
        if (this.document != null) {
            return (this.document.uri != null) ? this.document.uri.toString() : null;
        }
        return this.path;
    }
    
    @Override
    public String getSummary() {
        return null;
    }
    
    @Override
    public boolean exists() {
        if (this.file != null) {
            return this.file.exists();
        }
        // Path-only items always report that they exist.
        return this.document == null || this.document.exists();
    }
    
    @Override
    public int getMode() {
        return this.mode;
    }
    
    @Override
    public int getFlags() {
        return this.flags;
    }
}
