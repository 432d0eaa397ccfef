/*
 * Runs an SMB transfer session on Android. perform reads preferences, builds the extension and
 * size filters, and takes an SMBClient (plain or SMBJ, chosen by the connection settings' impl)
 * from the shared ClientPool. connect and connectClient then open the connection, log in
 * (re-prompting through the caller's Handler when allowed) and change into an account directory,
 * while disconnect and connectAsync close it or keep it open for session reuse. selectFiles,
 * countItems and addToZip walk the remote tree through fileTree, bounded by maxDepth and the
 * cancelled flag, and buildFileName derives target names from the overwrite and rename rules.
 * perform must run before connect, because it sets the client that the connection methods use.
 */
package alretor.transfer.client.smb;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.MalformedURLException;
import java.net.PasswordAuthentication;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import alretor.andsmb.ProgressView;

import unnamed.AuthPromptTask;
import unnamed.Cancelable;
import unnamed.AuthRequest;
import unnamed.BuildInfoHelper;
import unnamed.ClientPool;
import unnamed.ConnectCallback;
import unnamed.ConnectThread;
import unnamed.ActionRegistry;
import unnamed.ConnectionSettings;
import unnamed.FileEntry;
import unnamed.FileFilter2;
import unnamed.FileTypeMap;
import unnamed.DebugLog;
import unnamed.FileSystem;
import unnamed.TransferException;
import unnamed.TransferListener;

/**
 * Abstract base that holds the whole transfer state in public fields, filled in by the caller
 * before perform and connect. Protocol steps are echoed as text commands through sendCommands, and
 * results are reported to TransferListener and ProgressView instances.
 */
public abstract class SMBTransfer implements Cancelable {    

    /**
     * Static, so a positive "buffersize" preference read in perform changes it for every instance
     * in the process, not only this transfer.
     */
    public static int bufferSize = 4096;

    static {
        // connectClient and BuildInfoHelper.createTransfer parse "smb://" URLs: jcifs handles them.
        jcifs.Config.registerSmbURLHandler();
    }
    /**
     * TransferListener instances that receive cancel and failure events; attachProgressView also
     * adds its views here, so views get the same events.
     */
    public ArrayList listeners = null;
    //list of progress view instances
    public ArrayList progressViews = null;
    //list of interceptor objects
    public ArrayList interceptors = null;
    
    /**
     * Fields below use -1 as "not set"; maxFiles and maxDepth in particular mean "no limit" at -1,
     * as selectFiles, collectFiles, countFilesRecursive and addToZip check for that value.
     */
    public Object sessionHandle = null;
    /**
     * Passed with readTimeout into the include and exclude FileFilter2 instances built in perform.
     */
    public long connectTimeout = -1;
    public long readTimeout = -1;
    public long maxFiles = -1;    
    
    /**
     * Depth bound for directory recursion: the root directory is depth 0, and a subdirectory is
     * entered only while its depth stays at or below this value; -1 recurses without limit.
     */
    public long maxDepth = -1;
    public long maxRetries = -1;
    public int retryCount = 0;
    public int protocolVersion = 2;
    public String remoteHost = null;
    /**
     * First argument of the include filter built in perform.
     */
    public String remotePath = null;
    /**
     * When non-empty, perform builds excludeFilter from it; when null or empty, excludeFilter
     * stays null.
     */
    public String pathFilter = null;
    public String accountName = null;
    public long lastModified = -1;
    public HashMap sessionParams = null;
    
    /**
     * Character encoding used for the control connection.
     */
    public String controlEncoding = null;
    /**
     * Settings read by perform: preferences supplies "buffersize" and "concurrency", and request
     * supplies the client library name and the pool key.
     */
    public String dataEncoding = null;
    public FileEntry rootFile = null;
    
    public BuildInfoHelper preferences = null;
    public ConnectionSettings request = null;
    
    /**
     * Built in perform; selectFiles reads its extension lists, size bounds and hidden-file flag.
     */
    public FileFilter2 includeFilter = null;    
    public FileFilter2 excludeFilter = null;    
    
    /**
     * Source of directory listings and input streams for collectFiles, countFilesRecursive and
     * addToZip; must be set before any of them runs.
     */
    public FileSystem fileTree = null;
    public FileSystem sourceTree = null;
    
    public boolean followLinks = true;
    public long totalBytes = -1;
    public int progressCount = 0;
    //caller context
    public Context context = null;
    //caller handler
    public Handler handler = null;
    //selected file list
    public List selectedFiles = null;
    /**
     * perform requires at least one entry here and takes the first as currentUrl; connectClient
     * may replace that with a "url" parameter.
     */
    public ArrayList urls = null;
    public URL url = null;
        
    public String serverUrl = null;
    /**
     * When null or "abort", selectFiles throws on the first entry that fails a filter; any other
     * value makes it drop such entries silently.
     */
    public String errorAction = null;
    public String chmodMode = null;
    /**
     * Consulted by buildFileName only when the index is above zero: "false", "indexrename" and
     * "timerename" are recognised, and any other value yields a null name.
     */
    public String overwriteMode = null;
    //authentication prompt mode, "auto" enables prompting
    public String authMode = null;
    /**
     * Extension list text handed to both FileFilter2 constructors in perform.
     */
    public String filterExtensions = null;
    public String username = null;
    public String password = null;
    //custom class name
    public String customClassName = null; 
    
    public final String logTag1 = SMBTransfer.class.getName();
    /**
     * Set in perform from the pool; connect, disconnect, resetClient and isConnected all work on
     * this instance.
     */
    public SMBClient client = null;
    public String currentUrl = null;
    /**
     * Remote working directory captured by the "accountpwd" step in connectClient; the account
     * path is built by appending to it, so it starts as an empty string rather than null.
     */
    public String currentDirectory = null;    
    //cancel flag. value true means task must exit
    public boolean cancelled = false;
    public int errorCount = 0;
    
    /**
     * Loaded with the MIME type table at construction, so it is ready before perform runs.
     */
    public FileTypeMap connectionConfig = null;
    
