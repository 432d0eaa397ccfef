package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The file system a browser, a transfer or a sync works on: the device (LocalTFileSystem) or an
 * SMB share (SMBRemoteTFileSystem). Also known to callers as TransferConnection and IconProvider.
 */
public interface FileSystem {
    /** The entries shown at the top of the browser. */
    List listRoots();

    /** The children of a folder; any failure gives an empty list. */
    List listFiles(FileEntry folder);

    /** The children of a folder; a failure is thrown. */
    List listChildren(FileEntry folder) throws TransferException;

    /** The folder that holds the entry, or null at the top. */
    FileEntry getParent(FileEntry entry);

    /** The "up" entry (type 3) listed first in a folder, or null. */
    FileEntry getUpEntry(FileEntry entry);

    /** True when the entry is a top folder of this file system. */
    boolean isTopFolder(FileEntry entry);

    /** True when the action (menu capability code) is offered on this file system. */
    boolean supports(int action);

    /** An entry for a path. */
    FileEntry createEntry(String path);

    /** A new child entry of a folder. */
    FileEntry createEntry(FileEntry parent, String name);

    /** The existing child of a folder with the given name, or null. */
    FileEntry findChild(FileEntry parent, String name);

    /** Entries for a list of paths. */
    ArrayList createFromPaths(ArrayList paths);

    /** The icon resource of an entry. */
    int getIconResource(FileEntry entry);

    /** A thumbnail of an entry, or null. */
    Bitmap getThumbnail(FileEntry entry);

    /** The MIME type map. */
    FileTypeMap getMimeTypes();

    /** The options of this file system. */
    HashMap getOptions();

    /** Deletes an entry (with its children when recurse is true). */
    boolean delete(FileEntry entry, boolean recurse);

    /** Renames or moves an entry to the path of newEntry. */
    boolean rename(FileEntry entry, DocumentFileItem newEntry);

    /** Copies an entry. */
    boolean copy(FileEntry from, FileEntry to);

    /** Creates the folder of an entry. */
    boolean createDirectory(FileEntry entry);

    /** Opens an entry for reading. */
    InputStream openInputStream(FileEntry entry) throws FileNotFoundException;

    /** Opens an entry for writing. */
    OutputStream openOutputStream(FileEntry entry, String mode) throws FileNotFoundException;

    /** Adds a listener of file system events. */
    void addListener(ProgressListener listener);

    /** Removes a listener of file system events. */
    void removeListener(ProgressListener listener);

    /** Stops a running search. */
    void stop();

    /** Entries under a folder whose MIME type starts with mimePrefix and whose name matches glob. */
    ArrayList search(FileEntry folder, String mimePrefix, String glob, boolean recursive);

    /** The path of an entry as shown to the user. */
    String getDisplayPath(FileEntry entry);

    /** The home folder, or null. */
    FileEntry getHomeDirectory();

    /** Sets the permissions of an entry. */
    void setPermissions(FileEntry entry, Object mode);

    /** Runs a custom command; returns its result. */
    Object readFile(String command);

    /** Sends a stream to a printer (remote) or reads metadata (local). */
    Object uploadFile(String path, InputStream in, String name);

    /** Prepares a batch (share) of entries. */
    Object prepareBatch(List entries);

    /** Adds or removes the entries from the bookmarks (exclude from sync). */
    void toggleBookmarks(List entries);

    /** Sets the context. */
    void setContext(Context context);

    /** Sets the handler events are posted on. */
    void setHandler(Handler handler);

    /** Sets the connection settings. */
    void setRequest(ConnectionSettings settings);

    /** The connection settings. */
    ConnectionSettings getRequest();

    /** Closes (disconnects) this file system. */
    void close();
}
