/*
 * Runs a one-shot synchronization between a local folder (the saved sync source) and an SMB folder
 * (the saved sync target), with the browser UI hidden. onCreate merges saved settings and intent
 * extras into a connection map, creates the SMB file system, and only then runs the base onCreate.
 * browseTo starts SyncThread, which calls computeDiff off the UI thread. All dialog work goes back
 * through the Handler: a progress dialog, then a review of the SyncPlan whose Proceed button runs
 * processDiff on another worker thread. If copies remain, SMBTransferActivity is started, with the
 * file lists handed over through FileSystemRegistry, and onActivityResult clears that list and
 * finishes. The progressDialog field is shared by these posted runnables and dismissAndFinish.
 */
package alretor.andsmb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.net.URI;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import unnamed.ConnectionSettings;
import alretor.transfer.client.smb.SMBClient;
import alretor.transfer.client.filechooser.FileChooserActivity;
import unnamed.FileSystem;
import unnamed.EntryFilter;
import unnamed.FileEntry;
import alretor.transfer.client.filechooser.FileSystemRegistry;
import alretor.transfer.client.sync.DiffResult;
import alretor.transfer.client.sync.SyncDiff;
import alretor.transfer.client.sync.SyncDiffImpl;
import alretor.transfer.client.sync.SyncPlan;
import unnamed.DebugLog;
import unnamed.RemoteFile;
import unnamed.ActionRegistry;
import alretor.transfer.client.filechooser.local.LocalTFileSystem;
import alretor.transfer.client.util.WebConstants;

/**
 * SMB Synchronization activity
 */
public class SyncActivity extends FileChooserActivity {

	// Activities request codes
    public static final int REQUEST_DOWNLOAD = 4;
    /**
     * Request codes let onActivityResult tell the download transfer from the upload transfer.
     */
    public static final int REQUEST_UPLOAD = 5;

	/** Log tag */
	private static final String TAG = SyncActivity.class.getName();
    
    // Default types of file system
    private final String defaultFileSystem = FileSystemRegistry.LOCAL_FILESYSTEM;

    /** Settings */
    ConnectionSettings smbSettings = null;
	
	/** Progress dialog */
	ProgressDialog progressDialog = null;
	
	/**
     * Constructor
     */
    public SyncActivity() {
    	// This activity's own file system is SMB; the local side is always reached through
    	// defaultFileSystem.
    	this.fileSystemImpl = FileSystemRegistry.SMB_FILESYSTEM;
    	this.titleResId = R.string.browser_title_remote_init_label;
    	this.interactiveMode = false;
    }
      
    /**
     * Dismiss progress dialog and finish activity
     */
    final void dismissAndFinish() {
        // The null check makes repeated calls harmless, e.g. a cancel click followed by a posted
        // DismissAndFinishRunnable.
        if(progressDialog!=null) {
        	progressDialog.dismiss();
        	progressDialog = null;
        }
        SyncActivity.this.finish();
    }
	
	/**
	 * Show progress dialog
	 */
	protected ProgressDialog showProgressDialog(String title, String message, SyncDiff _diff) {
		// This local shadows the field; ProgressStatusRunnable stores the returned dialog into the
		// field.
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// The diff may be null, in which case cancelling only closes the screen without stopping
		// any work.
		progressDialog.setButton(getString(R.string.settings_cancel_button), new ProgressCancelListener(this, _diff));
		progressDialog.show();
		return progressDialog;
	}
	
	/** Handle initial orientation */
	 private int initialOrientation = -1;
	
	 /**
     * Enable/disable toolbar elements
     */
	@Override
	public void initialize() {
		// The base setup runs first so the views looked up below exist.
		super.initialize();
		
        Configuration conf = getResources().getConfiguration();
        int orientation = conf.orientation;
        // Orientations other than portrait or landscape leave the value at -1, and
        // onConfigurationChanged then never locks the screen.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
        	initialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	initialOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        }	
        DebugLog.debug(TAG, "Initial orientation:" + initialOrientation);
        
