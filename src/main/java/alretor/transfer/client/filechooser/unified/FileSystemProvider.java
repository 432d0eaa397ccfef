/*
 * Routes every FileSystem call to one of two wrapped providers, chosen per entry by isLocal and
 * of, so callers see device storage and an SMB share as one tree. The setters and setRequest fill
 * shared state before use. Several calls dereference localProvider without a null check, so
 * setLocalProvider must come first. Listener, stop and close calls fan out to both providers.
 * supports, getMimeTypes and getHomeDirectory answer from the device side alone.
 */
package alretor.transfer.client.filechooser.unified;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import alretor.andsmb.UnifiedFileChooserActivity;
import unnamed.ConnectionSettings;
import unnamed.DocumentFileItem;
import unnamed.FileEntry;
import unnamed.FileSystem;
import unnamed.FileTypeMap;
import unnamed.ProgressListener;
import unnamed.TransferException;

/**
 * The unified file system of UnifiedFileChooserActivity: device entries come from the local
 * provider, SMB entries from the remote one. The roots are the local roots (the connection's local
 * folder when set) followed by the share's roots when the connection names a server; every other
 * call goes to the provider the entry belongs to (device entries are DocumentFileItems).
 */
public class FileSystemProvider implements FileSystem {

	private FileSystem localProvider = null;
	private FileSystem remoteProvider = null;
	private ConnectionSettings preferences = null;
	private UnifiedFileChooserActivity activity = null;
	private Context context = null;
	private Handler handler = null;
	/**
	 * This is the wrapper's own option map; getLocalFolder reads the device provider's map
	 * instead, so values put here do not change the download folder.
	 */
	private final HashMap options = new HashMap();

	/** @param provider the device file system */
	public void setLocalProvider(FileSystem provider) {
		localProvider = provider;
	}

	/** @param provider the SMB file system */
	public void setRemoteProvider(FileSystem provider) {
		remoteProvider = provider;
	}

	/** @param preferences the connection shown */
	public void setPreferences(ConnectionSettings preferences) {
		this.preferences = preferences;
	}

	/** @param activity the chooser */
	public void setActivity(UnifiedFileChooserActivity activity) {
		this.activity = activity;
	}

	/**
	 * The device folder that downloads go to: the connection's local folder, or null when none is
	 * set.
	 */
	public DocumentFileItem getLocalFolder() {
		// A missing device provider, an absent OPTION_TOPFOLDER key and an empty string all lead
		// to a null folder.
		String top = localProvider != null ? (String) localProvider.getOptions().get("OPTION_TOPFOLDER") : null;
		if (top == null || top.length() == 0) {
			return null;
		}
		return new DocumentFileItem(new File(top));
	}

	/**
	 * The device entry of an entry: a device entry itself, an SMB entry its namesake in the local
	 * folder.
	 */
	public DocumentFileItem toEntry(FileEntry item) {
		if (item instanceof DocumentFileItem) {
			return (DocumentFileItem) item;
		}
		DocumentFileItem folder = getLocalFolder();
		// Without a local folder the name is placed under the root, e.g. an SMB entry named a.txt
		// maps to /a.txt.
		return new DocumentFileItem(new File(folder != null ? folder.getPath() : "/", item.getName()));
	}

	private boolean isLocal(FileEntry entry) {
		// A null entry counts as local, and with no remote provider every entry does, so the
		// wrapper acts as a plain device file system until setRemoteProvider is called.
		return entry == null || entry instanceof DocumentFileItem || remoteProvider == null;
	}

	private FileSystem of(FileEntry entry) {
		return isLocal(entry) ? localProvider : remoteProvider;
	}

	@Override
	public List listRoots() {
		List roots = new ArrayList();
		if (localProvider != null) {
			roots.addAll(localProvider.listRoots());
		}
		// Share roots are added only when the connection names a non-empty host; an empty host
		// leaves only the local roots.
		if (remoteProvider != null && preferences != null && preferences.host != null && preferences.host.length() > 0) {
			roots.addAll(remoteProvider.listRoots());
		}
		return roots;
	}

	@Override
	public List listFiles(FileEntry folder) {
		return of(folder).listFiles(folder);
	}

	@Override
	public List listChildren(FileEntry folder) throws TransferException {
		return of(folder).listChildren(folder);
	}

	@Override
	public FileEntry getParent(FileEntry entry) {
		// The null check is needed because of(null) would route to the device provider and hand it
		// a null entry.
		return entry == null ? null : of(entry).getParent(entry);
	}

	@Override
	public FileEntry getUpEntry(FileEntry entry) {
		return of(entry).getUpEntry(entry);
	}

	@Override
	public boolean isTopFolder(FileEntry entry) {
		return of(entry).isTopFolder(entry);
	}

	@Override
	public boolean supports(int action) {
		// Only the device provider's answer counts, so an action that only the SMB side supports
		// reports false.
		return localProvider != null && localProvider.supports(action);
	}

