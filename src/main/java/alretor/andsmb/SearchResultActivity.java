/*
 * Shows the results of a file search in a browser screen. openFolder reads the keyword, MIME type,
 * recursion flag, location and target from the launching intent, resolves the root entry, and
 * posts an ActionCallback on the main-thread searchHandler to run the search. onCreate must pick
 * the file system from the "filesystemimpl" extra and load ConnectionSettings from the "andsmb"
 * preferences before the base onCreate runs. Menu actions re-sort the results, download the
 * selection or open one entry; a remote entry is first copied to a local cache through a confirm
 * dialog, and onActivityResult then opens that cached copy. showConfirmDialog records the target
 * folder and the selection in the shared ActionRegistry before it shows the dialog.
 */
package alretor.andsmb;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;

import alretor.andsmb.client.filechooser.smb.SMBRemoteTFileSystem;
import alretor.transfer.client.smb.SMBTransfer;

import unnamed.ActionCallback;
import unnamed.ActionController;
import unnamed.ActionRegistry;
import unnamed.ConnectionSettings;
import unnamed.BrowserActivity;
import unnamed.ConfirmListener;
import unnamed.DebugLog;
import unnamed.DismissListener;
import unnamed.DispatchRunnable;
import unnamed.DocumentFileItem;
import unnamed.EntryAdapter;
import unnamed.ExceptionThrower;
import unnamed.FileEntry;
import unnamed.HttpWorker;
import unnamed.RemoteFile;
import unnamed.BuildInfoHelper;

/**
 * Browser activity.
 */
public class SearchResultActivity extends BrowserActivity {

	public static final int DEFAULT_STATE = 0;

	/**
	 * Action code passed to the confirm listener for a plain download; onActivityResult handles
	 * the same value, 4, as a request code and refreshes the current folder.
	 */
	private static final int CONFIRM_ACTION_DOWNLOAD_CODE           = 4;
	/**
	 * Action code for copying a remote file into the local cache before opening it;
	 * onActivityResult handles 41 by opening pendingCacheFile.
	 */
	private static final int CONFIRM_ACTION_CACHE_CODE              = 41;

	public ProgressDialog progressDialog = null;
	/**
	 * Result list handed to each HttpWorker posted from the sort menu items.
	 */
	public List pendingItems = null;

	public String searchMimeType = null;
	public boolean searchRecursive = true;
	public String searchKeyword = null;
	public FileEntry searchRoot = null;
	public String searchLocationType = null;
	/**
	 * Default search target; openFolder overwrites it with the "search_target" extra, which is
	 * null when that extra is absent.
	 */
	public String searchTarget = "search_device";
	/**
	 * Settings loaded from the "andsmb" preferences in onCreate and used as the key for every
	 * registry lookup here; while null, canExcludeSync returns false and initViews skips the view
	 * config.
	 */
	public ConnectionSettings searchOptions = null;
	/**
	 * Local copy of a remote file chosen in the open action; set before the cache confirm dialog,
	 * then read and cleared by onActivityResult for request code 41.
	 */
	public DocumentFileItem pendingCacheFile = null;
	/**
	 * Screen orientation captured in initViews and re-applied on each configuration change; stays
	 * -1 when the device reports neither portrait nor landscape, in which case no orientation is
	 * forced here.
	 */
	public int initialOrientation = -1;
	/**
	 * Main-thread handler the search and its error dialogs are posted on.
	 */
	public Handler searchHandler = new Handler(Looper.getMainLooper());
	/**
	 * Main-thread handler the re-sorts of the results are posted on.
	 */
	public Handler browserHandler = new Handler(Looper.getMainLooper());
	/**
	 * Shows the number of results (the title view, set in initViews).
	 */
	public TextView resultCountView = null;
	/**
	 * Base text size of resultCountView, scaled by the view config.
	 */
	public float textSize = 0;

    /**
     * Public constructor.
     */
    public SearchResultActivity() {
        super();

        // Default settings
        this.handleBackKey = false;
        this.showDelete = true;
        this.showCreateFolder = false;
        this.showBrowse = false;
        this.showEdit = false;

    }    

    @Override
    public final boolean canExcludeSync(List selectionList) {
    	// Delegates the exclusion check to searchOptions; without loaded settings the answer is
    	// false.
    	boolean excluded = false;
    	if(searchOptions != null) {
    		excluded = searchOptions.canExclude(selectionList);
        }
    	return excluded;
    }