    /**
     * Initialises the lists and the default control encoding; filters, file tree and request stay
     * null until perform or the setters fill them.
     */
    public SMBTransfer()
    {
        this.listeners = new ArrayList();
        new ArrayList();
               
        this.progressViews = new ArrayList();
        new ArrayList();
        
        this.interceptors = new ArrayList();
        new ArrayList();
        
        // ISO-8859-1 maps each byte to one character, so this default can carry any byte value of
        // a name.
        this.controlEncoding = "ISO-8859-1";
        
        this.includeFilter = null;
        this.excludeFilter = null;
                
        this.fileTree = null;
        this.request = null;
        
        this.connectionConfig = new FileTypeMap();
        // Fills connectionConfig from the shared MIME table in BuildInfoHelper.
        this.connectionConfig.loadMimeTypes(BuildInfoHelper.mimeTypeTable);
    }
    
          
    /**
     * Parse long value.
     * @param value String
     * @return long
     */
    public static long parseLongOrDefault(String value)
    {
        // Returns -1 both for null and for text that is not a long, so a caller cannot tell
        // "missing" or "invalid" from an actual -1; "755" gives 755 and " 7" gives -1 because
        // Long.parseLong does not trim.
        long ul=-1;
        if (value==null)  return -1;
        try 
        {       
            ul=Long.parseLong(value);
            return ul;
        }
        catch(NumberFormatException nfe)
        {
            DebugLog.debug("alretor.transfer.client.smb.SMBTransfer","Cannot parse "+value+" "+nfe.getMessage());
            return -1;
        }
                
    }
    
    /**
     * Set handler.
     * @param hdl Handler
     */
    public void setHandler(Handler hdl) {
        this.handler = hdl;
        
        // Logs the calling thread's name so the logs show which thread installed the handler that
        // authenticate later posts prompts to.
        DebugLog.debug(logTag1,"Handler: "+hdl+" Thread: "+Thread.currentThread().getName()+" Object: "+this);                
    }

    /**
     * Set ConnectionSettings.
     * @param cr connection settings
     */    
    public final void setRequest(ConnectionSettings cr) {
        // The request must be set before perform, which reads its impl and derives the pool key
        // from it.
        this.request = cr;
    }
    
    /**
     * Set context.
     * @param cr
     */    
    public void setContext(Context cr) {
        // authenticate prompts only when both this context and the handler are set; otherwise it
        // returns null.
        this.context = cr;
    }
    
    /**
     * Connect.
     * @param params HashMap
     * @throws TransferException
     */
    
    public final void connect(HashMap params)
        throws TransferException
    {        
        // With "smbsession" equal to "true" the existing client is reused; when client is still
        // null this branch does nothing, so perform must have run first for a connection to
        // happen.
        if(params.get("smbsession") != null && params.get("smbsession").equals("true"))
        {
            //Reuse session
            if(this.client != null)
            {
                // A client the pool marks inactive (new, disconnected or reset) gets a full
                // connect and login before it is marked active.
                if(!ClientPool.getInstance().isActive(this.client))
                {
                    this.connectClient(params);
                    ClientPool.getInstance().setActive(this.client,true);
                }
                else
                {
                    //check if still connected
                    try
                    {
                        // A pooled client marked active is probed with keepAlive, bracketed by the
                        // NOOP echo and the status reply, before being trusted.
                        this.sendCommands(new String[] {"NOOP"}, false);
                        this.client.keepAlive();
                        this.sendCommands(this.client.getStatusArray(), true);
                    }
                    catch(Exception e)
                    {
                        // A closed-resource failure resets the client and reconnects straight
                        // away, skipping the DISCONNECT cleanup below, which would run on a
                        // session that is already closed.
                        if (this.isClosedResourceError(e))
                        {
                            Log.w(logTag1, "SMBJ closed resource detected during connection preflight; fast reconnecting.", e);
                            // resetClient also marks the client inactive in the pool;
                            // connectClient then opens a new session and the next line marks it
                            // active again.
                            this.resetClient(e);
                            Log.i(logTag1, "SMBJ reconnect attempt after closed-resource preflight failure.");
                            this.connectClient(params);
                            ClientPool.getInstance().setActive(this.client, true);
                            Log.i(logTag1, "SMBJ reconnect succeeded after closed-resource preflight failure.");
                            return;
                        }
                        //send close command to clean up
                        try
                        {
                            
                            // For any other probe failure the stale session is closed first;
                            // errors during this cleanup are only logged so the reconnect below
                            // still runs.
                            this.sendCommands(new String[] {"DISCONNECT"}, false);
                            this.client.disconnect();
                            this.sendCommands(this.client.getStatusArray(), true);
                        }
                        catch(Exception e2)
                        {
                            Log.e(logTag1,"Cannot clean up",e2);
                        }
                        //get again
                        this.connectClient(params);
                        ClientPool.getInstance().setActive(this.client,true);
                    }            
                }
            }
        }
        else
        {
            // Without session reuse every call connects and logs in again, even if the client was
            // already connected.
            this.connectClient(params);
            ClientPool.getInstance().setActive(this.client,true);
        }
    }

    
    /**
     * Disconnect, using a separate thread when called from the main thread.
     * @param params HashMap
     * @param ongoing boolean
     */
    public final void connectAsync(HashMap params, boolean ongoing)        
    {
        // On the main looper's thread the work is handed to a ConnectThread built from this
        // transfer, params and ongoing; on any other thread disconnect runs synchronously in the
        // caller.
        if(Looper.getMainLooper().getThread() == Thread.currentThread())
        {
            ConnectThread ct = new ConnectThread(this,params,ongoing);
            ct.start();
        }
        else
        {
        //If current working thread, then do direct call
            this.disconnect(params,ongoing);
        }
         
    }
    
