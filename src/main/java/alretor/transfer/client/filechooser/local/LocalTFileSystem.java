package alretor.transfer.client.filechooser.local;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import alretor.andsmb.R;

import unnamed.BuildInfoHelper;
import unnamed.BuildVersion;
import unnamed.ConnectionSettings;
import unnamed.FileEntry;
import unnamed.DocumentFileItem;
import unnamed.FileTypeMap;
import unnamed.GlobFileFilter;
import unnamed.MediaFileUtils;
import unnamed.ProgressListener;
import unnamed.ResourceIds;
import unnamed.FileSystem;
import unnamed.TransferEvent;
import unnamed.TreeDocument;

public class LocalTFileSystem implements FileSystem {

	/**
	 * Stays null until setContext; resource lookups, content resolver calls and external SD checks
	 * all go through it.
	 */
	public Context context = null;
	/**
	 * Keys read by this class are "cpextension" (compared with "true"/"false" ignoring case) and
	 * "OPTION_TOPFOLDER"; callers fill the map through getOptions.
	 */
	public HashMap options = null;
	/**
	 * Kept free of duplicates by addListener; every event goes to each listener in insertion
	 * order.
	 */
	public ArrayList listeners = null;
	public FileTypeMap mimeTypes = null;
	/**
	 * Set by stop and cleared at the start of search; collectFiltered checks it before each child,
	 * so a search ends early once it is set.
	 */
	public boolean cancelled = false;
	/**
	 * Set by setRequest; listed entries are passed through its apply method, and toggleBookmarks
	 * edits and saves its path list.
	 */
	public ConnectionSettings bookmarks = null;

	public LocalTFileSystem() {
		this.options = new HashMap<>();
		this.listeners = new ArrayList<>();

		this.mimeTypes = new FileTypeMap();
		// Loaded once here so that name-to-MIME, MIME-to-extension and MIME-to-icon lookups work
		// for every later call.
		this.mimeTypes.loadMimeTypes(BuildInfoHelper.mimeTypeTable);
	}

