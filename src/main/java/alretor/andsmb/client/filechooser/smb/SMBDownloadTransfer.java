/*
 * Downloads files and directory trees from an SMB share into a local target folder, either inline
 * or on a background thread started by onDone. run() reads the target folder from sessionHandle,
 * reports the selection to listeners and connects. It then sends each selected entry to
 * downloadFile, or to downloadDirectory, which walks the remote tree and calls downloadFile for
 * each file. downloadFile wraps transferFile with retries and a single reconnect on
 * closed-resource errors, while transferFile maps the remote path to a local one, copies the bytes
 * and notifies listeners. The stream fields and the cancelled flag are shared with cancel(), which
 * may be called from another thread while a copy runs.
 */
package alretor.andsmb.client.filechooser.smb;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import alretor.transfer.client.filechooser.local.LocalTFileSystem;
import alretor.transfer.client.smb.SMBTransfer;

import unnamed.ClientPool;
import unnamed.ProgressInputStream;
import unnamed.TransferException;
import unnamed.TransferListener;
import unnamed.ActionRegistry;
import unnamed.BuildVersion;
import unnamed.FileEntry;
import unnamed.DebugLog;
import unnamed.DocumentFileItem;
import unnamed.BuildInfoHelper;
import unnamed.RemoteFile;

/**
 * Works on fields from its superclass chain (client, listeners, preferences, sessionParams,
 * selectedFiles, maxDepth, retryCount, cancelled); run() is the entry point and resets the per-run
 * fields before any download starts.
 */
public class SMBDownloadTransfer extends SMBTransfer implements Runnable {
    private static final String CLASSNAME = "alretor.andsmb.client.filechooser.smb.SMBDownloadTransfer";

    /**
     * Streams of the file being copied; cancel() and closeStreams() close them from outside
     * transferFile, so they are fields rather than locals.
     */
    public ProgressInputStream inputStream = null;
    public OutputStream outputStream = null;
    /**
     * Entries later passed to onCompleted; recreated at the start of every run(), so it is null
     * before the first run.
     */
    public ArrayList downloadedFiles = null;
    /**
     * Local entry being written, set only once the remote stream is open and cleared at the start
     * of each downloadFile call.
     */
    public FileEntry currentFile = null;
    /**
     * Local destination root, taken from sessionHandle in run(); relative paths computed in
     * transferFile are resolved under it.
     */
    public FileEntry targetFolder = null;

    public SMBDownloadTransfer() {
        this.cancelled = false;
    }

    /**
     * Splits on both forward and back slashes and trims each segment, so "a/../b" and "a/ .. /b"
     * both return true while "a/..b" returns false; null returns false.
     */
    private static boolean hasParentSegment(String relPath) {
        if (relPath == null) {
            return false;
        }
        String[] parts = relPath.split("[/\\\\]");
        for (int i = 0; i < parts.length; i++) {
            if (parts[i].trim().equals("..")) {
                return true;
            }
        }
        return false;
    }

    /**
     * Falls back to the path when the name is null or empty, so log lines always show some
     * identifier for the entry.
     */
    public static String displayName(FileEntry entity) {
        String name = entity.getName();
        if (name != null && name.length() > 0) {
            return name;
        }
        return entity.getPath();
    }

    /**
     * Downloads files from the server.
     */
    @Override
    public final void onDone() {
        // When followLinks is true the download runs on a new thread named SMBDOWNLOAD and onDone
        // returns at once; otherwise run() executes on the caller's thread and blocks it until
        // every file is done.
        if (followLinks) {
            // Run in a separate thread
            Thread thread = new Thread(this, "SMBDOWNLOAD");
            thread.start();
        } else {
            DebugLog.debug(CLASSNAME, "Not threaded");
            run();
        }
    }