        // Hide toolbar buttons
        Button button = (Button) findViewById(R.id.toolbar_switch_label_id);
        button.setText(R.string.toolbar_device_label);
        // Buttons get their labels but are hidden, since this screen runs without interaction.
        button.setVisibility(View.GONE);
        button = (Button) findViewById(R.id.toolbar_transfer_label_id);
        button.setText(getString(R.string.toolbar_download_label));
        button.setVisibility(View.GONE);
        button = (Button) findViewById(R.id.toolbar_exit_label_id);
        button.setText(R.string.toolbar_remote_exit_label);
        button.setVisibility(View.GONE);
        
        // Hide title, status and bottom bars
        TextView titleView = (TextView) findViewById(R.id.browser_title);
        titleView.setText(titleResId);
        // Hidden together with the status area (height 0) and both bottom bars below.
        titleView.setVisibility(View.GONE);
        ((ScrollView) findViewById(R.id.scroll_status)).getLayoutParams().height = 0;
        ((TableLayout) findViewById(R.id.browser_bottomlinebar)).setVisibility(View.GONE);
        ((TableLayout) findViewById(R.id.browser_bottombar)).setVisibility(View.GONE);
        
        // Apply sort options from settings
        if(displayConfig!=null && smbSettings!=null) {
        	// Sort options are applied only when both the display configuration and the loaded
        	// settings exist.
        	displayConfig.setSortField(smbSettings.getSortField());
        	displayConfig.setSortOrder(smbSettings.getSortOrder());
        }
	}
	
	/**
	 * Process diff
	 */
	public synchronized void processDiff(SyncDiff _diff, SyncPlan _plan, Handler h) {
		
		// Start dialog
		String title = getString(R.string.sync_process_diff_title);
		// If the diff type is neither 0 nor 1, the message stays empty and neither apply nor
		// transfer below runs.
		String diffcount = "";
		String tempstr = "";
		String message = "";
		if(_diff.getType()==1) {
			tempstr = getString(R.string.sync_process_local_operations); 
			// Despite its name, diffcount holds the path of the root being shown, not a count.
			diffcount = String.valueOf(_diff.getLocalFileInfo().getPath());
			message = MessageFormat.format(tempstr, diffcount);
		} else if(_diff.getType()==0) {
			tempstr = getString(R.string.sync_process_remote_operations);
			diffcount = String.valueOf(_diff.getRemoteFileInfo().getPath());
			message = MessageFormat.format(tempstr, diffcount);
		} 
		// Posted rather than shown directly because processDiff runs on a worker thread; this
		// dialog has no diff, so its cancel button only finishes the screen.
		h.post(new ProgressStatusRunnable(this, title, message));
			
		// Process diff for local or remote
		if(_diff.getType()==1) {
			// Applying the plan blocks this worker thread while the spinner is shown.
			_diff.applyToLocal(_plan);
		} else if(_diff.getType()==0) {
			_diff.applyToRemote(_plan);
		}
		// The dismiss is posted before the cancel check so the dialog is closed either way.
		h.post(new DismissProgressRunnable(this));
		// On cancel the cancel listener has already called dismissAndFinish, so returning here is
		// enough.
		if(_diff.isCancelled()) {
			return;
		}
		
		// Process transfer events
		if(_diff.getType()==1) {
			// Only copies go through the transfer activity; with none, the work is already done
			// and the screen closes.
			if(_plan.getLocalCopies().size()>0) {
				Intent intent = new Intent();
			    intent.setClass(SyncActivity.this, SMBTransferActivity.class);
			    // Direction SMB to local with the download controller; the registry carries the
			    // file list and both roots, keyed by file system id, because the intent holds only
			    // those ids.
			    intent.putExtra("filesystemimplsrc", this.fileSystemImpl);
			    intent.putExtra("filesystemimpltarget", defaultFileSystem);
			    intent.putExtra("transfercontrollerimpl", FileSystemRegistry.DOWNLOAD_CONTROLLER);
			    intent.putExtra("command_info", "sync");
			    FileSystemRegistry.getInstance().setFiles(this.fileSystemImpl,_plan.getLocalCopies());
			    FileSystemRegistry.getInstance().setFileInfo(this.fileSystemImpl,_diff.getRemoteFileInfo());
			    FileSystemRegistry.getInstance().setFileInfo(defaultFileSystem,_diff.getLocalFileInfo());
			    // The result comes back to onActivityResult with REQUEST_DOWNLOAD.
			    startActivityForResult(intent, REQUEST_DOWNLOAD); 
			} else {
				h.post(new DismissAndFinishRunnable(this));
			}
		} else if(_diff.getType()==0) {
			// Same flow in the other direction: local to SMB with the upload controller, result
			// under REQUEST_UPLOAD.
			if(_plan.getRemoteCopies().size()>0) {
				Intent intent = new Intent();
			    intent.setClass(SyncActivity.this, SMBTransferActivity.class);
			    intent.putExtra("filesystemimplsrc", defaultFileSystem);
			    intent.putExtra("filesystemimpltarget", this.fileSystemImpl);
			    intent.putExtra("transfercontrollerimpl", FileSystemRegistry.UPLOAD_CONTROLLER);
			    intent.putExtra("command_info", "sync");
			    // The copy list is stored under the local file system id here, which is the id
			    // onActivityResult clears.
			    FileSystemRegistry.getInstance().setFiles(defaultFileSystem,_plan.getRemoteCopies());
			    FileSystemRegistry.getInstance().setFileInfo(this.fileSystemImpl,_diff.getRemoteFileInfo());
			    FileSystemRegistry.getInstance().setFileInfo(defaultFileSystem,_diff.getLocalFileInfo());
				startActivityForResult(intent, REQUEST_UPLOAD); 
			} else {
				h.post(new DismissAndFinishRunnable(this));
			}
		}
	}
	
	/**
	 * Start synchronization
	 */
	@Override
	protected void browseTo(FileEntry _fs) {
		// The entry argument is ignored; source and target come only from the saved settings.
		String source = smbSettings.getSyncSource();
		String target = smbSettings.getSyncTarget();
		// A missing or empty source or target ends the screen before any connection work.
		if(source==null || source.length()<=0 || target==null || target.length()<=0) {
			dismissAndFinish();
			return;
		}
		
		// The local controller is created with no extra settings.
		FileSystem filecontroller = FileSystemRegistry.getInstance().createController(defaultFileSystem, (Context) this, (HashMap)null);
		// A Handler created here is bound to the calling thread's looper, and every UI step from
		// the worker threads is posted through it.
		Handler handler = new Handler();
        // The comparison runs on SyncThread so the UI thread stays free for the progress dialog.
        new SyncThread(this, filecontroller, source, target, handler).start();
	}
	
	/**
	 * Compute diff
	 */
	public synchronized void computeDiff(FileSystem srcfs, FileEntry srcfileinfo, FileSystem targetfs, FileEntry targetfileinfo, int updatemode, boolean follow_srclinks, boolean _useHash, final Handler h) {
		// Both processDiff and this method are synchronized on the activity, so a comparison and
		// an apply never overlap.
		SyncDiff _diff = new SyncDiffImpl(srcfs, srcfileinfo, targetfs, targetfileinfo, updatemode);
		((SyncDiffImpl)_diff).setUseHash(_useHash);
		((SyncDiffImpl)_diff).setFollowLinks(follow_srclinks);
		((SyncDiffImpl)_diff).mirror.context = this;
		try {
			// Start diff
			String title = getString(R.string.sync_process_diff_title); 
			String tempstr = getString(R.string.sync_process_diff_label); 
			String message = MessageFormat.format(tempstr, String.valueOf(srcfileinfo.getPath()), String.valueOf(targetfileinfo.getPath()));
			// This dialog carries the diff, so its cancel button can stop the comparison.
			h.post(new DiffStartRunnable(this, title, message, _diff));			
			
			// Compute diff
			DiffResult fsinfo = _diff.compare();
			// A cancelled comparison returns silently; the cancel listener already finished the
			// screen.
			if(_diff.isCancelled()) {
				return;
			}
			List refs = fsinfo.getEntries();
			// The source and target counts kept in the plan feed the empty-side warnings in the
			// review dialog.
			SyncPlan plan = new SyncPlan(srcfileinfo, targetfileinfo, fsinfo.getSourceCount(), fsinfo.getTargetCount());
			plan.build(refs, updatemode);
			// The review must be shown on the handler's thread, after the progress dialog is
			// dismissed.
			h.post(new DiffDoneRunnable(this, _diff, plan, h));
		} catch(Exception ex) {
			DebugLog.error(TAG, ex.getMessage(), ex);
			// Any failure during comparison or planning closes the dialog and the screen.
			h.post(new DismissAndFinishRunnable(this));
		}
	}
	
    /**
     * Load settings and setup file filter
     */
	protected void loadSettings() {
		// Load settings
    	smbSettings = new ConnectionSettings();
    	// Settings come from the private preferences file "andsmb", the same file alias lookups
    	// use in onCreate.
    	smbSettings.load(getSharedPreferences("andsmb", MODE_PRIVATE));
        String tempstr = smbSettings.getAdvancedMode();
        // Advanced mode is only ever switched on here, never reset to false.
        if(tempstr!=null&&tempstr.equalsIgnoreCase("true")) {
        	advancedMode = true;
        }
        
        // Setup file filter
        tempstr = smbSettings.getShowHiddenFiles();
        // A filter with pattern ".*" is installed only when the setting is exactly "false" in any
        // case; any other value, including null, clears the filter.
        if(tempstr!=null&&tempstr.equalsIgnoreCase("false")) {
        	fileFilter = new EntryFilter();
        	fileFilter.setPattern(".*");
        } else {
        	fileFilter = null;
        }
	}    
    
	/**
	 * Show plan summary
	 */
	protected void showReviewDialog(SyncDiff diffinfo, SyncPlan plan, Handler h) {
		String message = null;
		int refcount = 0;
		// refcount sums the five change lists (copies, folder creations, updates, file deletions,
		// folder deletions) for the side that will change.
		if(diffinfo.getType() == 1) {
			refcount = plan.getLocalCopies().size() + plan.getLocalFolderCreations().size() + plan.getLocalUpdates().size() + plan.getLocalFileDeletions().size() + plan.getLocalFolderDeletions().size();
		} else if(diffinfo.getType() == 0) {
			refcount = plan.getRemoteCopies().size() + plan.getRemoteFolderCreations().size() + plan.getRemoteUpdates().size() + plan.getRemoteFileDeletions().size() + plan.getRemoteFolderDeletions().size();
		}
		if(refcount>0) {
			String tempstr;
			String warnstr = "";
			if(diffinfo.getType() == 1) {
				// Warns when the target side counted nothing yet deletions are planned, e.g.
				// target count 0 with 3 local file deletions.
				if(plan.getTargetCount()<=0 && (plan.getLocalFolderDeletions().size()+plan.getLocalFileDeletions().size())>0) {
					warnstr = getResources().getString(R.string.sync_process_review_report_warn_empty_remote);
				}
				tempstr = getResources().getString(R.string.sync_process_review_report_mirror_remote);
				// Placeholders 0 to 4 are the five list sizes, 5 and 6 are the source path and
				// count, 7 and 8 the target path and count, and 9 is the warning or an empty
				// string.
				message = MessageFormat.format(tempstr, 
						String.valueOf(plan.getLocalCopies().size()), 
						String.valueOf(plan.getLocalFolderCreations().size()),
						String.valueOf(plan.getLocalUpdates().size()),
						String.valueOf(plan.getLocalFileDeletions().size()),
						String.valueOf(plan.getLocalFolderDeletions().size()),
						String.valueOf(plan.getSource().getPath()), 
						String.valueOf(plan.getSourceCount()), 
						String.valueOf(plan.getTarget().getPath()), 
						String.valueOf(plan.getTargetCount()),
						warnstr);
			} else if(diffinfo.getType() == 0) {
				// Mirror case of the check above: an empty source with planned remote deletions
				// gets the local-empty warning.
				if(plan.getSourceCount()<=0 && (plan.getRemoteFolderDeletions().size()+plan.getRemoteFileDeletions().size())>0) {
					warnstr = getResources().getString(R.string.sync_process_review_report_warn_empty_local);
				}
				tempstr = getResources().getString(R.string.sync_process_review_report_mirror_local);
				message = MessageFormat.format(tempstr, 
						String.valueOf(plan.getRemoteCopies().size()), 
						String.valueOf(plan.getRemoteFolderCreations().size()),
						String.valueOf(plan.getRemoteUpdates().size()),
						String.valueOf(plan.getRemoteFileDeletions().size()),
						String.valueOf(plan.getRemoteFolderDeletions().size()),
						String.valueOf(plan.getSource().getPath()), 
						String.valueOf(plan.getSourceCount()), 
						String.valueOf(plan.getTarget().getPath()), 
						String.valueOf(plan.getTargetCount()),
						warnstr);
			}	
		} else {
			// With no changes, the message carries only the two paths and the dialog gets no
			// Proceed button.
			String tempstr = getResources().getString(R.string.sync_process_review_report_nodiff);
			message = MessageFormat.format(tempstr, 
					String.valueOf(plan.getSource().getPath()), 
					String.valueOf(plan.getTarget().getPath()));
		}
		
		// Create report dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.sync_process_review_title));
	    WebView view = new WebView(this);
	    // The message is rendered as HTML, so resource strings may carry markup.
	    view.loadDataWithBaseURL(WebConstants.BASE_URL, message, "text/html", "UTF-8", WebConstants.BASE_URL);
	    view.setClickable(true);
	    // A fully transparent background lets the dialog's own background show through.
	    view.setBackgroundColor(0x00000000);
	    builder.setView(view);
	    // Proceed is offered only when there is something to apply; Cancel is always present.
	    if(refcount>0) {
	    	builder.setPositiveButton(R.string.sync_process_review_proceed, new ReviewProceedListener(SyncActivity.this, diffinfo, plan, h));
	    }
	    builder.setNegativeButton(R.string.sync_process_review_cancel, new ReviewCancelListener(SyncActivity.this));
	    builder.show();
	}
 
	/**
	 * 	Callback invoked when returning from either download or upload activity
	 */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent _data) {
    	DebugLog.debug(TAG, "onActivityResult");
    	// Both branches log the outcome, clear the file list stored under the local file system
    	// id, and finish, whether or not the transfer succeeded.
    	if (requestCode == REQUEST_DOWNLOAD) {
	    	// Download activity result
    		if (resultCode == android.app.Activity.RESULT_OK) {
	    		DebugLog.info(TAG, "Download completed");
	    	} else {
	    		DebugLog.info(TAG, "Back from download"); 
	    	}    		
    		// getFiles may return null when nothing was registered, hence the guard.
    		List temp = FileSystemRegistry.getInstance().getFiles(defaultFileSystem);
    		if(temp!=null) {
    			temp.clear();
    		}
    		// Back from download
        	dismissAndFinish();
	    } else if (requestCode == REQUEST_UPLOAD) {
	    	// Upload activity result
	    	if (resultCode == android.app.Activity.RESULT_OK) {
	    		DebugLog.info(TAG, "Upload completed");
	    	} else {
	    		DebugLog.info(TAG, "Back from upload"); 
	    	}
	    	List temp = FileSystemRegistry.getInstance().getFiles(defaultFileSystem);
	    	if(temp!=null) {
	    		temp.clear();
	    	}
	    	// Back from upload
	        dismissAndFinish();
	    }
    }
	
    /**
     * Handle orientation changes
     */
    @Override
    public void onConfigurationChanged (Configuration newConfig) {
    	DebugLog.debug(TAG, "onConfigurationChanged");
    	super.onConfigurationChanged(newConfig);
    	// Every configuration change re-locks the screen to the orientation seen in initialize,
    	// unless it was unknown (-1).
    	if(initialOrientation!=-1) {
    		setRequestedOrientation(initialOrientation);
    	}
    }
    
	/*
     * Called when the activity is first created. 
     */
   /** {@inheritDoc} */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers this activity with its start time; onDestroy removes it.
        FileSystemRegistry.getInstance().getActivities().put(this, Long.valueOf(System.currentTimeMillis()));
        // Display toast message
        Toast.makeText(this, R.string.toolbar_connect_label, Toast.LENGTH_SHORT).show();
   
        // Settings
        HashMap settings = new HashMap<String, String>();
        
        // Load settings
        loadSettings();
        
        // The saved URL is the default; a non-empty smb_url extra replaces it.
        String url = smbSettings.getUrl();	
        
        Intent intent = getIntent();
        String smburl = intent.getStringExtra("smb_url");
        if(smburl!=null && smburl.length()>0) {
        	// Saved values are cleared first, so the getters below return only what the alias or
        	// the intent supplies.
        	smbSettings.clear();
        	// Check alias
        	 if(smburl.startsWith("alias://")) {
        		 String alias = smburl.substring("alias://".length(), smburl.length());
        		 ConnectionSettings aliasconfig = smbSettings.getAlias(alias);
        		 if(aliasconfig!=null) {
        			 smbSettings.loadAlias(getSharedPreferences("andsmb", MODE_PRIVATE), alias);
        			 url = smbSettings.getUrl();	
        		 } else {
        			 url = smburl;
        			 DebugLog.error(TAG, "Alias not available: " + alias);
        		 }
        	 } else {
        		 smbSettings.setUrl(smburl);
        		 url = smburl;	
        	 }	 
        }  
        if(url!=null && url.length()>0) {
	        settings.put("url", url);
        }
        
        // username
        String guest = smbSettings.getGuest();
        String username = smbSettings.getUsername();
        // Precedence for the username is: saved value, then "guest" when guest mode is on, then a
        // non-empty smb_username extra.
        if(guest!=null && guest.equalsIgnoreCase("true")) {
           	 // Guest user
        	username = "guest";
        }
        smburl = intent.getStringExtra("smb_username");
        if(smburl!=null && smburl.length()>0) {
           	 // Username from intent
        	username = smburl;
        }
        // The key is always present, set to the empty string when no username was found.
        if(username!=null && username.length()>0) {
	        settings.put("username", username);
        } else {
        	settings.put("username", "");
        }
        
        // password
        String password = smbSettings.getPassword();
        // Guest mode blanks the password, but a non-empty smb_password extra still wins.
        if(guest!=null && guest.equalsIgnoreCase("true")) {
           	 // Guest user
        	password = "";
        }
        smburl = intent.getStringExtra("smb_password");
        if(smburl!=null && smburl.length()>0) {
        	// Password from intent
        	password = smburl;
        }
        if(password!=null && password.length()>0) {
	        settings.put("password", password);
        } else {
        	settings.put("password", "");
        }
        
        // NTLM domain
        settings.put("param4", "domain");
        // The domain is sent as a named pair: param4 holds the key name and value4 its value.
        String domain = smbSettings.getDomain();
        if(guest!=null && guest.equalsIgnoreCase("true")) {
           	 // Guest user
        	domain = "";
        }
        smburl = intent.getStringExtra("smb_domain");
        if(smburl!=null && smburl.length()>0) {
        	// Domain
        	domain = smburl;
        }
        // The domain value is never null; it falls back to the empty string.
        if(domain==null) {
        	domain="";
        }
        settings.put("value4", domain);
        
        // Share: the connection keeps it apart from the URL, as the sync engine passes it
        settings.put("param5", "share");
        // The share is never null in the map either; it falls back to the empty string.
        settings.put("value5", smbSettings.share != null ? smbSettings.share : "");
        
        // Encoding        
        String encoding = smbSettings.getEncoding();
        // Check intent parameters
        smburl = intent.getStringExtra("smb_encoding");
        if(smburl!=null && smburl.length()>0) {
        	// Encoding
        	encoding = smburl;
        }
        // Encoding is added only when non-empty, though SMBClient.configure below receives it even
        // when null.
        if(encoding!=null && encoding.length()>0) {
        	settings.put("encoding", encoding);
        }
        
        // lmhosts
        settings.put("param8", "");
        // The pair starts empty so both keys exist even without an lmhosts file.
        settings.put("value8", "");
        String lmhosts = smbSettings.getLmhosts();
        smburl = intent.getStringExtra("smb_lmhosts");
        if(smburl!=null && smburl.length()>0) {
        	// lmhosts
        	lmhosts = smburl;
	        if(lmhosts.startsWith("file://")) {
	        	File lmhostsfile = new File(URI.create(lmhosts));
	        	lmhosts = lmhostsfile.getAbsolutePath();
	        }
        }
        if(lmhosts!=null && lmhosts.length()>0) {
	        settings.put("param8", "lmhosts");
	        File lmhostsfile = new File(lmhosts);
	        String lmhostsuri = Uri.fromFile(lmhostsfile).toString(); 
	        settings.put("value8", lmhostsuri);
        }        
        
        // Session
        settings.put("param2", "smbsession");
        // Sessions default to on; only an smb_session extra equal to "false", in any case, turns
        // them off.
        settings.put("value2", "true"); 
        smburl = intent.getStringExtra("smb_session");
        if(smburl!=null && smburl.equalsIgnoreCase("false")) {
        	settings.put("value2", "false"); 
        }
        
        // Default concurrency
        settings.put("concurrency", "1");
        
        // Filename format
        settings.put("param7", "relativefilename");
        // Turns the relativefilename parameter on.
        settings.put("value7", "true");
        
        // Folder depth
        settings.put("folderdepth", "-1");
        
        // Authentication
        settings.put("authentication", "auto");
        
        // Declare global extra parameters
        SMBClient.configure(smbSettings.getWinsServer(), smbSettings.baddr, encoding, lmhosts, smbSettings.getSmbTimeout());
		
        // File system
        fileSystem = ActionRegistry.getInstance().createInstance(this.fileSystemImpl, this, settings, smbSettings);
    	
        // Called last, so smbSettings and fileSystem are already set when the base onCreate
        // runs.
        super.onCreate(savedInstanceState);
    }

	 /*
	  * Called when the activity is being destroyed
	  */
   /** {@inheritDoc} */
    @Override
   public void onDestroy() {    	
    	// Unregisters this activity from the registry that onCreate added it to.
    	FileSystemRegistry.getInstance().getActivities().remove(this);
    	if(fileSystem!=null) {
	    	// Disconnect
	    	String tempstr = getString(R.string.toolbar_disconnect_label); 
	    	// The toast is shown only when the disconnect label is non-empty.
	    	if(tempstr!=null && tempstr.length()>0) {
	    		Toast.makeText(this, R.string.toolbar_disconnect_label, Toast.LENGTH_SHORT).show();
	    	}
			// The SMB connection is closed before the base teardown runs.
			fileSystem.close();
    	}
       super.onDestroy();
    }

   /** {@inheritDoc} */
   @Override
   public void onRestart() {
       // Only calls the base class.
       super.onRestart();
   }
  

   /**
    * Builds both root folders and runs the comparison off the UI thread: the local folder from
    * the sync source, the remote folder from the sync target, in the connection's mirror mode
    * (0 for "mirrorlocal", 1 otherwise, as the sync engine reads it).
    */
   static final class SyncThread extends Thread {
	   /**
	    * The activity is held so the thread can reach its settings, its SMB file system and
	    * computeDiff.
	    */
	   final SyncActivity activity;
	   final FileSystem localFs;
	   final String source;
	   final String target;
	   final Handler handler;

	   /**
	    * The handler must be the one created on the UI thread in browseTo, since all dialog steps
	    * are posted to it.
	    */
	   SyncThread(SyncActivity activity, FileSystem localFs, String source, String target, Handler handler) {
		   this.activity = activity;
		   this.localFs = localFs;
		   this.source = source;
		   this.target = target;
		   this.handler = handler;
	   }

	   @Override
	   public void run() {
		   // The local root is built from the source path; the remote root is a RemoteFile for the
		   // target path with size and time set to -1.
		   FileEntry localRoot = LocalTFileSystem.createFromPath(source, activity, null, null);
		   FileEntry remoteRoot = new RemoteFile(target, target, -1L, -1L, 1, null);
		   int updatemode = "mirrorlocal".equals(activity.smbSettings.syncMode) ? 0 : 1;
		   // Links are not followed and hashes are not used, so files are compared without those
		   // options.
		   activity.computeDiff(localFs, localRoot, activity.fileSystem, remoteRoot, updatemode, false, false, handler);
	   }
   }

   /**
    * Cancel button of the progress dialog: stops the comparison (when there is one) and closes
    * the screen.
    */
   static final class ProgressCancelListener implements DialogInterface.OnClickListener {
	   /**
	    * The activity is needed so the click can close the screen through dismissAndFinish.
	    */
	   final SyncActivity activity;
	   final SyncDiff diff;

	   ProgressCancelListener(SyncActivity activity, SyncDiff diff) {
		   this.activity = activity;
		   this.diff = diff;
	   }

	   public void onClick(DialogInterface dialog, int which) {
		   if(diff!=null) {
			   // The diff is null for the dialog shown during processDiff, so there is nothing to
			   // stop there.
			   diff.cancel();
		   }
		   // Always closes the screen, even when a comparison is stopped rather than finished.
		   activity.dismissAndFinish();
	   }
   }

   /** Shows the progress dialog of a running step; with a comparison, its cancel button stops it. */
   static class ProgressStatusRunnable implements Runnable {
	   final SyncActivity activity;
	   final String title;
	   final String message;
	   final SyncDiff diff;

	   ProgressStatusRunnable(SyncActivity activity, String title, String message) {
		   // Without a diff, the dialog's cancel button only closes the screen.
		   this(activity, title, message, null);
	   }

	   ProgressStatusRunnable(SyncActivity activity, String title, String message, SyncDiff diff) {
		   this.activity = activity;
		   this.title = title;
		   this.message = message;
		   this.diff = diff;
	   }

	   public void run() {
		   // The returned dialog is stored in the shared field so the dismiss runnables and
		   // dismissAndFinish can close it later.
		   activity.progressDialog = activity.showProgressDialog(title, message, diff);
	   }
   }

   /** Closes the progress dialog, if one is shown. */
   static final class DismissProgressRunnable implements Runnable {
	   final SyncActivity activity;

	   DismissProgressRunnable(SyncActivity activity) {
		   this.activity = activity;
	   }

	   public void run() {
		   // The field is cleared after dismissing so a later dismiss or dismissAndFinish skips
		   // it.
		   if(activity.progressDialog!=null) {
			   activity.progressDialog.dismiss();
			   activity.progressDialog = null;
		   }
	   }
   }

   /** Shows the progress dialog of the comparison, whose cancel button stops it. */
   static final class DiffStartRunnable extends ProgressStatusRunnable {
	   /**
	    * Adds nothing to its parent; the distinct type marks the comparison's progress dialog.
	    */
	   DiffStartRunnable(SyncActivity activity, String title, String message, SyncDiff diff) {
		   super(activity, title, message, diff);
	   }
   }

   /** Closes the progress dialog and shows the review of the plan. */
   static final class DiffDoneRunnable implements Runnable {
	   final SyncActivity activity;
	   final SyncDiff diff;
	   final SyncPlan plan;
	   final Handler handler;

	   DiffDoneRunnable(SyncActivity activity, SyncDiff diff, SyncPlan plan, Handler handler) {
		   this.activity = activity;
		   this.diff = diff;
		   this.plan = plan;
		   this.handler = handler;
	   }

	   public void run() {
		   // Runs the dismiss inline on this thread so the spinner is gone before the review
		   // opens.
		   new DismissProgressRunnable(activity).run();
		   activity.showReviewDialog(diff, plan, handler);
	   }
   }

   /** A failed comparison, or a plan with nothing to copy, closes the progress dialog and the screen. */
   static final class DismissAndFinishRunnable implements Runnable {
	   final SyncActivity activity;

	   DismissAndFinishRunnable(SyncActivity activity) {
		   this.activity = activity;
	   }

	   public void run() {
		   // Runs on the handler's thread, so the dialog and the finish happen off the worker
		   // thread.
		   activity.dismissAndFinish();
	   }
   }

   /** Proceed button of the review: applies the plan off the UI thread. */
   static final class ReviewProceedListener implements DialogInterface.OnClickListener {
	   final SyncActivity activity;
	   final SyncDiff diff;
	   final SyncPlan plan;
	   final Handler handler;

	   ReviewProceedListener(SyncActivity activity, SyncDiff diff, SyncPlan plan, Handler handler) {
		   this.activity = activity;
		   this.diff = diff;
		   this.plan = plan;
		   this.handler = handler;
	   }

	   public void onClick(DialogInterface dialog, int which) {
		   // processDiff blocks on applying the plan, so it gets its own thread; it posts its
		   // dialogs back through the stored handler.
		   new Thread() {
			   @Override
			   public void run() {
				   activity.processDiff(diff, plan, handler);
			   }
		   }.start();
	   }
   }

   /** Cancel button of the review: closes the screen. */
   static final class ReviewCancelListener implements DialogInterface.OnClickListener {
	   final SyncActivity activity;

	   ReviewCancelListener(SyncActivity activity) {
		   this.activity = activity;
	   }

	   public void onClick(DialogInterface dialog, int which) {
		   // Declining the plan applies nothing and closes the screen.
		   activity.dismissAndFinish();
	   }
   }
}