	/**
	 * Builds an entry for a content:// uri: plain file uris, document uris, tree
	 * uris and media store uris are handled.
	 */
	public static DocumentFileItem createFromUri(Context context, Uri uri, Map options) {
		DocumentFileItem entry = null;
		if (uri != null) {
			// Content uris that are neither document uris nor tree uris (fewer than two path
			// segments, or a first segment other than "tree") are described by querying the
			// provider; the other two kinds are wrapped in a TreeDocument below.
			if (context == null || !DocumentsContract.isDocumentUri(context, uri)) {
				List<String> segments;
				if (context == null || (segments = uri.getPathSegments()).size() < 2
						|| !"tree".equals(segments.get(0))) {
					if (uri.toString().startsWith("file://")) {
						return new DocumentFileItem(new File(URI.create(uri.toString())));
					}
					Cursor cursor;
					// A failed query is logged and treated like an empty result, so the method
					// returns null.
					try {
						cursor = context.getContentResolver().query(uri, null, null, null, null);
					} catch (Exception e) {
						Log.e(LocalTFileSystem.class.getName(), e.getMessage(), e);
						cursor = null;
					}
					if (cursor != null && cursor.moveToFirst()) {
						// getColumnIndex gives -1 for a column the provider lacks, and the
						// matching value then stays null.
						int titleColumn = cursor.getColumnIndex("title");
						int displayNameColumn = cursor.getColumnIndex("_display_name");
						int mimetypeColumn = cursor.getColumnIndex("mime_type");
						String title = titleColumn >= 0 ? cursor.getString(titleColumn) : null;
						String displayName = displayNameColumn >= 0 ? cursor.getString(displayNameColumn) : null;
						String mimetype = mimetypeColumn >= 0 ? cursor.getString(mimetypeColumn) : null;
						int sizeColumn = cursor.getColumnIndex("_size");
						long length = -1L;
						InputStream is = null;
						// The stream is opened only to prove the content is readable; the _size
						// column is used only when it opens, otherwise the length stays -1.
						try {
							is = context.getContentResolver().openInputStream(uri);
							if (is != null) {
								length = sizeColumn >= 0 && !cursor.isNull(sizeColumn) ? cursor.getLong(sizeColumn) : -1L;
							}
						} catch (Exception e) {
							Log.e(LocalTFileSystem.class.getName(), e.getMessage(), e);
						} finally {
							if (is != null) {
								try {
									is.close();
								} catch (IOException e) {
									Log.e(LocalTFileSystem.class.getName(), e.getMessage(), e);
								}
							}
						}
						// Without forced extensions the display name is preferred over the title
						if (options != null && options.get("cpextension") != null
								&& ((String) options.get("cpextension")).equalsIgnoreCase("false")
								&& displayName != null) {
							title = displayName;
						}
						// The title wins over the display name unless the rule above replaced it;
						// for example with title "a" and display name "a.jpg", the name is "a" by
						// default and "a.jpg" when cpextension is "false".
						if (title != null) {
							displayName = title;
						}
						if (displayName == null) {
							String text = uri.toString();
							int sep = text.lastIndexOf("/");
							if (sep > 0) {
								displayName = text.substring(sep + 1, text.length());
							} else {
								displayName = "file";
							}
						}
						// A virtual type-0 entry with no modified time and no icon; the MIME type
						// may still be null here and createFromPath fills it from the name.
						entry = new DocumentFileItem(uri.toString(), displayName, -1L, length, 0, -1, true, mimetype);
					}
					// The cursor is closed even when it had no rows, in which case entry is still
					// null.
					if (cursor != null) {
						cursor.close();
					}
					return entry;
				}
			}
			// A document uri is turned into a tree-based document uri from its own document id
			// before being wrapped.
			if (context != null && DocumentsContract.isDocumentUri(context, uri)) {
				Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri,
						DocumentsContract.getDocumentId(uri));
				TreeDocument document = new TreeDocument(null, context, documentUri);
				return new DocumentFileItem(document);
			}
			// A tree uri is opened at the tree's root document.
			Uri treeUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
			TreeDocument document = new TreeDocument(null, context, treeUri);
			return new DocumentFileItem(document);
		}
		// Reached only for a null uri, so the result is null.
		return entry;
	}

	/**
	 * Resolves the sub path below the given folder, creating missing folders.
	 */
	public static DocumentFileItem resolveFolder(Context context, FileEntry parent, String subpath) {
		// Files (type 0) and null parents give null; the folder kinds continue.
		if (parent != null && parent.getType() != 0) {
			String parentPath = parent.getPath();
			if (parentPath != null) {
				TreeDocument targetDocumentFile = ((DocumentFileItem) parent).document;
				if (targetDocumentFile != null) {
					// One leading and one trailing slash are removed, so "/a/b/" becomes "a/b" and
					// is walked as "a" then "b", creating each segment that findFile does not
					// find.
					String subpathstr = BuildInfoHelper.normalizePath(subpath);
					if (subpathstr != null && subpathstr.length() > 0) {
						if (subpathstr.startsWith("/")) {
							subpathstr = subpathstr.substring(1);
						}
						if (subpathstr.endsWith("/")) {
							subpathstr = subpathstr.substring(0, subpathstr.length() - 1);
						}
						// indexOf greater than zero means at least two segments; a single name
						// takes the else branch below.
						if (subpathstr.indexOf("/") > 0) {
							String[] elements = subpathstr.split("/");
							if (elements != null && elements.length > 0) {
								for (int i = 0; i < elements.length; i++) {
									String element = elements[i];
									TreeDocument tmpDocFile = targetDocumentFile.findFile(element);
									if (tmpDocFile == null) {
										targetDocumentFile = targetDocumentFile.createDirectory(element);
									} else {
										targetDocumentFile = tmpDocFile;
									}
									// Stops at the first segment that can neither be found nor
									// created; the null then makes the method return null.
									if (targetDocumentFile == null) {
										break;
									}
								}
							} else {
								targetDocumentFile = null;
							}
						} else if (subpathstr.length() > 0) {
							TreeDocument tmpDocFile = targetDocumentFile.findFile(subpathstr);
							if (tmpDocFile == null) {
								targetDocumentFile = targetDocumentFile.createDirectory(subpathstr);
							} else {
								targetDocumentFile = tmpDocFile;
							}
						}
					}
					// With an empty sub path no walk happens and the parent document itself is
					// returned.
					if (targetDocumentFile != null) {
						return new DocumentFileItem(targetDocumentFile);
					}
				} else {
					File file;
					if (subpath != null && subpath.length() > 0) {
						file = new File(BuildInfoHelper.normalizePath(parentPath + "/" + subpath));
					} else {
						file = new File(BuildInfoHelper.normalizePath(parentPath));
					}
					// Paths on the external SD card are prepared through MediaFileUtils instead of
					// mkdirs; other paths return an existing folder as is or create it with all
					// missing parents.
					if (BuildInfoHelper.isExternalSdPath(context, file)) {
						if (MediaFileUtils.prepareTempFile(context, file)) {
							return new DocumentFileItem(file);
						}
					} else {
						if (file.exists()) {
							return new DocumentFileItem(file);
						}
						if (file.mkdirs()) {
							return new DocumentFileItem(file);
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Picks the builder by a case-insensitive prefix; afterwards the MIME type is guessed from the
	 * name only when the entry has none, and the icon is always recomputed from the MIME type.
	 */
	public static DocumentFileItem createFromPath(String path, Context context, FileTypeMap mimeTypes, HashMap options) {
		if (path != null) {
			DocumentFileItem entry;
			if (path.toLowerCase().startsWith("content://")) {
				entry = createFromUri(context, Uri.parse(path), options);
			} else {
				entry = path.toLowerCase().startsWith("file://") ? new DocumentFileItem(new File(URI.create(path)))
						: new DocumentFileItem(new File(BuildInfoHelper.normalizePath(path)));
			}
			if (entry != null && mimeTypes != null) {
				if (entry.mimeType == null) {
					entry.mimeType = mimeTypes.getContentTypeFor(entry.getName());
				}
				entry.iconRes = mimeTypes.getIconResource(entry.mimeType);
			}
			return entry;
		}
		return null;
	}

	public final boolean isRemote() {
		return false;
	}

	@Override
	public final FileEntry findChild(FileEntry parent, String subpath) {
		// Unlike resolveFolder this never creates anything: a tree walk ends with null at the
		// first missing segment, and a plain path must already exist.
		if (parent != null && subpath.length() > 0) {
			TreeDocument targetDocumentFile = ((DocumentFileItem) parent).document;
			if (targetDocumentFile != null) {
				if (subpath.startsWith("/")) {
					subpath = subpath.substring(1);
				}
				if (subpath.endsWith("/")) {
					subpath = subpath.substring(0, subpath.length() - 1);
				}
				// "a/b" is walked one segment at a time; a name without an inner slash takes the
				// single findFile call below.
				if (subpath.indexOf("/") > 0) {
					String[] elements = subpath.split("/");
					if (elements != null && elements.length > 0) {
						for (int i = 0; i < elements.length; i++) {
							targetDocumentFile = targetDocumentFile.findFile(elements[i]);
							if (targetDocumentFile == null) {
								break;
							}
						}
					} else {
						targetDocumentFile = null;
					}
				} else if (subpath.length() > 0) {
					targetDocumentFile = targetDocumentFile.findFile(subpath);
				}
				if (targetDocumentFile != null) {
					return new DocumentFileItem(targetDocumentFile);
				}
			} else {
				// Plain children get their MIME type and icon from the file name, as listed
				// entries do.
				File file = new File(BuildInfoHelper.normalizePath(parent.getPath() + "/" + subpath));
				if (file.exists()) {
					DocumentFileItem entry = new DocumentFileItem(file);
					String name = entry.getName();
					FileTypeMap mimeTypes = this.mimeTypes;
					entry.mimeType = mimeTypes.getContentTypeFor(name);
					entry.iconRes = mimeTypes.getIconResource(entry.mimeType);
					return entry;
				}
			}
		}
		return null;
	}

	@Override
	public final void setHandler(Handler handler) {
	}

	@Override
	public final boolean isTopFolder(FileEntry node) {
		// Both paths are forced to start and end with a slash and then compared ignoring case, so
		// a root of "sdcard" matches the node path "/SDCard"; without an OPTION_TOPFOLDER value
		// the answer is false.
		if (node != null) {
			String explicitRoot = (String) this.options.get("OPTION_TOPFOLDER");
			String nodePath = node.getPath();
			if (explicitRoot != null && explicitRoot.length() > 0 && nodePath != null && nodePath.length() > 0) {
				if (!nodePath.startsWith("/")) {
					nodePath = "/".concat(nodePath);
				}
				if (!nodePath.endsWith("/")) {
					nodePath = nodePath.concat("/");
				}
				if (!explicitRoot.startsWith("/")) {
					explicitRoot = "/".concat(explicitRoot);
				}
				if (!explicitRoot.endsWith("/")) {
					explicitRoot = explicitRoot.concat("/");
				}
				if (explicitRoot.equalsIgnoreCase(nodePath)) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public final void setRequest(ConnectionSettings bookmarks) {
		this.bookmarks = bookmarks;
	}

	@Override
	public final HashMap getOptions() {
		return this.options;
	}

	@Override
	public final void close() {
	}

	@Override
	public final void removeListener(ProgressListener listener) {
		if (this.listeners.contains(listener)) {
			this.listeners.remove(listener);
		}
	}

	@Override
	public final List listRoots() {
		// Entries are added in a fixed order: the "/" root (type 2), the system, data and download
		// cache directories that exist, primary storage, the external card, and then the media
		// store folders.
		ArrayList children = new ArrayList<>();
		boolean hasPrimary = false;
		try {
			children.add(new DocumentFileItem("/", this.context.getResources().getString(R.string.browser_root_label),
					-1L, -1L, 2));
			File bootroot = Environment.getRootDirectory();
			if (bootroot != null && bootroot.exists()) {
				children.add(new DocumentFileItem(bootroot));
			}
			File data = Environment.getDataDirectory();
			if (data != null && data.exists()) {
				children.add(new DocumentFileItem(data));
			}
			File download = Environment.getDownloadCacheDirectory();
			if (download != null && download.exists()) {
				children.add(new DocumentFileItem(download));
			}

			// Primary storage:
			File externalStorage = null;
			File primaryExternalStorage = BuildInfoHelper.getStorageRoot(null);
			// hasPrimary gates the external media store folders added after the try block; the
			// internal ones are added regardless.
			if (primaryExternalStorage.exists()) {
				children.add(new DocumentFileItem(primaryExternalStorage));
				hasPrimary = true;
			}

			// External card:
			Map storageVolumes = BuildInfoHelper.storageVolumes;
			if (storageVolumes != null) {
				externalStorage = (File) storageVolumes.get("externalSdCard");
			}
			if (externalStorage != null && externalStorage.exists()) {
				// From SDK 19 the card is shown twice, both labels built from the card's folder
				// name: the card path itself and the writable folder returned by
				// getSecondaryStorage; older versions get a single entry.
				if (BuildVersion.sdkVersion >= 19) {
					// Read only access to the card itself
					DocumentFileItem entryro = new DocumentFileItem(externalStorage.getAbsolutePath(),
							MessageFormat.format(this.context.getResources()
									.getString(R.string.browser_externalsd_readonly_label), externalStorage.getName()),
							-1L, -1L, 1);
					entryro.iconRes = R.drawable.mcard32;
					children.add(entryro);
					// Writable application folder on the card
					File externalEmulated = BuildInfoHelper.getSecondaryStorage(this.context);
					if (externalEmulated != null) {
						DocumentFileItem entryrw = new DocumentFileItem(externalEmulated.getAbsolutePath(),
								MessageFormat.format(this.context.getResources()
										.getString(R.string.browser_externalsd_readwrite_label),
										externalStorage.getName()),
								-1L, -1L, 1);
						entryrw.iconRes = R.drawable.mcard32;
						children.add(entryrw);
					}
				} else {
					DocumentFileItem entry = new DocumentFileItem(externalStorage);
					entry.iconRes = R.drawable.mcard32;
					children.add(entry);
				}
			}
		} catch (Exception e) {
			// An exception here ends the storage part early but the media store folders below are
			// still added.
			Log.e(LocalTFileSystem.class.getName(), "File roots error: " + e.getMessage(), e);
		}
		// Media store collections become virtual folders (type 1) with their own icons; listing
		// one goes through the query branch of listWrapper.
		Uri imagesExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		if (imagesExternal != null && hasPrimary) {
			children.add(new DocumentFileItem(imagesExternal.toString(),
					this.context.getResources().getString(R.string.browser_images_external_label), -1L, -1L, 1,
					R.drawable.ifolder32, true, null));
		}
		Uri imagesInternal = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
		if (imagesInternal != null) {
			children.add(new DocumentFileItem(imagesInternal.toString(),
					this.context.getResources().getString(R.string.browser_images_internal_label), -1L, -1L, 1,
					R.drawable.ifolder32, true, null));
		}
		Uri audiosExternal = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		if (audiosExternal != null && hasPrimary) {
			children.add(new DocumentFileItem(audiosExternal.toString(),
					this.context.getResources().getString(R.string.browser_audios_external_label), -1L, -1L, 1,
					R.drawable.afolder32, true, null));
		}
		Uri audiosInternal = MediaStore.Audio.Media.INTERNAL_CONTENT_URI;
		if (audiosInternal != null) {
			children.add(new DocumentFileItem(audiosInternal.toString(),
					this.context.getResources().getString(R.string.browser_audios_internal_label), -1L, -1L, 1,
					R.drawable.afolder32, true, null));
		}
		Uri videosExternal = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		if (videosExternal != null && hasPrimary) {
			children.add(new DocumentFileItem(videosExternal.toString(),
					this.context.getResources().getString(R.string.browser_videos_external_label), -1L, -1L, 1,
					R.drawable.vfolder32, true, null));
		}
		Uri videosInternal = MediaStore.Video.Media.INTERNAL_CONTENT_URI;
		if (videosInternal != null) {
			children.add(new DocumentFileItem(videosInternal.toString(),
					this.context.getResources().getString(R.string.browser_videos_internal_label), -1L, -1L, 1,
					R.drawable.vfolder32, true, null));
		}
		return children;
	}

	@Override
	public final void addListener(ProgressListener listener) {
		// Duplicates are ignored so each listener gets an event once.
		if (!this.listeners.contains(listener)) {
			this.listeners.add(listener);
		}
	}

	@Override
	public final InputStream openInputStream(FileEntry element) throws FileNotFoundException {
		// Only type 0 entries are opened; anything else gives null. Content uris, tree documents
		// and plain paths are tried in that order, each wrapped in an 8192-byte buffer, and
		// FileNotFoundException reaches the caller.
		if (element != null && element.getType() == 0) {
			if (element.isVirtual()) {
				return new BufferedInputStream(
						this.context.getContentResolver().openInputStream(Uri.parse(element.getPath())), 8192);
			}
			TreeDocument otherUriFile = ((DocumentFileItem) element).document;
			if (otherUriFile != null) {
				return new BufferedInputStream(this.context.getContentResolver().openInputStream(otherUriFile.uri),
						8192);
			}
			return new BufferedInputStream(new FileInputStream(element.getPath()), 8192);
		}
		return null;
	}

	@Override
	public final void setContext(Context ctx) {
		this.context = ctx;
	}

	@Override
	public final ArrayList createFromPaths(ArrayList itemPaths) {
		ArrayList retvalue = new ArrayList<>();
		int size = itemPaths.size();
		int i = 0;
		while (i < size) {
			Object path = itemPaths.get(i);
			i++;
			FileEntry entry = createEntry((String) path);
			if (entry != null) {
				retvalue.add(entry);
			}
		}
		return retvalue;
	}

	public final boolean copyFile(FileEntry from, FileEntry to) {
		boolean retvalue = false;
		DocumentFileItem destination;
		// A destination that is not a folder, root or up entry names the target file itself, and a
		// unique name is made in its parent; otherwise the destination is the folder to copy into
		// under the source's name.
		if (to.getType() != 1 && to.getType() != 3 && to.getType() != 2) {
			destination = makeUniqueTarget(getParent(to), to.getName(), to.getMimeType(), false);
		} else {
			String extension = "";
			// Only virtual sources can gain an extension, and only when cpextension is "true" and
			// the MIME table knows one; a name such as "42" gains it, "photo.jpg" does not, and
			// ".hidden" also counts as having none.
			if (from.isVirtual()) {
				HashMap options = this.options;
				if (options != null && options.get("cpextension") != null
						&& ((String) options.get("cpextension")).equalsIgnoreCase("true")) {
					String ct = this.mimeTypes.getExtensionFor(from.getMimeType());
					if (ct != null) {
						String filename = from.getName();
						int sep = filename.lastIndexOf(".");
						// Only add the extension when the name has none
						if (sep <= 0 || sep >= filename.length()) {
							extension = ct;
						}
					}
				}
			}
			destination = makeUniqueTarget(to, from.getName() + extension, from.getMimeType(), false);
		}
		if (from != null && destination != null) {
			InputStream in = null;
			OutputStream out = null;
			try {
				in = openInputStream(from);
				out = openOutputStream(destination, "w");
				if (in != null && out != null) {
					// Copies in 8192-byte chunks until read returns -1.
					byte[] buffer = new byte[8192];
					int len;
					while ((len = in.read(buffer)) > -1) {
						out.write(buffer, 0, len);
					}
					// True only when both streams opened, the whole source was read and the
					// output closed cleanly; errors while closing the input are ignored.
					retvalue = true;
				}
			} catch (Exception e) {
				Log.e(LocalTFileSystem.class.getName(), e.getMessage(), e);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (Exception e) {
					}
				}
				// Closing the buffered output flushes its last bytes, so a failure here means the
				// copy is incomplete and the result is reset to false.
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						retvalue = false;
					}
				}
			}
			return retvalue;
		}
		return false;
	}

	/**
	 * Returns a target below destDir that does not exist yet, prefixing the name
	 * with a numbered "Copy" when needed.
	 */
	public final DocumentFileItem makeUniqueTarget(FileEntry destDir, String destName, String mimetype, boolean mkdirs) {
		// A tree destination gets its new child created right away; a plain destination only gets
		// a File entry, created on disk only when mkdirs is set; a virtual destination without a
		// document gives null.
		TreeDocument noFile = null;
		if (destDir != null && destName != null) {
			TreeDocument baseFile = ((DocumentFileItem) destDir).document;
			int count = 0;
			if (baseFile != null) {
				String testName = destName;
				while (baseFile.findFile(testName) != null) {
					// The first clash adds "Copy - ", the next ones "Copy (1) - ", "Copy (2) - "
					// and so on; with "a.txt" and "Copy - a.txt" both present, the result is "Copy
					// (1) - a.txt".
					String copy = (count > 0 ? ("Copy (" + count + ")") : "Copy").concat(" - ");
					testName = copy.concat(destName);
					count++;
				}
				if (mkdirs) {
					TreeDocument newFolder = baseFile.createDirectory(testName);
					return new DocumentFileItem(newFolder);
				}
				Context baseContext = baseFile.context;
				// New tree documents are always created with the generic application/octet-stream
				// type.
				Uri uri = ResourceIds.createDocument(baseContext, baseFile.uri, "application/octet-stream", testName);
				TreeDocument newDocument = uri != null ? new TreeDocument(baseFile, baseContext, uri) : noFile;
				return new DocumentFileItem(newDocument);
			}
			if (!destDir.isVirtual()) {
				String destFilePath = destDir.getPath();
				File targetFile = new File(BuildInfoHelper.normalizePath(destFilePath + "/" + destName));
				// Same numbering as the tree branch, checked against the file system.
				while (targetFile.exists()) {
					String copy = (count > 0 ? ("Copy (" + count + ")") : "Copy").concat(" - ");
					targetFile = new File(BuildInfoHelper.normalizePath(destFilePath + "/" + copy + destName));
					count++;
				}
				if (mkdirs) {
					if (BuildInfoHelper.isExternalSdPath(this.context, targetFile)) {
						MediaFileUtils.prepareTempFile(this.context, targetFile);
					} else {
						targetFile.mkdirs();
					}
				}
				DocumentFileItem entry = new DocumentFileItem(targetFile);
				entry.mimeType = mimetype;
				return entry;
			}
		}
		return null;
	}

	public final List listWrapper(FileEntry element) {
		// Type 0 is a file; files give null instead of a list. The start is reported through
		// onCompleted (event 1) and the end through onStateChanged (event 2), as ProgressListener
		// documents.
		if (element != null && element.getType() != 0) {
			ArrayList children = new ArrayList<>();
			String path = element.getPath();
			if (path != null) {
				// Event 1 goes out before the listing and event 2 after it; an exception thrown
				// while listing skips the second event and reaches the caller.
				TransferEvent event = new TransferEvent(this, 1, true, path, element);
				notifyListeners(event, false);
				FileTypeMap mimeTypes = this.mimeTypes;
				if (element.isVirtual()) {
					// Media store rows are read sorted by title; each becomes a virtual type-0
					// child whose uri is the folder uri with the row id appended.
					String[] projection = { "_id", "title", "mime_type", "date_modified" };
					Uri uri = Uri.parse(path);
					Cursor cursor = this.context.getContentResolver().query(uri, projection, null, null, "title ASC");
					if (cursor != null && cursor.moveToFirst()) {
						int idColumn = cursor.getColumnIndex("_id");
						int pathColumn = cursor.getColumnIndex("title");
						int mimetypeColumn = cursor.getColumnIndex("mime_type");
						int dateModifiedColumn = cursor.getColumnIndex("date_modified");
						do {
							String id = cursor.getString(idColumn);
							String title = cursor.getString(pathColumn);
							String mimetype = cursor.getString(mimetypeColumn);
							// The column holds seconds and entries use milliseconds, so 1000
							// becomes 1000000.
							long dateModified = cursor.getLong(dateModifiedColumn) * 1000L;
							Uri childUri = Uri.withAppendedPath(uri, id);
							long length = -1L;
							InputStream is = null;
							try {
								is = this.context.getContentResolver().openInputStream(childUri);
								if (is != null) {
									length = is.available();
								}
							} catch (Exception e) {
								Log.e(LocalTFileSystem.class.getName(), e.getMessage(), e);
							} finally {
								if (is != null) {
									try {
										is.close();
									} catch (IOException e) {
										Log.e(LocalTFileSystem.class.getName(), e.getMessage(), e);
									}
								}
							}
							children.add(new DocumentFileItem(childUri.toString(), title, dateModified, length, 0,
									mimeTypes.getIconResource(mimetype), true, mimetype));
						} while (cursor.moveToNext());
					}
					if (cursor != null) {
						cursor.close();
					}
				} else {
					// Document file?
					TreeDocument dfile;
					// Tree children get MIME type and icon only when they are files; children
					// without a name are left out.
					if (element instanceof DocumentFileItem && (dfile = ((DocumentFileItem) element).document) != null) {
						TreeDocument[] files = dfile.listFiles();
						for (int i = 0; i < files.length; i++) {
							TreeDocument file = files[i];
							DocumentFileItem entry = new DocumentFileItem(file);
							if (file.isFile()) {
								entry.mimeType = mimeTypes.getContentTypeFor(entry.getName());
								entry.iconRes = mimeTypes.getIconResource(entry.mimeType);
							}
							ConnectionSettings bookmarks = this.bookmarks;
							if (bookmarks != null) {
								bookmarks.apply(entry);
							}
							if (entry.getName() != null) {
								children.add(entry);
							}
						}
					} else {
						// normal path, normal file ....
						File[] fchildren = new File(path).listFiles();
						if (fchildren != null) {
							for (int i = 0; i < fchildren.length; i++) {
								File file = fchildren[i];
								DocumentFileItem entry = new DocumentFileItem(file);
								if (file.isFile()) {
									entry.mimeType = mimeTypes.getContentTypeFor(entry.getName());
									entry.iconRes = mimeTypes.getIconResource(entry.mimeType);
								}
								ConnectionSettings bookmarks = this.bookmarks;
								if (bookmarks != null) {
									bookmarks.apply(entry);
								}
								children.add(entry);
							}
						}
					}
				}
				notifyListeners(new TransferEvent(this, 2, true, path, element), true);
				return children;
			}
			// A folder entry with no path gives an empty list and fires no events.
			return children;
		}
		return null;
	}

	/**
	 * complete chooses the callback: true calls onStateChanged, false calls onCompleted; the
	 * listener count is read once before the loop.
	 */
	public final void notifyListeners(TransferEvent event, boolean complete) {
		ArrayList listeners = this.listeners;
		int size = listeners.size();
		int i = 0;
		while (i < size) {
			Object item = listeners.get(i);
			i++;
			ProgressListener listener = (ProgressListener) item;
			if (complete) {
				listener.onStateChanged(event);
				continue;
			}
			listener.onCompleted(event);
		}
	}

	public final boolean copyDirectory(FileEntry from, FileEntry to) {
		boolean retvalue = true;
		if (from != null && to != null) {
			// The target folder is created first, with a unique name inside the destination, so
			// every child is copied into it.
			DocumentFileItem targetDir = makeUniqueTarget(to, from.getName(), from.getMimeType(), true);
			if (targetDir == null) {
				return false;
			}
			List children;
			try {
				children = listWrapper(from);
			} catch (Exception e) {
				// A listing failure returns false and leaves the already created target folder in
				// place.
				return false;
			}
			if (children != null) {
				if (children.size() > 0) {
					int size = children.size();
					int i = 0;
					while (i < size) {
						Object item = children.get(i);
						i++;
						FileEntry element = (FileEntry) item;
						if (element.getType() == 1) {
							// The recursive call comes before "&& retvalue" so it still runs after
							// an earlier failure; the result is true only if every child copied.
							retvalue = copyDirectory(element, targetDir) && retvalue;
							continue;
						}
						if (element.getType() == 0) {
							retvalue = copyFile(element, targetDir) && retvalue;
						}
					}
					return retvalue;
				}
				// No files in directory:
				return targetDir.exists();
			}
		}
		return false;
	}

	public final boolean deleteDirectory(FileEntry parent) {
		if (parent != null) {
			// Children are removed depth-first and their results are ignored; the return value is
			// only whether the folder itself was deleted at the end.
			List children = listFiles(parent);
			if (children != null) {
				if (children.size() > 0) {
					int size = children.size();
					int i = 0;
					while (i < size) {
						Object item = children.get(i);
						i++;
						FileEntry element = (FileEntry) item;
						if (element.getType() == 1) {
							deleteDirectory(element);
							continue;
						}
						if (element.getType() == 0) {
							// selfIncluded is false so a child that is a directory is not recursed
							// again through delete.
							delete(element, false);
						}
					}
				}
			}
			return delete(parent, false);
		}
		return false;
	}

	/**
	 * Appends matching files below parent to retvalue; folders are only descended into, never
	 * added themselves.
	 */
	public final void collectFiltered(ArrayList retvalue, FileEntry parent, GlobFileFilter filter, boolean recursive) {
		ArrayList children = new ArrayList<>();
		TreeDocument parentDocumentFile = ((DocumentFileItem) parent).document;
		int i = 0;
		if (parentDocumentFile != null) {
			TreeDocument[] fchildren = parentDocumentFile.listFiles();
			if (fchildren.length > 0) {
				for (int j = 0; j < fchildren.length; j++) {
					// Tree children are tested with matchesEntry, while plain children are
					// filtered by listFiles using the same object as a File filter.
					if (filter.matchesEntry(fchildren[j])) {
						children.add(new DocumentFileItem(fchildren[j]));
					}
				}
			}
		} else {
			File[] fchildren = new File(parent.getPath()).listFiles(filter);
			if (fchildren != null && fchildren.length > 0) {
				for (int j = 0; j < fchildren.length; j++) {
					children.add(new DocumentFileItem(fchildren[j]));
				}
			}
		}
		if (children.size() > 0) {
			// The cancel flag is checked before each child, so stop ends the scan at the next
			// entry, including inside recursive calls.
			for (; i < children.size() && !this.cancelled; i++) {
				FileEntry child = (FileEntry) children.get(i);
				if (child.getType() == 1) {
					if (recursive) {
						collectFiltered(retvalue, child, filter, recursive);
					}
				} else {
					String name = child.getName();
					FileTypeMap mimeTypes = this.mimeTypes;
					String mimetype = mimeTypes.getContentTypeFor(name);
					DocumentFileItem entry = (DocumentFileItem) child;
					entry.mimeType = mimetype;
					entry.iconRes = mimeTypes.getIconResource(child.getMimeType());
					String globText = filter.globText;
					// A non-empty globText acts as a MIME prefix: "image/" keeps "image/png" and
					// drops "text/plain", and files with no known MIME type are dropped.
					if (globText != null && globText.length() > 0) {
						if (mimetype != null && mimetype.length() > 0 && mimetype.startsWith(filter.globText)) {
							retvalue.add(child);
						}
					} else {
						retvalue.add(child);
					}
				}
			}
		}
	}

	@Override
	public final FileEntry getUpEntry(FileEntry node) {
		// Builds a type-3 entry pointing at the same document or path, with the up label from
		// resources; the document form also clears size and modified time.
		TreeDocument otherUriFile = ((DocumentFileItem) node).document;
		if (otherUriFile != null) {
			DocumentFileItem upEntry = new DocumentFileItem(otherUriFile);
			upEntry.documentType = 3;
			upEntry.fallbackName = this.context.getResources().getString(R.string.browser_up_label);
			upEntry.sizeOverride = -1L;
			upEntry.modifiedTime = -1L;
			return upEntry;
		}
		DocumentFileItem upEntry = new DocumentFileItem(node.getPath(), node.getName(), -1L, -1L, 3);
		upEntry.fallbackName = this.context.getResources().getString(R.string.browser_up_label);
		return upEntry;
	}

	@Override
	public final FileEntry getParent(FileEntry node) {
		if (node != null) {
			String path = node.getPath();
			if (path != null) {
				// The tag of the node is carried over to the parent entry.
				if (!node.isVirtual()) {
					TreeDocument otherUriFile = ((DocumentFileItem) node).document;
					DocumentFileItem parentEntry;
					if (otherUriFile != null) {
						parentEntry = new DocumentFileItem(otherUriFile.parent);
					} else {
						File parentDir = new File(path).getParentFile();
						parentEntry = new DocumentFileItem(parentDir);
					}
					parentEntry.tag = node.getTag();
					return parentEntry;
				}
				// No parent for content uris
				DocumentFileItem parentEntry = new DocumentFileItem((File) null);
				parentEntry.tag = node.getTag();
				return parentEntry;
			}
		}
		return null;
	}

	@Override
	public final List listFiles(FileEntry obj) {
		// Exceptions from listing give an empty list; an entry that is not a folder still gives
		// null.
		List children = new ArrayList<>();
		try {
			return listWrapper(obj);
		} catch (Exception e) {
			return children;
		}
	}

	@Override
	public final boolean copy(FileEntry from, FileEntry to) {
		if (from != null && to != null) {
			String fromPath = from.getPath();
			String toPath = to.getPath();
			if (fromPath != null && toPath != null) {
				// Roots and up entries (types 2 and 3) are never copied and give false.
				if (from.getType() == 0) {
					return copyFile(from, to);
				}
				if (from.getType() == 1) {
					return copyDirectory(from, to);
				}
			}
		}
		return false;
	}

	@Override
	public final Object readFile(String key) {
		return null;
	}

	@Override
	public final FileTypeMap getMimeTypes() {
		return this.mimeTypes;
	}

	@Override
	public final void toggleBookmarks(List paths) {
		if (paths != null && paths.size() > 0 && this.bookmarks != null) {
			// Each path is toggled: an existing bookmark is removed, a missing one is added.
			for (FileEntry entry : (List<FileEntry>) paths) {
				String itempath = entry.getPath();
				if (itempath != null && itempath.length() > 0) {
					ArrayList items = this.bookmarks.paths;
					String bookMarkEntry = ConnectionSettings.findEntry(items, itempath);
					if (bookMarkEntry != null) {
						items.remove(bookMarkEntry);
						continue;
					}
					items.add(itempath);
				}
			}
			Context context = this.context;
			if (context != null) {
				// Saved once after all paths are toggled, and only when a context has been set.
				this.bookmarks.save(context.getSharedPreferences("andsmb", Context.MODE_PRIVATE));
			}
		}
	}

	@Override
	public final List listChildren(FileEntry obj) {
		return listWrapper(obj);
	}

	@Override
	public final int getIconResource(FileEntry file) {
		int icon = -1;
		if (file != null) {
			if (file.getIcon() != -1) {
				return file.getIcon();
			}
			if (file.getType() == 1) {
				return R.drawable.folder32;
			}
			if (file.getType() == 3) {
				return R.drawable.up32;
			}
			if (file.getType() == 2) {
				return R.drawable.root32;
			}
			if (file.getType() == 0) {
				return R.drawable.file32;
			}
			if (file.getType() == -1) {
				icon = R.drawable.fileunknown32;
			}
		}
		return icon;
	}

	@Override
	public final boolean supports(int type) {
		// Seven operation codes are reported as unsupported; every other code is reported as
		// supported.
		return type != 7 && type != 4 && type != 10 && type != 11 && type != 15 && type != 16 && type != 18;
	}

	@Override
	public final Object prepareBatch(List elements) {
		return null;
	}

	@Override
	public final void stop() {
		this.cancelled = true;
	}

	@Override
	public final FileEntry createEntry(FileEntry parent, String filename) {
		TreeDocument otherUriFile = ((DocumentFileItem) parent).document;
		if (otherUriFile != null) {
			Context fileContext = otherUriFile.context;
			Uri uri = ResourceIds.createDocument(fileContext, otherUriFile.uri, "application/octet-stream", filename);
			TreeDocument newDocumentFile;
			if (uri != null) {
				newDocumentFile = new TreeDocument(otherUriFile, fileContext, uri);
			} else {
				newDocumentFile = null;
			}
			if (newDocumentFile != null) {
				return new DocumentFileItem(newDocumentFile);
			}
			return null;
		}
		return new DocumentFileItem(new File(BuildInfoHelper.normalizePath(parent.getPath() + "/" + filename)));
	}

	@Override
	public final Bitmap getThumbnail(FileEntry entry) {
		return entry.getThumbnail();
	}

	@Override
	public final boolean delete(FileEntry element, boolean selfIncluded) {
		// A null element counts as deleted and returns true; an element with no path returns false
		// without an event.
		if (element != null) {
			String path = element.getPath();
			boolean success = false;
			if (path != null) {
				if (element.isVirtual()) {
					if (path.toLowerCase().startsWith("content://")) {
						Uri uri = Uri.parse(path);
						Cursor cursor = this.context.getContentResolver().query(uri, new String[] { "_id" }, null,
								null, null);
						// A content uri is deleted only when the query matches at most one row, so
						// a uri covering a whole collection is left alone; success means exactly
						// one row was removed.
						if (cursor != null && cursor.getCount() <= 1) {
							cursor.close();
							if (this.context.getContentResolver().delete(uri, null, null) == 1) {
								success = true;
							}
						} else if (cursor != null) {
							cursor.close();
						}
					}
				} else {
					// Document file handling here:
					TreeDocument otherUriFile = ((DocumentFileItem) element).document;
					if (otherUriFile != null) {
						if (otherUriFile.exists()) {
							Context fileContext = otherUriFile.context;
							Uri uri = otherUriFile.uri;
							try {
								success = DocumentsContract.deleteDocument(fileContext.getContentResolver(), uri);
							} catch (Exception e) {
								Log.w("alretor.transfer.client.filechooser.local.LocalTFileSystem", "Failed delete: " + e);
							}
						} else {
							// File does not exist
							success = true;
						}
					} else {
						File file = new File(path);
						// Directories are emptied recursively only when selfIncluded is set;
						// otherwise they reach the single delete below, which deleteDirectory
						// relies on once the folder is empty.
						if (file.isDirectory() && selfIncluded) {
							success = deleteDirectory(element);
						} else if (file.exists()) {
							if (BuildInfoHelper.isExternalSdPath(this.context, file)) {
								success = MediaFileUtils.deleteMediaFile(this.context, file.getAbsolutePath());
							} else {
								success = file.delete();
							}
						} else {
							// File does not exist
							success = true;
						}
					}
				}
				// Event 5 reports the outcome for every branch that had a path.
				notifyListeners(new TransferEvent(this, 5, success, path, element), true);
				return success;
			}
			return false;
		}
		return true;
	}

	@Override
	public final boolean rename(FileEntry parent, DocumentFileItem newname) {
		String path = parent.getPath();
		String newpath = newname.getPath();
		boolean success = false;
		// Renaming an entry to its own path returns false.
		if (path != null && newpath != null && !path.equals(newpath)) {
			// Document file handling here:
			TreeDocument otherUriFile = ((DocumentFileItem) parent).document;
			if (otherUriFile != null) {
				String name = newname.getName();
				Context fileContext = otherUriFile.context;
				Uri fileUri = otherUriFile.uri;
				Uri uri;
				try {
					uri = DocumentsContract.renameDocument(fileContext.getContentResolver(), fileUri, name);
				} catch (FileNotFoundException e) {
					Log.w("alretor.transfer.client.filechooser.local.LocalTFileSystem", "Failed create file: " + e);
					uri = null;
				}
				if (uri != null) {
					// The provider may answer with a different uri, so the document keeps the
					// returned one for later calls.
					otherUriFile.uri = uri;
					success = true;
				}
				return success;
			}
			File file = new File(path);
			File newfile = new File(newpath);
			// When the new path is an existing directory the entry is moved into it under its
			// current name, so "/a/x.txt" to "/b" becomes "/b/x.txt".
			if ((file.isFile() || file.isDirectory()) && newfile.isDirectory()) {
				String folderPath = !newpath.endsWith("/") ? newpath.concat("/") : newpath;
				newfile = new File(new StringBuilder(folderPath).append(parent.getName()).toString());
			}
			// External SD card: copy then delete
			if (BuildInfoHelper.isExternalSdPath(this.context, file)) {
				boolean copied = copyFile(new DocumentFileItem(file), new DocumentFileItem(newfile));
				if (copied) {
					// The source is removed only after a successful copy, and the result of that
					// removal is ignored.
					MediaFileUtils.deleteMediaFile(this.context, file.getAbsolutePath());
				}
				return copied;
			}
			return file.renameTo(newfile);
		}
		return false;
	}

	@Override
	public final boolean createDirectory(FileEntry node) {
		boolean success = false;
		// Only folder, root and up entries can be created; other types return false without an
		// event.
		if (node != null && (node.getType() == 1 || node.getType() == 3 || node.getType() == 2)) {
			String path = node.getPath();
			if (path != null) {
				// With a sub path, each missing folder under the node is created through
				// resolveFolder; otherwise the node path itself is created.
				if (node.getSubPath() != null && node.getSubPath().length() > 0) {
					if (resolveFolder(this.context, node, node.getSubPath()) != null) {
						success = true;
					}
				} else {
					File dir = new File(path);
					success = BuildInfoHelper.isExternalSdPath(this.context, dir)
							? MediaFileUtils.prepareTempFile(this.context, dir)
							: dir.mkdirs();
				}
				// Event 3 reports the result with no path attached.
				notifyListeners(new TransferEvent(this, 3, success, null, node), true);
				return success;
			}
		}
		return false;
	}

	@Override
	public final Object uploadFile(String key, InputStream ins, String mimetype) {
		return null;
	}

	@Override
	public final ArrayList search(FileEntry parent, String filter, String globPath, boolean recursive) {
		// Clearing the flag here means a stop issued before this call does not cancel it.
		this.cancelled = false;
		if (parent != null && parent.getType() != 0) {
			ArrayList retvalue = new ArrayList<>();
			String parentPath = parent.getPath();
			if (parentPath != null) {
				// Event 14 goes out through onCompleted and event 15 through onStateChanged; a
				// virtual parent gets both events and an empty result.
				notifyListeners(new TransferEvent(this, 14, true, parentPath, parent), false);
				if (!parent.isVirtual()) {
					GlobFileFilter globFilter = new GlobFileFilter();
					// filter is a MIME type prefix and globPath a name glob converted to a
					// case-insensitive regex; acceptDirs follows recursive.
					globFilter.acceptDirs = recursive;
					if (globPath != null) {
						globFilter.namePattern = Pattern.compile(GlobFileFilter.globToRegex(globPath),
								Pattern.CASE_INSENSITIVE);
					}
					globFilter.globText = filter;
					collectFiltered(retvalue, parent, globFilter, recursive);
				}
				notifyListeners(new TransferEvent(this, 15, true, parentPath, parent), true);
			}
			return retvalue;
		}
		return null;
	}

	@Override
	public final ConnectionSettings getRequest() {
		return this.bookmarks;
	}

	@Override
	public final String getDisplayPath(FileEntry element) {
		String path = element.getPath();
		if (element instanceof DocumentFileItem) {
			TreeDocument dfile = ((DocumentFileItem) element).document;
			if (dfile != null) {
				// Joins the names of the document and its ancestors with "/", stopping at the
				// first ancestor without a name and after at most 17 ancestors, giving for example
				// "Music/a.mp3".
				String fullpath = dfile.getName();
				int level = 0;
				do {
					dfile = dfile.parent;
					if (dfile == null || dfile.getName() == null || dfile.getName().length() <= 0) {
						return fullpath;
					}
					fullpath = dfile.getName() + "/" + fullpath;
				} while (++level <= 16);
				return fullpath;
			}
		}
		// Plain paths lose the OPTION_TOPFOLDER prefix: with top "/sdcard", "/sdcard/Music" shows
		// as "/Music" and "/sdcard" itself as "/".
		String explicitRoot = (String) this.options.get("OPTION_TOPFOLDER");
		if (explicitRoot != null && explicitRoot.length() > 0 && path != null && path.length() > 0
				&& path.startsWith(explicitRoot)) {
			String sub = path.substring(explicitRoot.length(), path.length());
			if (sub.length() == 0) { // Root
				return "/";
			}
			return sub;
		}
		return path;
	}

	@Override
	public final void setPermissions(FileEntry obj, Object value) {
	}

	@Override
	public final FileEntry createEntry(String path) {
		// The instance options are passed along so the cpextension rule of createFromUri applies.
		return createFromPath(path, this.context, this.mimeTypes, this.options);
	}

	@Override
	public final FileEntry getHomeDirectory() {
		return null;
	}

	@Override
	public final OutputStream openOutputStream(FileEntry parent, String mode) throws FileNotFoundException {
		int type = parent.getType();
		OutputStream outs = null;
		// Only file (0) and unknown (-1) entries can be written; other types give null.
		if (type != 0 && parent.getType() != -1) {
			return null;
		}
		if (parent.isVirtual()) {
			return new BufferedOutputStream(
					this.context.getContentResolver().openOutputStream(Uri.parse(parent.getPath()), mode), 8192);
		}
		// Document file handling
		TreeDocument otherUriFile = ((DocumentFileItem) parent).document;
		if (otherUriFile != null) {
			return new BufferedOutputStream(this.context.getContentResolver().openOutputStream(otherUriFile.uri, mode),
					8192);
		}
		File file = new File(parent.getPath());
		// External SD card access goes through the media store
		if (BuildInfoHelper.isExternalSdPath(this.context, file)) {
			// The media store uri is looked up or inserted for the path; if that or opening it
			// fails, the code falls through to a direct file stream.
			Uri resultUri = MediaFileUtils.getOrInsertMediaUri(this.context, file.getAbsolutePath());
			if (resultUri != null) {
				try {
					outs = this.context.getContentResolver().openOutputStream(resultUri, mode);
				} catch (Throwable t) {
					Log.e("alretor.transfer.client.filechooser.local.LocalTFileSystem", t.getMessage(), t);
				}
			}
			if (outs != null) {
				outs = new BufferedOutputStream(outs, 8192);
			}
		}
		if (outs == null) {
			// "wa" (any case) appends to the file; every other mode truncates it.
			if (mode.equalsIgnoreCase("wa")) {
				outs = new BufferedOutputStream(new FileOutputStream(file, true), 8192);
			} else {
				outs = new BufferedOutputStream(new FileOutputStream(file), 8192);
			}
		}
		return outs;
	}
}