    /**
     * Select files of a directory
     */
    @Override
    public final ArrayList selectFiles() {
        // Select files recursively
        ArrayList selectedFiles = new ArrayList();
        // Flattens the selection into plain files: directories (type 1) are expanded through
        // collectFiles starting at depth 0, other entries are added as they are. An empty or null
        // selection yields an empty list, never null.
        ArrayList sel = (ArrayList) this.selectedFiles;
        if (sel != null && sel.size() > 0) {
            int ls = sel.size();
            for (int i = 0; i < ls; i++) {
                FileEntry file = (FileEntry) sel.get(i);
                if (file.getType() == 1) {
                    collectFiles(file, selectedFiles, 0, maxDepth);
                } else {
                    selectedFiles.add(file);
                }
            }
        }
        return selectedFiles;
    }

    /**
     * Cancels the current operation.
     */
    @Override
    public final void cancel() {
        // Every call counts in errorCount, and the fifth call clears all transfers in
        // ActionRegistry. run() resets the count to 0.
        DebugLog.debug(CLASSNAME, "[" + Thread.currentThread().getName() + "] Cancel hits: " + errorCount);
        // The flag is set before the streams are closed, so if closing makes transferFile's read
        // or write fail on the other thread, its catch block already sees cancelled and takes the
        // cancel branch.
        cancelled = true;
        errorCount++;
        if (errorCount >= 5) {
            ActionRegistry.getInstance().clearAll();
        }
        closeStreams();
    }

    /**
     * Recursively finds selected files in the directory
     *
     * @param dir
     * @param inFiles
     */
    @Override
    public final void collectFiles(FileEntry dir, ArrayList inFiles, long depth, long maxDepth) {
        // Cancellation is checked on entry to each directory, so a cancel stops deeper recursion
        // while files already listed at this level are still added.
        if (cancelled) {
            return;
        }
        List files = fileTree.listFiles(dir);

        if (files != null && files.size() > 0) {

            int ls = files.size();

            FileEntry file;

            for (int i = 0; i < ls; i++) {

                file = (FileEntry) files.get(i);

                // A negative maxDepth means no limit. Otherwise a subdirectory is entered only
                // while the new depth stays within maxDepth: with maxDepth 0 only files directly
                // inside the selected directory are collected, with maxDepth 1 files one level
                // further down are included too.
                if (file.getType() == 1) {
                    // Directory
                    if (maxDepth > -1) {
                        long newDepth = depth + 1;
                        if ((newDepth) <= maxDepth) {
                            collectFiles(file, inFiles, newDepth, maxDepth);
                        }
                    } else {
                        collectFiles(file, inFiles, depth + 1, maxDepth);
                    }
                } else {
                    // File
                    // Collect file
                    inFiles.add(file);
                }
            }
        }
    }

    /**
     * Each stream is closed in its own try so a failure on the input side still closes the output;
     * the fields are not nulled here, which releaseAttempt and run() do themselves.
     */
    public final void closeStreams() {
        // Close streams
        try {
            if (this.inputStream != null) {
                this.inputStream.close();
            }
        } catch (IOException ioe) {
            Log.d(CLASSNAME, ioe.getMessage(), ioe);
        }
        try {
            if (this.outputStream != null) {
                this.outputStream.close();
            }
        } catch (IOException ioe) {
            Log.d(CLASSNAME, ioe.getMessage(), ioe);
        }

    }