	@Override
	public FileEntry createEntry(String path) {
		if (path != null && path.startsWith("smb://") && remoteProvider != null) {
			return remoteProvider.createEntry(path);
		}
		return localProvider.createEntry(path);
	}

	@Override
	public FileEntry createEntry(FileEntry parent, String name) {
		return of(parent).createEntry(parent, name);
	}

	@Override
	public FileEntry findChild(FileEntry parent, String name) {
		return of(parent).findChild(parent, name);
	}

	@Override
	public ArrayList createFromPaths(ArrayList paths) {
		ArrayList entries = new ArrayList();
		for (Object path : paths) {
			FileEntry entry = createEntry((String) path);
			if (entry != null) {
				entries.add(entry);
			}
		}
		return entries;
	}

	@Override
	public int getIconResource(FileEntry entry) {
		return of(entry).getIconResource(entry);
	}

	@Override
	public Bitmap getThumbnail(FileEntry entry) {
		return of(entry).getThumbnail(entry);
	}

	@Override
	public FileTypeMap getMimeTypes() {
		return localProvider.getMimeTypes();
	}

	@Override
	public HashMap getOptions() {
		return options;
	}

	@Override
	public boolean delete(FileEntry entry, boolean recurse) {
		return of(entry).delete(entry, recurse);
	}

	@Override
	public boolean rename(FileEntry entry, DocumentFileItem newEntry) {
		return of(entry).rename(entry, newEntry);
	}

	@Override
	public boolean copy(FileEntry from, FileEntry to) {
		return of(from).copy(from, to);
	}

	@Override
	public boolean createDirectory(FileEntry entry) {
		// With an activity set, the side follows the folder being browsed rather than the new
		// entry, e.g. creating a folder while inside a share goes to remoteProvider.
		return of(activity != null ? activity.currentFolder : entry).createDirectory(entry);
	}

	@Override
	public InputStream openInputStream(FileEntry entry) throws FileNotFoundException {
		return of(entry).openInputStream(entry);
	}

	@Override
	public OutputStream openOutputStream(FileEntry entry, String mode) throws FileNotFoundException {
		return of(entry).openOutputStream(entry, mode);
	}

	@Override
	public void addListener(ProgressListener listener) {
		localProvider.addListener(listener);
		if (remoteProvider != null) {
			remoteProvider.addListener(listener);
		}
	}

	@Override
	public void removeListener(ProgressListener listener) {
		localProvider.removeListener(listener);
		if (remoteProvider != null) {
			remoteProvider.removeListener(listener);
		}
	}

	@Override
	public void stop() {
		localProvider.stop();
		if (remoteProvider != null) {
			remoteProvider.stop();
		}
	}

	@Override
	public ArrayList search(FileEntry folder, String mimePrefix, String glob, boolean recursive) {
		return of(folder).search(folder, mimePrefix, glob, recursive);
	}

	@Override
	public String getDisplayPath(FileEntry entry) {
		return of(entry).getDisplayPath(entry);
	}

	@Override
	public FileEntry getHomeDirectory() {
		return getLocalFolder();
	}

	@Override
	public void setPermissions(FileEntry entry, Object mode) {
		of(entry).setPermissions(entry, mode);
	}

	@Override
	public Object readFile(String command) {
		// The remote provider takes precedence whenever one is set, regardless of any entry.
		return remoteProvider != null ? remoteProvider.readFile(command) : localProvider.readFile(command);
	}

	@Override
	public Object uploadFile(String path, InputStream in, String name) {
		// Without a remote provider nothing is uploaded and null is returned.
		return remoteProvider != null ? remoteProvider.uploadFile(path, in, name) : null;
	}

	@Override
	public Object prepareBatch(List entries) {
		// A batch is routed by its first entry alone, so mixed device and SMB entries all go to
		// that entry's side; an empty list returns null without calling either provider.
		return entries.isEmpty() ? null : of((FileEntry) entries.get(0)).prepareBatch(entries);
	}

	@Override
	public void toggleBookmarks(List entries) {
		if (!entries.isEmpty()) {
			// An empty list is skipped, since routing needs a first entry.
			of((FileEntry) entries.get(0)).toggleBookmarks(entries);
		}
	}

	@Override
	public void setContext(Context context) {
		this.context = context;
	}

	@Override
	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	@Override
	public void setRequest(ConnectionSettings settings) {
		// This writes the same field as setPreferences, so listRoots checks whichever connection
		// was set last.
		preferences = settings;
	}

	@Override
	public ConnectionSettings getRequest() {
		return preferences;
	}

	@Override
	public void close() {
		// Unlike stop and the listener calls, close checks the device provider for null as well.
		if (localProvider != null) {
			localProvider.close();
		}
		if (remoteProvider != null) {
			remoteProvider.close();
		}
	}
}
