/*
 * Presents an SMB connection as a browsable FileSystem for a file chooser: listing, home and
 * parent entries, creating, deleting, renaming, searching, bookmarks and display paths. Most
 * remote operations follow one pattern: connect with sessionParams, echo a command line through
 * sendCommands, call the client, echo the client's status array, notify the registered
 * ProgressListeners, and call connectAsync in finally. listRemote and getDefaultDirectory retry
 * once on failure, either after resetClient for a closed-resource error or after a forced
 * disconnect when the session asks for it. perform fills accountRoot and deleteFolderRelative, so
 * getParent and delete behave differently until it has run.
 */
package alretor.andsmb.client.filechooser.smb;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Pattern;

import jcifs.smb.SmbFile;

import alretor.andsmb.R;
import alretor.transfer.client.smb.SMBUploadTransfer;

import unnamed.ConnectionSettings;
import unnamed.ConnectCallback;
import unnamed.DebugLog;
import unnamed.DocumentFileItem;
import unnamed.FileEntry;
import unnamed.FileSystem;
import unnamed.FileTypeMap;
import unnamed.GlobFileFilter;
import unnamed.ProgressListener;
import unnamed.RemoteFile;
import unnamed.ResultHandler;
import unnamed.TransferEvent;
import unnamed.TransferException;
import unnamed.BuildInfoHelper;

public class SMBRemoteTFileSystem extends SMBUploadTransfer implements FileSystem {
	/**
	 * Key in sessionParams whose value "true" allows the forced-reconnect retry in
	 * shouldRetryAfterReconnect.
	 */
	private static final String EVENT_SMB_SESSION = "smbsession";
	public static final int DEFAULT_MODE = 0;
	private static final String TAG = "alretor.andsmb.client.filechooser.smb.SMBRemoteTFileSystem";
	/**
	 * Set by listRemote after a successful directory change and by getDefaultDirectory from the
	 * client's reported directory.
	 */
	public String currentPath = null;
	/**
	 * Taken from the "account" session parameter in perform; getParent treats this path like "/"
	 * and gives it a parent entry with a null path.
	 */
	public String accountRoot = null;
	/**
	 * Remote SMB options 
	 */
	public HashMap options = null;	
	/**
	 * Listeners in registration order; addListener keeps out duplicates, and notifyListeners walks
	 * this list.
	 */
	public ArrayList listeners2 = null;	
	/**
	 * Turned on by perform when "deletefolder" is "relative" in any case; delete then changes into
	 * the parent and removes the folder by its last path segment.
	 */
	public boolean deleteFolderRelative = false;
	public FileTypeMap mimeTypes = null;
	/**
	 * Search cancellation flag, separate from the inherited cancelled flag: stop sets it, search
	 * clears it and collectFiles checks it before each entry.
	 */
	public boolean cancelled2 = false;
	/**
	 * The MIME table is loaded once here; listRemote and collectFiles use it to fill documentType
	 * and iconRes on file entries.
	 */
	public SMBRemoteTFileSystem() {
		super();
		this.options = new HashMap();
		this.listeners2 = new ArrayList();
		mimeTypes = new FileTypeMap();
		mimeTypes.loadMimeTypes(BuildInfoHelper.mimeTypeTable);
	}
	@Override
	public final void close() {
		// Passes true as the flag, as getDefaultDirectory does after invalid credentials; every
		// other operation in this class passes false.
		connectAsync(sessionParams, true);
	}
	/**
	 * A missing client or a null status counts as no error; only a non-null status other than "OK"
	 * is an error, so callers that get a failed result with a null status fall through without an
	 * exception.
	 */
	public final boolean hasError() {
		boolean error = false;
		String status = null;
		if (client != null) {
			status = client.getStatus();
		}
		error = (status != null && !"OK".equals(status));
		return error;
	}

