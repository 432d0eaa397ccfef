/*
 * Runs one SMB file transfer per command intent. loadSettings merges stored preferences with
 * intent extras. handleCommand then builds a local file system and a remote SMB file system,
 * collects the file list, and drives an upload or download transfer object through
 * prepareSyncTransfer or prepareTransfer. Progress reaches the registered listeners as
 * ServiceState objects, and the shared state's status and action fields decide whether the calling
 * thread waits for the transfer. The creation helpers read the settings field, so loadSettings
 * must run before them; stopping the service itself is left to the ForegroundHost owner.
 */
package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import alretor.andsmb.R;
import alretor.transfer.client.smb.SMBClient;
import alretor.transfer.client.smb.SMBJClient;
import alretor.transfer.client.smb.SMBTransfer;

public abstract class TransferServiceBase {

    /**
     * connectAction names the local file system class and transferAction the remote one.
     * handleCommand compares source and target with these two to choose upload or download.
     */
    public final String connectAction = ActionRegistry.LOCAL_FILE_SYSTEM_CLASS;
    public final String transferAction = ActionRegistry.REMOTE_FILE_SYSTEM_CLASS;

    public static final int IDLE = 0;

    /**
     * Shared run state. waitForAction reads its action under this object's monitor, and both
     * waitForAction and disconnect check its status.
     */
    public final ServiceState state = new ServiceState();
    /**
     * Copy-on-write list, so notifyListeners iterates a snapshot and a listener added or removed
     * during a callback does not throw ConcurrentModificationException.
     */
    public final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
    public final ForegroundHost owner;

    public FileSystem connection = null;
    public ConnectionSettings settings = null;
    public Service service = null;
    /**
     * Set by loadSettings from the concurrency setting: 1 by default, 26 for "2", -1 otherwise.
     * handleCommand starts foreground mode only when it is positive.
     */
    public int foregroundId = 1;

    public NotificationManager notificationManager = null;

    public boolean anonymous = false;

    /**
     * Starts in status 2 with action -1 and no message, transfer or detail. It takes its Service
     * from the owner, so every helper uses the owner's context.
     */
    public TransferServiceBase(ForegroundHost owner) {
        state.message = null;
        state.transfer = null;
        state.detail = null;
        state.status = 2;
        state.action = -1;

        this.owner = owner;
        service = owner.getService();
    }

    /**
     * Fills a transfer for the download direction. targetPath becomes the file tree and sourcePath
     * the source tree, the cancel flag is cleared, and localParent and the selection are stored
     * before onDone is called. cancelable must be an SMBTransfer or the casts throw.
     */
    public static void prepareTransfer(Cancelable cancelable, FileSystem sourcePath, FileSystem targetPath, RemoteFile remoteParent, FileEntry localParent, ArrayList selectedFiles, String name, Intent intent) {
        ((SMBTransfer) cancelable).fileTree = targetPath;
        ((SMBTransfer) cancelable).sourceTree = sourcePath;
        ((SMBTransfer) cancelable).cancelled = false;
        HashMap params = ((SMBTransfer) cancelable).sessionParams;
        String mediaScanner;
        // mediascanner is copied into the session parameters only when the intent, the extra and
        // the parameter map are all non-null.
        if (intent != null && (mediaScanner = intent.getStringExtra("mediascanner")) != null && params != null) {
            params.put("mediascanner", mediaScanner);
        }
        // The sync keys are added only for the name "sync", in any case. handleCommand passes null
        // here, so its downloads never take this branch.
        if (name != null && name.equalsIgnoreCase("sync")) {
            if (params != null) {
                params.put("syncaction", "true");
                String rootDir;
                // rootdir comes from remoteParent.rootDir and is skipped when that is null or
                // empty.
                if (remoteParent != null && (rootDir = remoteParent.rootDir) != null && rootDir.length() > 0) {
                    params.put("rootdir", rootDir);
                }
            }
        }
        ((SMBTransfer) cancelable).sessionHandle = localParent;
        ((SMBTransfer) cancelable).selectedFiles = selectedFiles;
        cancelable.onDone();
    }

