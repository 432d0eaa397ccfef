/*
 * Uploads the selected local entries to an SMB share as a runnable job. run resolves the
 * selection, reports scanning and list-ready events to listeners, connects once, and walks each
 * selected entry: folders either go whole through uploadFile or are recursed by uploadDirectory,
 * and files go through uploadFile. uploadFile may first pack the entry into a zip or gzip archive,
 * then calls storeFile with retry and reconnect handling, then deletes the archive. storeFile
 * changes the remote directory, picks the remote name, handles resume and rename-on-conflict,
 * streams the data and records the result in uploadedFiles. The fields inputStream, currentFile,
 * relativePath and compressedArchive are per-file state shared across these methods, and cancel()
 * may run on another thread while an upload is in progress.
 */
package alretor.transfer.client.smb;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import alretor.andsmb.ProgressView;
import alretor.andsmb.R;

import unnamed.DebugLog;
import unnamed.DocumentFileItem;
import unnamed.FileEntry;
import unnamed.FileFilter2;
import unnamed.ClientPool;
import unnamed.ProgressInputStream;
import unnamed.RemoteFile;
import unnamed.TransferException;
import unnamed.TransferListener;
import unnamed.BuildInfoHelper;

public class SMBUploadTransfer extends SMBTransfer implements Runnable
{
	/**
	 * Tag for most log lines here; the compression branches of uploadFile log under the
	 * SMBTransfer class name string instead.
	 */
	public final String logTag2 = SMBUploadTransfer.class.getName();
	/**
	 * Set only after the loop over selected entries ends, and reset at the start of run; once
	 * true, cancel() does nothing.
	 */
	public boolean filesDone = false;
	/**
	 * Volatile because cancel() reads it from another thread and closes it to break a blocked
	 * upload; storeFile assigns it for each file and nulls it after closing.
	 */
	public volatile ProgressInputStream inputStream = null;
	/**
	 * Created fresh by run and filled by storeFile with either the uploaded FileEntry or a File
	 * built from relativePath; handed to onCompleted at the end.
	 */
	public ArrayList uploadedFiles = null;
	/**
	 * Temporary archive built by uploadFile; deleteArchive removes it, including from run's
	 * finally block when an upload throws.
	 */
	public DocumentFileItem compressedArchive = null;
	/**
	 * Label for log lines: the name when it is non-empty, otherwise the path, and "unknown" for
	 * null. For example, an entry with name "" and path "/sdcard/a" gives "/sdcard/a".
	 */
	public static String describeFile(final FileEntry file)
	{
		if (file == null)
		{
			return "unknown";
		}
		final String name = file.getName();
		if (name != null && name.length() > 0)
		{
			return name;
		}
		return file.getPath();
	}
	/**
	 * Entry passed to uploadFile before any archive replaces it, so storeFile can report the
	 * original when "selectedfullfilename" is "initial"; cleared after each upload.
	 */
	public FileEntry currentFile = null;
	/**
	 * Display path of the current file below rootFile, set by storeFile and reported when
	 * "notifyrelativefilename" is "true"; cleared after each uploadFile call.
	 */
	public String relativePath = null;
	public SMBUploadTransfer()
	{
		super();
		// Starts false so the first cancel() call takes effect.
		cancelled = false;
	}
	/**
	 * When followLinks is set, the job runs on a new thread named SMBUPLOAD and this call returns
	 * at once; otherwise run executes on the caller's thread. progressCount is 0 here, and run
	 * sets it to 1 and then 2.
	 */
	@Override
	public final void onDone()
	{
		progressCount = 0;
		if (followLinks)
		{
			Thread thread = new Thread(this, "SMBUPLOAD");
			thread.start();
		}
		else
		{
			DebugLog.log(logTag2, "Not threaded");
			run();
		}
	}

	/**
	 * Does nothing if already cancelled or after all files are done. It sets the flag first, then
	 * closes the live stream so a blocked read fails; storeFile's catch then sees cancelled and
	 * reports onCancelled. The field is copied into a local because the upload thread may null it
	 * between the check and the close.
	 */
	@Override
	public final void cancel()
	{
		if (cancelled)
		{
			return;
		}
		else if (filesDone)
		{
			return;
		}
		cancelled = true;
		try
		{
			final ProgressInputStream stream = inputStream;
			if (stream != null)
			{
				stream.close();
			}
		}
		catch (IOException e)
		{
			Log.d(logTag2, e.getMessage(), e);
		}
	}

	/**
	 * Returns true when the client's status is a closed-resource message, false when there is no
	 * client; storeFile aborts on true after list calls, and uploadFile uses it to choose a
	 * reconnect retry.
	 */
	@Override
	public final boolean isConnected()
	{
		if (client == null)
		{
			return false;
		}
		return SMBJClient.isClosedResourceMessage(client.getStatus());
	}

