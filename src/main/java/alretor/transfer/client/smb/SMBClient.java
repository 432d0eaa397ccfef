/*
 * Wraps jcifs SmbFile calls for listing, changing, creating and removing directories, renaming,
 * deleting, reading, writing and printing. Each call resolves a path against the host string using
 * the NtlmPasswordAuthentication built by login. Most operations clear lastError, fire a start
 * event to the registered ConnectCallback listeners, run the jcifs call, then fire an end event
 * carrying getStatus(). Failures are recorded in lastError rather than thrown. host,
 * authentication, currentPath and lastError are shared by every call. Run setServer or connect,
 * then login, before the other operations, because login creates the authentication they pass and
 * resets currentPath to "/".
 */
package alretor.transfer.client.smb;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;

import jcifs.Config;

import jcifs.smb.NtlmPasswordAuthentication;
import jcifs.smb.SmbAuthException;
import jcifs.smb.SmbException;
import jcifs.smb.SmbFile;
import jcifs.smb.SmbFileInputStream;
import jcifs.smb.SmbFileOutputStream;

import unnamed.ClientEvent;
import unnamed.ConnectCallback;
import unnamed.DebugLog;
import unnamed.FileEntry;
import unnamed.RemoteFile;
import unnamed.BuildInfoHelper;

public class SMBClient {
	/**
	 * Raw list of ConnectCallback objects; fireStart and fireEnd cast each element, so only
	 * addListener should add to it.
	 */
	public ArrayList listeners=null;

	//Server settings
	public NtlmPasswordAuthentication authentication=null;
	public String host=null;
	public int port=445;

	/**
	 * Sizes the copy buffers and the Buffered stream wrappers, so it must be positive;
	 * BufferedInputStream and BufferedOutputStream reject sizes of zero or less.
	 */
	public int bufferSize=8192;
	public int timeout=0;
	/**
	 * Null means the last operation succeeded; every operation except openStream clears it first,
	 * so it only describes the most recent call.
	 */
	public String lastError=null;

	//Current working directory.
	public String currentPath=null;

	//True if client event notification is enabled.
	public boolean notifyEnabled=true;

	private static final String TAG="alretor.transfer.client.smb.SMBClient";

	public SMBClient(){
		DebugLog.log(TAG, "SMB");
		listeners=new ArrayList();
	}
	
	/**
	 * Writes process-wide jcifs Config properties, so the settings apply to every SMBClient. A
	 * null or empty argument leaves the matching property untouched.
	 */
	public static void configure(String wins, String baddr, String charset, String lmhosts, String connectionTimeout){
		DebugLog.log(TAG, "initConfig (WINS: " + wins + ", BADDR:, CHARSET: " + charset + ", LMHOSTS: " + lmhosts + ", ConnTimeout: " + connectionTimeout + ")");
		if(charset!=null && charset.length()>0){
			Config.setProperty("jcifs.encoding", charset);
		}
		if(wins!=null && wins.length()>0){
			Config.setProperty("jcifs.netbios.wins", wins); //IP Address of your WINS server
		}
		if(baddr!=null && baddr.length()>0){
			Config.setProperty("jcifs.netbios.baddr", baddr); //Broadcast address
		}
		if(lmhosts!=null && lmhosts.length()>0){
			Config.setProperty("jcifs.netbios.lmhosts", lmhosts); //Hosts file
		}
		if (DebugLog.debugMode){
			Config.setProperty("jcifs.util.loglevel", "2");
		}

		// Null, unparsable, zero or negative input falls back to 60 seconds. For example, "20"
		// gives connTimeout 20000 ms, responseTimeout 50000 ms and soTimeout 65000 ms, while "abc"
		// gives 60000, 90000 and 105000 ms.
		long nConnectionTimeout=-1;
		if(connectionTimeout!=null && connectionTimeout.length()>0){
			try{
				nConnectionTimeout=Long.parseLong(connectionTimeout);
			}
			catch(NumberFormatException nfe){
				//Ignore (use default value)
			}
		}
		if(nConnectionTimeout<=0){
			//Default: 60 seconds.
			nConnectionTimeout=60;
		}
		// The response and socket-read limits are set above the connect limit by fixed margins of
		// 30 and 45 seconds.
		long responseTimeout=nConnectionTimeout+30;
		long readTimeout=nConnectionTimeout+45;

		Config.setProperty("jcifs.smb.client.responseTimeout", String.valueOf(responseTimeout*1000));
		Config.setProperty("jcifs.smb.client.soTimeout", String.valueOf(readTimeout*1000));
		Config.setProperty("jcifs.smb.client.connTimeout", String.valueOf(nConnectionTimeout*1000));

		Config.setProperty("jcifs.smb.client.dfs.disabled", "true");
	}
	