    /**
     * Same preparation for the upload direction, with the trees the other way round: sourcePath
     * becomes the file tree and targetPath the source tree.
     */
    public static void prepareSyncTransfer(Cancelable cancelable, FileSystem sourcePath, FileSystem targetPath, FileEntry localParent, DocumentFileItem remoteParentFile, ArrayList selectedFiles, String name) {
        ((SMBTransfer) cancelable).fileTree = sourcePath;
        ((SMBTransfer) cancelable).sourceTree = targetPath;
        ((SMBTransfer) cancelable).cancelled = false;
        if (name != null && name.equalsIgnoreCase("sync")) {
            HashMap params = ((SMBTransfer) cancelable).sessionParams;
            String rootDir;
            if (params != null) {
                params.put("syncaction", "true");
                if (remoteParentFile != null && (rootDir = remoteParentFile.getPath()) != null && rootDir.length() > 0) {
                    params.put("rootdir", remoteParentFile);
                }
            }
        }
        ((SMBTransfer) cancelable).sessionHandle = localParent;
        ((SMBTransfer) cancelable).selectedFiles = selectedFiles;
        cancelable.onDone();
    }

    public final void closeTransferService() {
        DebugLog.log("unnamed.TransferServiceBase", "closeTransferService: notifying destroy for " + this);
        // Sends code 0 with the current state and no transfer. This is the last notification of
        // each handleCommand run, sent from its finally block.
        notifyListeners(new ServiceState(0, state, null));
        DebugLog.log("unnamed.TransferServiceBase", "closeTransferService: parent stopSelf deferred to foreground owner.");
    }

    /**
     * Builds the local file system through the registry from connectAction. The parameter map
     * stays null unless the intent carries smb_cpextension, in which case it holds only
     * cpextension.
     */
    public final FileSystem createConnection(Intent intent, ConnectionSettings settings) {
        String cpExtension;
        HashMap params = null;
        cpExtension = intent.getStringExtra("smb_cpextension");
        if (cpExtension != null) {
            params = new HashMap();
            params.put("cpextension", cpExtension);
        }
        return ActionRegistry.getInstance().createInstance(connectAction, service, params, settings);
    }

