/*
 * Adapts the SMBJ library to the SMBClient contract so that callers can browse, read, write,
 * rename and delete files on one SMB disk share. setServer or connect only stores the host and
 * port, and login must succeed before any share operation does anything; until then those methods
 * return null or false. Each operation turns the caller's slash path into a share-relative
 * backslash path with toSmbPath, calls the DiskShare, and brackets the call with fireStart/fireEnd
 * events. These events reach listeners only while notifyEnabled is set. Failures go to lastError
 * through handleError. A message saying a resource was already closed triggers resetConnection,
 * which drops the share, session and connector without closing them so that login can start fresh;
 * keepAlive then re-logs in and retries once.
 */
package alretor.transfer.client.smb;

import android.util.Log;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.hierynomus.msdtyp.AccessMask;
import com.hierynomus.msdtyp.FileTime;
import com.hierynomus.msfscc.FileAttributes;
import com.hierynomus.msfscc.fileinformation.FileAllInformation;
import com.hierynomus.msfscc.fileinformation.FileBasicInformation;
import com.hierynomus.msfscc.fileinformation.FileIdBothDirectoryInformation;
import com.hierynomus.msfscc.fileinformation.FileRenameInformation;
import com.hierynomus.mssmb2.SMB2CreateDisposition;
import com.hierynomus.mssmb2.SMB2CreateOptions;
import com.hierynomus.mssmb2.SMB2ShareAccess;
import com.hierynomus.smbj.SmbConfig;
import com.hierynomus.smbj.auth.AuthenticationContext;
import com.hierynomus.smbj.connection.Connection;
import com.hierynomus.smbj.io.InputStreamByteChunkProvider;
import com.hierynomus.smbj.session.Session;
import com.hierynomus.smbj.share.DiskEntry;
import com.hierynomus.smbj.share.DiskShare;
import com.hierynomus.smbj.share.File;

import unnamed.ClientEvent;
import unnamed.ConnectCallback;
import unnamed.DebugLog;
import unnamed.FileEntry;
import unnamed.RemoteFile;
import unnamed.BuildInfoHelper;

/**
 * SMBJ-backed implementation of {@link SMBClient}. 
 */
public class SMBJClient extends SMBClient {

	/**
	 * A new SMBJ client is built on every login and set to null by disconnect and resetConnection.
	 */
	public com.hierynomus.smbj.SMBClient connector=null;
	public Session session=null;
	public DiskShare share=null;
	/**
	 * Holds the share name with slashes turned into backslashes; login passes it to connectShare.
	 */
	public String shareRoot=null;
	/**
	 * The user, password, domain and shareName fields keep the values exactly as passed to login,
	 * nulls included, so that keepAlive can log in again after a reset.
	 */
	public String user=null;
	public String password=null;
	public String domain=null;
	public String shareName=null;

	/**
	 * Static, so it is shared by every instance; login reads it, so a change applies from the next
	 * login. At -1 or below, login uses the SmbConfig defaults.
	 */
	public static long timeoutSeconds = -1;
	
	public SMBJClient() {
		DebugLog.log("alretor.transfer.client.smb.SMBJClient","SMBJ");
	}

	/**
	 * Removes at most one trailing and one leading separator after converting slashes. For
	 * example, "/docs/a/" becomes "\docs\a\", then "\docs\a", then "docs\a", and "/" becomes the
	 * empty string, which names the share root.
	 */
	public static String toSmbPath(String path) {
		String res=path.replace('/','\\');
		if(res.endsWith("\\")){
			res=res.substring(0,res.length()-1);
		}
		if(res.startsWith("\\")){
			res=res.substring(1);
		}
		return res;
	}
	