	/**
	 * Duplicates are detected with contains, which uses equals, so the same listener is never
	 * notified twice per event.
	 */
	public void addListener(ConnectCallback l) {
		if (!listeners.contains(l)) {
			listeners.add(l);
		}
	}
	
	public void fireStart(ClientEvent event) {
		Object listener = null;
		if(getNotifyEnabled()){
			// The size is read once, so a listener added during dispatch is not called for this
			// event.
			for (int i = 0, m = listeners.size(); i < m; i++) {
				listener = listeners.get(i);
				((ConnectCallback) listener).onStart(event);
			}
		}
	}

	public void fireEnd(ClientEvent event) {
		Object listener = null;
		if(getNotifyEnabled()){
			for (int i = 0, m = listeners.size(); i < m; i++) {
				listener = listeners.get(i);
				((ConnectCallback) listener).onEnd(event);
			}
		}
	}
	
    /**
     * host acts as the jcifs URL context that currentPath is resolved against. Unlike the other
     * operations, failures propagate to the caller instead of landing in lastError.
     */
    public void checkConnection()throws MalformedURLException, SmbException{
    	SmbFile file = new SmbFile(host, currentPath, authentication);
    	// Only a thrown exception counts as failure; the boolean returned is ignored.
    	file.exists();
	}

	public void connect(String host){
		setServer(host, 445);
	}
	