    /**
     * Prepares the transfer without opening a connection: builds filters, applies pool and buffer
     * preferences, chooses currentUrl and assigns client. Throws when urls is empty; a failing
     * custom class is only logged.
     */
    @Override
    public void perform() throws TransferException 
    {
        String tmpString = null;        
        //Parse filters
        this.includeFilter = new FileFilter2(this.remotePath,this.remoteHost,this.connectTimeout,this.readTimeout,this.filterExtensions); 
      
        if(this.pathFilter != null && this.pathFilter.length() > 0)
        {
            // The exclude filter is built from pathFilter in place of the remote path, with no
            // host, and the same timeouts and extension list as the include filter.
            this.excludeFilter = new FileFilter2(this.pathFilter,null,this.connectTimeout,this.readTimeout,this.filterExtensions);               
        }
       
        tmpString = this.preferences.getProperty("buffersize");            
        // parseLongOrNegative is used so a missing or non-numeric preference leaves the default of
        // 4096 unchanged.
        int bs = (int)BuildInfoHelper.parseLongOrNegative(tmpString);
        if(bs > 0)
        {
            // Writes the static field, so the value is shared with other SMBTransfer instances.
            this.bufferSize = bs;
            DebugLog.debug(logTag1,"buffersize="+this.bufferSize);
        }
        
        //Initialize custom class
        if(this.customClassName != null)
        {
            // Loads customClassName reflectively and calls its one-argument constructor taking the
            // preferences helper; any exception, including a missing class or constructor, is
            // logged and perform carries on.
            try
            {
                Class customClass = Class.forName(this.customClassName);
                Constructor customClassConstructor = customClass.getConstructor(
                        new Class[]{BuildInfoHelper.class });
                Object customClassInstance = customClassConstructor.newInstance(this.preferences);
                //any created instance is rejected and reported below
                if(customClassInstance != null)
                {
                    // This exception is caught by the handler below, so only its log entry remains
                    // and perform continues as if no class were configured.
                    throw new ClassCastException();
                }
            }
            catch(Exception e)
            {
                DebugLog.error(logTag1,e.getMessage());
            }
        }
        
        //Initialize pool
        ClientPool pool = ClientPool.getInstance();
        tmpString = this.preferences.getProperty("concurrency");
        // The pool tag, client map and state map belong to the ClientPool singleton, so they are
        // shared by every transfer in the process.
        String poolTag = (String)pool.tag;
        HashMap clientStates = pool.clientStates;
        if(tmpString != null && !tmpString.equals(""))
        {
            try
            {
                // maxConnections on the shared pool decides below whether clients are cached by
                // key; a non-numeric value is logged and leaves the previous value in place.
                pool.maxConnections = Integer.parseInt(tmpString);
                DebugLog.debug(poolTag,"SMB simultaneous connections = "+pool.maxConnections);
            }
            catch(NumberFormatException nfe)
            {
                Log.w(poolTag,"Cannot parse concurrency",nfe);
            }
        }
        
        // Clears the state of an earlier run before picking the first URL.
        this.currentUrl = null;
        this.currentDirectory = "";
              
        if(this.urls != null && this.urls.size() > 0)
        {
            this.currentUrl = (String)this.urls.get(0);
        }
        else
        {
            throw new TransferException("SMB url parameter is missing");
        }
        
        //Get client from pool or create a new one
        ConnectionSettings settings = this.request;
        HashMap clients = pool.clients;
        String clientLibrary = settings.impl;
        SMBClient smbClient = null;
        // With maxConnections above zero, clients are cached by the connection settings'
        // signature, so transfers with equal settings share one client and its session.
        if(pool.maxConnections > 0)
        {
            // The key comes from the settings as a whole, so a settings change that alters the
            // signature gets a separate pooled client.
            String key = ActionRegistry.signatureOf(settings);
            smbClient = (SMBClient)clients.get(key);
            // A pooled client of the other library (the connection's protocol was switched since)
            // is replaced by one of the library the connection now names.
            if(smbClient == null || (smbClient instanceof SMBJClient) != (clientLibrary != null && clientLibrary.equalsIgnoreCase("SMBJ")))
            {
                // The new client is stored under the key and registered as inactive, so the next
                // connect logs it in before use.
                smbClient = clientLibrary != null && clientLibrary.equalsIgnoreCase("SMBJ") ? new SMBJClient() : new SMBClient();
                clients.put(key, smbClient);
                clientStates.put(smbClient, Boolean.FALSE);
            }
            DebugLog.debug((String)pool.tag,"SMBClients: "+clients.toString());
        }
        else
        {
            // With pooling disabled each perform gets a fresh client; it is recorded in the state
            // map but not in the keyed client map, so no later transfer reuses it.
            smbClient = clientLibrary != null && clientLibrary.equalsIgnoreCase("SMBJ") ? new SMBJClient() : new SMBClient();
            clientStates.put(smbClient, Boolean.FALSE);
        }
        this.client = smbClient;
        
        //Log control encoding
        if (this.controlEncoding != null) 
        {
            DebugLog.debug(logTag1,"Control encoding: "+this.controlEncoding);
        }
        
        //buffer size
        
        tmpString = this.preferences.getProperty("buffersize");
        
        // Read a second time so the client receives the same positive buffer size as the static
        // field; a non-positive or missing value leaves the client's own size.
        int bufSize = (int)BuildInfoHelper.parseLongOrNegative(tmpString);
        if(bufSize > 0)
        {
            this.client.setBufferSize(bufSize);
            Log.i(logTag1,"SMB buffer size = "+bufSize);
        }
            
        
        // Registered on every perform, so running perform again with the same pooled client adds
        // another callback to it.
        this.client.addListener(new ConnectCallback(this, 1));
        
    
    }
    
    /**
     * Disconnect client.
     * @param params HashMap
     * @param ongoing boolean
     */
    
    public final void disconnect(HashMap params,boolean ongoing)
    {
        // With session reuse and ongoing false the connection is left open for the next transfer;
        // ongoing true closes it anyway.
        if(params.get("smbsession") != null && params.get("smbsession").equals("true"))
        {
            //Reuse session !
            if(!ongoing)
            {
               return;
            }
        }
        
        // Only a connected client is closed; failures are logged, not thrown, so callers always
        // return normally.
        if(this.client != null && this.client.isConnected())
        {
            //send disconnect command       
            try
            {
                this.sendCommands(new String[] {"DISCONNECT"}, false);
                DebugLog.debug(logTag1,"["+ Thread.currentThread().getName() + "] SMBClient (disconnect): "+this.client);
                DebugLog.debug(logTag1,"SMBClient (disconnect): "+this.client);
                this.client.disconnect();
                this.sendCommands(this.client.getStatusArray(), true);
                // Marking the client inactive makes the next connect with session reuse perform a
                // full connectClient again.
                ClientPool.getInstance().setActive(this.client,false);
                Log.i(logTag1,"Disconnected from "+this.currentUrl);                
            }
            catch(Exception e)
            {
                Log.e(logTag1,e.getMessage(),e);
            }
        }
        else
        {
            Log.i(logTag1,"Already disconnected");
        }
    }
    
    
     //TransferListener management
     public final void addTransferListener(TransferListener messageListener)
     {
         // Null listeners are ignored, so notifyCompleted and buildFileName can cast each element
         // without a null check.
         if(messageListener!=null)
         {
             this.listeners.add(messageListener);             
         }
     }