	/**
	 * Only ConnTimeout is used here; the other arguments are only logged. For example, "30" gives
	 * 30000 in the positivity test, so timeoutSeconds becomes 30; a value that parses to zero or
	 * less leaves it unchanged.
	 */
	public static void configure(String WINSAddr, String charset, String LMHostsPath, String ConnTimeout){
		DebugLog.log("alretor.transfer.client.smb.SMBJClient","initConfig (WINS: "+WINSAddr+", BADDR:, CHARSET: "+charset+", LMHOSTS: "+LMHostsPath+", ConnTimeout: "+ConnTimeout+")");
		long timeout=BuildInfoHelper.parseLongOrNegative(ConnTimeout)*1000;
		if(timeout>0){
			timeoutSeconds = BuildInfoHelper.parseLongOrNegative(ConnTimeout);
		}
	}
    
	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#listEntries(String)
	*/ 
	@Override
	public final RemoteFile[] listEntries(String remotePath) {
		// The result is null both after a failure and for an empty listing, because the array is
		// only allocated when entries come back.
		RemoteFile[] res=null;
		lastError=null;
		if(remotePath!=null && share!=null){
			String path=remotePath;
			// The slash added here is removed again by toSmbPath, so "/docs" and "/docs/" list the
			// same folder.
			if(!path.endsWith("/")){
				path=path.concat("/");
			}
			fireStart(new ClientEvent(this,"LS","LS ".concat(path)));
			try{
				String smbPath=toSmbPath(path);
				List<FileIdBothDirectoryInformation> list=share.list(smbPath);
				if(list.size()>0){
					res=new RemoteFile[list.size()];
					int i=0;
					// Entries are wrapped in server order, with no filtering.
					for(FileIdBothDirectoryInformation item:list){
						res[i++]=new RemoteFile(item);						 
					}
				}
			} 
			catch (Exception e) {
				handleError(e);
			}
			fireEnd(new ClientEvent(getStatus(),this));
		}
		return res;
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#listNames(String)
	*/ 
	@Override
	public final String[] listNames(String remotePath) {
		lastError=null;
		String[] res=null;
		// Any error is recorded by listEntries, so after a null result getStatus reports that
		// failure.
		RemoteFile[] list=listEntries(remotePath);
		if(list!=null){
			res=new String[list.length];
			for(int i=0;i<list.length;i++){
				res[i]=new String(list[i].getName());
			}
		}
		return res;
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#getNotifyEnabled()
	*/ 
	@Override
	public final boolean getNotifyEnabled(){
		return this.notifyEnabled;
	}
	
	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#setNotifyEnabled(boolean)
	*/ 
	@Override
	public final void setNotifyEnabled(boolean notifyEnabled) {
		this.notifyEnabled=notifyEnabled;
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#setTimeout(int)
	*/ 
	@Override
	public final void setTimeout(int timeout) {
		this.timeout=timeout;
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#getCurrentDirectory()
	*/ 
	@Override
	public final String getCurrentDirectory() {
		String res=null;
		lastError=null;
		if(host!=null && share!=null){
			fireStart(new ClientEvent(this,"PWD","PWD "));
			try{
				// The result of folderExists is ignored; the call serves only as a round trip, so
				// that a dropped connection throws and reaches handleError. Otherwise currentPath
				// is returned unchanged.
				String smbPath=toSmbPath(currentPath);
				share.folderExists(smbPath);
				res=currentPath;
			} 
			catch (Exception e) {
		    	handleError(e);
			}
			fireEnd(new ClientEvent(getStatus(),this));
		}
		return res;
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#connect(String)
	*/
	@Override
    public final void connect(String url) {
		// Only stores the URL with the default SMB port 445; no network I/O happens until login.
		setServer(url,445);
    }    

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#setServer(String, int)
	*/
	@Override
    public final void setServer(final String host, final int port) {
		lastError=null;
		this.host = host; 
		this.port = port;
    }  

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#login(String, String, String, String)
	*/
	@Override
    public final boolean login(String user, String password, String domain, String share) {
		boolean result=false;
		lastError=null;
		// State is cleared before the attempt, so a failed login leaves share null and later
		// operations do nothing.
		currentPath="/";
		session=null;
		this.share=null;
		if(share!=null){
			// Root relative to share
			shareRoot=share.replace('/','\\');
		}
		this.user=user;
		this.password=password;
		this.domain=domain;
		this.shareName=share;
		
		this.fireStart(new ClientEvent(this,"CONNECT","CONNECT "+this.host));
		String desc="";
		// These local copies are normalized to "" for the description and the
		// AuthenticationContext; the fields assigned above keep the original nulls.
		if(user==null){
			user="";
		}
		if(domain==null){
			domain="";
		}
		if(domain!=null && !domain.isEmpty()){
			desc+="DOMAIN "+domain+" ";
		}
		
		if(user.length()>0){
			desc+="USER "+user+" ";
		}
		
		if(password!=null && password.length()>0){
			desc+="PASS ******"; 
		}
		// One positive value is applied to the read, write, transaction and socket timeouts alike.
		if(timeoutSeconds>0){
			SmbConfig.Builder builder = SmbConfig.builder();
			TimeUnit unit = TimeUnit.SECONDS;
			builder.withReadTimeout(timeoutSeconds, unit);
			builder.withWriteTimeout(timeoutSeconds, unit);
			builder.withTransactTimeout(timeoutSeconds, unit);
			builder.withSoTimeout(timeoutSeconds, unit);
			connector = new com.hierynomus.smbj.SMBClient(builder.build());
		} else {
			connector = new com.hierynomus.smbj.SMBClient(SmbConfig.builder().build());
		}

		if(desc.length()>0){
			fireStart(new ClientEvent(this,"CONNECT",desc));
		}
		
		Connection smbc=null;
		Session smbs=null;
		try {
			// The port after the colon is discarded; connect always uses this.port.
			String ip = this.host.substring(6);
			int idx = ip.indexOf(":");
			if(idx>0){
				ip = ip.substring(0,idx);
			}
			smbc=connector.connect(ip,port);
			// A null password is sent as an empty char array.
			smbs = smbc.authenticate(new AuthenticationContext(user, password==null?new char[0]: password.toCharArray(), domain));
			// A share that is not a disk share fails this cast with a ClassCastException, which
			// the catch below handles like any other login failure.
			this.share = (DiskShare) smbs.connectShare(shareRoot);
			// The session is stored only after the share is connected, so on success both fields
			// are set together.
			session=smbs;
			result=true;
		} catch (Exception e) {
			// If a session was obtained, it is logged off first; the connection is closed in
			// either case.
			if (smbs != null) {
				try {
					smbs.logoff();
				} catch (Exception ignore) {
					Log.e("alretor.transfer.client.smb.SMBJClient", ignore.getMessage(), ignore);
				}
			}
			if (smbc != null) {
				try {
					smbc.close(); 
				} catch (Exception ignore) {
					Log.e("alretor.transfer.client.smb.SMBJClient", ignore.getMessage(), ignore);
				}
			}
			handleError(e);
		}
		fireEnd(new ClientEvent(getStatus(),this));
		return result;
    }
	
	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#isConnected()
	*/    
	@Override
    public final boolean isConnected() {
    	// Returns false if login has not succeeded or if the share check throws; it neither
    	// touches lastError nor fires events.
    	if(session!=null && share!=null){
			boolean closed;
			try {
				closed=!share.isConnected();
			}
			catch (Exception e) {
				Log.e("alretor.transfer.client.smb.SMBJClient",e.getMessage(),e);
				return false;
			} 
			return !closed;
		}
    	return false;
     }

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#checkConnection()
	*/   
	@Override
    public final void checkConnection() {
		// Unlike keepAlive, this lets any exception from folderExists reach the caller, and it
		// throws IllegalStateException when there is no session.
		if(session!=null && share!=null){
			// Check if we are still connected
			String path=currentPath==null?"/":currentPath;
			String smbPath=toSmbPath(path);
			share.folderExists(smbPath);
		} else {
			throw new IllegalStateException("SMB session not initialized");
		}
    }    

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#keepAlive()
	*/	
	@Override
	public final void keepAlive() {
		lastError=null;
		if(host!=null){
			fireStart(new ClientEvent(this,"NOOP","NOOP "));
			try{
				// If the first check fails with a closed-resource error, the flow is: reset, log
				// in again with the stored credentials, check once more, and on success fire the
				// end event and return. If the retry fails, that error is recorded and rethrown;
				// if the login fails, the original error is rethrown. Other errors are recorded
				// and rethrown. In every throwing path no end event is fired.
				checkConnection();
			} 
			catch (Exception e) {
			    if(isClosedResourceError(e)){
					Log.w("alretor.transfer.client.smb.SMBJClient","SMBJ noop failed because resource was closed; reconnecting and retrying once.",e);
					resetConnection(e);
					boolean reconnected=false;
					if(host==null){
						Log.e("alretor.transfer.client.smb.SMBJClient","SMBJ reconnect skipped after closed-resource invalidation; no server context is available.");
					} else {
						Log.i("alretor.transfer.client.smb.SMBJClient","SMBJ reconnect attempt after closed-resource invalidation.");
						// login fires its own CONNECT start and end events inside this NOOP.
						reconnected=login(user,password,domain,shareName);
						if(reconnected){
							Log.i("alretor.transfer.client.smb.SMBJClient","SMBJ reconnect succeeded after closed-resource invalidation.");
						} else {
							Log.e("alretor.transfer.client.smb.SMBJClient","SMBJ reconnect failed after closed-resource invalidation.");
						}
					}
					if(reconnected){
						try {
							checkConnection();
							Log.i("alretor.transfer.client.smb.SMBJClient","SMBJ noop retry succeeded after fast reconnect.");
							fireEnd(new ClientEvent(getStatus(),this));
							return;
						} catch (Exception retryError) {
							Log.e("alretor.transfer.client.smb.SMBJClient","SMBJ noop retry failed after fast reconnect.",retryError);
							handleError(retryError);
							throw retryError;
						}
					}
					Log.e("alretor.transfer.client.smb.SMBJClient","SMBJ reconnect failed after closed-resource noop failure.",e);
					throw e;
			    } else {
					handleError(e);
					throw e;
				}
			}
			fireEnd(new ClientEvent(getStatus(),this));
		}
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#disconnect()
	*/   
	@Override
    public final void disconnect() {
		lastError=null;
		// The session is logged off before the connector is closed; share is only set to null, and
		// host is kept so that login can be called again.
		if(session!=null){
			try {
				session.logoff();
			} catch (Exception e) {
				Log.e("alretor.transfer.client.smb.SMBJClient",e.getMessage(),e);
			} finally {
				// The session is dropped even if closing it fails.
				this.session = null;
			}
		}
		if(connector!=null){
			try {
				connector.close();
			} catch (Exception e) {
				Log.e("alretor.transfer.client.smb.SMBJClient",e.getMessage(),e);
			} finally {
				this.connector = null;
			}
		}
		share=null;
		// Both events are fired after cleanup, so their status reflects any state left by it.
		this.fireStart(new ClientEvent(this,"DISCONNECT","DISCONNECT "+this.host));
		this.fireEnd(new ClientEvent(getStatus(),this));
    }    

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#openRead(FileEntry)
	*/
	@Override
	public final InputStream openRead(FileEntry fileEntry) {
		InputStream in=null;
		lastError=null;
		if(fileEntry.getPath()!=null && share!=null){
			String remotePath=fileEntry.getPath();
			this.fireStart(new ClientEvent(this,"GET","GET "+remotePath));
			try{
				String smbPath=toSmbPath(remotePath);
				Set<AccessMask> perms = EnumSet.of(AccessMask.GENERIC_READ);
				File f = share.openFile(smbPath,perms,null,SMB2ShareAccess.ALL,SMB2CreateDisposition.FILE_OPEN,null);
				// The entry must be a RemoteFile. The open File is kept on it so that its owner
				// can close the handle later; unlike openStream, the returned stream is not
				// wrapped.
				RemoteFile rf=(RemoteFile)fileEntry;
				rf.file=f;
				in = f.getInputStream();
			} 
			catch (Exception e) {
		    	handleError(e);
			}
			this.fireEnd(new ClientEvent(getStatus(),this));
		}
		return in;
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#openStream(String)
	*/
	@Override
	public final InputStream openStream(String remotePath) {
		// Neither fires events nor sets lastError; failures are only logged, yield null, and reset
		// the connection on a closed-resource error.
		InputStream in=null;
		if(remotePath!=null && share!=null){
			try{
				String smbPath=toSmbPath(remotePath);
				Set<AccessMask> perms = EnumSet.of(AccessMask.GENERIC_READ);
				final File f = share.openFile(smbPath,perms,null,SMB2ShareAccess.ALL,SMB2CreateDisposition.FILE_OPEN,null);
				in = new FilterInputStream(f.getInputStream()){
					@Override
					public void close() throws IOException {
						// Closes the stream first, and then the SMB file handle even if closing
						// the stream throws.
						try{
							super.close();
						} finally {
							f.close();
						}
					}
				};
			} 
			catch (Exception e) {

				Log.e("alretor.transfer.client.smb.SMBJClient",e.getMessage(),e);

				if(isClosedResourceError(e)){
					resetConnection(e);
				}
			}
		}
		return in;
	}
	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#changeDirectory(String)
	*/
	@Override
    public final boolean changeDirectory(String remotePath) {
		lastError=null;
		boolean res=false;
		if(remotePath!=null && share!=null){
			this.fireStart(new ClientEvent(this,"CD","CD ".concat(remotePath)));
			try{
				String smbPath=toSmbPath(remotePath);
				// A missing folder returns false without setting lastError; on success currentPath
				// keeps the caller's slash form, not the converted path.
				res=share.folderExists(smbPath);
				if(res){
					this.currentPath=remotePath;
				}
			} 
			catch (Exception e) {
		    	handleError(e);
			}
			this.fireEnd(new ClientEvent(getStatus(),this));
		}
		return res;
    }

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#rename(String, String)
	*/
	@Override
	public final boolean rename(String oldPath, String newPath) {
		this.lastError=null;
		boolean res=false;
		if(share!=null){
			this.fireStart(new ClientEvent(this,"RENAME","RENAME "+oldPath+" INTO "+newPath));
			try{
				// Both paths are taken relative to the share root, not to currentPath as in write.
				String smbPathOld=toSmbPath(oldPath);
				String smbPathNew=toSmbPath(newPath);

				// check whether the source is a directory
				boolean isDirectory=false;
				Set<AccessMask> infoPerms = EnumSet.of(AccessMask.FILE_READ_ATTRIBUTES, AccessMask.FILE_READ_EA);
				Set sa = SMB2ShareAccess.ALL;
				// This first open requests only attribute access, to learn whether the source is a
				// directory, because files and directories need different open calls to rename.
				try(DiskEntry f = share.open(smbPathOld,infoPerms,null,sa,SMB2CreateDisposition.FILE_OPEN,null)){
					FileAllInformation fileInfo = f.getFileInformation(FileAllInformation.class);
					isDirectory = fileInfo.getStandardInformation().isDirectory();
				}
				
				if(isDirectory){
					// directory rename
					Set<AccessMask> perms = EnumSet.of(AccessMask.DELETE,AccessMask.GENERIC_WRITE);
					try(DiskEntry dir = share.openDirectory(smbPathOld,perms,null,sa,SMB2CreateDisposition.FILE_OPEN,null)){
					// The first argument is false, so an existing target is not replaced and the
					// rename fails; the 0L root handle makes smbPathNew relative to the share.
					FileRenameInformation fileRena =new FileRenameInformation(false,0L,smbPathNew);
					dir.setFileInformation(fileRena);
					}
				} else{
					// file rename
					Set<AccessMask> perms = EnumSet.of(AccessMask.DELETE,AccessMask.GENERIC_WRITE);
					try(File file = share.openFile(smbPathOld,perms,null,sa,SMB2CreateDisposition.FILE_OPEN,null)){
				    FileRenameInformation fileRena =new FileRenameInformation(false,0L,smbPathNew);
				    file.setFileInformation(fileRena);
				    }
				}
				// Set only after the probe and the rename have both completed without throwing.
				res=true;
			} catch (Exception e) {
		    	handleError(e);
			}
			this.fireEnd(new ClientEvent(getStatus(),this));
		}
		return res;
	}


	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#write(String,InputStream,FileEntry,HashMap)
	*/
	@Override
	public final boolean write(String targetPath, InputStream src, FileEntry srcFileEntry, HashMap params)  {
		lastError=null;
		boolean res=false;
		File f=null;
		String smbPath=null;
		if(targetPath!=null && share!=null ){
			this.fireStart(new ClientEvent(this,"PUT","PUT ".concat(targetPath)));
			try{ 
				// The target is resolved against the current directory. For example, currentPath
				// "/docs" and targetPath "a.txt" give "/docs/a.txt", then "docs\a.txt".
				String root=BuildInfoHelper.collapseSlashes(currentPath);
				if(!root.endsWith("/")){
					root=root.concat("/");
				}
				String path=root.concat(targetPath);
				smbPath=toSmbPath(path);
				Set<AccessMask> perms = EnumSet.of(AccessMask.GENERIC_WRITE);
				// FILE_OVERWRITE_IF creates the file or truncates an existing one.
				f = share.openFile(smbPath,perms,null,SMB2ShareAccess.ALL,SMB2CreateDisposition.FILE_OVERWRITE_IF,null);
				InputStreamByteChunkProvider source = new InputStreamByteChunkProvider(src);			
				f.write(source);
				res=true;
			} 
			catch (Exception e) {
		    	handleError(e);
			} finally{
				try{
			        // The handle is closed before the timestamp update below reopens the same
			        // path.
			        if(f!=null){
			        	f.close();
					}
					// This block runs whenever smbPath was computed, whether or not the write
					// succeeded.
					if(params!=null && params.get("preservelastmodified")!=null && share!=null && smbPath!=null){
						String status=(String)params.get("preservelastmodified");
						DebugLog.log("alretor.transfer.client.smb.SMBJClient","preservelastmodified: "+status);
						if(status.equalsIgnoreCase("true")){
							// Apply last modified flag from source
							Set<AccessMask> perms = EnumSet.of(AccessMask.FILE_READ_ATTRIBUTES, AccessMask.GENERIC_WRITE);
							Set sa = SMB2ShareAccess.ALL;
							// get basic info
							try(DiskEntry h = share.openFile(smbPath,perms,null,sa,SMB2CreateDisposition.FILE_OPEN,null)){
							FileBasicInformation currentInfo = h.getFileInformation(FileBasicInformation.class);
							FileTime modifiedTime = FileTime.ofEpochMillis(new Date(srcFileEntry.getLastModified()).getTime());
							// Only the last-write time is replaced; the creation, access and
							// change times and the attributes are written back as read.
							FileBasicInformation updatedInfo = new FileBasicInformation(
								currentInfo.getCreationTime(), currentInfo.getLastAccessTime(), modifiedTime, currentInfo.getChangeTime(), currentInfo.getFileAttributes());
							h.setFileInformation(updatedInfo);
							}
   				 		}
					}
				}catch (Exception e2) {
					Log.e("alretor.transfer.client.smb.SMBJClient",e2.getMessage(),e2);
					// A closed-resource error while closing or timestamping marks the write as
					// failed; other errors here are only logged and leave res as it was.
					if(isClosedResourceError(e2)){
						this.lastError=e2.getMessage();
						resetConnection(e2);
						res=false;
					}
				}
			}
			this.fireEnd(new ClientEvent(getStatus(),this));
		}
		return res;
	}
    
	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#storeFile(String,InputStream,FileEntry, HashMap)
	*/ 
	@Override
	public final boolean storeFile(String targetPath, InputStream src, FileEntry srcFileEntry, HashMap params) {
		// storeFile and uploadFile behave exactly as write.
		return write(targetPath, src, srcFileEntry, params);
	}
    
	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#uploadFile(String,InputStream ,FileEntry, HashMap)
	*/
	@Override
	public final boolean uploadFile(String targetPath, InputStream src, FileEntry srcFileEntry, HashMap params) {
		return write(targetPath, src, srcFileEntry, params);
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#addListener(ConnectCallback)
	*/
	@Override
	public final void addListener(ConnectCallback callback){
	    // Listeners are compared with contains, so adding the same callback twice registers it
	    // once.
	    if(!this.listeners.contains(callback))
	    	this.listeners.add(callback);
	}

	/**
	 * Handle a transport Exception gracefully
	 * @param e the failure to record
	 */
	public final void handleError(Exception e){
	    Log.e("alretor.transfer.client.smb.SMBJClient",e.getMessage(),e);
		// An exception with a null message leaves lastError null, so getStatus then reports "OK".
		lastError=e.getMessage();
		if(isClosedResourceError(e)){
			resetConnection(e);
		}
	}

	public final void resetConnection(Exception e) {
		// Synchronized on this, so concurrent resets do not interleave their field updates.
		synchronized (this) {
			if (e != null) {
				Log.w("alretor.transfer.client.smb.SMBJClient","SMBJ closed resource detected; detaching stale handles for fast reconnect.", e);
			} else {
				Log.w("alretor.transfer.client.smb.SMBJClient","SMBJ closed resource detected; detaching stale handles for fast reconnect.");
			}

			// The old references are captured only to decide whether to log the skipped cleanup
			// below.
			DiskShare staleShare = share;
			Session staleSession = session;
			com.hierynomus.smbj.SMBClient staleConnector = connector;

			// Stale objects are dropped without a graceful close so a new login is not blocked.
			share = null;
			session = null;
			connector = null;
			// host and the stored credentials stay untouched, so
			// login(user,password,domain,shareName) can rebuild the connection.
			currentPath = "/";
			lastError = e != null ? e.getMessage() : null;

			if (staleShare != null || staleSession != null || staleConnector != null) {
				Log.i("alretor.transfer.client.smb.SMBJClient","Skipping graceful SMBJ cleanup for broken closed resource; reconnect is not blocked by Session.close()/Session.logoff().");
			}
		}
	}

	public static boolean isClosedResourceError(Exception e) {
		Throwable t = e;
		// Walks the whole cause chain. For example, an IOException with no matching text whose
		// cause says "Session has already been closed" returns true.
		while (t != null) {
			if (isClosedResourceMessage(t.getMessage())) {
				return true;
			}
			t = t.getCause();
		}
		return false;
	}

	public static boolean isClosedResourceMessage(String message) {
		if (message == null) {
			return false;
		}
		String value = message.toLowerCase(Locale.US);
		// Both phrases are checked because "has already been closed" does not contain "already
		// closed"; the comparison ignores case.
		return value.contains("has already been closed") || value.contains("already closed");
	}

	/**
	 * Not implemented; only clears the last error.
	 */
	@Override
	public final void printFile(String localFilePath, InputStream src, String fileName) {
		lastError=null;
	}

	/**
     * Remove a directory
	 * @param remotePath the remote path of the directory to be deleted
     */	
	@Override
    public final boolean removeDirectory(String remotePath) {
		lastError=null;
    	boolean res=false;
    	if(share!=null){
			this.fireStart(new ClientEvent(this,"RMDIR","RMDIR ".concat(remotePath)));
			try{
				// Directory path must terminate with a / character
				String path=remotePath;
				if(!path.endsWith("/")){
					path=path.concat("/");
				}
				String smbPath=toSmbPath(path);
				// The true flag asks for a recursive delete, so the contents of the directory are
				// removed too.
				share.rmdir(smbPath, true);
				res=true;
			} 
			catch (Exception e) {
				handleError(e);
			}
			this.fireEnd(new ClientEvent(getStatus(),this));
    	}
    	return res;
    }    

	/**
     * Delete a file
	 * @param remotePath the remote path of the file to be deleted
     */ 
	@Override
    public final boolean deleteFile(String remotePath) {
		lastError=null;
    	boolean res=false;
    	if(share!=null){
			this.fireStart(new ClientEvent(this,"RM","RM ".concat(remotePath)));
    		try{
				String smbPath=toSmbPath(remotePath);
    			// Paths are taken relative to the share root, not to currentPath.
    			share.rm(smbPath);
    	    	res=true;	        	
			} 
			catch (Exception e) {
				handleError(e);
			}
			this.fireEnd(new ClientEvent(getStatus(),this));
		}
    	return res;
    }    

	/**
     * Create a directory, including missing parent directories
	 * @param remotePath the remote path of the directory to be created
     */
	@Override
    public final boolean makeDirectory(String remotePath) {
		lastError=null;
		boolean res=false;
		if(remotePath!=null && share!=null){
			this.fireStart(new ClientEvent(this,"MKDIR","MKDIR ".concat(remotePath)));
			try{
				String smbPath=toSmbPath(remotePath);
				// Each prefix is checked in turn and created with FILE_CREATE only if missing. For
				// example, "/a/b/c" becomes "a\b\c" and checks "a", then "a\b", then "a\b\c".
				String[] paths=smbPath.split("\\\\",-1);
				String check="";
				for(String p:paths){
					if(check.length()==0){
						check=p;
					} else {
						check=check+"\\"+p;
					}
					if(!share.folderExists(check)){
						Set<AccessMask> perms = EnumSet.of(AccessMask.FILE_LIST_DIRECTORY,  AccessMask.FILE_ADD_SUBDIRECTORY);
						EnumSet attrs = EnumSet.of(FileAttributes.FILE_ATTRIBUTE_DIRECTORY);
						EnumSet co = EnumSet.of(SMB2CreateOptions.FILE_DIRECTORY_FILE);
						DiskEntry entry = share.openDirectory(check,perms,attrs,SMB2ShareAccess.ALL,SMB2CreateDisposition.FILE_CREATE,co);
						entry.close();
					}
				}
				// Success is judged by a final existence check rather than by the creation steps.
				res=share.folderExists(smbPath);
			} 
			catch (Exception e) {
		    	handleError(e);
			}
			this.fireEnd(new ClientEvent(getStatus(),this));
		}
		return res;
    }

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#getStatus()
	*/  
	@Override
	public final String getStatus(){
		return (lastError==null?"OK":lastError);
	}

	/**
	* {@inheritDoc}
	* @see alretor.transfer.client.smb.SMBClient#getStatusArray()
	*/     
	@Override
    public final String[] getStatusArray(){
    	// Always holds exactly one element, either "OK" or the last error message.
    	String[] res=null;
		if(lastError==null){
			res=new String[1];
	    	res[0]="OK";
		} else {
			res=new String[1];
			res[0]=lastError;
		}
    	return res;
    }    
    
    /**
    * Fire a start event.
    * @param event the trigger event
    */
	@Override
    public final void fireStart(ClientEvent event){
        // Events are dropped entirely while notifyEnabled is false, and each listener is cast to
        // ConnectCallback.
        if(notifyEnabled){
        	for(Object listener : this.listeners){
		    	((ConnectCallback)listener).onStart(event);				
			} 
        }
    }

	/**
    * Fire a stop event.
    * @param event the trigger event
    */	
	@Override
    public final void fireEnd(ClientEvent event){
        // Mirrors fireStart for end events, with the same notifyEnabled gate and cast.
        if(notifyEnabled){
        	for(Object listener : this.listeners){
		    	((ConnectCallback)listener).onEnd(event);
			}
        }
    }
    
    /**
    * Reset the connection to be reusable.
	*/	
	@Override
    public final void reset(){
		// Fast, non-blocking invalidation of broken/closed SMBJ objects.
		resetConnection(null);
    }
    
}