    /**
     * Builds the remote file system from settings overlaid by intent extras. Keys without a fixed
     * name travel as paramN/valueN pairs, e.g. param4=domain with value4 holding the domain. url,
     * username, password and encoding extras are also written back into settings, while domain,
     * share, impl and lmhosts extras reach only the map.
     */
    public final FileSystem createSmbConnection(Intent intent, ConnectionSettings settings) {
        String u2;
        String user;
        String pw;
        String domain;
        String shr;
        String impl;
        String enc;
        String lmhosts;
        String extra;
        int status = state.status;
        Context ctx = service;
        // The connect label is sent only while the status is 2, the value the constructor starts
        // with.
        if (status == 2) {
            notifyListeners(new ServiceState(ctx.getString(R.string.toolbar_connect_label), 0));
        }
        HashMap params = new HashMap();
        String url = settings.getUrl();
        u2 = intent.getStringExtra("smb_url");
        if (u2 != null && u2.length() > 0) {
            settings.clearAlias();
            if (!u2.startsWith("alias://")) {
                settings.setUrl(u2);
                url = u2;
            } else {
                String aliasName = u2.substring(8, u2.length());
                if (settings.findAlias(aliasName) != null) {
                    settings.loadAlias(ctx.getSharedPreferences("andsmb", Context.MODE_PRIVATE), aliasName);
                    url = settings.getUrl();
                } else {
                    url = u2;
                    Log.e("unnamed.TransferServiceBase", "Alias not available: " + aliasName);
                }
            }
        }
        if (url != null && url.length() > 0) {
            params.put("url", url);
        }
        // u2 now holds the anonymous flag. "true" in any case turns the user into guest and the
        // domain into an empty string, though a smb_username extra still replaces the guest name.
        u2 = settings.anonymous;
        user = settings.username;
        if (u2 != null && u2.equalsIgnoreCase("true")) {
            user = "guest";
        }
        extra = intent.getStringExtra("smb_username");
        if (extra != null && extra.length() > 0) {
            settings.username = extra;
            user = extra;
        }
        // username and password are always put in the map, as empty strings when unset.
        if (user != null && user.length() > 0) {
            params.put("username", user);
        } else {
            params.put("username", "");
        }
        pw = settings.password;
        extra = intent.getStringExtra("smb_password");
        if (extra != null && extra.length() > 0) {
            settings.password = extra;
            pw = extra;
        }
        if (pw != null && pw.length() > 0) {
            params.put("password", pw);
        } else {
            params.put("password", "");
        }
        params.put("param4", "domain");
        domain = settings.domain;
        if (u2 != null && u2.equalsIgnoreCase("true")) {
            domain = "";
        }
        extra = intent.getStringExtra("smb_domain");
        if (extra != null && extra.length() > 0) {
            domain = extra;
        }
        if (domain == null) {
            domain = "";
        }
        params.put("value4", domain);
        params.put("param5", "share");
        shr = settings.share;
        extra = intent.getStringExtra("smb_share");
        if (extra != null && extra.length() > 0) {
            shr = extra;
        }
        if (shr == null) {
            shr = "";
        }
        params.put("value5", shr);
        params.put("param6", "impl");
        impl = settings.impl;
        extra = intent.getStringExtra("smb_impl");
        if (extra != null && extra.length() > 0) {
            impl = extra;
        }
        if (impl == null) {
            impl = "";
        }
        params.put("value6", impl);
        enc = settings.encoding;
        extra = intent.getStringExtra("smb_encoding");
        if (extra != null && extra.length() > 0) {
            settings.setEncoding(extra);
            enc = extra;
        }
        if (enc != null && enc.length() > 0) {
            params.put("encoding", enc);
        }
        params.put("param8", "");
        params.put("value8", "");
        lmhosts = settings.lmhosts;
        extra = intent.getStringExtra("smb_lmhosts");
        if (extra != null && extra.length() > 0) {
            if (extra.startsWith("file://")) {
                lmhosts = new File(URI.create(extra)).getAbsolutePath();
            } else {
                lmhosts = extra;
            }
        }
        // param8 and value8 stay empty strings unless an lmhosts path is known.
        if (lmhosts != null && lmhosts.length() > 0) {
            params.put("param8", "lmhosts");
            params.put("value8", Uri.fromFile(new File(lmhosts)).toString());
        }
        params.put("param10", "preservelastmodified");
        String present = settings.preserveLastModified;
        params.put("value10", present != null ? present : "");
        params.put("param2", "smbsession");
        present = intent.getStringExtra("smb_session");
        String sessionValue;
        // The session value is "false" only when the extra equals false, ignoring case; any other
        // extra, or none, gives "true".
        if (present != null) {
            sessionValue = present.equalsIgnoreCase("false") ? "false" : "true";
        } else {
            sessionValue = "true";
        }
        params.put("value2", sessionValue);
        params.put("concurrency", "1");
        params.put("param7", "relativefilename");
        params.put("value7", "true");
        params.put("folderdepth", "-1");
        params.put("authentication", "auto");
        // Client options come from the settings field rather than the parameter. impl cannot be
        // null here because it was defaulted to an empty string above.
        ConnectionSettings current = this.settings;
        String domainName = current.wins;
        String timeout = current.connTimeout;
        // "SMBJ" in any case selects SMBJClient; any other value, including empty, selects
        // SMBClient, which also receives baddr.
        if (impl.equalsIgnoreCase("SMBJ")) {
            SMBJClient.configure(domainName, enc, lmhosts, timeout);
        } else {
            SMBClient.configure(domainName, current.baddr, enc, lmhosts, timeout);
        }
        // The registry builds the remote file system from transferAction and the map, and its mime
        // table is loaded before it is returned.
        FileSystem connection = ActionRegistry.getInstance().createInstance(transferAction, ctx, params, settings);
        connection.getMimeTypes().loadMimeTypes(BuildInfoHelper.mimeTypeTable);
        return connection;
    }