	@Override
	public void perform() throws TransferException
	{
		super.perform();
		// Runs the base class's perform first, then resets the progress state to 0.
		progressCount = 0;
	}
	/**
	 * The field is nulled in finally so later calls, including from retryAfterReconnect and
	 * storeFile's catch, are no-ops; close failures are only logged.
	 */
	public final void closeInputStream()
	{
		if (inputStream != null)
		{
			try
			{
				inputStream.close();
			}
			catch (final IOException ioException)
			{
				Log.e(logTag2, ioException.getMessage(), ioException);
			}
			finally
			{
				inputStream = null;
			}
		}
	}
	/**
	 * The server status goes into the message only when it is a closed-resource message; otherwise
	 * the path is passed as a separate argument.
	 */
	public final TransferException cwdError(final String path)
	{
		final String status = client == null ? null : client.getStatus();
		if (SMBJClient.isClosedResourceMessage(status))
		{
			return new TransferException("Cannot change directory: " + path + " (" + status + ")");
		}
		return new TransferException("Cannot change directory", path);
	}
	/**
	 * Same status rule as cwdError, but the plain case carries no path.
	 */
	public final TransferException transferError(final String path)
	{
		final String status = client == null ? null : client.getStatus();
		if (SMBJClient.isClosedResourceMessage(status))
		{
			return new TransferException("Transfer failed: " + path + " (" + status + ")");
		}
		return new TransferException("Transfer failed");
	}
	/**
	 * Nulls the field after deleting, so a second call (uploadFile, then run's finally) does
	 * nothing.
	 */
	public final void deleteArchive()
	{
		if (compressedArchive != null)
		{
			final String deleteMsg = "Deleting : " + compressedArchive.getPath();
			DebugLog.log(logTag2, deleteMsg);
			fileTree.delete(compressedArchive, false);
			compressedArchive = null;
		}
	}
	/**
	 * When the "ziponfly" property is set and not "false", the entry is replaced by an archive
	 * before upload: a folder becomes path + ".zip" beside it, and a file becomes name + ".zip" or
	 * ".gz" in the temp folder. Then the size limit is checked, the store runs with retries, and
	 * the archive is deleted. For example, ziponfly "gzip", file "a.txt" and serverUrl
	 * "javatmpdir" give "<java.io.tmpdir>/a.txt.gz".
	 */
	public final void uploadFile(FileEntry fileInfo) throws TransferException
	{
		// Set before fileInfo can be swapped for the archive, so storeFile can still reach the
		// original entry.
		currentFile = fileInfo;
		//Read from ZIP-on-the-fly file
		if (preferences.getProperty("ziponfly") != null
			&& !preferences.getProperty("ziponfly").equalsIgnoreCase("false"))
		{
			String archiveExtension = "zip";
			String gzOption = preferences.getProperty("ziponfly");
			// Only "gzip", in any case, selects gz; any other value except "false" gives zip, and
			// folders always get the literal ".zip" suffix.
			if(gzOption != null && gzOption.equalsIgnoreCase("gzip"))
			{
				archiveExtension = "gz";
			}
			int pviewsSize = 0;
			ArrayList pviews = progressViews;
			DocumentFileItem newZipFile = null;
			// Type 1 entries, the ones uploadDirectory recurses into, are packed whole into one
			// zip archive.
			if (fileInfo.getType() == 1)
			{
				newZipFile = new DocumentFileItem(new File(fileInfo.getPath() + ".zip"));
				if (fileInfo.getType() != 0)
				{
					pviewsSize = pviews.size();
					for (int x = 0; x < pviewsSize; x++)
					{
						ProgressView progressView = (ProgressView) pviews.get(x);
						// -1 is passed as the size because the folder's total is not known before
						// walking it.
						progressView.showCompressStarting(fileInfo, -1L);
					}
					// A leftover archive is removed first; the exists check after it sends a
					// failed delete to the "Cannot compress folder" branch.
					if (newZipFile.exists())
					{
						final String deleteMsg = "Deleting: " + newZipFile.getPath();
						DebugLog.log("alretor.transfer.client.smb.SMBTransfer", deleteMsg);
						fileTree.delete(newZipFile, false);
					}
					if (!newZipFile.exists())
					{
						final String zippingMsg = "Compressing folder : " + fileInfo.getPath();
						DebugLog.log("alretor.transfer.client.smb.SMBTransfer", zippingMsg);
						// The parent is created so openOutputStream has a directory to write into.
						if (!fileTree.getParent(newZipFile).exists())
						{
							fileTree.createDirectory(fileTree.getParent(newZipFile));
						}
						byte[] data = new byte[SMBTransfer.bufferSize];
						ZipOutputStream zos = null;
						// The archive is dropped (newZipFile null) only when addToZip did not
						// finish or the close failed; with no archive, fileInfo stays the original
						// folder entry for the upload below.
						boolean exceptionSeen = false;
						boolean archiveWritten = false;
						//Read from directory
						try
						{
							zos = new ZipOutputStream(new BufferedOutputStream(fileTree.openOutputStream(newZipFile, "w")));
							// The folder is passed both as the item and as the base, starting at
							// level 0 with maxDepth as the limit; the buffer is reused for every
							// copy.
							addToZip(zos, fileInfo, fileInfo, data, 0L, maxDepth);
							archiveWritten = true;
							pviewsSize = pviews.size();
							for (int x = 0; x < pviewsSize; x++)
							{
								ProgressView progressView = (ProgressView) pviews.get(x);
								String compressLabel = progressView.getStringResource(R.string.progress_bar_compress_completed_label);
								if (compressLabel != null)
								{
									progressView.setTextValue(compressLabel);
								}
							}
						}
						catch (Exception e)
						{
							// The archive is kept when only the progress update failed
							exceptionSeen = !archiveWritten;
							Log.i("alretor.transfer.client.smb.SMBTransfer", "Cannot create folder archive : " + e.getMessage());
							notifyProgressViews(new TransferException(e));
						}
						finally
						{
							if (zos != null)
							{
								try
								{
									// Closing a ZipOutputStream writes the end of the archive, so
									// a close failure marks the archive as unusable.
									zos.close();
								}
								catch (IOException ioe)
								{
									exceptionSeen = true;
									Log.i("alretor.transfer.client.smb.SMBTransfer", "Cannot create folder archive : " + ioe.getMessage());
									notifyProgressViews(new TransferException(ioe));
								}
							}
						}
						if (exceptionSeen)
						{
							newZipFile = null;
						}
						final String compressMsg = "Folder compression completed";
						DebugLog.log("alretor.transfer.client.smb.SMBTransfer", compressMsg);
					}
					else
					{
						// Reached when the old archive could not be deleted.
						Log.i("alretor.transfer.client.smb.SMBTransfer", "Cannot compress folder : " + fileInfo.getPath() + "to : " + newZipFile.getPath());
						notifyProgressViews(new TransferException("Cannot create archive"));
						newZipFile = null;
					}
				}
				else
				{
					newZipFile = null;
				}
			}
			else
			{
				// A name matching the exclude patterns is not compressed; newZipFile stays null,
				// so the original file is uploaded as is.
				boolean excludeFile = false;
				//Check file filter
				if (excludeFilter != null)
				{
					String fileName = fileInfo.getName();
					ArrayList patterns = excludeFilter.patterns;
					if (patterns != null && FileFilter2.matches(patterns, fileName))
					{
						excludeFile = true;
					}
				}
				if (!excludeFile)
				{
					pviewsSize = pviews.size();
					for (int x = 0; x < pviewsSize; x++)
					{
						ProgressView progressView = (ProgressView) pviews.get(x);
						progressView.showCompressStarting(fileInfo, fileInfo.getSize());
					}
					// serverUrl names the temp folder: "javatmpdir" maps to the JVM temp
					// directory, any other value is created if missing, and a failed mkdirs clears
					// it so the archive goes beside the source file.
					String baseDirectory = serverUrl;
					if (baseDirectory != null)
					{
						if (baseDirectory.equals("javatmpdir"))
						{
							baseDirectory = System.getProperty("java.io.tmpdir");
						}
						else
						{
							File fLocalDir = new File(baseDirectory);
							if (!fLocalDir.exists() && !fLocalDir.mkdirs())
							{
								// Cannot create tmp folder
								baseDirectory = null;
							}
						}
						DebugLog.log("alretor.transfer.client.smb.SMBTransfer", "Temporary folder : " + baseDirectory);
					}
					//Get folder location
					if (baseDirectory != null)
					{
						// For example, baseDirectory "/cache", name "a.txt" and extension "gz"
						// give "/cache/a.txt.gz".
						newZipFile = new DocumentFileItem(new File(new StringBuilder(baseDirectory).append("/").append(fileInfo.getName()).append(".").append(archiveExtension).toString()));
					}
					else
					{
						newZipFile = new DocumentFileItem(new File(fileInfo.getPath() + "." + archiveExtension));
					}
					if (newZipFile.exists())
					{
						String deleteMsg = "Deleting: " + newZipFile.getPath();
						DebugLog.log("alretor.transfer.client.smb.SMBTransfer", deleteMsg);
						fileTree.delete(newZipFile, false);
					}
					if (!newZipFile.exists())
					{
						final String compressMsg = "Compressing : " + fileInfo.getPath() + " (" + archiveExtension + ")";
						DebugLog.log("alretor.transfer.client.smb.SMBTransfer", compressMsg);
						InputStream inputStream = null;
						//Read from file
						byte data[] = new byte[SMBTransfer.bufferSize];
						// Holds the byte count of the last read, not a line number.
						int line = 0;
						DeflaterOutputStream out = null;
						boolean exceptionSeen = false;
						boolean archiveWritten = false;
						try
						{
							inputStream = fileTree.openInputStream(fileInfo);
							// gz writes a single GZIP stream; zip writes one entry named after the
							// file.
							if(archiveExtension.equalsIgnoreCase("gz"))
							{
								out = new GZIPOutputStream(fileTree.openOutputStream(newZipFile, "w"));
							}
							else
							{
								ZipOutputStream zos = new ZipOutputStream(fileTree.openOutputStream(newZipFile, "w"));
								out = zos;
								ZipEntry zipentry = new ZipEntry(fileInfo.getName());
								zos.putNextEntry(zipentry);
							}
							// Each chunk is written, then reported to every progress view with its
							// byte count; a 10-byte file read with a 4-byte buffer reports 4, 4
							// and 2.
							while ((line = inputStream.read(data)) != -1)
							{
								out.write(data, 0, line);
								int pviewsCount = progressViews.size();
								for (int x = 0; x < pviewsCount; x++)
								{
									final ProgressView pv = (ProgressView) progressViews.get(x);
									pv.updateCompressProgress(line);
								}									
							}
							// The entry is closed before the stream; both streams are nulled after
							// closing so the finally block skips them, and archiveWritten is set
							// only after both closes.
							out.flush();
							if(archiveExtension.equalsIgnoreCase("zip"))
							{
								((ZipOutputStream)out).closeEntry();
							}
							out.close();
							out = null;
							inputStream.close();
							inputStream = null;
							archiveWritten = true;
							int pviewsCount = progressViews.size();
							for (int x = 0; x < pviewsCount; x++)
							{
								final ProgressView pv = (ProgressView) progressViews.get(x);
								newZipFile.getSize();
								String compressLabel = pv.getStringResource(R.string.progress_bar_compress_completed_label);
								if (compressLabel != null)
								{
									pv.setTextValue(compressLabel);
								}
							}
						}
						catch (Exception e)
						{
							// The archive is kept when only the progress update failed
							exceptionSeen = !archiveWritten;
							Log.i("alretor.transfer.client.smb.SMBTransfer", "Cannot create archive : " + e.getMessage());
							notifyProgressViews(new TransferException(e));
						}
						finally
						{
							if(out != null)
							{
								try
								{
									out.close();
									out = null;
								}
								catch (IOException ex)
								{
										
								}
							}
							if(inputStream != null)
							{
								try
								{
									inputStream.close();
									inputStream = null;
								}
								catch (IOException ex)
								{
	
								}
							}
						}
						if (exceptionSeen)
						{
							newZipFile = null;
						}
						final String completedMsg = "Compression completed";
						DebugLog.log("alretor.transfer.client.smb.SMBTransfer", completedMsg);
					}
					else
					{
						Log.i("alretor.transfer.client.smb.SMBTransfer", "Cannot compress : " + fileInfo.getPath());
						notifyProgressViews(new TransferException("Cannot create archive"));
						newZipFile = null;
					}
				}
			}
			// Assigned even when null, so deleteArchive only ever targets an archive made by this
			// call.
			compressedArchive = newZipFile;
			//Read from new ZIP file
			if (newZipFile != null)
			{
				//Check maximum archive size
				if (lastModified > 0)
				{
					if (newZipFile.getSize() > lastModified)
					{
						String abortOption = errorAction;
						if (abortOption == null || abortOption.equalsIgnoreCase("abort"))
						{
							throw new TransferException("compressed max size exceeded", newZipFile.getPath());
						}
						else
						{
							deleteArchive();
							// Reinitialize values
							relativePath = null;
							currentFile = null;
							return;
						}
					}
				}
				// From here on, the archive is uploaded in place of the original entry.
				fileInfo = compressedArchive;
			}
		}
		// With retryCount above 0, up to retryCount + 1 stores run. A first closed-resource
		// failure that is not cancelled gets one retryAfterReconnect, which ends the loop on
		// success or propagates its error. Other failures add 1 to index, wait, reconnect and try
		// again. With retryCount 2 and three plain failures, the third failure makes index 3 and
		// the error is thrown.
		HashMap sessionOptions = sessionParams;
		if (retryCount > 0)
		{
			int index = 0;
			boolean newSession = false;
			boolean storeOK = false;
			while (!storeOK && index <= retryCount)
			{
				try
				{
					storeFile(fileInfo, sessionOptions);
					storeOK = true;
				}
				catch (TransferException te)
				{
					Log.w(logTag2, "SMB upload first failure: " + describeFile(fileInfo), te);
					if (!newSession && (SMBJClient.isClosedResourceError(te) || isConnected()) && !cancelled)
					{
						retryAfterReconnect(fileInfo, sessionOptions, te);
						storeOK = true;
						newSession = true;
						continue;
					}
					index = index + 1;
					if (cancelled || index > retryCount)
					{
						Log.e(logTag2, "SMB upload final file failure: " + describeFile(fileInfo), te);
						throw te;
					}
					Log.i(logTag2, "Attempt " + (index) + "/" + retryCount);
					boolean newSessionOK = false;
					// Keeps reconnecting until one succeeds; each failed reconnect also uses up an
					// attempt, and cancellation or exhaustion throws the original store error te.
					while (!newSessionOK)
					{
						// Check if process cancelled.
						if (cancelled)
						{
							throw te;
						}
						else if (index > retryCount)
						{
							throw te;
						}
						//Wait N seconds before retry to reconnect
						try
						{
							// The wait is protocolVersion seconds, so 3 gives 3000 ms; zero or
							// less means no wait, and an interrupt only logs before reconnecting.
							if (protocolVersion > 0)
							{
								Thread.sleep(protocolVersion * 1000);
							}
						}
						catch (InterruptedException ie)
						{
							Log.i(logTag2, ie.getMessage(), ie);
						}
						try
						{
							connectAsync(sessionOptions, true);
							connect(sessionOptions);
							newSessionOK = true;
						}
						catch (TransferException retryEx)
						{
							Log.e(logTag2, retryEx.getMessage(), retryEx);
							Log.i(logTag2, "Cannot disconnect and reconnect " + (index) + "/" + retryCount);
							index = index + 1;
						}
					}
				}
			}
		}
		else
		{
			// Without retries, only a closed-resource failure gets the single reconnect-and-retry;
			// anything else is rethrown.
			try
			{
				storeFile(fileInfo, sessionOptions);
			}
			catch (TransferException sessionEx)
			{
				Log.w(logTag2, "SMB upload first failure: " + describeFile(fileInfo), sessionEx);
				if ((SMBJClient.isClosedResourceError(sessionEx) || isConnected()) && !cancelled)
				{
					retryAfterReconnect(fileInfo, sessionOptions, sessionEx);
				}
				else
				{
					Log.e(logTag2, "SMB upload final file failure: " + describeFile(fileInfo), sessionEx);
					throw sessionEx;
				}
			}
		}
		// Reached on success and on a file skipped inside storeFile; on a throw, run's finally
		// block deletes the archive instead.
		deleteArchive();
		// Reinitialize values
		relativePath = null;
		currentFile = null;
	}