    /**
     * Turns a remote path string into a RemoteFile by changing into its parent directory and
     * matching the last segment against that directory's listing; returns null when nothing
     * matches or the match is "." or "..".
     */
    public final RemoteFile resolveRemoteFile(String remotePath) throws TransferException {
        // Resolve rootdir if necessary
        String useAccount = (String) this.sessionParams.get("accountpwd");
        // With accountpwd "true" the server's working directory is looked up once and cached in
        // currentDirectory, becoming "" when the client reports none, so later calls reuse it.
        if (useAccount != null && useAccount.equalsIgnoreCase("true")) {
            // Get current working directory
            sendCommands(new String[]{"PWD "}, false);
            if (currentDirectory == null) {
                currentDirectory = client.getCurrentDirectory();
            }
            if (currentDirectory == null) {
                currentDirectory = "";
            }
            String[] msg = client.getStatusArray();
            sendCommands(msg, true);
        }

        String acc = (String) this.sessionParams.get("account");
        // Normalises the account to a leading-slash form: "share" becomes "/share", while null, ""
        // and "/" all become "/".
        if (acc != null && (!acc.equals("")) && (!acc.equals("/"))) {
            acc = "/" + acc;
        } else {
            acc = "/";
        }

        // Resolve file
        String path = "";
        String filename = remotePath;
        // Splits at the last slash: "docs/sub/a.txt" gives path "docs/sub/" and filename "a.txt";
        // a path with no slash leaves path empty and the whole string as filename.
        int idx = filename.lastIndexOf("/");
        if (idx > 0) {
            path = filename.substring(0, idx + 1);
        }
        filename = filename.substring(path.length(), filename.length());

        String cwd = path;
        if (!(path.equals("") || path.equals("/"))) {
            cwd = "/" + path;
        }

        // Example: currentDirectory "", acc "/share" and path "docs/" give "" + "/share" +
        // "/docs/", which stays "/share/docs/" after repeated slashes are collapsed.
        cwd = currentDirectory + acc + cwd;
        cwd = BuildInfoHelper.collapseSlashes(cwd);

        sendCommands(new String[]{"CWD " + cwd}, false);
        boolean changed = client.changeDirectory(cwd);
        // Now handle the command reply from the server:
        String[] msg = client.getStatusArray();
        sendCommands(msg, true);
        // The status reply is forwarded before this check, so it is sent even when the directory
        // change fails.
        if (!changed) {
            throw new TransferException("Cannot change directory");
        }

        RemoteFile[] files;
        RemoteFile file = null;
        int type = -1;
        try {

            files = this.client.listEntries(cwd);

            if (files != null && files.length > 0) {
                for (int i = 0; i < files.length; i++) {
                    file = files[i];
                    String fname = file.getName();
                    // Directory names may carry a trailing slash in the listing, so it is dropped
                    // before comparing with the requested name; on no match file is reset to null
                    // and the method ends up returning null.
                    if (file.getType() == 1 && fname.endsWith("/")) {
                        fname = fname.substring(0, fname.length() - 1);
                    }
                    if (fname.equals(filename)) {
                        break;
                    } else {
                        file = null;
                    }
                }
            }
            if (file != null) {
                String pathName;
                // Directory results get a path prefixed with the account, while plain files keep
                // the path relative to it; an entry of any other type is returned with a null path
                // and type -1.
                if (file.getType() == 1) {
                    // FileType DIR
                    type = 1;

                    // Collapse slashes
                    if (acc.endsWith("/")) {
                        pathName = acc + path + file.getName();
                    } else {
                        pathName = acc + "/" + path + file.getName();
                    }

                    pathName = BuildInfoHelper.collapseSlashes(pathName);

                    if (file.getName().equals(".") || file.getName().equals("..")) {
                        return null;
                    }

                } else if (file.getType() == 0) {
                    // FileType FILE
                    type = 0;
                    pathName = path + file.getName();
                    pathName = BuildInfoHelper.collapseSlashes(pathName);
                } else {
                    // Unknown type: no path
                    pathName = null;
                    type = -1;
                }
                RemoteFile ret = new RemoteFile(pathName, file.getName(), file.getLastModified(), file.getSize(), type, null);
                return ret;
            }
        } catch (Exception ex) {
            Log.e(CLASSNAME, ex.getMessage(), ex);
            throw new TransferException(ex);
        }
        return null;
    }