    /**
     * Builds a transfer of the given registry id from settings alone, ignoring intent extras, by
     * filling the helper's Properties and passing them to createTransfer. Session on, concurrency
     * 1, relative file names, folder depth -1 and automatic authentication are fixed.
     */
    public final Cancelable createSmbTransfer(String id, ConnectionSettings settings) {
        String sharedName;
        BuildInfoHelper transfer = new BuildInfoHelper();
        String u2 = settings.getUrl();
        Properties props = transfer.properties;
        props.setProperty("url", u2);
        props.setProperty("param2", "smbsession");
        props.setProperty("value2", "true");
        props.setProperty("concurrency", "1");
        props.setProperty("param7", "relativefilename");
        props.setProperty("value7", "true");
        props.setProperty("folderdepth", "-1");
        props.setProperty("authentication", "auto");
        u2 = settings.anonymous;
        String user = settings.username;
        if (u2 != null && u2.equalsIgnoreCase("true")) {
            user = "guest";
        }
        if (user != null && user.length() > 0) {
            props.setProperty("username", user);
        } else {
            props.setProperty("username", "");
        }
        String pw = settings.password;
        if (pw != null && pw.length() > 0) {
            props.setProperty("password", pw);
        } else {
            props.setProperty("password", "");
        }
        props.setProperty("param4", "domain");
        String domain = settings.domain;
        if (u2 != null && u2.equalsIgnoreCase("true")) {
            domain = "";
        }
        if (domain == null) {
            domain = "";
        }
        props.setProperty("value4", domain);
        // The share, impl and lmhosts pairs start as empty strings and are filled only when the
        // setting has a value, so each of those paramN keys always exists.
        props.setProperty("param5", "");
        props.setProperty("value5", "");
        String shr = settings.share;
        if (shr != null && shr.length() > 0) {
            sharedName = "share";
            props.setProperty("param5", sharedName);
            props.setProperty("value5", shr);
        }
        props.setProperty("param6", "");
        props.setProperty("value6", "");
        String impl = settings.impl;
        if (impl != null && impl.length() > 0) {
            sharedName = "impl";
            props.setProperty("param6", sharedName);
            props.setProperty("value6", impl);
        }
        props.setProperty("param8", "");
        props.setProperty("value8", "");
        String lmhosts = settings.lmhosts;
        if (lmhosts != null && lmhosts.length() > 0) {
            props.setProperty("param8", "lmhosts");
            props.setProperty("value8", Uri.fromFile(new File(lmhosts)).toString());
        }
        String encoding = settings.encoding;
        if (encoding != null && encoding.length() > 0) {
            props.setProperty("encoding", encoding);
        }
        props.setProperty("param9", "cpextension");
        String cpExtension = settings.cpExtension;
        // cpextension becomes "true" for any set value other than false, so an empty string also
        // counts. preservelastmodified below needs an explicit true instead.
        if (cpExtension != null && !cpExtension.equalsIgnoreCase("false")) {
            props.setProperty("value9", "true");
        } else {
            props.setProperty("value9", "false");
        }
        props.setProperty("param10", "preservelastmodified");
        pw = settings.preserveLastModified;
        if (pw != null && pw.equalsIgnoreCase("true")) {
            props.setProperty("value10", "true");
        } else {
            props.setProperty("value10", "false");
        }
        // domain is reused for the retry count, which defaults to "0"; the retry delay is always
        // 20.
        domain = settings.retry;
        if (domain != null && domain.length() > 0) {
            props.setProperty("retry", domain);
        } else {
            props.setProperty("retry", "0");
        }
        props.setProperty("retrydelay", "20");
        ConnectionSettings current = this.settings;
        String domainName = current.wins;
        String timeout = current.connTimeout;
        // Here impl may be null, so it is checked before the comparison.
        if (impl != null && impl.equalsIgnoreCase("SMBJ")) {
            SMBJClient.configure(domainName, encoding, lmhosts, timeout);
        } else {
            SMBClient.configure(domainName, current.baddr, encoding, lmhosts, timeout);
        }
        Cancelable cancelable = transfer.createTransfer(id, settings);
        return cancelable;
    }