	/**
	 * Returns false only for SmbAuthException. Any other failure still returns true with lastError
	 * set, so callers must also check getStatus().
	 */
	public boolean login(String user, String password, String domain, String account){
		lastError=null;
		currentPath="/";
		fireStart(new ClientEvent(this, "CONNECT", "CONNECT " + host));
		boolean auth=true;

		// A null user or domain becomes empty, but password must be non-null because its length is
		// read below.
		String u=user;
		if(u==null){
			u="";
		}
		String d=domain;
		if(d==null){
			d="";
		}
		
		String debugInfo="";
		if(u.length()>0){
			debugInfo=debugInfo + "USER " + u + " ";
		}
		if(d.length()>0){
			// The domain is prepended. For example, user "bob", domain "WG" and password "x" give
			// "DOMAIN WG USER bob PASS ******".
			debugInfo="DOMAIN " + d + " " + debugInfo;
		}
		if(password.length()>0){
			debugInfo=debugInfo + "PASS ******";
		}
		authentication=new NtlmPasswordAuthentication(d, u, password);
		if(debugInfo.length()>0){
			fireStart(new ClientEvent(this, "CONNECT", debugInfo));
		}

		try{
			SmbFile file = new SmbFile(host, currentPath, authentication);
			// The listing is discarded; the call serves only to see whether the server accepts the
			// credentials.
			file.listFiles("AndSMB");
			auth=true;				
		}
		catch(SmbAuthException q){
			Log.e(TAG, q.getMessage(), q);
			lastError=q.getMessage();
			auth=false;
		}
		catch(SmbException e){
			Log.e(TAG, e.getMessage(), e);
			lastError=getErrorText(e);
		}
		catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);
			lastError=ex.getMessage();
		}
		fireEnd(new ClientEvent(getStatus(), this));
		return auth;
	}

	/**
	 * Does nothing when host is null. On failure, the end event is skipped, so listeners see a
	 * NOOP start without an end.
	 */
	public void keepAlive() throws MalformedURLException, SmbException {
		lastError=null;
		if(host!=null){
			fireStart(new ClientEvent(this, "NOOP", "NOOP "));
			try{
				checkConnection();
			}
			catch(Exception e){
				Log.e(TAG, e.getMessage(), e);
				lastError=e.getMessage();
				// This compiles under the narrower throws clause because the try body can only
				// throw MalformedURLException or SmbException.
				throw e;
			}
			fireEnd(new ClientEvent(getStatus(), this));
		}
	} 
	
	/**
	 * Returns null for a null path, an empty directory or any failure, never an empty array. For
	 * example, "/docs" is queried as "/docs/".
	 */
	public RemoteFile[] listEntries(String path){
		lastError=null;
		RemoteFile[] files=null;
		if(path!=null){
			String query=path;
			if(!query.endsWith("/")){
				query=query + "/";
			}
			fireStart(new ClientEvent(this, "LS", "LS " + query));
			try{
				SmbFile file = new SmbFile(host, query, authentication);
				SmbFile[] items=file.listFiles("*");
				if(items!=null && items.length>0){
					files=new RemoteFile[items.length];
					int count=0;
					for(SmbFile f : items){
						RemoteFile remoteFile=new RemoteFile(f);
						files[count]=remoteFile;
						count++;
					}
				}
			}
			catch(SmbException e){
				Log.e(TAG, e.getMessage(), e);
				lastError=getErrorText(e);
			}
			catch(Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
				lastError=ex.getMessage();
			}
			fireEnd(new ClientEvent(getStatus(), this));
		}
		return files;
	}

	/**
	 * The path is stored as given, with no trailing-slash normalisation, and only if exists()
	 * returns true.
	 */
	public boolean changeDirectory(String directory){
		lastError=null;
		boolean ack=false;
		if(directory!=null){
			fireStart(new ClientEvent(this, "CD", "CD " + directory));
			try{
				SmbFile file = new SmbFile(host, directory, authentication);
				ack=file.exists();
				if(ack){
					//Set current working directory.
					currentPath=directory;
				}
			}
			catch(SmbException e){
				Log.e(TAG, e.getMessage(), e);
				lastError=getErrorText(e);
			}
			catch(Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
				lastError=ex.getMessage();
			}
			fireEnd(new ClientEvent(getStatus(), this));
		}
		return ack;
	}

	public String getCurrentDirectory(){
		lastError=null;
		String directory=null;
		// Returns null when no host is set or the probe throws; otherwise the cached currentPath.
		if(host!=null){
			fireStart(new ClientEvent(this, "PWD", "PWD "));
			try{
				SmbFile file = new SmbFile(host, currentPath, authentication);
				file.exists();
				//CurrentPath returned only if no error.
				directory=currentPath;
			}
			catch(SmbException e){
				Log.e(TAG, e.getMessage(), e);
				lastError=getErrorText(e);
			}
			catch(Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
				lastError=ex.getMessage();
			}
			fireEnd(new ClientEvent(getStatus(), this));
		}
		return directory;
	}

	public boolean makeDirectory(String directory){
		lastError=null;
		boolean ack=false;
		if(directory!=null){
			fireStart(new ClientEvent(this, "MKDIR", "MKDIR " + directory));
			try{
				// ack is set only when mkdirs returns without throwing.
				SmbFile file = new SmbFile(host, directory, authentication);
				// Missing parents are made too, as SMBJClient.makeDirectory does.
				file.mkdirs();
				//Exception thrown in case of error.
				ack=true;				
			}
			catch(SmbException e){
				Log.e(TAG, e.getMessage(), e);
				lastError=getErrorText(e);
			}
			catch(Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
				lastError=ex.getMessage();
			}
			fireEnd(new ClientEvent(getStatus(), this));
		}
		return ack;
	}

	public boolean removeDirectory(String directory){
		lastError=null;
		boolean ack=false;
		// concat runs outside the try block, so a null directory throws NullPointerException to
		// the caller and no end event fires.
		fireStart(new ClientEvent(this, "RMDIR", "RMDIR ".concat(directory)));
		try{
			String dir=directory;
			// A trailing slash makes jcifs treat the target as a directory, for example "/old"
			// becomes "/old/".
			if(!dir.endsWith("/")){
				dir=dir + "/";
			}
			SmbFile file = new SmbFile(host, dir, authentication);
			file.delete();
			ack=true;				
		}
		catch(SmbException e){
			Log.e(TAG, e.getMessage(), e);
			lastError=getErrorText(e);
		}
		catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);
			lastError=ex.getMessage();
		}
		fireEnd(new ClientEvent(getStatus(), this));
		return ack;
	}

	public boolean rename(String from, String to){
		lastError=null;
		boolean ack=false;
		fireStart(new ClientEvent(this, "RENAME", "RENAME " + from + " INTO " + to));
		try{
			SmbFile srcFile = new SmbFile(host, from, authentication);
			SmbFile destFile = new SmbFile(host, to, authentication);
			// Success is judged by the absence of an exception.
			srcFile.renameTo(destFile);
			ack=true;				
		}
		catch(SmbException e){
			Log.e(TAG, e.getMessage(), e);
			lastError=getErrorText(e);
		}
		catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);
			lastError=ex.getMessage();
		}
		fireEnd(new ClientEvent(getStatus(), this));
		return ack;
	}

	public boolean deleteFile(String file_name){
		lastError=null;
		boolean ack=false;
		// file_name must be non-null for the same reason as in removeDirectory.
		fireStart(new ClientEvent(this, "RM", "RM ".concat(file_name)));
		try{
			SmbFile file = new SmbFile(host, file_name, authentication);
			file.delete();
			ack=true;				
		}
		catch(SmbException e){
			Log.e(TAG, e.getMessage(), e);
			lastError=getErrorText(e);
		}
		catch(Exception ex){
			Log.e(TAG, ex.getMessage(), ex);
			lastError=ex.getMessage();
		}
		fireEnd(new ClientEvent(getStatus(), this));
		return ack;
	}
	
	/**
	 * Copies the whole stream into the target file; does nothing and fires no events when either
	 * the stream or the target is null.
	 */
	public void printFile(String toFile, InputStream contentStream, String printingJobName){
		lastError=null;
		if(contentStream!=null && toFile!=null){
			fireStart(new ClientEvent(this, "PRINT", "PRINT " + printingJobName + " > " + toFile));
			try{
				SmbFile file = new SmbFile(host, toFile, authentication);
				// jcifs 1.3.17 has no SmbFile.print: the job is written to the printer share.
				OutputStream out = new SmbFileOutputStream(file);
				try{
					byte[] buffer=new byte[bufferSize];
					int n=0;
					// The loop stops on a read of 0 bytes as well as at end of stream.
					while((n=contentStream.read(buffer))>0){
						out.write(buffer, 0, n);
					}
				}
				finally{
					// Closing in finally releases the remote handle even when a write fails
					// mid-copy.
					out.close();
				}
				//Exception thrown in case of error.
			}
			catch(SmbException e){
				Log.e(TAG, e.getMessage(), e);
				lastError=getErrorText(e);
			}
			catch(Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
				lastError=ex.getMessage();
			}
			fireEnd(new ClientEvent(getStatus(), this));
		}
	}
	
	/**
	 * Only emits DISCONNECT start and end events; host, authentication and currentPath are left
	 * unchanged.
	 */
	public void disconnect(){
		lastError=null;
		fireStart(new ClientEvent(this, "DISCONNECT", "DISCONNECT " + host));
		fireEnd(new ClientEvent(getStatus(), this));		
	}

	public String getStatus(){
		if(lastError==null){
			return "OK";
		}
		return lastError;
	}
	
	public String[] getStatusArray(){
		String[] arr=null;
		if(lastError==null){
			arr=new String[1];
			arr[0]="OK";
		}
		else{
			arr=new String[1];
			arr[0]=lastError;			
		}
		return arr;
	}
	
	/**
	 * For example, message "Access denied" with a root cause yields "Access denied " followed by
	 * the cause's toString(). If both are null the result is "", which getStatus reports as ""
	 * rather than "OK".
	 */
	public static String getErrorText(SmbException e){
    	String message=e.getMessage();
    	Throwable cause = e.getRootCause();
    	String text="";
    	if(message!=null){
    		text=message;
    	}
    	if(cause!=null){
    		text=text + " " + cause.toString();
    	}
    	return text;
	}
	
    /**
     * The status reflects the listEntries call, which clears lastError again. Returns null
     * whenever listEntries does.
     */
    public String[] listNames(String path){
		lastError=null;
    	String[] files=null;
    	RemoteFile[] items=listEntries(path);
    	if(items!=null){
        	files=new String[items.length];
    		int count=0;
    		for(RemoteFile file : items){
    			files[count]=new String(file.getName());
    			count++;
    		}
    	}
    	return files;
    }
	
	public boolean isConnected(){
		return true;
	}

	/**
	 * entry must be non-null. The end event fires once the stream is opened, before any bytes are
	 * read, and the caller must close the returned stream.
	 */
	public InputStream openRead(FileEntry entry) {
		lastError=null;
		BufferedInputStream bufferedInput=null;
		if(entry.getPath()!=null){
			String file_name=entry.getPath();
			fireStart(new ClientEvent(this, "GET", "GET " + file_name));
			try{
				SmbFile file = new SmbFile(host, file_name, authentication);
				bufferedInput = new BufferedInputStream(new SmbFileInputStream(file), bufferSize);
			}
			catch(SmbException e){
				Log.e(TAG, e.getMessage(), e);
				lastError=getErrorText(e);
			}
			catch(Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
				lastError=ex.getMessage();
			}
			fireEnd(new ClientEvent(getStatus(), this));
		}
		return bufferedInput;
	}

	public boolean write(String path, InputStream input, FileEntry entry,HashMap meta) {
		boolean ack=false;
		lastError=null;
		OutputStream bufferedOutput=null;
		if(path!=null){
			fireStart(new ClientEvent(this, "PUT", "PUT " + path));
			try{
				// The name is appended to the working directory. For example, currentPath "/dir"
				// and path "a.txt" target "/dir/a.txt".
				String dir=BuildInfoHelper.collapseSlashes(currentPath);
				if(!dir.endsWith("/")){
					dir=dir + "/";
				}
				dir=dir + path;
				SmbFile file = new SmbFile(host, dir, authentication);
				bufferedOutput = new BufferedOutputStream(new SmbFileOutputStream(file), bufferSize);
				byte[] buffer=new byte[bufferSize];
				int n=0;
				while((n=input.read(buffer))>0){
					bufferedOutput.write(buffer, 0, n);
				}
				// Flushing inside the try means a failing final write is caught before ack becomes
				// true.
				bufferedOutput.flush();
				ack=true;
			}
			catch(SmbException e){
				Log.e(TAG, e.getMessage(), e);
				lastError=getErrorText(e);
			}
			catch(Exception ex){
				Log.e(TAG, ex.getMessage(), ex);
				lastError=ex.getMessage();
			}
			finally{
				if(bufferedOutput!=null){
					try {
						// A failed close is only logged, so ack stays true.
						bufferedOutput.close();
					} catch (IOException e) {
						Log.e(TAG, e.getMessage(), e);
					}
				}
			}
			fireEnd(new ClientEvent(getStatus(), this));
		}
		return ack;
	}

	/**
	 * Unlike openRead, this fires no events and leaves lastError untouched; returns null on any
	 * failure.
	 */
	public InputStream openStream(String path) {
		if(path!=null){
			try{
				SmbFile file = new SmbFile(host, path, authentication);
				BufferedInputStream bis = new BufferedInputStream(file.getInputStream(), bufferSize);
				return bis;
			}
			catch(Exception e){
				Log.e(TAG, e.getMessage(), e);
			}
		}
		return null;
	}

	public boolean getNotifyEnabled() {
		return notifyEnabled;
	}

	/**
	 * Stores the timeout; jcifs takes its timeouts from configure.
	 * @param timeout the timeout
	 */
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setBufferSize(int bufferSize) {
		this.bufferSize = bufferSize;
	}

	public void setNotifyEnabled(boolean notifyEnabled) {
		this.notifyEnabled = notifyEnabled;
	}

	/**
	 * Only stores the values; no network call is made here.
	 */
	public void setServer(String address, int port) {
		lastError=null;
		this.host = address;
		this.port = port;
	}

	/**
	 * Errors from disconnect are logged and swallowed, so the working directory is always reset to
	 * "/".
	 */
	public void reset() {
		try{
			disconnect();
		}
		catch(Exception e){
			Log.e(TAG, e.getMessage(), e);
		}
		//Reset current working directory.
		currentPath="/";
	}

	public boolean storeFile(String path, InputStream input, FileEntry entry,
							 HashMap meta) {
		return write(path, input, entry, meta);
	}

	public boolean uploadFile(String path, InputStream input, FileEntry entry,
							  HashMap meta) {
		return write(path, input, entry, meta);
	}
}