     /**
      * Adds a progress view: it receives the transfer's events and the compression progress.
      * @param progressView the view
      */
     public final void attachProgressView(ProgressView progressView)
     {
         if(progressView!=null)
         {
             // The view goes into both lists: progressViews for notifyProgressViews, and listeners
             // so it also receives onCancelled and onTransferFailed.
             this.progressViews.add(progressView);
             this.listeners.add(progressView);
         }
     }
     
    
     /**
      * Shows a credential prompt on the caller's handler and blocks the calling thread until it
      * finishes; must not run on the handler's thread, since the posted task could not run while
      * this loop waits.
      */
     public final PasswordAuthentication authenticate(AuthRequest ar,int ct)
     {
         PasswordAuthentication pa = null;
         // done is set true first so that, with no handler or context, nothing waits and null is
         // returned.
         ar.done = true;
         //Prompt through the caller handler
         if(this.handler != null && this.context != null)
         {
             DebugLog.debug(logTag1,"SMB Authentication: "+ct+" Thread: "+Thread.currentThread().getName());
             
             ar.done = false;
             ar.prompting = false;
             Runnable runnable = new AuthPromptTask(this,ar,ct,0);
             this.handler.post(runnable);
             // The countdown only decreases on 500 ms ticks where no prompt is open: with no
             // prompt shown the wait ends after 5 ticks (about 2.5 s), while an open prompt can
             // keep it waiting indefinitely.
             int i = 5;
             while(!ar.done && i > 0)
             {
                 try {                     
                    Thread.sleep(500);
                    if(!ar.prompting)
                    {
                        //counter counts only if interface is closed
                        i--;
                        Log.e(logTag1,"SMB blocked: "+i+" Thread: "+Thread.currentThread().getName());
                    }
                } catch (InterruptedException ie) {
                    Log.e(logTag1,ie.getMessage(),ie);
                    // Restores the interrupt flag and stops waiting; the credentials currently in
                    // ar are still returned.
                    Thread.currentThread().interrupt();
                    break;
                }
             }
             // Built from whatever the prompt left in ar, or the values the caller put there if
             // the wait ran out first.
             pa = new PasswordAuthentication(ar.userName,ar.password);
         }
         return pa;
     }

    /**
     * Sends no request of its own: it only echoes a "SITE QUOTE chmod <mode> <target>" line
     * through sendCommands followed by the client's status, and a null target does nothing. The
     * mode is written in decimal, so a parsed "755" appears as "chmod 755 dir".
     */
    public final void chmod(SMBClient client,String target, int mode) 
    {
        String cmd = null;
        if (target == null) 
            return;        
        
        if (client != null) 
        {
            String[] commands = new String[1];
            
            cmd = "chmod " + mode+" " + target;
            DebugLog.debug(logTag1, "Running: " + cmd);
            commands[0] = "SITE QUOTE "+cmd;            
            this.sendCommands(commands,false);           
            
            this.sendCommands(client.getStatusArray(), true);
        }
    }

    public final void notifyProgressViews(TransferException e)
    {
        // Reports a compression failure to every attached view.
        Iterator iter = this.progressViews.iterator();
        while(iter.hasNext())
        {
            ((ProgressView)iter.next()).showCompressFailed(e);
        }
    }
    
    
    /** Set client parameters. */

    public final void connectClient(HashMap params) throws TransferException 
    {
        // Stays false unless a login succeeds; it controls whether the prompting or failure path
        // below runs.
        boolean done = false;
        try 
        {
            String tempPassword = null;
            String auth = null;
            
            // A "url" parameter replaces currentUrl only when it starts with "smb"; any other
            // value is ignored and the URL chosen in perform is kept.
            if(params.get("url") != null)
            {
                auth = (String)params.get("url");
                
                if(auth != null && auth.startsWith("smb"))
                {
                    this.currentUrl = auth;
                }
                
            }
            
            URL url = new URL(this.currentUrl);
            
            String host = url.getHost();
            
            // getPort returns -1 when the URL names no port, which selects the connect branch
            // below.
            int port = url.getPort();
            
            String userName = (String)params.get("username");
            String password = (String)params.get("password");
            
            // Missing credentials in params fall back to the preferences, which also stores them
            // in the username and password fields.
            if(userName==null)
            {
                userName = this.loadUsername();
            }
            if(password==null)
                password = this.loadPassword();
            
            String account = (String)params.get("account");
            
            String domain = (String)params.get("domain");
            String share = (String)params.get("share");
            
            String siteCommand = (String)params.get("sitecommand");
            
            String disableAuth = (String)params.get("disableauth");
            String accountCreation = (String)params.get("accountcreation");
            
            String[] cmds = new String[1];
            cmds[0] = "CONNECT "+host;
            this.sendCommands(cmds, false);
            DebugLog.debug(logTag1, "Client (connect): "+this.currentUrl+" "+this.client);
            
            if(port > 0)                
                this.client.setServer(this.currentUrl, port);
            else
                this.client.connect(this.currentUrl);
            
            Log.i(logTag1, "Connected to "+this.currentUrl);
            
            DebugLog.debug(logTag1, this.client.getStatus());
            
            this.sendCommands(this.client.getStatusArray(), true);
                      
                        
            // Login is attempted only with both credentials present and no "disableauth"
            // parameter; otherwise done stays false and the prompting or failure path runs.
            if (userName != null && password != null && disableAuth == null) 
            {
                String[] hiddenCmds = new String[1];
                // The echoed login line masks the password; only the user name goes to the
                // interceptors.
                hiddenCmds[0] = "USER "+userName+" PASS ******";
             
                this.sendCommands(hiddenCmds, false);            
                done = this.client.login(userName, password,domain,share);
             
                DebugLog.debug(logTag1, this.client.getStatus());
                this.sendCommands(this.client.getStatusArray(), true);
            }
            
            if (!done)
            {
                // With authMode "auto" the user is prompted up to three times; any other mode
                // fails at once with "Invalid credentials".
                if (this.authMode != null && this.authMode.equalsIgnoreCase("auto")) {
                      int k = 0;
                      // k is incremented in the test, so authenticate sees attempt numbers 1, 2
                      // and 3.
                      while (!done && k++ < 3) 
                      {
                          AuthRequest ar = new AuthRequest(); 
                          ar.userName = null;
                          ar.password = null;
                          ar.done = false;
                          ar.prompting = false;
                          ar.cancelled = false;
                          
                          
                          String tempHost = url.getHost();
                          int tempPort = -1;
                          
                          if(url.getPort() > 0)
                          {
                              tempPort = url.getPort();
                          }
                          
                          // The prompt starts with the last user name and password tried, so the
                          // user can edit them rather than retype both.
                          ar.userName = userName;
                          if(password != null)
                          {
                              ar.password = password.toCharArray();
                          }
                          PasswordAuthentication pa = this.authenticate(ar,k);
                          if(pa != null)
                          {
                              if(!ar.cancelled)
                              {
                                  String[] retryCmds = new String[1];
                                  userName = pa.getUserName();
                                  password = new String(pa.getPassword());
                                  //Update parameters
                              
                                  params.put("username", userName);
                                  params.put("password", password);
                                  
                                  retryCmds[0] = "USER "+userName+" PASS ******";
                                 
                                  this.sendCommands(retryCmds, false);            
                                  done = this.client.login(userName, password,domain,share);
                                  DebugLog.debug(logTag1, this.client.getStatus());
                              
                                  this.sendCommands(this.client.getStatusArray(), true);
                              }
                              else
                              {
                                  // A cancelled prompt sets k to 3 so the loop test fails and the
                                  // method ends with "Invalid credentials".
                                  k = 3;
                              }
                          }
                          else
                          {
                              // A null result means authenticate had no handler or context to
                              // prompt with, so retrying would not help.
                              break;
                          }
                      }
                      if (!done) {
                          throw new TransferException("Invalid credentials");
                      }
                }
                else
                    throw new TransferException("Invalid credentials");
            }
            
            tempPassword = (String)params.get("accountpwd");
            // Only the text "true" (any case) triggers the working directory query; a null reply
            // is stored as "" so the account path below can be appended to it.
            if(tempPassword!=null && tempPassword.equalsIgnoreCase("true"))
            {
                String[] pwd = new String[1];
                pwd[0] = "PWD ";
                this.sendCommands(pwd, false);
                this.currentDirectory = this.client.getCurrentDirectory();
                if(this.currentDirectory == null)
                    this.currentDirectory = "";
                this.sendCommands(this.client.getStatusArray(), true);
                
            }
            
            // Without an account the connection ends in the login directory.
            if(account == null || account.equals(""))
            {
                return;
            }
            else
            {
                String[] accountCmds = new String[1];
                //As absolute
                boolean success = false;
                // The account is appended to the captured working directory, or to "" when that
                // was not queried, and repeated slashes are collapsed before the change of
                // directory.
                String currentAccount = BuildInfoHelper.collapseSlashes(this.currentDirectory + account);
                accountCmds[0] = "CWD "+currentAccount;
                this.sendCommands(accountCmds, false);            
                success = this.client.changeDirectory(currentAccount);
                this.sendCommands(this.client.getStatusArray(), true);
               if(!success)
               {
                   // When the account directory cannot be entered it is created only if
                   // "accountcreation" is "true", passing the optional "accountcreationchmod"
                   // value as the mode text.
                   if(accountCreation != null && accountCreation.equalsIgnoreCase("true"))
                   {
                       DebugLog.debug(logTag1,"Creating initial directory : "+currentAccount);                       
                       String chm = (String)params.get("accountcreationchmod");
                       this.createDirectories(client,currentAccount,chm);
                   }
                   else
                   {
                       throw new TransferException("Cannot change directory",currentAccount);
                   }
               }
           }
        }
         catch (MalformedURLException e) {
             Log.e(logTag1, e.getMessage(), e);
             throw new TransferException(e);
         }
         catch (IOException e) {
             Log.e(logTag1, e.getMessage(), e);
             throw new TransferException(e);
         }
    }

    
    /**
     * CountFiles.
     * Recursive search.        
     * @param selectedEntries List
     * @param maxDepth Count of directory recursion
     * @return long
     */
    