    @Override
	public final void openFolder(FileEntry path) {
		// All search parameters come from the launching intent; the path argument is not used.
		Intent intent = this.getIntent();
		String search_location_uri = intent.getStringExtra("search_location_uri");
		searchMimeType = intent.getStringExtra("search_mimetype");
		String search_recursive = intent.getStringExtra("search_recursive");	
		// Recursion stays on unless the extra is "false" in any letter case, so a missing or other
		// value keeps searchRecursive true.
		if(search_recursive != null && search_recursive.equalsIgnoreCase("false")) {
		   searchRecursive = false;
		}
		searchKeyword = intent.getStringExtra("search_keyword");
		searchLocationType = intent.getStringExtra("search_location");
		searchRoot = fileSystem.createEntry(search_location_uri);
		// Only a DocumentFileItem root with a document can be replaced: "search_location_home"
		// uses the target folder from BuildInfoHelper and "search_location_current" the registry
		// entry for this tag; any other type keeps the entry built from the URI.
		if(searchRoot instanceof DocumentFileItem && ((DocumentFileItem)searchRoot).document != null) {
			if(searchLocationType.equalsIgnoreCase("search_location_home")) {
				searchRoot = BuildInfoHelper.getTargetDir(this, searchOptions);
			} else if(searchLocationType.equalsIgnoreCase("search_location_current")) {
		       	ActionRegistry registry = ActionRegistry.getInstance();			       	
		       	searchRoot = registry.getEntry(tag, searchOptions);
			}
		}
		this.searchTarget = intent.getStringExtra("search_target");
		// The search runs later on the main looper through ActionCallback code 10, after every
		// field above is set.
		searchHandler.post(new ActionCallback(10, this));
	}

	@Override
	public final void loadFolder(EntryAdapter listAdapter, FileEntry path, int action) {
		// Any reload, whatever the adapter, path or action, reruns the same search instead of
		// listing a folder.
		searchHandler.post(new ActionCallback(10, this));

	}