	/**
	 * Closes the stream left by the failed attempt, resets the client with the first error,
	 * reconnects and stores once more. A second failure closes the stream again and propagates,
	 * with no further retry.
	 */
	public final void retryAfterReconnect(final FileEntry fileInfo, final HashMap sessionOptions, final TransferException firstError) throws TransferException
	{
		final String fileLabel = describeFile(fileInfo);
		Log.w(logTag2, "SMB upload failed because SMB resource was closed; reconnecting and retrying once: " + fileLabel, firstError);
		closeInputStream();
		resetClient(firstError);
		Log.i(logTag2, "SMBJ reconnect attempt before closed-resource upload retry: " + fileLabel);
		try
		{
			connect(sessionOptions);
			Log.i(logTag2, "SMB reconnect completed; retrying upload: " + fileLabel);
			storeFile(fileInfo, sessionOptions);
			Log.i(logTag2, "Upload completed after SMB reconnect retry: " + fileLabel);
		}
		catch (TransferException retryError)
		{
			closeInputStream();
			Log.e(logTag2, "SMB upload retry failed after closed-resource recovery: " + fileLabel, retryError);
			Log.e(logTag2, "SMB upload final file failure: " + fileLabel, retryError);
			throw retryError;
		}
	}
	/**
	 * Depth-first: files go to uploadFile, and subfolders are entered when maxLevel is negative or
	 * their level stays within it. With maxLevel 1, the top folder is level 0, its subfolders
	 * (level 1) are uploaded, and their subfolders (level 2) are skipped. A null or empty child
	 * list uploads nothing.
	 */
	public final void uploadDirectory(FileEntry folder, long level, long maxLevel) throws TransferException
	{
		// fetch children
		List childList = fileTree.listChildren(folder);
		if (childList != null && childList.size() > 0)
		{
			for (int i = 0; i < childList.size(); i++)
			{
				FileEntry childEntry = (FileEntry) childList.get(i);
				if (childEntry.getType() == 1)
				{
					if (maxLevel > -1)
					{
						if ((level + 1) <= maxLevel)
						{
							uploadDirectory(childEntry, level + 1, maxLevel);
						}
					}
					else
					{
						uploadDirectory(childEntry, level + 1, maxLevel);
					}
				}
				else
				{
					uploadFile(childEntry);
				}
			}
		}
	}