    /**
     * Downloads specified file.
     *
     * @param file
     * @throws TransferException
     */
    public final void downloadFile(FileEntry file) throws TransferException {

        currentFile = null;

        String remotefilepath = file.getPath();

        HashMap props = this.sessionParams;

        // With retryCount above zero, a failed transfer is retried after reconnecting until the
        // attempt counter passes retryCount. Example with retryCount 2 and every try failing:
        // fail, attempt 1, reconnect, fail, attempt 2, reconnect, fail, attempt 3 exceeds 2 and
        // the last error is thrown, so the file is tried three times. Failed reconnects also
        // consume attempts.
        if (retryCount > 0) {
            boolean success = false;
            boolean reconnected = false;
            int attempt = 0;

            while (!success && attempt <= retryCount) {
                try {
                    transferFile(file, props);
                    success = true;
                } catch (TransferException te) {
                    Log.w(CLASSNAME, "SMB download first failure: " + displayName(file), te);
                    // A closed-resource error gets one reconnectAndRetry per call regardless of
                    // the attempt budget; if that retry throws, the exception leaves downloadFile
                    // straight from this catch block with no further attempts.
                    if (!reconnected && isClosedResourceError(te) && !cancelled) {
                        reconnectAndRetry(file, props, te);
                        success = true;
                        reconnected = true;
                        continue;
                    }
                    attempt += 1;
                    // Streams and the smbj handle of the failed try are released before deciding
                    // whether to retry, so nothing from it stays open either way.
                    releaseAttempt(file);

                    if (cancelled || attempt > retryCount) {
                        Log.e(CLASSNAME, "SMB download final file failure: " + displayName(file), te);
                        throw te;
                    }
                    Log.i(CLASSNAME, "Attempt " + attempt + "/" + retryCount);

                    // Disconnect and Try to reconnect
                    boolean sessionRestored = false;

                    while (!sessionRestored) {
                        if (cancelled || attempt > retryCount) {
                            throw te;
                        }
                        try {
                            // The pause before reconnecting is protocolVersion seconds, skipped
                            // when that is zero or negative; an interrupt only cuts the pause
                            // short and the reconnect still happens.
                            int timeout = this.protocolVersion;
                            if (timeout > 0) {
                                Thread.sleep(timeout * 1000);
                            }
                        } catch (InterruptedException ie) {
                            Log.e(CLASSNAME, ie.getMessage(), ie);
                        }
                        try {
                            // connectAsync with true runs before connect; only when both finish
                            // without a TransferException is the session treated as restored and
                            // the outer loop tries the file again.
                            connectAsync(props, true);
                            connect(props);
                            sessionRestored = true;
                        } catch (TransferException ce) {
                            Log.e(CLASSNAME, ce.getMessage(), ce);
                            Log.i(CLASSNAME, "Cannot disconnect and reconnect " + attempt + "/" + retryCount);
                            attempt += 1;
                        }
                    }
                }
            }

        } else {
            // Without a retry budget there is a single attempt plus the one closed-resource
            // reconnect; any other error is rethrown unchanged.
            try {
                transferFile(file, props);
            } catch (TransferException te) {
                Log.w(CLASSNAME, "SMB download first failure: " + displayName(file), te);
                if (isClosedResourceError(te) && !cancelled) {
                    reconnectAndRetry(file, props, te);
                    return;
                }
                Log.e(CLASSNAME, "SMB download final file failure: " + displayName(file), te);
                throw te;
            }
        }
    }

    /**
     * Drops a failed attempt's streams and releases its smbj writer, so that a retry starts clean.
     * The writer is nulled after release so that transferFile's own release step does not run it
     * again.
     */
    public final void releaseAttempt(FileEntry file) {
        closeStreams();
        this.inputStream = null;
        this.outputStream = null;

        // Only RemoteFile entries carry an smbj handle in their file field; errors while closing
        // it are logged and not thrown, so the caller's own error is what propagates.
        if (file instanceof RemoteFile) {
            try {
                RemoteFile tc = (RemoteFile) file;
                Object writer = tc.file;
                if (writer != null && (writer instanceof com.hierynomus.smbj.share.File)) {
                    ((com.hierynomus.smbj.share.File) writer).closeSilently();
                    tc.file = null;
                }
            } catch (Exception ie) {
                Log.e(CLASSNAME, ie.getMessage(), ie);
            }
        }
    }