    /**
     * Rebuilds settings from the stored preferences on every call, then lets each non-empty intent
     * extra overwrite one field; empty extras keep the stored value. Unlike createSmbConnection,
     * an anonymous extra is applied here.
     */
    public final void loadSettings(Intent intent) {
        settings = new ConnectionSettings();
        Context ctx = service;
        settings.load(ctx.getSharedPreferences("andsmb", Context.MODE_PRIVATE));
        String url = settings.getUrl();
        String uRLString = intent.getStringExtra("smb_url");
        if (uRLString != null && uRLString.length() > 0) {
            settings.clearAlias();
            if (!uRLString.startsWith("alias://")) {
                url = uRLString;
            } else {
                String aliasName = uRLString.substring(8, uRLString.length());
                if (settings.findAlias(aliasName) != null) {
                    settings.loadAlias(ctx.getSharedPreferences("andsmb", Context.MODE_PRIVATE), aliasName);
                    url = settings.getUrl();
                } else {
                    url = uRLString;
                    Log.e("unnamed.TransferServiceBase", "Alias not available: " + aliasName);
                }
            }
        }
        // The URL is stored even when it came from a loaded alias, where it was just read back
        // from settings.
        settings.setUrl(url);
        String flag = intent.getStringExtra("smb_anonymous");
        if (flag != null && flag.length() > 0) {
            settings.anonymous = flag;
        }
        flag = intent.getStringExtra("smb_username");
        if (flag != null && flag.length() > 0) {
            settings.username = flag;
        }
        flag = intent.getStringExtra("smb_password");
        if (flag != null && flag.length() > 0) {
            settings.password = flag;
        }
        flag = intent.getStringExtra("smb_domain");
        if (flag != null && flag.length() > 0) {
            settings.domain = flag;
        }
        flag = intent.getStringExtra("smb_share");
        if (flag != null && flag.length() > 0) {
            settings.share = flag;
        }
        flag = intent.getStringExtra("smb_impl");
        if (flag != null && flag.length() > 0) {
            settings.impl = flag;
        }
        flag = intent.getStringExtra("smb_encoding");
        if (flag != null && flag.length() > 0) {
            settings.setEncoding(flag);
        }
        flag = intent.getStringExtra("smb_lmhosts");
        if (flag != null && flag.length() > 0) {
            settings.lmhosts = flag;
        }
        flag = intent.getStringExtra("smb_retry");
        if (flag != null && flag.length() > 0) {
            settings.retry = flag;
        }
        flag = settings.concurrency;
        // Example: concurrency "2" gives 26, "TRUE" or empty gives 1, and "3" gives -1, which
        // keeps handleCommand out of foreground mode.
        foregroundId = 1;
        if (flag != null && flag.length() > 0) {
            flag = settings.concurrency;
            if (!(flag.equalsIgnoreCase("1") || flag.equalsIgnoreCase("true"))) {
                if (flag.equalsIgnoreCase("2")) {
                    foregroundId = 26;
                } else {
                    foregroundId = -1;
                }
            }
        }
    }