    public final long countItems(List selectedEntries,long maxDepth)
    {
        // Returns the number of files in the selection, -1 when a listing throws
        // TransferException, and 0 for a null or empty list.
        long fileCount = 0;
        try
        {        
            
            //count
            if(selectedEntries!=null && selectedEntries.size() > 0) 
            {                  
                // Only the first element's type is checked: a list starting with a FileEntry is
                // expanded, any other list is counted by size alone.
                if(selectedEntries.get(0) instanceof FileEntry)
                {//fileentry
                Iterator iter = selectedEntries.iterator();
                // Cancellation stops the loop between entries, leaving the partial count.
                while(iter.hasNext() && !this.cancelled) 
                {                                        
                    FileEntry entry = (FileEntry)iter.next();                    
                    //type 1 is a directory
                    if (entry.getType() == 1) 
                    {
                        // Directories are counted from depth 0 using the maxDepth argument, not
                        // the field.
                        fileCount += countFilesRecursive(entry,0,maxDepth);                            
                    }
                    else
                    {
                        fileCount += 1;
                    }
                 }
            }
            else
            {
                fileCount = selectedEntries.size();
            }                 
        }
        }
        catch(TransferException e)
        {
            Log.e(logTag1,e.getMessage(),e);
            fileCount = -1;
        }
        return fileCount;
    }
    
    
    /**
     * Reset current SMBClient.
     * @param failure Exception
     */
    
    public final void resetClient(Exception failure)
    {
        // Copied to a local first so the null check and the calls below all act on the same
        // instance.
        SMBClient currentClient = this.client;
        if(currentClient == null)
        {
            return;
        }
        // SMBJ clients receive the failure that caused the reset; other clients use their plain
        // reset.
        if(currentClient instanceof SMBJClient)
        {
            ((SMBJClient)currentClient).resetConnection(failure);
        }
        else
        {
            currentClient.reset();
        }
        // Marked inactive so the next connect with session reuse performs a full connectClient.
        ClientPool.getInstance().setActive(currentClient,false);
    }

    
    /**
     * Retrieves selectable files.
     * @return selected/filtered files
     * @throws TransferException
     */