    /**
     * Makes exactly one more transfer of the file on a new connection: the failed attempt is
     * released, the client is reset with the original error and reconnected. On success the
     * original error is only logged; on failure the new error is rethrown after that attempt is
     * released too.
     */
    public final void reconnectAndRetry(FileEntry file, HashMap props, TransferException te) throws TransferException {
        String displayName = displayName(file);
        Log.w(CLASSNAME, "SMB download failed because SMB resource was closed; reconnecting and retrying once: " + displayName, te);
        releaseAttempt(file);

        resetClient(te);

        try {
            Log.i(CLASSNAME, "SMBJ reconnect attempt before closed-resource download retry: " + displayName);
            connect(props);
            Log.i(CLASSNAME, "SMB reconnect completed; retrying download: " + displayName);
            transferFile(file, props);
            Log.i(CLASSNAME, "Download completed after SMB reconnect retry: " + displayName);
        } catch (TransferException retryException) {
            releaseAttempt(file);
            Log.e(CLASSNAME, "SMB download retry failed after closed-resource recovery: " + displayName, retryException);
            Log.e(CLASSNAME, "SMB download final file failure: " + displayName, retryException);
            throw retryException;
        }
    }

    /**
     * Walks a remote directory with the same depth rules as collectFiles but downloads each file
     * as it is found. A TransferException from any file stops the whole walk and propagates to
     * run(), leaving later files undownloaded.
     */
    public final void downloadDirectory(FileEntry dir, long depth, long maxDepth) throws TransferException {
        if (cancelled) {
            return;
        }
        List files = fileTree.listFiles(dir);

        if (files != null && files.size() > 0) {
            int ls = files.size();
            FileEntry file;

            for (int i = 0; i < ls; i++) {
                file = (FileEntry) files.get(i);
                if (file.getType() == 1) {
                    // Directory
                    if (maxDepth > -1) {
                        long newDepth = depth + 1;
                        if (newDepth <= maxDepth) {
                            downloadDirectory(file, newDepth, maxDepth);
                        }
                    } else {
                        // Maxdepth -1
                        downloadDirectory(file, depth + 1, maxDepth);
                    }
                } else {
                    // File
                    downloadFile(file);
                }
            }
        }
    }