	/**
	 * Every flag in the new 3x3 table starts false and the argument is not read, so callers that
	 * pass null get the same table as listRemote does.
	 */
	public static boolean[][] newAccessTable(RemoteFile remotefile) {
		boolean[][] t = new boolean[3][3];
		return t;
	}
	@Override
	public final void perform() throws TransferException {
		if (this.preferences.getProperty("url") != null) {
			super.perform();
			if (this.sessionParams != null) {				
				String value = null;			
				value = (String)this.sessionParams.get("account");
				this.accountRoot = value;
				value = (String)this.sessionParams.get("deletefolder");
				if (value != null && value.equalsIgnoreCase("relative")) {
					this.deleteFolderRelative = true;				
				}
			}
			this.client.addListener(new ConnectCallback(this, 0));
		}
	}
	/**
	 * Sets the inherited cancelled flag; listRemote clears that flag at its start, so an abort set
	 * before a listing begins does not survive into it.
	 */
	public final boolean setAborted() {
		this.cancelled = true;
		return true;
	}
	@Override
	public final FileEntry getHomeDirectory() {
		return getDefaultDirectory(false);
	}
	@Override
	public final List listRoots() {
		FileEntry home = getDefaultDirectory(false);
		if (home != null && home.getType() == -1 && 
				home.getPath().equals("Invalid credentials")) {
			return new ArrayList();
		}
		return listFiles(home);
		
	}
	@Override
	public final List listFiles(FileEntry folder) {
		// Any listing failure becomes an empty list here. Use listChildren when the caller needs
		// the exception.
		ArrayList list = new ArrayList();
		try {
			return listRemote(folder, false, false);
		} catch (Exception ex) {
			return list;
		}
	}
	@Override
	public final List listChildren(FileEntry remote) throws TransferException {
		return listRemote(remote, true, false);
	}