    public ArrayList selectFiles() throws TransferException
    {
        String mode = null;
        ArrayList selectedList = new ArrayList();
        
        List entries = this.selectedFiles;
        // A null or empty selection returns an empty list before preferences are read.
        if(entries==null || entries.size() <= 0)
            return selectedList;
        
        // The "filesonly" selection mode rejects any directory in the selection with an exception
        // instead of expanding it.
        mode = this.preferences.getBundleString("filechooser.dialog.selectionmode");
        // Filter if necessary
        Iterator iter = entries.iterator();
        while (iter.hasNext()) {            
            FileEntry entry = (FileEntry)iter.next();
            // Null entries are skipped; directories are replaced by their files up to maxDepth,
            // and other entries are kept as they are.
            if (entry != null) 
            {
               if (entry.getType() == 1) 
                {
                    if (mode != null && mode.equalsIgnoreCase("filesonly")) 
                    {
                        throw new TransferException("directories not allowed",entry.getPath());                        
                    }        
                    this.collectFiles(entry, selectedList, 0,this.maxDepth);
                }
                else
                {
                    selectedList.add(entry);
                }
            }
        }
        
        //check max files
        if (this.maxFiles >= 0 && selectedList.size() > this.maxFiles)
        {
            String maxfiles = String.valueOf(this.maxFiles);
            throw new TransferException("max files exceeded", maxfiles);            
        }
        
        //filter files
        ArrayList altList=new ArrayList();
        iter=selectedList.iterator();
           
        while(iter.hasNext())
        {
            FileEntry entry = (FileEntry)iter.next();
            
                   
            boolean skip = false;
            
            //extension lists only apply to files (type 0)
            boolean included = true;
            boolean excluded = false;
            if (entry.getType() == 0)
            {
                if (this.includeFilter.includeExtensions != null)
                {
                    included = FileFilter2.matchesExtension(this.includeFilter.includeExtensions, entry.getName());
                }
                if (this.includeFilter.excludeExtensions != null)
                {
                    excluded = FileFilter2.matchesExtension(this.includeFilter.excludeExtensions, entry.getName());
                }
            }
            
            // The same five checks run in the same order in both branches: maximum size, minimum
            // size, include list, exclude list, hidden flag; a size bound of zero or less is off.
            if(this.errorAction != null && !this.errorAction.equalsIgnoreCase("abort"))
            {//Discard conditions
                // Any value other than "abort" drops failing entries; the first failing check sets
                // skip and the rest are bypassed.
                if (this.includeFilter.maxSize > 0 && entry.getSize() > this.includeFilter.maxSize) 
                {
                    skip = true;
                }
                if (!skip) 
                {
                    if (this.includeFilter.minSize > 0 && entry.getSize()< this.includeFilter.minSize) 
                    {
                        skip = true;
                    }
                }
                if (!skip) 
                {
                    if (!included) 
                    {
                        skip = true;
                    }
                }
                if(!skip)
                {
                    if (excluded) 
                    {
                        skip = true;
                    }
                }
                if(!skip)
                {
                    if (!this.includeFilter.includeHidden && entry.isHidden()) 
                    {
                        skip = true;
                    }                                      
                }
            }
            else
            {
                // With errorAction null or "abort" the first failing entry ends the whole
                // selection with an exception naming its path.
                if (this.includeFilter.maxSize > 0 && entry.getSize() > this.includeFilter.maxSize) 
                {
                    throw new TransferException("max size exceeded", entry.getPath());                    
                }
                if (this.includeFilter.minSize > 0 && entry.getSize()< this.includeFilter.minSize) 
                {
                    throw new TransferException("min size no reached", entry.getPath());                    
                }
                if (!included) 
                {
                    throw new TransferException("extension not allowed", entry.getPath());                    
                }
                if (excluded) 
                {
                    throw new TransferException("extension not allowed", entry.getPath());                    
                }
                if (!this.includeFilter.includeHidden && entry.isHidden()) 
                {
                    throw new TransferException("hidden file not allowed",entry.getPath());                    
                }
            }
                           
                           
            if(!skip)
            {
                altList.add(entry);
            }
        }     
        
        // The returned list keeps the selection order, with each directory's files in their place.
        return altList;
        
    }

    
    /**
     * Load password :
     * Application context is checked first.
     * Then property value.
     * @return password.
     */
    
    public final String loadPassword()
    {        
        // The property value wins; the resource bundle is read only when the property is missing,
        // and the result is also stored in the password field.
        this.password = this.preferences.getProperty("password");
        if(this.password==null)
            this.password = this.preferences.getBundleString("password");
        
        return this.password;
    }
    
    /**
     * Load username :
     * Application context is checked first.
     * Then property value.
     * @return username.
     */
    
    public final String loadUsername()
    {        
        // Same lookup order as loadPassword: property first, then the bundle string, stored in the
        // username field.
        this.username = this.preferences.getProperty("username");
        if(this.username==null)
            this.username = this.preferences.getBundleString("username");
        
        return this.username;
    }
    
    /**
     * Check if exception cause is a closed resource error.
     * @param e Exception
     * @return true if closed resource.
     */
    public final boolean isClosedResourceError(Exception e)
    {
        // A failure counts as a closed resource either when SMBJClient recognises the exception
        // itself or when the client's last status message is a closed-resource message.
        if(SMBJClient.isClosedResourceError(e))
        {
            return true;
        }
        return this.isConnected();
    }
    
    /**
     * Check if SMB session closed.
     * @return true if closed.
     */
    
    public boolean isConnected()
    {
        // Despite its name, this returns true only when a client exists and its last status
        // message is a closed-resource message.
        if(this.client == null)
        {
            return false;
        }
        
        return SMBJClient.isClosedResourceMessage(this.client.getStatus());
    }
    
    /**
     * Create directories recursively.
     * @param directoryPath String
     * @param chmodValue String
     * @throws TransferException
     */  
    
    public final void createDirectories(SMBClient client,String directoryPath, String chmodValue)
         throws TransferException
    {
        // -1 means no chmod; it stays -1 for a null, empty or non-numeric value.
        int directoryMode = -1;
        if(chmodValue!=null && chmodValue.length() > 0)
        {
            directoryMode = (int)SMBTransfer.parseLongOrDefault(chmodValue);            
        } 
                
        boolean flag = false;
       
        
        String[] commands = new String[1];
           
        // First tries to create the whole path in one request.
        String trimmedPath = BuildInfoHelper.collapseSlashes(directoryPath);
        DebugLog.debug(logTag1, "Creating subfolder : "+trimmedPath);        
        //log make directory command
        commands[0] = "MKD "+trimmedPath;
        this.sendCommands(commands, false);
        
        flag = client.makeDirectory(trimmedPath);
        this.sendCommands(client.getStatusArray(), true);
        
        // When the one-step creation fails, the path is walked segment by segment with relative
        // changes of directory, creating each missing segment: "/a/b" gives the tokens "a" then
        // "b", and StringTokenizer drops empty segments.
        if(!flag)
        {
            StringTokenizer st = new StringTokenizer(trimmedPath,"/");
            while(st.hasMoreTokens())
            {            
                String token = st.nextToken();
                String[] cdCommands = new String[1];
                
                token = BuildInfoHelper.collapseSlashes(token);
                
                cdCommands[0] = "CWD "+token;
                this.sendCommands(cdCommands, false);
                // An existing segment is simply entered, so the walk also works when only the
                // deeper part of the path is missing.
                flag = client.changeDirectory(token);
                this.sendCommands(client.getStatusArray(), true);
                if(!flag)
                {
                    String[] mkdCommands = new String[1];
                    mkdCommands[0] = "MKD "+token;
                    this.sendCommands(mkdCommands, false);
                    flag = client.makeDirectory(token);
                    this.sendCommands(client.getStatusArray(), true);
                    if(flag)
                    {
                        // The mode is applied only to segments this walk created, not to ones that
                        // already existed.
                        if(directoryMode >= 0)
                            this.chmod(client, token, directoryMode);
                        String[] chdirCommands = new String[1];
                        chdirCommands[0] = "CWD "+token;
                        this.sendCommands(chdirCommands, false);
                        flag = client.changeDirectory(token);
                        this.sendCommands(client.getStatusArray(), true);
                        // Entering the segment is needed so the next relative segment is created
                        // inside it; failure ends the walk with an exception.
                        if(!flag)
                        {
                            throw new TransferException("Cannot change directory");
                        }
                    }
                    else
                    {
                        throw new TransferException("Cannot make directory");
                    }
                    
                }
            }    
        }
        else
        {//Directory was created
            // On one-step success the mode applies to the full path, then the client changes into
            // it so later operations run inside the new directory.
            if(directoryMode >= 0)
                this.chmod(client, trimmedPath, directoryMode);
            String[] chdirCommands = new String[1];
            chdirCommands[0] = "CWD "+trimmedPath;
            this.sendCommands(chdirCommands, false);
            flag = client.changeDirectory(trimmedPath);
            this.sendCommands(client.getStatusArray(), true);
            if(!flag)
            {
                throw new TransferException("Cannot change directory");
            }
        }         
    }
    