	/**
	 * Two phases: resolve and count the selection, reporting to listeners, then upload each
	 * selected entry over one connection. progressCount is 1 while running and 2 at the end.
	 */
	@Override
	public final void run()
	{
		ArrayList listeners = super.listeners;
		progressCount = 1;
		cancelled = false;
		filesDone = false;
		List files = null;
		Iterator selectedIterator = selectedFiles.iterator();
		List matchedEntries = null;
		// String names before the first FileEntry are resolved through createEntry, and unknown names
		// are dropped. If any String came first, selectedFiles is replaced by only those resolved
		// entries.
		while (selectedIterator.hasNext())
		{
			Object selectedItem = selectedIterator.next();
			if (selectedItem instanceof FileEntry)
			{
				break;
			}
			else
			{
				String fileName = (String) selectedItem;
				if (matchedEntries == null)
				{
					matchedEntries = new ArrayList();
				}
				FileEntry selectedFile = fileTree.createEntry(fileName);
				if (selectedFile != null)
				{
					matchedEntries.add(selectedFile);
				}
			}
		}
		if (matchedEntries != null)
		{
			selectedFiles = matchedEntries;
		}
		// A FileEntry handle contributes its path and a String handle itself as "account", which
		// storeFile uses as the remote folder when "relativefilename" is "true".
		Object sessionHandle = super.sessionHandle;
		final String debugMsg = "Ext:" + sessionHandle;
		DebugLog.log(logTag2, debugMsg);
		if (sessionHandle != null)
		{
			if (sessionHandle instanceof FileEntry)
			{
				FileEntry rootBase = (FileEntry) sessionHandle;
				sessionParams.put("account", rootBase.getPath());

			}
			else if (sessionHandle instanceof String)
			{
				sessionParams.put("account", (String) sessionHandle);
			}
		}
		uploadedFiles = new ArrayList();
		try
		{
			// An empty selection is reported through onTransferFailed; after that, files stays null and
			// nothing is uploaded.
			if (selectedFiles != null && selectedFiles.size() == 0)
			{
				throw new TransferException("No file to upload");
			}
			// Listeners get onFilesScanning with the selection, then onFileListReady with the item
			// total counted down to maxDepth.
			files = selectFiles();
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext())
			{
				TransferListener listener = (TransferListener) iterator.next();
				listener.onFilesScanning(files);
			}
			// Calculate total items
			long total = countItems(files, maxDepth);
			iterator = listeners.iterator();
			while (iterator.hasNext())
			{
				TransferListener listener = (TransferListener) iterator.next();
				listener.onFileListReady((ArrayList) files, total);
			}
		}
		catch (TransferException tex)
		{
			Log.d(logTag2, tex.getMessage(), tex);
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext())
			{
				TransferListener listener = (TransferListener) iterator.next();
				listener.onTransferFailed(tex);
			}
			Log.i(logTag2, "Upload failed - Files requirements");
		}
		// If cancelled before uploading, only notifyCompleted runs and the upload phase is
		// skipped.
		if (cancelled)
		{
			notifyCompleted();
		}
		if (!cancelled && files != null && files.size() > 0)
		{
			compressedArchive = null;
			try
			{
				// One connection serves the whole batch; the finally block below calls
				// connectAsync with false after it.
				connect(sessionParams);
				selectedIterator = selectedFiles.iterator();
				// rootFile, which storeFile subtracts from each file's display path, becomes the
				// selected entry's parent (the comparison below holds for files and folders),
				// unless sessionParams holds a "rootdir" entry.
				FileEntry baseRoot = (FileEntry) sessionParams.get("rootdir");
				while (selectedIterator.hasNext() && !cancelled)
				{
					FileEntry fileInfo = (FileEntry) selectedIterator.next();
					int slashIndex = fileInfo.getDisplayPath().length();
					int end = fileInfo.getDisplayPath().length();
					if ((fileInfo.getType()==1))
					{
						end = fileInfo.getDisplayPath().lastIndexOf("/");
					}
					FileEntry rootDir = fileInfo;
					if (end <= slashIndex)
					{
						// Use the parent folder as root
						rootDir = fileTree.getParent(fileInfo);
					}
					if (baseRoot != null)
					{
						rootDir = baseRoot;
					}
					rootFile = rootDir;
					if (fileInfo.getType() == 1)
					{
						// With accountName "true", a folder goes whole through uploadFile, where
						// ziponfly may archive it; otherwise its files are uploaded one by one
						// through uploadDirectory.
						if (accountName != null && accountName.equalsIgnoreCase("true"))
						{
							uploadFile(fileInfo);
						}
						else
						{
							uploadDirectory(fileInfo, 0, maxDepth);
						}
					}
					else
					{
						uploadFile(fileInfo);
					}
				}
				// Also reached when cancel() was set between entries, because the loop then ends
				// without an exception.
				filesDone = true;
				Iterator iterator = listeners.iterator();
				while (iterator.hasNext())
				{
					TransferListener listener = (TransferListener) iterator.next();
					listener.onCompleted(uploadedFiles);
				}
			}
			catch (TransferException tex)
			{
				if (!cancelled)
				{
					Iterator iterator = listeners.iterator();
					while (iterator.hasNext())
					{
						TransferListener listener = (TransferListener) iterator.next();
						listener.onTransferFailed(tex);
					}
					Log.i(logTag2, "Upload failed");
				}
			}
			finally
			{
				// Runs on success and on failure: closes any stream left open, deletes a leftover
				// archive and calls connectAsync with false.
				try
				{
					if (inputStream != null)
					{
						inputStream.close();
					}
				}
				catch (IOException ioe)
				{
					Log.e(logTag2, ioe.getMessage(), ioe);
				}
				deleteArchive();
				connectAsync(sessionParams, false);
			}
		}
		progressCount = 2;
	}
	/**
	 * Steps run in order: existence check, optional extension rename, onFileStart, directory
	 * change, remote name, resume check, conflict renaming, streaming, status check, chmod, then
	 * recording and onFileCompleted. A file skipped by the conflict search returns early without
	 * being recorded.
	 */
	public final void storeFile(FileEntry fileInfo, HashMap sessionOptions) throws TransferException
	{
		ArrayList listeners = super.listeners;
		if (!fileInfo.exists())
		{
			throw new TransferException("File not found", fileInfo.getPath());
		}
		else
		{
			// With "cpextension" set to "true", a type 1 entry gets the extension for its MIME
			// type appended, unless its name has a dot after the first character: "report.v1"
			// keeps its name, while ".hidden" gets the suffix.
			String compressFolder = (String) sessionOptions.get("cpextension");
			if ((fileInfo.getType()==1) && fileTree != null && compressFolder != null && compressFolder.equalsIgnoreCase("true"))
			{
				String fileExts = fileTree.getMimeTypes().getExtensionFor(fileInfo.getMimeType());
				if (fileExts != null)
				{
					String fileName = fileInfo.getName();
					int lastIndex = fileName.lastIndexOf(".");
					if (lastIndex > 0 && lastIndex < fileName.length())
					{
						fileExts = "";
					}
					String displayPath = fileInfo.getPath();
					String typedFileName = fileInfo.getName() + fileExts;
					long lastModified = fileInfo.getLastModified();
					long fileSize = fileInfo.getSize();
					int fileType = fileInfo.getType();
					int fileIcon = fileInfo.getIcon();
					boolean directory = (fileInfo.getType()==1);
					String mimeType = fileInfo.getMimeType();
					// The new item keeps the path and metadata but carries the extended name,
					// which becomes the remote name below.
					FileEntry directoryFile = new DocumentFileItem(displayPath, typedFileName, lastModified, fileSize, fileType, fileIcon, directory, mimeType);
					fileInfo = directoryFile;
				}
			}
			Iterator iterator = listeners.iterator();
			while (iterator.hasNext())
			{
				TransferListener listener = (TransferListener) iterator.next();
				listener.onFileStart(fileInfo, fileInfo.getSize());
			}
			Log.i(logTag2, "Upload started: " + fileInfo.getPath());
			try
			{
				String remoteFileName = null;
				String addRelativePath = (String) sessionOptions.get("relativefilename");
				//Should we change directories after each upload?
				if (addRelativePath != null && addRelativePath.equalsIgnoreCase("true"))
				{
					String currentFolderName = (String) sessionOptions.get("account");
					String cwd = null;
					if (currentFolderName != null && !currentFolderName.equals("") && !currentFolderName.equals("/"))
					{
						cwd = "/" + currentFolderName;
					}
					else
					{
						cwd = "/";
						if (currentUrl != null && currentUrl.toLowerCase().startsWith("smb://"))
						{
							if ((fileInfo.getType()==1))
							{
								currentDirectory = client.getCurrentDirectory();
							}
						}
					}
					String cwdPath = currentDirectory + cwd;
					cwdPath = BuildInfoHelper.collapseSlashes(cwdPath);
					// The CWD text goes through sendCommands before the call, and the client's
					// status lines go through it after.
					sendCommands(new String[]
					{ "CWD " + cwdPath }, false);
					boolean ok = client.changeDirectory(cwdPath);
					sendCommands(client.getStatusArray(), true);
					if (!ok)
					{
						throw cwdError(cwdPath);
					}
					else if (!(fileInfo.getType()==1) && rootFile != null && rootFile.getDisplayPath() != null && !rootFile.getDisplayPath().equals(""))
					{
						int startIndex = rootFile.getDisplayPath().length();
						int endIndex = fileInfo.getDisplayPath().length();
						String iterateFolders = fileInfo.getDisplayPath().substring(startIndex, endIndex);
						relativePath = iterateFolders;
						int fullPathLen = iterateFolders.length();
						int fileNameLen = fileInfo.getName().length();
						if (fullPathLen > fileNameLen)
						{
							String keepFolders = iterateFolders.substring(0, fullPathLen - fileNameLen - 1);
							keepFolders = keepFolders.replace(File.separatorChar, '/');
							String subfolderPath = keepFolders;
							if (currentUrl != null && currentUrl.toLowerCase().startsWith("smb://"))
							{
								subfolderPath = currentDirectory + cwd + "/" + keepFolders;
							}
							subfolderPath = BuildInfoHelper.collapseSlashes(subfolderPath);
							sendCommands(new String[]
							{ "CWD " + subfolderPath }, false);
							ok = client.changeDirectory(subfolderPath);
							sendCommands(client.getStatusArray(), true);
							if (!ok)
							{
								// Create sub-folders
								createDirectories(client, subfolderPath, null);
							}
						}
					}
				}
				remoteFileName = fileInfo.getName();
				// With chmodMode set, the remote name comes from buildFileName with index 0.
				if (chmodMode != null)
				{
					remoteFileName = buildFileName(0, remoteFileName, chmodMode);
				}
				long length = -1;
				//Check resume option
				long resumeIndex = -1;
				String resumeCommand = null;
				// With "resume" on, the remote name is listed first. A shorter remote file sets
				// resumeIndex to its size, no match sets length to -404, which skips the conflict
				// search below, and an equal or larger remote file leaves resumeIndex at -1.
				if (preferences.getProperty("resume") != null && !preferences.getProperty("resume").equalsIgnoreCase("false"))
				{
					sendCommands(new String[]
					{ "LIST " + remoteFileName }, false);
					RemoteFile[] files = client.listEntries(remoteFileName);
					sendCommands(client.getStatusArray(), true);
					if (isConnected())
					{
						throw transferError(remoteFileName);
					}
					else if (files != null && files.length > 0)
					{
						length = files[0].getSize();
						if (length < fileInfo.getSize())
						{
							resumeIndex = length;
							resumeCommand = (String) sessionOptions.get("resumecommand");
						}
					}
					else
					{
						length = -404;
					}
				}
				String overwrite = overwriteMode;
				// Conflict search, used when overwriteMode is set but not "true", no resume is
				// pending, and the remote file was not found absent. A size already known from the
				// resume listing counts as a conflict without NLST, so the first candidate is
				// buildFileName index 1; later candidates are checked with NLST, and the first
				// free name wins. A null candidate skips the file.
				if (overwrite != null && !overwrite.equalsIgnoreCase("true") && resumeIndex == -1 && length != -404)
				{
					boolean found = false;
					int index = 1;
					String testFileName = remoteFileName;
					String[] fileNames = null;
					while (!found)
					{
						fileNames = null;
						if (length < 0)
						{
							sendCommands(new String[]
							{ "NLST " + testFileName }, false);
							fileNames = client.listNames(testFileName);
							sendCommands(client.getStatusArray(), true);
							if (isConnected())
							{
								throw transferError(testFileName);
							}
						}
						if ((fileNames == null || fileNames.length <= 0) && length < 0)
						{
							found = true;
							remoteFileName = testFileName;
							break;
						}
						else
						{
							testFileName = buildFileName(index, remoteFileName, chmodMode);
							index++;
						}
						if (testFileName == null)
						{
							break;
						}
						if (length > -1)
						{
							length = -1;
						}
					}
					if (testFileName == null)
					{
						return; // Skip file
					}
				}
				// The wrapped stream is kept in the field so cancel() can close it mid-transfer.
				inputStream = preferences.createInputStream(fileTree.openInputStream(fileInfo), listeners);
				// For a local 1000-byte file with 400 bytes already remote, 400 bytes are skipped
				// locally and REST 400 is sent, so 600 bytes go up; totalBytes stays -1 when not
				// resuming.
				if (resumeIndex > 0 && resumeIndex < fileInfo.getSize())
				{
					inputStream.skip(resumeIndex);
					sendCommands(new String[]
					{ "REST " + resumeIndex }, false);
					sendCommands(client.getStatusArray(), true);
				}
				totalBytes = resumeIndex;
				boolean success = false;
				// A "resumecommand" of "append" stores through client.storeFile; every other case
				// goes through client.uploadFile.
				if (resumeCommand != null && resumeCommand.equalsIgnoreCase("append"))
				{
					sendCommands(new String[]
					{ "APPE " + remoteFileName }, false);
					success = client.storeFile(remoteFileName, inputStream, fileInfo, sessionOptions);
				}
				else
				{
					sendCommands(new String[]
					{ "STOR " + remoteFileName }, false);
					success = client.uploadFile(remoteFileName, inputStream, fileInfo, sessionOptions);
				}
				inputStream.close();
				inputStream = null;
				final String statusMessage = client.getStatus();
				DebugLog.log(logTag2, statusMessage);
				sendCommands(client.getStatusArray(), true);
				// An IOException after a cancel is routed into the catch below, which reports
				// onCancelled.
				if (cancelled)
				{
					throw new IOException();
				}
				else if (!success)
				{
					throw transferError(remoteFileName);
				}
				else
				{// Update Chmod
					String chmod = (String) sessionOptions.get("chmodafterupload");
					if (chmod != null && chmod.length() > 0)
					{
						// A value that parses to -1 skips the chmod step.
						int mode = (int) SMBTransfer.parseLongOrDefault(chmod);
						if (mode != -1)
						{
							chmod(client, remoteFileName, mode);
							String chmodMsg = "Cannot chmod " + mode + " on " + remoteFileName;
							Log.e(logTag2, chmodMsg);
						}
					}
				}
			}
			// Handle exceptions
			catch (Exception ex)
			{
				Log.i(logTag2, ex.getMessage(), ex);
				closeInputStream();
				if (cancelled)
				{
					ClientPool.getInstance().release(client);
				}
				if (!cancelled)
				{
					if (ex instanceof TransferException)
					{
						throw (TransferException) ex;
					}
					else
					{
						throw new TransferException(ex);
					}
				}
				else
				{
					iterator = listeners.iterator();
					while (iterator.hasNext())
					{
						TransferListener listener = (TransferListener) iterator.next();
						listener.onCancelled();
					}
					Log.i(logTag2, "Upload Cancelled");
					throw new TransferException(ex);
				}
			}
			catch (Throwable thr)
			{
				// Errors that are not Exceptions are rethrown as a TransferException carrying only
				// the message.
				Log.e(logTag2, thr.getMessage(), thr);
				closeInputStream();
				throw new TransferException(thr.getMessage());
			}
			// "initial" records the entry passed to uploadFile (for example the folder, not its
			// archive); "true" only logs.
			String selectedFullName = (String) sessionOptions.get("selectedfullfilename");
			if (selectedFullName != null && (selectedFullName.equalsIgnoreCase("true") || selectedFullName.equalsIgnoreCase("initial")))
			{
				final String selectedFullMsg = "selectedfullfilename : " + selectedFullName;
				DebugLog.log(logTag2, selectedFullMsg);
				if (selectedFullName.equalsIgnoreCase("initial"))
				{
					if (currentFile != null)
					{
						fileInfo = currentFile;
					}
				}
			}
			// With "notifyrelativefilename" set to "true", a File built from relativePath is
			// recorded instead, and nothing is recorded when relativePath is null; listeners get
			// onFileCompleted in both cases.
			String relativeFile = (String) sessionOptions.get("notifyrelativefilename");
			if (relativeFile == null || !relativeFile.equalsIgnoreCase("true"))
			{
				uploadedFiles.add(fileInfo);
			}
			else
			{
				final String relativeMsg = "notifyrelativefilename : " + relativePath;
				DebugLog.log(logTag2, relativeMsg);
				if (relativePath != null)
				{
					uploadedFiles.add(new File(relativePath));
				}
			}
			iterator = listeners.iterator();
			while (iterator.hasNext())
			{
				TransferListener listener = (TransferListener) iterator.next();
				listener.onFileCompleted(fileInfo);
			}
			Log.i(logTag2, "Upload completed");
		}
	}
}