	/**
	 * True only on the first attempt, for an error that is not a closed-resource error, when
	 * sessionParams has "smbsession" = "true" and the message is not "Invalid credentials".
	 * Example: first attempt with {"smbsession":"true"} and message "timeout" gives true; the same
	 * call with "Invalid credentials", or with retriedAfterClosedResource true, gives false. A
	 * null message also gives true.
	 */
	public final boolean shouldRetryAfterReconnect(HashMap params, Exception ex, boolean retriedAfterClosedResource) {
		if (!retriedAfterClosedResource && !isClosedResourceError(ex) && params != null
				&& "true".equals(params.get(EVENT_SMB_SESSION))) {
			String message = ex.getMessage();
			if (message == null || !"Invalid credentials".equals(message)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Changes into the folder, lists it and converts each client entry into a RemoteFile with a
	 * child path, a type code and, for files, a content type and icon. retriedAfterClosedResource
	 * limits recovery to one retry, and throwException decides whether a final failure propagates
	 * or becomes an empty list.
	 */
	public final List listRemote(FileEntry remote, boolean throwException, boolean retriedAfterClosedResource) throws TransferException {
	    FileTypeMap types = this.mimeTypes;
	    this.cancelled = false;

	    ArrayList remotefiles = new ArrayList();
	    HashMap params = this.sessionParams;

	    // A null folder or path returns an empty list before any connection is made.
	    if (remote == null) {
	        return remotefiles;
	    }

	    String dirName = remote.getPath();
	    if (dirName == null) {
	        return remotefiles;
	    }

	    try {
	        connect(params);

	        sendCommands(new String[] { "CWD " + dirName }, false);
	        // The CWD line only goes to sendCommands; the actual change is made by
	        // changeDirectory.
	        boolean changed = this.client.changeDirectory(dirName);

	        DebugLog.log(SMBRemoteTFileSystem.class.getName(), dirName + " " + this.client.getStatus());
	        sendCommands(this.client.getStatusArray(), true);

	        // A failed change with status "OK" or null does not throw: it reaches the else branch,
	        // which logs, may send event 7 and returns an empty list.
	        if (!changed) {
	            if (hasError()) {
	                throw new TransferException(this.client.getStatus());
	            }
	        }

	        if (changed) {
	            currentPath = dirName;
	            notifyListeners(new TransferEvent(this, 1, true, currentPath, remote), false);

	            sendCommands(new String[] { "LIST" }, false);
	            RemoteFile[] files = this.client.listEntries(dirName);
	            sendCommands(this.client.getStatusArray(), true);

	            // A null listing with no error status is treated as an empty folder.
	            if (files == null) {
	                if (hasError()) {
	                    throw new TransferException(this.client.getStatus());
	                }
	            }

	            if (files != null && files.length > 0) {
	                for (int i = 0; i < files.length; i++) {
	                    RemoteFile file = files[i];

	                    String name = file.getName();
	                    // Names with a leading space are taken from the server path
	                    Object sf = file.file;
	                    // For SmbFile entries, a last UNC segment that starts with a space
	                    // replaces the client's name. Example: a UNC path ending in "\ a.txt"
	                    // gives the name " a.txt". A backslash at index 0 is not used.
	                    String serverPath = sf instanceof SmbFile ? ((SmbFile) sf).getUncPath() : null;
	                    if (serverPath != null) {
	                        int j = serverPath.lastIndexOf("\\");
	                        if (j > 0) {
	                            String lastSegment = serverPath.substring(j + 1, serverPath.length());
	                            if (lastSegment.startsWith(" ")) {
	                                name = lastSegment;
	                            }
	                        }
	                    }

	                    // Client type 0 becomes file 0, type 1 becomes folder 1 (dot entries
	                    // dropped, a trailing "/" trimmed) and any other type -1. Types 64, 32,
	                    // 16, 2 and 4 are then remapped to 6, 4, 5, 7 and 8, which getIconResource
	                    // turns into comm, printer, pipe, workgroup and server icons.
	                    int fileType = -1;
	                    boolean accept = true;

	                    if (file.getType() == 0) {
	                        fileType = 0;
	                    } else if (file.getType() == 1) {
	                        if (name.equals(".") || name.equals("..")) {
	                            accept = false;
	                        } else {
	                            if (name.endsWith("/")) {
	                                name = name.substring(0, name.length() - 1);
	                            }
	                            fileType = 1;
	                        }
	                    } else {
	                        fileType = -1;
	                    }

	                    if (file.getType() == 64) {
	                        fileType = 6;
	                    }
	                    if (file.getType() == 32) {
	                        fileType = 4;
	                    }
	                    if (file.getType() == 16) {
	                        fileType = 5;
	                    }
	                    if (file.getType() == 2) {
	                        fileType = 7;
	                    }
	                    if (file.getType() == 4) {
	                        fileType = 8;
	                    }

	                    if (accept) {
	                        String childPath = null;
	                        // Example: "/docs" with "a.txt" gives "/docs/a.txt", and "/" gives
	                        // "/a.txt".
	                        if (dirName.endsWith("/")) {
	                            childPath = dirName + name;
	                        } else {
	                            childPath = dirName + "/" + name;
	                        }

	                        RemoteFile f = new RemoteFile(
	                                childPath,
	                                name,
	                                file.getLastModified(),
	                                file.getSize(),
	                                fileType,
	                                newAccessTable(file)
	                        );

	                        if (fileType == 0) {
	                            // The content type is looked up from the client's own name, not
	                            // from the space-preserving name chosen above.
	                            String contentType = types.getContentTypeFor(file.getName());
	                            f.documentType = contentType;
	                            f.iconRes = types.getIconResource(contentType);
	                        }

	                        // When a request is set, each accepted entry is also added to it,
	                        // besides going into the returned list.
	                        if (this.request != null) {
	                            this.request.add(f);
	                        }
	                        remotefiles.add(f);
	                    }
	                }
	            }

	            // Start event 1 goes through onCompleted (async false), while this completion
	            // event goes through onStateChanged.
	            notifyListeners(new TransferEvent(this, 2, true, dirName, remote), true);
	        } else {
	            String msg = "Cannot change directory to " + dirName;
	            Log.e(SMBRemoteTFileSystem.class.getName(), msg);

	            // Event 7 is suppressed only when the "changedir.notification" option equals
	            // "disabled", ignoring case.
	            String changeDirNotify = (String) this.options.get("changedir.notification");
	            if (changeDirNotify == null || !changeDirNotify.equalsIgnoreCase("disabled")) {
	                notifyListeners(new TransferEvent(this, 7, false, msg, remote), true);
	            }
	        }

	        return remotefiles;
	    } catch (Exception ex) {
	        // A closed-resource error on the first attempt resets the client and recurses with the
	        // flag set, so there is at most one retry; its result is returned whatever hasError
	        // says, which only picks the log line.
	        if (!retriedAfterClosedResource && isClosedResourceError(ex)) {
	            Log.w(SMBRemoteTFileSystem.class.getName(),
	                    "SMB remote listing failed because SMBJ resource was closed; reconnecting and retrying once.",
	                    ex);

	            resetClient(ex);
	            List retried = listRemote(remote, throwException, true);
	            if (hasError()) {
	                Log.e(SMBRemoteTFileSystem.class.getName(),
	                        "SMB remote listing retry failed after closed-resource recovery.");
	            } else {
	                Log.i(SMBRemoteTFileSystem.class.getName(), "SMB remote listing retry succeeded.");
	            }
	            return retried;
	        }

	        // The other retry path forces a disconnect instead of resetting the client, and it is
	        // also limited to one level by passing true.
	        if (shouldRetryAfterReconnect(params, ex, retriedAfterClosedResource)) {
	            Log.i(SMBRemoteTFileSystem.class.getName(),
	                    "Retry remote list after forced SMB reconnect: " + dirName);
	            disconnect(params, true);
	            return listRemote(remote, throwException, true);
	        }

	        Log.e(SMBRemoteTFileSystem.class.getName(), ex.getMessage(), ex);
	        notifyListeners(new TransferEvent(this, 2, false, ex.getMessage(), remote), true);

	        // Only listChildren passes true; from listFiles the failure event is still sent, but
	        // an empty list is returned.
	        if (throwException) {
	            throw ex;
	        }
	    } finally {
	        // Runs on every exit, including after a retry, whose nested call has already run its
	        // own finally.
	        connectAsync(params, false);
	    }

	    return remotefiles;
	}
	
	@Override
	public final InputStream openInputStream(FileEntry remote) {
		return client.openStream(remote.getPath());
	}
	@Override
	public final OutputStream openOutputStream(FileEntry target, String name) {
		return null;
	}
	/**
	 * Calls each listener on the calling thread in list order: async true calls onStateChanged and
	 * false calls onCompleted. The size is read once before the loop.
	 */
	public final void notifyListeners(TransferEvent ev, boolean async) {
		ArrayList listeners = this.listeners2;
		int size = listeners.size();
		for (int i = 0; i < size; i++) {
			ProgressListener listener = (ProgressListener)listeners.get(i);
			if (async) {
				listener.onStateChanged(ev);
			} else {
				listener.onCompleted(ev);
			}
		}		
	}
	@Override
	public final boolean delete(FileEntry entry, boolean folderRelative) {
		boolean success = false;
		if (entry == null || entry.getPath() == null) {
			return false;
		}
		String path = entry.getPath();
		try {
			connect(this.sessionParams);
			if (entry.getType() == 0) {
				sendCommands(new String[] {"DELE " + path}, false);
				success = this.client.deleteFile(path);
				notifyListeners(new TransferEvent(this, 5, success, null, entry), true);
			} else if (entry.getType() == 1) { //Delete directory
				if (folderRelative) {
					// This return skips the status echo below, but the finally still calls
					// connectAsync. deleteRecursive then connects again through each listFiles and
					// delete call.
					return deleteRecursive(entry);
				}
				String targetPath = path;
				// Example: "/share/docs/old" changes into "/share/docs" and removes "old". If the
				// change fails, event 7 is sent with the parent path and the full path is removed
				// instead.
				if (this.deleteFolderRelative) {
					//Change to the parent directory and delete by relative name
					FileEntry parentEntry = getParent(entry);
					if (parentEntry != null) {
						String parentPath = ((RemoteFile)parentEntry).path;
						//Issue command CWD <parent directory>
						sendCommands(new String[] {"CWD " + parentPath}, false);
						boolean changed = this.client.changeDirectory(parentPath);
						DebugLog.log(SMBRemoteTFileSystem.class.getName(), this.client.getStatus());
						sendCommands(this.client.getStatusArray(), true);
						if (changed) {
							int i = path.lastIndexOf("/");
							if (i >= 0) {
								targetPath = path.substring(i + 1, path.length());
							}
						} else {
							String msg = "Cannot change directory to " + parentPath;
							Log.e(TAG, msg);
							notifyListeners(new TransferEvent(this, 7, false, msg, parentPath), true);
						}
					}
				}
				sendCommands(new String[] {"RMD " + targetPath}, false);
				// With the option set to "enabled", the client first changes into the target. If
				// that fails, the folder counts as deleted without calling removeDirectory. Event
				// 5 for a folder is sent only in this branch.
				String removeEmptyDirNotify = (String)this.options.get("changedir.before.removeemptydir.notification");
				if (removeEmptyDirNotify != null && removeEmptyDirNotify.equalsIgnoreCase("enabled")) {
					//Change remote current directory to deleted directory 
					boolean cdResult = this.client.changeDirectory(targetPath);
					if (cdResult) {
						success = this.client.removeDirectory(targetPath);
					} else {
						success = true;
					}
					notifyListeners(new TransferEvent(this, 5, success, null, entry), true);
				} else {
					success = this.client.removeDirectory(targetPath);
				}
			}
			DebugLog.log(SMBRemoteTFileSystem.class.getName(), this.client.getStatus());
			sendCommands(this.client.getStatusArray(), true);		
		} catch (Exception ex) {
			Log.e(TAG, ex.getMessage(), ex);
			notifyListeners(new TransferEvent(this, 5, false, ex.getMessage(), entry), true);
		} finally {
			connectAsync(this.sessionParams, false);
		}
		return success;
	}
	@Override
	public final boolean supports(int fileType) {		
		return fileType != 3 && fileType != 12 && fileType != 16 && fileType != 15
				&& fileType != 10 && fileType != 11 && fileType != 7;
	}
	@Override
	public final boolean rename(FileEntry entry, DocumentFileItem newEntry) {
		boolean success = false;
		String oldPath = entry.getPath();
		String newPath = newEntry.getPath();
		if (oldPath == null || newPath == null) {
			return false;
		}
		try {
			connect(this.sessionParams);
			sendCommands(new String[] {"RNFR " + oldPath + " RNTO " + oldPath}, false);
			success = this.client.rename(oldPath, newPath);
			DebugLog.log(SMBRemoteTFileSystem.class.getName(), this.client.getStatus());
			sendCommands(this.client.getStatusArray(), true);		
		} catch (Exception ex) {
			Log.e(SMBRemoteTFileSystem.class.getName(), ex.getMessage(), ex);
			notifyListeners(new TransferEvent(this, 4, false, ex.getMessage(), entry), true);
		} finally {
			connectAsync(this.sessionParams, false);
		}
		return success;
	}
	@Override
	public final FileEntry findChild(FileEntry entry, String newName) {		
		return null;
	}
	@Override
	public final FileEntry createEntry(FileEntry folder, String name) {
		return null;
	}
	@Override
	public final FileEntry getUpEntry(FileEntry entry) {
		return new RemoteFile(
				entry.getPath(),
				this.context.getResources().getString(R.string.browser_up_label),
				-1L,
				-1L,
				3,
				newAccessTable(null)
		);
	}
	@Override
	public final boolean createDirectory(FileEntry entry) {
		boolean success = false;
		if (entry == null) {
			return false;
		}
		String path = entry.getPath();
		if (path == null) {
			return false;
		}
		try {			
			connect(this.sessionParams);				
			sendCommands(new String[] {"MKD " + path}, false);
			success = this.client.makeDirectory(path);
			DebugLog.log(SMBRemoteTFileSystem.class.getName(), this.client.getStatus());
			sendCommands(this.client.getStatusArray(), true);
			notifyListeners(new TransferEvent(this, 3, success, null, entry), false);
		} catch (Exception ex) {
			Log.e(SMBRemoteTFileSystem.class.getName(), ex.getMessage(), ex);
			notifyListeners(new TransferEvent(this, 3, false, ex.getMessage(), entry), true);
		} finally {
			connectAsync(this.sessionParams, false);
		}
		return success;
	}	
	@Override
	public final FileEntry createEntry(String path) {		
		if (path != null) {
			String name = "";
			int i = path.lastIndexOf("/");
			if (i >= 0) {
				name = path.substring(i + 1, path.length());				
			}
			return new RemoteFile(
					path,
					name,
					-1,
					-1,
					1,
					newAccessTable(null)
			); 
		}
		return null;
	}
	/**
	 * Asks the client for its current directory and wraps it as a folder entry whose path and name
	 * are both that directory. Recovery mirrors listRemote: one retry after resetClient for a
	 * closed-resource error, or after a forced disconnect. Any other failure returns null, except
	 * the invalid-credentials sentinel.
	 */
	public final FileEntry getDefaultDirectory(boolean retriedAfterClosedResource) {
	    FileEntry result = null;
	    HashMap params = this.sessionParams;
	    boolean invalidCredentials = false;

	    try {
	        try {
	            connect(params);

	            sendCommands(new String[] { "PWD" }, false);
	            this.currentPath = this.client.getCurrentDirectory();
	            sendCommands(this.client.getStatusArray(), true);

	            // A null directory with no error status does not throw; the entry gets a null
	            // path, which listRemote later turns into an empty list.
	            if (this.currentPath == null && hasError()) {
	                throw new TransferException(this.client.getStatus());
	            }

	            return new RemoteFile(this.currentPath, this.currentPath, -1L, -1L, 1, newAccessTable(null));
	        } catch (Exception ex) {
	            if (!retriedAfterClosedResource && isClosedResourceError(ex)) {
	                Log.w(SMBRemoteTFileSystem.class.getName(),
	                        "SMB default remote directory failed because SMBJ resource was closed; reconnecting and retrying once.",
	                        ex);

	                resetClient(ex);

	                result = getDefaultDirectory(true);
	                // The retried result is returned either way; hasError only picks between the
	                // success and failure log lines.
	                if (result != null && !hasError()) {
	                    Log.i(SMBRemoteTFileSystem.class.getName(), "SMB default remote directory retry succeeded.");
	                } else {
	                    Log.e(SMBRemoteTFileSystem.class.getName(), "SMB default remote directory retry failed after closed-resource recovery.");
	                }
	                return result;
	            }

	            if (shouldRetryAfterReconnect(params, ex, retriedAfterClosedResource)) {
	                Log.i(SMBRemoteTFileSystem.class.getName(),
	                        "Retry default remote directory after forced SMB reconnect");
	                disconnect(params, true);
	                return getDefaultDirectory(true);
	            }

	            Log.e(SMBRemoteTFileSystem.class.getName(), ex.getMessage(), ex);
	            notifyListeners(new TransferEvent(this, 6, false, ex.getMessage(), null), true);

	            // Builds the sentinel entry that listRoots checks for: path "Invalid
	            // credentials" and type -1. Only in this case does the finally pass true to
	            // connectAsync instead of false.
	            if (ex.getMessage() != null && ex.getMessage().equals("Invalid credentials")) {
	                result = new RemoteFile("Invalid credentials", "Invalid credentials", -1, -1, -1, newAccessTable(null));
	                invalidCredentials = true;
	            }
	        }
	    } finally {
	        connectAsync(params, invalidCredentials);
	    }

	    return result;
	}

	@Override
	public final FileEntry getParent(FileEntry entry) {
		if (entry != null) {
			String path = entry.getPath();
			if (path != null) {
				String name = "";
				if (path.equals("/")) {
					path = null;
				} else if (path.equals(this.accountRoot)) {
					path = null;
				} else {
					int i = path.lastIndexOf("/");
					if (i >= 0) {
						String parentPath = path.substring(0, i);
						int j = parentPath.lastIndexOf("/");
						if (j >= 0) {
							name = parentPath.substring(j + 1, parentPath.length());
						}
						if (parentPath.equals("")) {
							parentPath = "/";
						}
						path = parentPath;
					}
				}
				return new RemoteFile(
					path, 
					name,
					-1,
					-1,
					1,
					newAccessTable(null)
				);
			}
		}
		return null;
	}
	/**
	 * Deletes children depth-first, then the folder itself through delete(entry, false). Only
	 * types 0 and 1 are visited, and child results are ignored, so the return value is only the
	 * final folder removal. A failed listing gives no children, and the folder removal is still
	 * attempted.
	 */
	public final boolean deleteRecursive(FileEntry entry) {
		if (entry != null) {
			List children = listFiles(entry);
			if (children != null && children.size() > 0) {
				for (FileEntry child : (List<FileEntry>) children) {
					if (child.getType() == 1) {
						deleteRecursive(child);
					} else if (child.getType() == 0) {
						delete(child, false);
					}
				}
			}
			return delete(entry, false);
		}
		return false;
	}
	
	@Override
	public final ArrayList search(FileEntry folder, String filter, String glob, boolean recursive) {
		cancelled2 = false;
		ArrayList children = null;
		if (folder == null) {			
			return children;
		} else if (folder.getType() == 0) {
			return children;
		} else {
			children = new ArrayList();
		}
		String path = folder.getPath();
		if (path == null) {			
			return children;
		}
		notifyListeners(new TransferEvent(this, 14, true, path, folder), false);
		if (!folder.isVirtual()) {
			GlobFileFilter gf = new GlobFileFilter();
			gf.acceptDirs = recursive;
			if (glob != null) {
				gf.namePattern = Pattern.compile(GlobFileFilter.globToRegex(glob), Pattern.CASE_INSENSITIVE);
			}
			gf.globText = filter;
			collectFiles(children, folder, gf, recursive);
		}
		notifyListeners(new TransferEvent(this, 15, true, path, folder), true);
		return children;
	}	
	@Override
	public final void addListener(ProgressListener listener) {
		// contains uses equals, so registering the same listener again has no effect.
		if (!this.listeners2.contains(listener)) {
			this.listeners2.add(listener);
		}
	}
	@Override
	public final void removeListener(ProgressListener listener) {
		if (this.listeners2.contains(listener)) {
			this.listeners2.remove(listener);
		}
	}
	@Override
	public final void stop() {						
		// Only the collectFiles loop reads this flag; a listFiles call already running completes,
		// and each recursion level stops at its next entry.
		this.cancelled2 = true;
	}
	/**
	 * Stops as soon as stop sets cancelled2. Directories are only searched (when recursive) and
	 * are never added themselves. A non-empty globText must be a prefix of the content type, so
	 * "image/" keeps a file typed "image/png".
	 */
	public final void collectFiles(ArrayList files, FileEntry folder, GlobFileFilter gf, boolean recursive) {
		List dirContent = listFiles(folder);
		if (dirContent == null || dirContent.size() <= 0) {
			return;
		}
		FileEntry child = null;
		for (int i = 0; i < dirContent.size() && !this.cancelled2; i++) {
			child = (FileEntry)dirContent.get(i);
			// The filter applies to folders as well, so a folder that fails matchesEntry is not
			// descended into even when recursive.
			if (!gf.matchesEntry(child)) {
				continue;
			} else if (child.getType() == 1) {
				if (recursive) {
					collectFiles(files, child, gf, recursive);
				}				
			} else {				
				String name = child.getName();
				FileTypeMap types = this.mimeTypes;
				String contentType = types.getContentTypeFor(name);
				((RemoteFile)child).documentType = contentType;					
				((RemoteFile)child).iconRes = types.getIconResource(child.getMimeType());
				String text = gf.globText;
				// A null or empty globText keeps every file that passed the filter; otherwise a
				// file without a content type is dropped.
				if (text != null && text.length() > 0) {
					if (contentType != null && contentType.length() > 0 && contentType.startsWith(gf.globText)) {
						files.add(child);
					}
				} else {
					files.add(child);
				}
			}
		}
	}

	@Override
	public final void setPermissions(FileEntry entry, Object mode) {
		if (!(mode instanceof Integer)) {
			return;
		}
		int modeValue = ((Integer)mode).intValue();
		String path = entry.getPath();
		if (path == null) {
			return;
		}
		try {
			connect(this.sessionParams);
			String command = "chmod " + modeValue + " " + path;
			DebugLog.log(SMBRemoteTFileSystem.class.getName(), command);
			sendCommands(new String[] {"SITE QUOTE " + command}, false);
			DebugLog.log(SMBRemoteTFileSystem.class.getName(), this.client.getStatus());
			sendCommands(this.client.getStatusArray(), true);
		} catch (Exception ex) {
			Log.e(SMBRemoteTFileSystem.class.getName(), ex.getMessage(), ex);
			notifyListeners(new TransferEvent(this, 8, false, ex.getMessage(), entry), true);
		} finally {
			connectAsync(this.sessionParams, false);
		}
	}
	@Override
	public final String getDisplayPath(FileEntry entry) {
		String path = entry.getPath() + "/";
		path = BuildInfoHelper.collapseSlashes(path);
		String topFolder = (String)options.get("OPTION_TOPFOLDER");
		if (topFolder != null && topFolder.length() > 0 && path != null && path.length() > 0 && path.startsWith(topFolder)) {
			String relativePath = path.substring(topFolder.length(), path.length());
			if (relativePath.length() == 0) {
				return "/";
			} 
			return relativePath;
		}
		return path;
	}
	@Override
	public final void setContext(Context context) {
		this.context = context;
	}
	@Override
	public final boolean isTopFolder(FileEntry entry) {
		if (entry != null) {
			String topFolder = (String)options.get("OPTION_TOPFOLDER");
			String path = entry.getPath();
			if (topFolder != null && topFolder.length() > 0 && path != null && path.length() > 0) {								
				if (!path.startsWith("/")) {
					path = "/" + path;
				}
				if (!path.endsWith("/")) {
					path += "/";
				}							
				if (!topFolder.startsWith("/")) {
					topFolder = "/" + topFolder;
				}
				if (!topFolder.endsWith("/")) {
					topFolder += "/";
				}
				if (topFolder.equalsIgnoreCase(path)) {
					return true;
				}
			}
		}
		return false;
	}
	@Override
	public final ArrayList createFromPaths(ArrayList files) {		
		return null;
	}

	@Override
	public final boolean copy(FileEntry source, FileEntry target) {
		return false;
	}
	@Override
	public final Object readFile(String path) {
		String status = null;
		if (path.length() > 0) {
			try {
				connect(this.sessionParams);
				sendCommands(new String[] {path}, false);
				status = this.client.getStatus();
				DebugLog.log(SMBRemoteTFileSystem.class.getName(), status);
				sendCommands(this.client.getStatusArray(), true);
			} catch (Exception ex) {
				Log.e(SMBRemoteTFileSystem.class.getName(), ex.getMessage(), ex);
				notifyListeners(new TransferEvent(this, 9, false, ex.getMessage(), path), true);
			} finally {
				connectAsync(this.sessionParams, false);
			}
		} else {
			return null;
		}
		return status;
	}
	@Override
	public final Object uploadFile(String path, InputStream inputStream, String targetName) {
		String status = null;
		if (targetName != null) {									
			try {
				connect(this.sessionParams);
				sendCommands(new String[] {""}, false);
				client.printFile(path, inputStream, targetName);				
				status = this.client.getStatus();
				DebugLog.log(SMBRemoteTFileSystem.class.getName(), status);
				sendCommands(this.client.getStatusArray(), true);
			} catch (Exception ex) {
				Log.e(SMBRemoteTFileSystem.class.getName(), ex.getMessage(), ex);
				notifyListeners(new TransferEvent(this, 9, false, ex.getMessage(), targetName), true);
			} finally {
				connectAsync(this.sessionParams, false);
			}
		} else {
			return null;
		}
		return status;
	}
	@Override
	public final FileTypeMap getMimeTypes() {
		return mimeTypes;
	}
	/**
	 * Adds each entry path to the bookmarks, or removes it when already bookmarked
	 */
	@Override
	public final void toggleBookmarks(List entries) {
		if (entries != null && entries.size() > 0) {
			ConnectionSettings bookmarks = this.request;
			if (bookmarks != null) {
				for (FileEntry entry : (List<FileEntry>) entries) {
					String path = entry.getPath();
					if (path != null && path.length() > 0) {
						ArrayList paths = bookmarks.paths;
						// findPath returns the stored match, so that exact object is removed, and
						// a path already present is toggled off instead of being added twice.
						String existing = ConnectionSettings.findPath(paths, path);
						if (existing != null) {
							paths.remove(existing);
							continue;
						}
						paths.add(path);
					}
				}
				Context context = this.context;
				// Without a context the changes stay in memory only; with one, they are written to
				// the private "andsmb" preferences. Nothing happens when request is null.
				if (context != null) {
					bookmarks.save(context.getSharedPreferences("andsmb", Context.MODE_PRIVATE));
				}
			}
		}
	}
	@Override
	public final Object prepareBatch(List files) {
		if (files == null || files.size() <= 0) {
			return null;
		}
		ArrayList paths = new ArrayList();
		for (FileEntry file : (List<FileEntry>) files) {
			if (file.getType() == 0) {
				paths.add(file.getPath());
			}			
		}
		return paths;
	}
	
	@Override
	public final int getIconResource(FileEntry dirEntry) {		
		int icon = -1;
		if (dirEntry != null) {
			if (dirEntry.getIcon() != -1) {
				return dirEntry.getIcon();
			}
			if (dirEntry.getType() == 1) {
				icon = R.drawable.folder32;
			} else if (dirEntry.getType()  == 3) {
				icon = R.drawable.up32;
			} else if (dirEntry.getType()  == 2) {
				icon = R.drawable.root32;
			} else if (dirEntry.getType() == 0) {
				icon = R.drawable.file32;
			} else if (dirEntry.getType() == -1) {
				icon = R.drawable.fileunknown32;
			} else if (dirEntry.getType() == 4) {
				icon = R.drawable.printer24;
			} else if (dirEntry.getType() == 5) {
				icon = R.drawable.pipe24;
			} else if (dirEntry.getType() == 6) {
				icon = R.drawable.comm24;
			} else if (dirEntry.getType() == 7) {
				icon = R.drawable.workgroup24;
			} else if (dirEntry.getType() == 8) {
				icon = R.drawable.server24;
			}
		}
		return icon;
	}
	@Override
	public final Bitmap getThumbnail(FileEntry entry) {
		return entry.getThumbnail();		
	}
	@Override
	public final HashMap getOptions() {
		// Returns the live map, so keys a caller puts here change listing notifications, folder
		// deletion and top-folder handling.
		return this.options;
	}
	
}