    /**
     * Send SMB client commands.
     * @param commands  String[]
     * @param reply  true for reply command.
     */
    
    public final void sendCommands(String[] commands,boolean reply)
    {
        // Joins the commands into one newline-terminated text; null or empty arrays are ignored.
        if(commands!=null && commands.length > 0)
        {
            StringBuffer buf = new StringBuffer();
            for(int i=0;i<commands.length;i++)
            {
                buf.append(commands[i]+"\n");
            }
            
            //Intercept buffer
            Iterator iter = this.interceptors.iterator();
            // Only the first interceptor is examined: a null one throws NullPointerException,
            // otherwise ActionRegistry.handleInterceptor runs once per call. With no interceptors
            // the call has no effect.
            if(iter.hasNext())
            {
                if(iter.next() == null)
                {
                    throw new NullPointerException();
                }
                ActionRegistry.handleInterceptor();
            }
        }
    }
    
    /**
     * 
     * Notify the transfer ended by a cancel (every caller runs it only when cancelled).
     *
     */
    public final void notifyCompleted()
    {
        
        // Calls onCancelled on every listener, attached progress views included.
        Iterator iter = this.listeners.iterator();
        while(iter.hasNext())
        {
            ((TransferListener)iter.next()).onCancelled();
        }
    }
    
    /**
     * Recursively populate entries List.
     * @param dirEntry FileEntry
     * @param entries List
     * @param depth current depth
     * @param maxDepth maximum depth, -1 for no limit
     * @throws TransferException
     */  
    
    public void collectFiles(FileEntry dirEntry, ArrayList entries,long depth,long maxDepth) throws TransferException
    {
       //Read current directory
        List children = this.fileTree.listFiles(dirEntry);
        // A null or empty listing adds nothing, so empty directories leave no trace in entries.
        if(children!=null && children.size() > 0)
        {            
            for(int i=0;i<children.size();i++)
            {
                FileEntry child = (FileEntry)children.get(i);
                // Type 1 is recursed; every other type is added as a file.
                if(child.getType() == 1)
                {
                    // With maxDepth 1 and the selected folder at depth 0, its subfolders (depth 1)
                    // are read but their subfolders (depth 2) are not.
                    if(maxDepth > -1)
                    {
                        long childDepth = depth + 1;
                        if(childDepth <= maxDepth)
                        {
                            this.collectFiles(child, entries, childDepth,maxDepth);
                        }
                    }
                    else
                    {
                        this.collectFiles(child, entries, depth + 1,maxDepth);
                    }
                }
                else
                {
                    entries.add(child);
                }
            }
        }
    }
    
    /**
     * Recursively count files.
     * @param dirEntry FileEntry
     * @return Total files.
     * @throws TransferException
     */  
    
    public final long countFilesRecursive(FileEntry dirEntry,long depth,long maxDepth) throws TransferException
    {
        // Despite the variable's name, it counts the non-directory entries found, not
        // subdirectories.
        long emptySubdirs = 0;
                      
        // Once cancelled, each call returns 0 without listing, so a cancel during the walk leaves
        // a partial total.
        if(!this.cancelled)
        {                        
            
            List children = this.fileTree.listFiles(dirEntry);                    
            if(children==null || children.size()<=0)
            {
                return emptySubdirs;
            }        
            for (int i=0; i < children.size(); i++) 
            {
                FileEntry child = (FileEntry)children.get(i);
                if (child.getType() == 1) 
                {
                    // Same depth rule as collectFiles, so the count matches what collectFiles
                    // would gather for the same arguments.
                    if(maxDepth > -1)
                    {
                        long childDepth = depth + 1;
                        if(childDepth > maxDepth)
                            continue;
                        emptySubdirs += this.countFilesRecursive(child,childDepth,maxDepth);
                    }
                    else
                        emptySubdirs += this.countFilesRecursive(child,depth + 1,maxDepth);
                }
                else
                {
                    emptySubdirs++;
                }
            }
        }
        return emptySubdirs;
    }
    
    /**
     * Add files to zip
     * @param zos ZipOutputStream
     * @param dirEntry FileEntry
     * @param rootDir FileEntry
     * @param buffer byte[]
     */
    
    public final void addToZip(ZipOutputStream zos,
            FileEntry dirEntry,
            FileEntry rootDir,byte[] buffer,long depth,long maxDepth) 
              throws IOException
    {
                
            //Read current directory and write into zip stream
            List children = this.fileTree.listFiles(dirEntry);
            // A null listing writes nothing, while an empty one writes a directory entry so empty
            // folders survive in the archive.
            if(children!=null)
            {
                if(children.size() > 0)
                {
                for(int i=0;i<children.size();i++)
                {
                    FileEntry child = (FileEntry)children.get(i);
                    //type 0 is a file
                    if(child.getType() == 0)
                    {
                        InputStream fis = this.fileTree.openInputStream(child);
                        
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        try
                        {
                        // Entry names are the root folder's name plus the path relative to it:
                        // with root "/share/docs" named "docs", "/share/docs/a/b.txt" becomes
                        // "docs/a/b.txt". Backslashes become "/" as zip paths require.
                        String fileName = child.getPath().substring(rootDir.getPath().length()+1);
                        ZipEntry ze = new ZipEntry((rootDir.getName()+"/"+fileName).replace('\\','/'));
                        zos.putNextEntry(ze);
                        int count=0;
                            
                        while((count=bis.read(buffer)) != -1)
                        {
                            zos.write(buffer, 0, count);
                        }
                            
                        zos.flush();
                        zos.closeEntry();
                        }
                        finally
                        {
                            bis.close();
                        }
                    }
                    else 
                    {                       
                            //Recurse subfolders
                        if(maxDepth > -1)
                        {
                            long childDepth = depth + 1;
                            if(childDepth <= maxDepth)
                            {
                                this.addToZip(zos,child,rootDir,buffer,childDepth,maxDepth);
                            }
                        }
                        else
                        {
                            this.addToZip(zos,child,rootDir,buffer,depth + 1,maxDepth);
                        }
                    }
                }
                }
                else
                {//empty directory : need to handle it
                    String rootPath = dirEntry.getPath();                    
                    String filePath = rootDir.getPath();
                    String zipPath = null;
                    // An empty subfolder gets its relative path with a trailing "/", such as
                    // "docs/a/"; when the empty folder is the root itself only "docs/" is written.
                    if (rootPath.length() > filePath.length()) 
                    {
                        String relativePath = rootPath.substring(filePath.length()+1).concat("/");
                        zipPath = rootDir.getName() + '/' + relativePath;
                    }
                    else
                    {
                        zipPath = rootDir.getName() + '/';
                    }
                    ZipEntry ze = new ZipEntry(zipPath.replace('\\','/'));
                    zos.putNextEntry(ze);
                    zos.closeEntry();
                    
                }    
            }
    }