    /**
     * Downloads one remote file to its matching local path, resuming from the local size when
     * allowed. Any failure, cancellation included, ends in a TransferException; on success the
     * result is added to downloadedFiles and listeners are notified.
     */
    public final void transferFile(FileEntry file, HashMap props) throws TransferException {

        // Notify listeners
        FileEntry thefile = file;

        ArrayList listeners = this.listeners;

        int ls = listeners.size();

        TransferListener listener;

        // Notify client for transfer size
        for (int i = 0; i < ls; i++) {
            listener = (TransferListener) listeners.get(i);
            // Only plain files (type 0) trigger onFileStart, with the remote size as the expected
            // total.
            if (file.getType() == 0) {
                listener.onFileStart(file, file.getSize());
            }
        }
        // Transfer bytes count
        int nbread = 0;
        boolean success = false;
        FileEntry resultEntry = null;
        Log.i(CLASSNAME, "Download started: " + file.getPath());

        try {
            FileEntry targetfolder = null;

            String newname = file.getName();
            String chmod = chmodMode;
            if (chmod != null) {
                // When chmodMode is set, the local name comes from buildFileName instead of the
                // remote name.
                newname = buildFileName(0, newname, chmod);
            }

            // Resolve local path
            DebugLog.debug(CLASSNAME, "Target folder " + this.targetFolder);

            targetfolder = this.targetFolder;
            // dataEncoding, set per selected entry in run(), is the remote prefix removed to get
            // the path below the target folder. Example: path "/share/docs/a.txt" with
            // dataEncoding "/share/" leaves "docs/a.txt", whose last segment is then replaced by
            // newname.
            String rpath = file.getPath().substring(dataEncoding.length(), file.getPath().length());

            // Check for target path
            int separatorIndex = rpath.lastIndexOf("/");

            if (separatorIndex > -1) {
                rpath = rpath.substring(0, separatorIndex + 1) + newname;
            } else {
                rpath = newname;
            }

            rpath = BuildInfoHelper.normalizePath(rpath);

            // Any path with a ".." segment is refused before a folder is resolved or a file
            // created; the IOException is wrapped in a TransferException by the catch below.
            if (hasParentSegment(rpath)) {
                throw new IOException("Invalid file path: " + rpath);
            }

            separatorIndex = rpath.lastIndexOf(File.separator);

            // The folder part, such as "docs", is resolved under the target folder and becomes the
            // new target, while rpath keeps only the file name, such as "a.txt".
            if (separatorIndex > -1) {
                newname = rpath.substring(0, separatorIndex);
                rpath = rpath.substring(separatorIndex + 1);
                if (newname.length() > 0) {
                    targetfolder = LocalTFileSystem.resolveFolder(((SMBRemoteTFileSystem) this.fileTree).context, targetfolder, newname);
                    DebugLog.debug(CLASSNAME, "Target folder2 " + targetfolder);
                }
            }

            FileEntry localfile = this.sourceTree.findChild(targetfolder, rpath);

            DebugLog.debug(CLASSNAME, "Find file: " + rpath + " under " + targetfolder.getName() + " is " + localfile);

            long startpos = -1;

            String resume = preferences.getProperty("resume");
            // Resume needs the "resume" preference set to anything but "false" and an existing
            // local file. The remote size comes from a listing of the file name; when the remote
            // file is larger, startpos becomes the local size, otherwise it stays -1.
            if (resume != null && (!resume.equalsIgnoreCase("false")) && localfile != null) {
                // Check size of the file
                // Enable RESUME
                String remotefilepath = file.getName();
                String[] cmds = new String[]{"LIST " + remotefilepath};
                sendCommands(cmds, false);
                RemoteFile[] remotefiles = this.client.listEntries(remotefilepath);
                String[] msg = client.getStatusArray();
                sendCommands(msg, true);
                if (remotefiles != null && remotefiles.length > 0) {
                    RemoteFile remotefile = remotefiles[0];
                    if (remotefile.getSize() > ((DocumentFileItem) localfile).getSize()) {
                        startpos = ((DocumentFileItem) localfile).getSize();
                    }
                }
            }

            // Open streams
            byte[] buffer = new byte[bufferSize];
            // totalBytes starts at the resume offset, or at -1 when there is none.
            totalBytes = startpos;

            // Appends only when the offset lies strictly between zero and the remote size.
            // Example: a local 400 bytes and a remote 1000 bytes append from byte 400 and report
            // 400 as progress; equal sizes or a larger local copy fall through to an overwrite
            // with mode "w".
            if (startpos > 0 && startpos < file.getSize() && localfile != null) {
                // Append to the file
                DebugLog.debug(CLASSNAME, "Appending: " + ((DocumentFileItem) localfile).getName());
                this.outputStream = this.sourceTree.openOutputStream(localfile, "wa");

                // SPECIFY BreakPoint
                String[] cmds = new String[]{"REST " + startpos};
                sendCommands(cmds, false);
                DebugLog.debug(CLASSNAME, client.getStatus());
                // Read the reply
                String[] msg = client.getStatusArray();
                sendCommands(msg, true);

                int l = listeners.size();
                TransferListener listen;

                for (int i = 0; i < l; i++) {
                    listen = (TransferListener) listeners.get(i);
                    // Update byte index
                    listen.onProgress(startpos);
                }
            } else {
                // A missing local file is created empty first so there is an entry to open for
                // writing.
                if (localfile == null) {
                    DebugLog.debug(CLASSNAME, "Creating empty file: " + rpath);
                    localfile = this.sourceTree.createEntry(targetfolder, rpath);
                }
                DebugLog.debug(CLASSNAME, "Overwriting: " + ((DocumentFileItem) localfile).getName());
                this.outputStream = this.sourceTree.openOutputStream(localfile, "w");
            }

            // Request channel
            String[] cmds = new String[]{"RETR " + file.getName()};
            sendCommands(cmds, false);

            // The remote read stream is wrapped by preferences together with the listeners;
            // currentFile is set only after it opens, so a failure in openRead leaves currentFile
            // null.
            this.inputStream = preferences.createInputStream(this.client.openRead(file), listeners);
            // Update output stream
            this.currentFile = localfile;
            // Stream can be cancelled while waiting here....
            while ((nbread = this.inputStream.read(buffer)) >= 0) {
                this.outputStream.write(buffer, 0, nbread);
            }

            // Flush stream
            this.outputStream.flush();

            // Streams are closed and the smbj handle released before the post-transfer steps, so
            // the local file is already closed when the media scanner is called.
            closeStreams();

            // Clear link
            if (file instanceof RemoteFile) {
                RemoteFile tc = (RemoteFile) file;
                Object writer = tc.file;
                if (writer != null && (writer instanceof com.hierynomus.smbj.share.File)) {
                    ((com.hierynomus.smbj.share.File) writer).closeSilently();
                    tc.file = null;
                }
            }

            // Launch MediaScanner
            String mscan = (String) this.sessionParams.get("mediascanner");
            // The media scanner runs unless the mediascanner parameter is "false" or the download
            // was cancelled.
            if ((mscan != null && mscan.equalsIgnoreCase("false")) || this.cancelled) {
                DebugLog.debug(CLASSNAME, "MediaScanner disabled");
            } else {
                // Launch media scanner
                BuildVersion.scanFile(((SMBRemoteTFileSystem) this.fileTree).context.getApplicationContext(), localfile);
            }

            // completeTransfer reports whether the pool finished the transfer for this client; the
            // client's status is forwarded only then.
            boolean updated = ClientPool.getInstance().completeTransfer(this.client);
            if (updated) {
                DebugLog.debug(CLASSNAME, client.getStatus());
                cmds = this.client.getStatusArray();
                sendCommands(cmds, true);
            }

            // Cancellation is checked after the pool step, and a cancelled copy still fails with
            // an empty-message IOException, so the catch below completes the pool transfer again
            // and calls notifyCompleted.
            if (this.cancelled) {
                String failmsg = "";
                throw new IOException(failmsg);
            }

            // This TransferException is also caught by the catch below and wrapped in a new
            // TransferException.
            if (!updated) {
                throw new TransferException("Transfer failed");
            }
            // Managed to reach this point
            success = true;

            String selfn = (String) props.get("selectedfullfilename");
            // With selectedfullfilename "true" or "initial" the entry is always reported;
            // otherwise only plain files (type 0) are, and other types become null.
            if (selfn != null && (selfn.equalsIgnoreCase("true")||selfn.equalsIgnoreCase("initial"))) {
                DebugLog.debug(CLASSNAME, "selectedfullfilename : " + selfn);
            } else {
                if (thefile.getType() != 0) {
                    thefile = null;
                }
            }

            resultEntry = thefile;

        } catch (Exception e) {
            // Every exception, checked or runtime, is logged and rethrown as a TransferException;
            // the pool cleanup and notifyCompleted happen here only when the failure follows a
            // cancel.
            Log.e(CLASSNAME, e.getMessage(), e);
            if (this.cancelled) {
                ClientPool.getInstance().completeTransfer(this.client);
                notifyCompleted();
                Log.i(CLASSNAME, "Download Cancelled");
            }
            throw new TransferException(e);
        }

        if (success) {
            // A null result is left out of downloadedFiles but is still passed to onFileCompleted.
            if (resultEntry != null) {
                this.downloadedFiles.add(resultEntry);
            }
            // Notify listeners
            int l = listeners.size();
            TransferListener listen;

            for (int i = 0; i < l; i++) {
                listen = (TransferListener) listeners.get(i);
                listen.onFileCompleted(resultEntry);
            }
            Log.i(CLASSNAME, "Download completed");
        }

    }