    /**
     * Each listener is called in list order on the caller's thread. Null entries are skipped, and
     * a RuntimeException from one listener is logged so the rest still get the state.
     */
    public final void notifyListeners(ServiceState state) {
        Iterator it = listeners.iterator();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            ServiceStateListener listener = (ServiceStateListener) it.next();
            if (listener == null) {
                continue;
            } else {
                try {
                    listener.onStateChanged(state);
                } catch (RuntimeException ex) {
                    Log.w("unnamed.TransferServiceBase", "Transfer listener callback failed; continuing", ex);
                }
            }
        }
    }

    public void onCreate() {
        DebugLog.log("unnamed.TransferServiceBase", "onCreate: " + this);

        // Waits for any holder of the registry lock.
        synchronized (ActionRegistry.getInstance()) {
        }

        // The channel is created only when none with this id exists yet, with low importance.
        notificationManager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager.getNotificationChannel("transfer_notification_channel") == null) {
            NotificationChannel channel = new NotificationChannel("transfer_notification_channel", "Transfer", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Transfer Notifications");
            notificationManager.createNotificationChannel(channel);
        }
    }

    public void onDestroy() {
        DebugLog.log("unnamed.TransferServiceBase", "onDestroy: " + this);
        // Waits for any holder of the registry lock.
        synchronized (ActionRegistry.getInstance()) {
        }
    }

    /**
     * Base hook that only logs; subclasses can override it.
     */
    public void onStartCommand(Intent intent) {
        DebugLog.log("unnamed.TransferServiceBase", "onStartCommand: " + this);
    }

    /**
     * Service start of the older services' delegates.
     * @param intent the command
     * @param flags start flags
     * @param startId start id
     */
    public void onStartCommand(Intent intent, int flags, int startId) {
        onStartCommand(intent);
    }

    /**
     * Runs one command (the older services' name for handleCommand).
     * @param intent the command
     */
    public void handleIntent(Intent intent) {
        handleCommand(intent);
    }

    /** Activity class the older services report to; null until set. */
    public Class activityClass = null;

    /** @return the activity class, or null */
    public Class getActivityClass() {
        return activityClass;
    }

    /** @param activityClass the activity class */
    public void setActivityClass(Class activityClass) {
        this.activityClass = activityClass;
    }

    /** @return the run's state */
    public ServiceState getStatus() {
        // Returns the live state object itself, so callers see later changes to it.
        return state;
    }

    /**
     * Runs one transfer end to end on the caller's thread. The direction comes from command_type.
     * With none, the file list and target entry come from the registry using the filesystemimpl
     * extras. "download" and "upload" read a folder extra plus numbered file extras, and any other
     * command keeps the filesystemimpl extras as given. Whatever happens, the finally block
     * disconnects and sends the close notification.
     */
    public void handleCommand(Intent intent) {
        loadSettings(intent);
        int foregroundId = this.foregroundId;
        Service service = this.service;
        if (foregroundId > 0) {
            owner.startForeground(foregroundId, service);
        }
        connection = createConnection(intent, this.settings);
        int i = 1;
        String source = intent.getStringExtra("filesystemimplsrc");
        String target = intent.getStringExtra("filesystemimpltarget");
        FileEntry localParent = null;
        ArrayList localFiles = new ArrayList();
        String flag = intent.getStringExtra("autocloseconnection");
        // Connections are closed after the run unless autocloseconnection equals false, ignoring
        // case.
        boolean autoCloseConnection = !(flag != null && flag.equalsIgnoreCase("false"));
        flag = intent.getStringExtra("command_type");
        if (flag == null) {
            ActionRegistry registry = ActionRegistry.getInstance();
            List sourceName = registry.getList(source, settings);
            localParent = ActionRegistry.getInstance().getEntry(target, settings);
            if (sourceName != null) {
                Iterator it = sourceName.iterator();
                while (it.hasNext()) {
                    localFiles.add(it.next());
                }
            }
        } else {
            i = 1;
            String commandTransferType = intent.getStringExtra("command_transfer_type");
            DebugLog.log("unnamed.TransferServiceBase", "Command: " + flag);
            if (!flag.equalsIgnoreCase("upload")) {
                if (flag.equalsIgnoreCase("download")) {
                    String localFolder = intent.getStringExtra("local_folder");
                    if (localFolder != null && localFolder.length() > 0) {
                        if (commandTransferType == null || !commandTransferType.equalsIgnoreCase("command_transfer_type_serialized")) {
                            localParent = new DocumentFileItem(new File(localFolder));
                        } else {
                            localParent = BuildInfoHelper.parseFileSpec(service, localFolder);
                        }
                    }
                    // Numbered extras start at remote_file1 and stop at the first missing number.
                    // A gap such as 1, 2 and 4 therefore drops 4 and everything after it.
                    while (true) {
                        String remoteURL = intent.getStringExtra("remote_file" + i);
                        if (remoteURL == null) {
                            break;
                        }
                        if (commandTransferType == null || !commandTransferType.equalsIgnoreCase("command_transfer_type_serialized")) {
                            localFiles.add(remoteURL);
                        } else {
                            localFiles.add(BuildInfoHelper.parseFileSpec(service, remoteURL));
                        }
                        i++;
                    }
                    source = transferAction;
                    target = connectAction;
                }
            } else {
                String remoteFolder = intent.getStringExtra("remote_folder");
                if (remoteFolder != null && remoteFolder.length() > 0) {
                    if (commandTransferType == null || !commandTransferType.equalsIgnoreCase("command_transfer_type_serialized")) {
                        // Plain folder strings are wrapped directly, while serialized ones are
                        // parsed with parseFileSpec; each file below gets the same choice.
                        localParent = new RemoteFile(remoteFolder, remoteFolder, -1L, -1L, 1, null);
                    } else {
                        localParent = BuildInfoHelper.parseFileSpec(service, remoteFolder);
                    }
                }
                while (true) {
                    String localFile = intent.getStringExtra("local_file" + i);
                    if (localFile == null) {
                        break;
                    }
                    if (commandTransferType != null && commandTransferType.equalsIgnoreCase("command_transfer_type_serialized")) {
                        localFiles.add(BuildInfoHelper.parseFileSpec(service, localFile));
                    } else {
                        localFiles.add(localFile);
                    }
                    i++;
                }
                source = connectAction;
                target = transferAction;
            }
        }
        FileSystem transferConnection = null;
        try {
            transferConnection = createSmbConnection(intent, settings);
            if (transferConnection != null) {
                // The result handler casts this object to TransferHandler, so only a subclass
                // implementing it gets past this line without a ClassCastException.
                transferConnection.addListener(new ResultHandler(1, (TransferHandler) this));
            }
            // An upload (local to remote) announces codes 1 and 2, and a download (remote to
            // local) codes 3 and 4. Any other pair builds the connection but runs no transfer.
            if (connectAction.equals(source) && transferAction.equals(target)) {
                String actionName = ActionRegistry.UPLOAD_TRANSFER_CLASS;
                Cancelable currentTransfer = createSmbTransfer(actionName, settings);
                ((SMBTransfer) currentTransfer).addTransferListener(new RemoteFileCallback(this, source, actionName));
                notifyListeners(new ServiceState(1, state, currentTransfer));
                prepareSyncTransfer(currentTransfer, connection, transferConnection, localParent, null, localFiles, null);
                // The thread waits only when the status is 0 after preparation; otherwise the end
                // code follows at once.
                if (state.status == 0) {
                    waitForAction(state);
                }
                notifyListeners(new ServiceState(2, state, currentTransfer));
            } else if (transferAction.equals(source) && connectAction.equals(target)) {
                String actionName = ActionRegistry.DOWNLOAD_TRANSFER_CLASS;
                Cancelable currentTransfer = createSmbTransfer(actionName, settings);
                ((SMBTransfer) currentTransfer).addTransferListener(new RemoteFileCallback(this, source, actionName));
                notifyListeners(new ServiceState(3, state, currentTransfer));
                prepareTransfer(currentTransfer, connection, transferConnection, null, localParent, localFiles, null, intent);
                if (state.status == 0) {
                    waitForAction(state);
                }
                notifyListeners(new ServiceState(4, state, currentTransfer));
            }
        } catch (Exception e) {
            // Any exception is logged and sent as a message with code 1, and the connection is
            // still handled in finally.
            Log.e("unnamed.TransferServiceBase", e.getMessage(), e);
            notifyListeners(new ServiceState(e.toString(), 1));
        } finally {
            disconnect(transferConnection, autoCloseConnection);
            closeTransferService();
        }
    }

    /**
     * handleCommand passes its auto-close choice as the second flag. That flag both fetches the
     * disconnect label and closes the connection; when it is false, nothing is sent and the
     * connection stays open.
     */
    public final void disconnect(FileSystem connection, boolean anonymous) {
        if (connection != null) {
            String disconnectLabel;
            if (anonymous) {
                disconnectLabel = service.getString(R.string.toolbar_disconnect_label);
            } else {
                disconnectLabel = null;
            }
            if (state.status == 2 && disconnectLabel != null && disconnectLabel.length() > 0) {
                notifyListeners(new ServiceState(disconnectLabel, 0));
            }
            if (anonymous) {
                connection.close();
            }
        }
    }

    /**
     * Polls once a second for up to 600 tries, about ten minutes. It stops early when action
     * becomes 1 or 0 or status becomes 2, and returns at once when state is null.
     */
    public final void waitForAction(ServiceState state) {
        try {
            int i = 600;
            int remaining;
            while (true) {
                remaining = i - 1;
                if (i <= 0 || state == null) {
                    break;
                }
                Thread.sleep(1000L);
                int action;
                synchronized (state) {
                    action = state.action;
                }
                if (action == 1) {
                    break;
                }
                synchronized (state) {
                    action = state.action;
                }
                if (action == 0 || state.status == 2) {
                    break;
                }
                i = remaining;
            }
            // remaining falls to -1 when every try is used, which logs the expiry; an interrupt is
            // logged and ends the wait.
            if (remaining <= 0) {
                Log.i("unnamed.TransferServiceBase", "waitForAction expired for (" + this + ")");
            }
        } catch (InterruptedException e) {
            Log.e("unnamed.TransferServiceBase", e.getMessage(), e);
        }
    }
}