    /**
     * Build filename.
     * Index greater than zero means overwrite rules apply.
     * @param index int
     * @param filename String
     * @param renamePattern String
     * @return altered filename.
     */
    
    public final String buildFileName(int index,String filename,String renamePattern)
    {
        // Builds the target name from the source name; returns null when overwriting is refused or
        // the overwrite mode is unknown.
        String shortnameValue = null;
        String extensionValue = null;
        String nameValue = "";
        String expressionValue = null;
        int dotIndex = 0;
        int separator = 0;
        //renamePattern format: pattern|:regex=find:replace:
        
        //Compute short name
        dotIndex = filename.lastIndexOf(".");
        if(dotIndex > 0)
        {
            nameValue = filename.substring(0,dotIndex);
            extensionValue = filename.substring(dotIndex,filename.length());
        }
        else
        {
            nameValue = filename;
            extensionValue = "";
        }        
        
        // The short name stops at the first dot, so "archive.tar.gz" gives "archive".
        dotIndex = filename.indexOf(".");
        if(dotIndex > 0)
        {
            shortnameValue = filename.substring(0,dotIndex);            
        }
        else
        {
            shortnameValue = filename;            
        }
        
        
       
        //Overwrite or save standard rename
        if(index > 0)
        {//Overwrite rules
            if(this.overwriteMode.equalsIgnoreCase("false"))
            {
                // Listeners are told of the refusal through onTransferFailed before null is
                // returned.
                Iterator iter = this.listeners.iterator();
                while(iter.hasNext())
                {    
                    ((TransferListener)iter.next()).onTransferFailed(new TransferException("overwrite not allowed"));
                }
                Log.i(logTag1,"Upload failed : Overwrite not allowed");
                return null;
            }
            else
            if(this.overwriteMode.equalsIgnoreCase("indexrename"))
            {
                // Index 2 turns "archive.tar.gz" into "archive.tar_2.gz": the index goes before
                // the last extension.
                filename = nameValue + "_" + index + extensionValue;
            }
            else
            if(this.overwriteMode.equalsIgnoreCase("timerename"))
            {
                filename = nameValue + "_" + System.currentTimeMillis() + extensionValue;
            }
            else
            {
                return null;
            }     
            
        }
        else
        {
            if(renamePattern != null && renamePattern.length()>0)
            {
                // A pattern may carry a regex after "|:regex="; it is split off only when text
                // precedes the separator, so a pattern starting with "|:regex=" is used whole as
                // plain pattern text.
                separator = renamePattern.indexOf("|:regex=");
                if(separator > 0)
                {//Build filename and expression if defined                    
                   // Keeps the part from ":regex=" on, dropping only the "|".
                   expressionValue = renamePattern.substring(separator+1,renamePattern.length());
                   renamePattern = renamePattern.substring(0, separator);
                }
                else
                {
                    // A value that is only ":regex=...:" leaves no pattern, so the regex is
                    // applied to the original file name.
                    if(renamePattern.startsWith(":regex=") && renamePattern.endsWith(":"))
                    {//Only expression defined
                        expressionValue=renamePattern;
                        renamePattern=null;
                    }
                }
                
                if(renamePattern != null)
                {
                    
                    // The values are used as replaceAll replacement text, where "$" refers to a
                    // group; escaping it keeps a name like "a$1.txt" literal.
                    if(filename.indexOf("$") > -1)
                        filename = filename.replaceAll("\\$", "\\\\\\$");
                    if(extensionValue.indexOf("$") > -1)
                        extensionValue = extensionValue.replaceAll("\\$", "\\\\\\$");
                    if(nameValue.indexOf("$") > -1)
                        nameValue = nameValue.replaceAll("\\$", "\\\\\\$");
                    if(shortnameValue.indexOf("$") > -1)
                        shortnameValue = shortnameValue.replaceAll("\\$", "\\\\\\$");
                    
                    //:timestamp:
                    if(renamePattern.indexOf(":timestamp:") > -1)                        
                                renamePattern = renamePattern.replaceAll(":timestamp:", String.valueOf(System.currentTimeMillis()));
                    //:filename:
                    if(renamePattern.indexOf(":filename:") > -1)                        
                                renamePattern = renamePattern.replaceAll(":filename:", filename);
                    //:extension:
                    if(renamePattern.indexOf(":extension:") > -1)
                                renamePattern = renamePattern.replaceAll(":extension:", extensionValue);
                    //:name:
                    if(renamePattern.indexOf(":name:") > -1)
                                renamePattern = renamePattern.replaceAll(":name:", nameValue);
                    //:shortname:
                    if(renamePattern.indexOf(":shortname:") > -1)
                                renamePattern = renamePattern.replaceAll(":shortname:", shortnameValue);
                    filename = renamePattern;                    
                }
                
                // Parses ":regex=find:replace:": ":regex=a:b:" yields find "a" and replacement
                // "b", splitting at the last colon; ":regex=abc:" has no inner colon, so matches
                // of "abc" are removed. The find text is a regular expression.
                if(expressionValue!=null && expressionValue.startsWith(":regex=") && expressionValue.endsWith(":"))
                {
                    String parse = expressionValue.substring(1,expressionValue.length());
                    String find = parse.substring(6, parse.length()-1);
                    String replaceBy = "";
                    //Replace
                    separator = find.lastIndexOf(":");
                    if(separator != -1)
                    {//String to be replaced
                        replaceBy = find.substring(separator+1, find.length());
                        find = find.substring(0, separator);
                    }
                    // The regex result is returned directly and replaces every match in the name
                    // built so far.
                    return filename.replaceAll(find, replaceBy);                                            
                }
                
            }
            
       }
       
       // With index 0 and no usable pattern the name is returned unchanged.
       return filename;
    }

    /**
     * Get request.
     * @return request ConnectionSettings
     */
    public final ConnectionSettings getRequest() 
    {
        return this.request;
    }

}