    /**
     * Downloads files from the server.
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public final void run() {
        // Per-run state is reset first, so a cancel or error count from a previous run does not
        // carry over.
        this.cancelled = false;
        errorCount = 0;
        this.downloadedFiles = new ArrayList();

        // Find target folder
        Object target = this.sessionHandle;
        // sessionHandle may be a FileEntry used directly, or anything else cast to a String path
        // and wrapped as a DocumentFileItem; when it is null the previous targetFolder stays.
        if (target != null) {
            if (target instanceof FileEntry) {
                this.targetFolder = (FileEntry) target;
            } else {
                this.targetFolder = new DocumentFileItem(new File((String) target));
            }
        }

        // This list is used only for onFileListReady. The download loop below iterates
        // this.selectedFiles, and onFilesSelected also receives the original selection.
        ArrayList files = (ArrayList) this.selectedFiles;
        String progressbarmode = preferences.getProperty("progress.info");
        // Only the overallprogressbar mode runs the recursive listing of selectFiles before
        // downloading.
        if (progressbarmode != null && progressbarmode.equalsIgnoreCase("overallprogressbar")) {
            files = this.selectFiles();
        }

        int l = listeners.size();
        TransferListener listen;

        for (int i = 0; i < l; i++) {
            listen = (TransferListener) listeners.get(i);
            listen.onFilesScanning(selectedFiles);
        }

        // Notifications are turned off while countItems walks the selection and turned back on
        // before listeners are told the total.
        this.client.setNotifyEnabled(false);

        long total = countItems(selectedFiles, this.maxDepth);

        this.client.setNotifyEnabled(true);

        l = listeners.size();
        for (int i = 0; i < l; i++) {
            listen = (TransferListener) listeners.get(i);
            listen.onFileListReady(files, total);
        }

        // A cancel that arrived during scanning ends the run with notifyCompleted, and no
        // connection is made.
        if (cancelled) {
            notifyCompleted();
        }
        if (!cancelled && files != null && files.size() > 0) {
            try {

                // The check happens inside the try, so a missing target folder reaches listeners
                // as onTransferFailed.
                if (this.targetFolder == null) {
                    throw new TransferException("Target folder is not defined");
                }
                connect(this.sessionParams);

                Iterator it = this.selectedFiles.iterator();
                Object tran;
                String rootDir = (String) this.sessionParams.get("rootdir");

                // Download the files one by one
                while (it.hasNext() && (!cancelled)) {

                    tran = it.next();

                    FileEntry fileEntry = null;
                    String dataenc = "";
                    // Entries may be FileEntry objects or remote path strings; strings are
                    // resolved on the server first, and a missing one aborts the rest of the run.
                    if (tran instanceof FileEntry) {
                        fileEntry = (FileEntry) tran;
                    } else if (tran instanceof String) {
                        // Resolve file BEFORE
                        fileEntry = resolveRemoteFile((String) tran);
                        if (fileEntry == null) {
                            throw new TransferException(tran + " not found");
                        }
                    }
                    // The prefix is the entry's path minus its name, so files keep paths relative
                    // to the selected entry's parent. Example: a selected directory "/share/docs"
                    // gives "/share/", so the file "/share/docs/a.txt" lands at "docs/a.txt" under
                    // the target; a rootdir parameter replaces this prefix.
                    dataenc = fileEntry.getPath().substring(0, fileEntry.getPath().length() - fileEntry.getName().length());
                    dataenc = rootDir != null ? rootDir : dataenc;
                    this.dataEncoding = dataenc;

                    // The loop re-checks cancelled before each entry, so a cancel stops the
                    // remaining selection once the current entry returns.
                    if (fileEntry.getType() == 1) {
                        // Directory selected
                        downloadDirectory(fileEntry, 0, this.maxDepth);
                    } else {
                        // A file selected
                        downloadFile(fileEntry);
                    }
                }

                // Notify listeners
                Iterator itp = listeners.iterator();

                TransferListener listener;

                // onCompleted receives every entry gathered by transferFile during this run.
                while (itp.hasNext()) {
                    listener = (TransferListener) itp.next();
                    listener.onCompleted(this.downloadedFiles);
                }

            } catch (TransferException ex) {
                // After a cancel the failure is expected, so listeners are not told about it.
                if (!this.cancelled) {
                    Iterator itp = listeners.iterator();

                    TransferListener listener;

                    while (itp.hasNext()) {
                        listener = (TransferListener) itp.next();
                        listener.onTransferFailed(ex);
                    }
                    Log.i(CLASSNAME, "Download failed");
                }
            } finally {
                // Streams are closed and dropped whatever happened, and connectAsync is called
                // with false at the end of every run that reached the download step.
                closeStreams();
                this.inputStream = null;
                this.outputStream = null;
                connectAsync(this.sessionParams, false);
            }
        }
    }

}