    @Override
	public final void showError(String title, String msg) {
		// Posting to the main-thread handler lets this be called from a worker thread while the
		// message is still shown on the UI thread.
		this.searchHandler.post(new DispatchRunnable(this, title, msg, 3, false));
	}

	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.log("alretor.andsmb.SearchResultActivity", "onActivityResult");
		ActionController ac = this.actionController;
        // Request code 4 refreshes after a download whatever the result; 41 opens the cached file
        // only on RESULT_OK but always clears pendingCacheFile and refreshes; 0 only logs.
        switch (requestCode) {
            case 4: {
            	if (resultCode == RESULT_OK) {
                    Log.i("alretor.andsmb.SearchResultActivity", "Back from download: RESULT_OK");
                } else {
                    Log.i("alretor.andsmb.SearchResultActivity", "Back from download");
                }
            	ac.refresh(this.currentFolder);
                break;
           }
            case 41: {
            	if (resultCode == RESULT_OK) {
                    Log.i("alretor.andsmb.SearchResultActivity", "Back from cache download: RESULT_OK");
                    this.openFile(this.pendingCacheFile);
                } else {
                    Log.i("alretor.andsmb.SearchResultActivity", "Back from cache download: RESULT_KO");
                }
            	this.pendingCacheFile = null;
            	ac.refresh(this.currentFolder);
                break;
           }
           case 0: {
               Log.i("alretor.andsmb.SearchResultActivity", "Back from open file");
               break;
           }
        }
	}

    @Override
    public final void onConfigurationChanged(Configuration newConfig) {
		DebugLog.log("alretor.andsmb.SearchResultActivity", "onConfigurationChanged");
        super.onConfigurationChanged(newConfig);
       	// Re-applying the orientation captured in initViews keeps the screen in its starting
       	// orientation across rotations; with -1 nothing is forced here.
       	if(this.initialOrientation != -1) {
       		setRequestedOrientation(this.initialOrientation);
       	}
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {

		// A null or empty "filesystemimpl" extra falls back to LOCAL_FILE_SYSTEM_CLASS.
		String fs = ActionRegistry.LOCAL_FILE_SYSTEM_CLASS;
		String filesystem = getIntent().getStringExtra("filesystemimpl");
		if((filesystem != null) && (filesystem.length() > 0)) {
			fs = filesystem;
		}
		// The tag picks the file system implementation, the registry entries and the clipboard
		// holder used throughout this activity.
		this.tag = fs;
		this.titleRes = R.string.browser_title_device_init_label;
		this.showOpen = false;
		this.folderCountEnabled = true;
		searchOptions = new ConnectionSettings();
		SharedPreferences settings = this.getSharedPreferences("andsmb", MODE_PRIVATE);
		searchOptions.load(settings);		
	    // The cast below requires the registry to return an SMBTransfer for REMOTE_FILE_SYSTEM_CLASS; any other
	    // type throws ClassCastException.
	    if (this.tag.equals(ActionRegistry.REMOTE_FILE_SYSTEM_CLASS)) {
			DebugLog.log("alretor.andsmb.SearchResultActivity", "Remote search: " + this.tag);
	    	ActionRegistry registry = ActionRegistry.getInstance();			       	
	    	this.fileSystem = registry.createInstance(this.tag, this, null, searchOptions);
	    	// Init mime types table
	    	((SMBTransfer)this.fileSystem).connectionConfig.loadMimeTypes(BuildInfoHelper.mimeTypeTable);	    	
		} else if (this.tag.equals(ActionRegistry.UNIFIED_FILE_SYSTEM_CLASS)) {
			DebugLog.log("alretor.andsmb.SearchResultActivity", "Unified search: " + this.tag);
	    	ActionRegistry registry = ActionRegistry.getInstance();			       	
	    	this.fileSystem = registry.createInstance(this.tag, this, null, searchOptions);
	    	// Init mime types table
	    	((SMBTransfer)ActionRegistry.getInstance().createInstance(ActionRegistry.REMOTE_FILE_SYSTEM_CLASS, this, null, searchOptions)).connectionConfig.loadMimeTypes(BuildInfoHelper.mimeTypeTable);
	    	ExceptionThrower.throwClassCast();
	    	return;
	    } else {
			// Any tag other than the remote and unified classes is treated as a local file system.
			DebugLog.log("alretor.andsmb.SearchResultActivity", "Local search: " + this.tag);
	    	ActionRegistry registry = ActionRegistry.getInstance();			       	
	    	this.fileSystem = registry.createInstance(this.tag, this, null, searchOptions);
		}
	    // Get clipboard
    	ActionRegistry registry = ActionRegistry.getInstance();			       	
	    // fileSystem and clipboard are both set before the base onCreate call below, so they are
	    // already in place when the base UI setup runs.
	    this.clipboard = registry.getOrCreateHolder(this.tag);
        // Init UI
        super.onCreate(savedInstanceState);
	}

    /* (non-Javadoc)
     * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
     */
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
    	// The download action appears only for an SMBRemoteTFileSystem; its id 30 is handled in
    	// onOptionsItemSelected.
    	if (this.fileSystem instanceof SMBRemoteTFileSystem) {
            MenuItem download = menu.add(0, 30, 0, R.string.browser_menu_download);
            BuildInfoHelper.setMenuItemWhite(this, download);
            download.setIcon(R.drawable.download32);
            download.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
    	}
        super.onCreateOptionsMenu(menu);
        return true;
    }

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Ids 14, 15 and 16 re-sort the results by name, size or date, 30 downloads the selection
		// and 7 opens one entry; other ids go to the base class.
		switch (item.getItemId()) {
			case 14: {
		    	sortMode = 14;
		    	// Each sort id records the mode and flips its own direction flag, so choosing the
		    	// same id twice reverses the order.
		    	sortByName = !sortByName;
				browserHandler.post(new HttpWorker(this, pendingItems, 14, false));
				return true;
			}
			case 15: {
		    	sortMode = 15;
				// The post only queues the re-sort on the main looper, so the worker runs after
				// this method returns and sees the flipped flag even though it is posted first.
				browserHandler.post(new HttpWorker(this, pendingItems, 14, false));
		    	sortBySize = !sortBySize;
				return true;
			}
			case 16: {
		    	sortMode = 16;
				browserHandler.post(new HttpWorker(this, pendingItems, 14, false));
		    	sortByDate = !sortByDate;
				return true;
			}
			case 30: {		
	            FileEntry targetEntry = ActionRegistry.getInstance().getEntry(ActionRegistry.LOCAL_FILE_SYSTEM_CLASS, searchOptions);
	            String targetPath = targetEntry != null ? targetEntry.getDisplayPath() : null;
	            // {0} is the selection count and {1} the display path of the LOCAL_FILE_SYSTEM_CLASS entry,
	            // e.g. "3" files into that folder.
	            String msg = MessageFormat.format(this.getString(R.string.toolbar_download_confirm), new Object[] {String.valueOf(selection.size()), targetPath});
	            // Passing null as the list makes showConfirmDialog fall back to the current
	            // selection, and show an error if that is empty.
	            this.showConfirmDialog(null, CONFIRM_ACTION_DOWNLOAD_CODE, false, this.getString(R.string.toolbar_download_label), msg, this.getString(R.string.browser_menu_yes), this.getString(R.string.browser_menu_no));
	            return true;
			}
			case 7: {		
	            List list = selection;
	            // Opening needs exactly one selected entry; none or several show an error.
	            if(list != null && list.size() == 1) {
		            // Open file
	    			this.pendingCacheFile = null;	
		            // pendingCacheFile was cleared just above, so a missing target folder cannot
		            // leave an earlier entry to be opened on return.
		            FileEntry entry = (FileEntry)list.get(0);
					if (entry instanceof RemoteFile) {
	                    // Find destination in local file system
				        ActionRegistry registry = ActionRegistry.getInstance();
				        FileEntry targetFolder = registry.getEntry(ActionRegistry.LOCAL_FILE_SYSTEM_CLASS, this.searchOptions);
			            if(targetFolder != null) {
				        	// The local copy goes directly under the LOCAL_FILE_SYSTEM_CLASS target folder,
				        	// e.g. "/sdcard/Download" + "/" + "a.pdf", and the joined path is
				        	// passed through normalizePath.
				        	String path = BuildInfoHelper.normalizePath(targetFolder.getPath() + "/" + entry.getName());
				        	RemoteFile remote = (RemoteFile)entry;
				        	// The cache entry keeps the remote file's name, date, size, type, icon
				        	// and MIME type but points at the local path, so it can be opened once
				        	// the request code 41 round trip succeeds.
				        	this.pendingCacheFile = new DocumentFileItem(path, remote.getName(), remote.getLastModified(), remote.getSize(), remote.getType(), remote.getIcon(), false, remote.getMimeType());
				        	String msg = getString(R.string.sync_process_prompt_message_open);
		    	            this.showConfirmDialog(list, CONFIRM_ACTION_CACHE_CODE, true, this.getString(R.string.toolbar_download_label), msg, this.getString(R.string.browser_menu_yes), this.getString(R.string.browser_menu_no));
			        	} else {
		                    String msg = this.getString(R.string.browser_menu_open_error);
		                    this.showError(this.getString(R.string.browser_menu_error_title), msg);		
			        	}
					} else {
						// Local entries are opened directly, without a confirm step.
						this.openFile(entry);
					}
					return true;
	            } else {
	                String msg = this.getString(R.string.browser_menu_selection_onlyone_error);
	                this.showError(this.getString(R.string.browser_menu_error_title), msg);		
	                return true;
	            }
			}
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public final void initViews() {

		// Init orientation
	    int orientation = getResources().getConfiguration().orientation;
	    // Only portrait and landscape are mapped; any other value leaves initialOrientation at -1.
	    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
	    	initialOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
	    } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
	    	initialOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	    }
		DebugLog.log("alretor.andsmb.SearchResultActivity", "Initial orientation:" + initialOrientation);

		// Default UI
	    super.initViews();
		// Init title
		TextView title = ((TextView)this.findViewById(R.id.browser_title));
		// The title view doubles as the result count display, starting with the init label and the
		// title text size.
		title.setText(this.titleRes);
		this.resultCountView = title;
		this.textSize = this.titleTextSize;
		// Init status height
		ScrollView statusScrollView = (ScrollView)this.findViewById(R.id.scroll_status);
		ViewGroup.LayoutParams params = statusScrollView.getLayoutParams();
		// Setting the height to zero collapses the status area.
		params.height = 0;
		// Hide bars
		TableLayout buttonbar = (TableLayout)findViewById(R.id.browser_bottomlinebar);
		// Both bottom bars, and the toolbar further down, are hidden, leaving the options menu to
		// drive every action.
		buttonbar.setVisibility(View.GONE);
		TableLayout linebar = (TableLayout)findViewById(R.id.browser_bottombar);
		linebar.setVisibility(View.GONE);
        // View configuration
	   	if(this.viewConfig != null) {
	   		// The "browser_list_fontscale" and "browser_list_layout" extras override the saved
	   		// settings; each missing one falls back to searchOptions.
	   		if(this.searchOptions != null) {	    					
	   			// Init view config
				String viewConfig_fontScale = getIntent().getStringExtra("browser_list_fontscale");
				String viewConfig_layout = getIntent().getStringExtra("browser_list_layout");
				if(viewConfig_fontScale == null) {
					viewConfig_fontScale = this.searchOptions.fontScale;
				}
				if(viewConfig_layout == null) {
					viewConfig_layout = this.searchOptions.layout;
				}
			 	this.viewConfig.setFontScale(viewConfig_fontScale);
			 	this.viewConfig.setLayout(viewConfig_layout);	
	    	}
	   	}
	    View toolbar = this.findViewById(R.id.browser_toolbar);
	    toolbar.setVisibility(View.GONE);
	}	

    public final void openFile(FileEntry fileEntry) {
		// Only an existing DocumentFileItem can be opened; anything else, null included, is
		// ignored without a message.
		if(fileEntry != null && fileEntry.exists() && fileEntry instanceof DocumentFileItem) {
			DocumentFileItem file = (DocumentFileItem)fileEntry;
			if(file.exists()) {
				// The MIME type is re-derived from the file name with the file system's table
				// before opening, replacing whatever the entry carried.
				file.mimeType = fileSystem.getMimeTypes().getContentTypeFor(file.getName());
				this.actionController.openFile(file);					
			}
        }
    }

    /**
     * Shows a yes/no dialog for a transfer of fl, or of the current selection when fl is null or
     * empty, into the local target folder; cache marks a copy into the local cache, and action is
     * the code the confirm listener receives.
     */
    public final void showConfirmDialog(List fl, int action, boolean cache, String title, String msg, String okLabel, String cancelLabel) {
		boolean canStart = false;
    	if(fl != null && fl.size() > 0) {
    		canStart = true;    		
    	} else {
        	List list = selection;
			if(list == null || list.size() < 1) {
	            String msgTemp = this.getString(R.string.browser_menu_selection_empty_error);
	            this.showError(this.getString(R.string.browser_menu_error_title), msgTemp);		
			} else {
				canStart = true;
			}
    	}
    	if(canStart) {
	        ActionRegistry registry = ActionRegistry.getInstance();
	        // The target folder is the registry entry for the local file system under these
	        // settings; it is stored back unchanged before the dialog is built.
	        FileEntry targetFolder = registry.getEntry(ActionRegistry.LOCAL_FILE_SYSTEM_CLASS, this.searchOptions);
            if(targetFolder != null) {
            	// Set downloaded files on defaut target
            	ActionRegistry.getInstance().put(ActionRegistry.LOCAL_FILE_SYSTEM_CLASS, targetFolder, this.searchOptions);
            	// Set selected files
            	ActionRegistry selectionRegistry = ActionRegistry.getInstance();
            	// The current selection, not fl, is stored under REMOTE_FILE_SYSTEM_CLASS in the map for this
            	// options key; the inner map is created on first use.
            	String key = ActionRegistry.signatureOf(this.searchOptions);
            	HashMap selections = selectionRegistry.listsBySignature;
            	HashMap browserSelections = (HashMap)selections.get(key);
            	if(browserSelections == null) {
            		browserSelections = new HashMap();
            		selections.put(key, browserSelections);
            	}
            	browserSelections.put(ActionRegistry.REMOTE_FILE_SYSTEM_CLASS, selection);
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	builder.setTitle(title);
            	builder.setMessage(msg);
            	// Yes hands the list, cache flag, target folder and action code to
            	// ConfirmListener; no uses DismissListener code 22.
            	builder.setPositiveButton(okLabel, new ConfirmListener(this, cache, fl, targetFolder, action));
            	builder.setNegativeButton(cancelLabel, new DismissListener(22));
            	builder.show();
            } else {
                // A missing LOCAL_FILE_SYSTEM_CLASS target folder shows an error instead of the dialog.
                String msgTemp = this.getString(R.string.toolbar_download_target_error);
                this.showError(this.getString(R.string.browser_menu_error_title), msgTemp);		
            }
    	}
    }

}
