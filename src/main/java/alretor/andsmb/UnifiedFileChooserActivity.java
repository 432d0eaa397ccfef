/*
 * Lets the user browse one combined tree of local and remote files, built on the base chooser with
 * a unified file system whose local and remote providers are created and wired in onCreate.
 * Opening a single entry of type 0 or 3, or sending a selection with remote entries, first shows a
 * confirm dialog carrying a request code; onActivityResult matches that code and then opens or
 * sends the local copies. The pendingFile and pendingFiles fields carry the entry or selection
 * between the dialog and that result. smbPrefs, loaded by selectAll, must exist before most other
 * methods run, since they read it without a null check.
 */
package alretor.andsmb;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.ConnectionSettings;
import alretor.transfer.client.filechooser.FileChooserActivity;
import alretor.transfer.client.filechooser.unified.FileSystemProvider;
import unnamed.ActionRegistry;
import unnamed.BrowserViewConfig;
import unnamed.ConfirmListener;
import unnamed.DismissListener;
import unnamed.DocumentFileItem;
import unnamed.EntryFilter;
import unnamed.FileEntry;
import unnamed.FileSystem;
import unnamed.RemoteFile;
import unnamed.DebugLog;

/**
 * Implement unified file chooser: handle local and remote file systems.
 */
public class UnifiedFileChooserActivity extends FileChooserActivity {

	/**
	 * Optional intent extras that take precedence over the stored browser layout and font scale in
	 * applyIntentOptions.
	 */
	public static final String layoutExtra = "browser_list_layout";
	public static final String fontScaleExtra = "browser_list_fontscale";
	
	/**
	 * Request codes handed to showConfirmDialog and matched in onActivityResult; they must stay
	 * distinct from each other and from 0, which that method treats as a return from opening a
	 * file.
	 */
	public static final int downloadRequest = 4;
	public static final int cacheDownloadRequest = 41;
	public static final int cacheUploadRequest = 42;
	
	private static final String logTag = UnifiedFileChooserActivity.class.getName();
	
	protected ConnectionSettings smbPrefs = null;
	private FileEntry pendingFile = null;
	private List pendingFiles = null;
	
	protected boolean enhancedMode = true;
	
	/**
	 * stateKey chosen here is later used in onCreate both to create the file system and to look up
	 * the clipboard holder.
	 */
	public UnifiedFileChooserActivity(){
		super();
		stateKey = ActionRegistry.UNIFIED_FILE_SYSTEM_CLASS;
		titleResId = R.string.browser_title_device_init_label;
		openMenuHidden = false;
		extraFlagBi = true;
	}

	/**
	 * Does nothing until both displayConfig and smbPrefs exist. For each of font scale and layout,
	 * an intent extra wins; only a missing extra falls back to the stored preference. Sort order
	 * and header view are then cleared, and a non-null source config is copied over last.
	 */
	private void applyIntentOptions(BrowserViewConfig from){
		if(displayConfig!=null && smbPrefs!=null){
			
			//Get option from intent
			String fontk = null;
			if(getIntent()!=null){
				fontk = getIntent().getStringExtra(fontScaleExtra);
			}
			if(fontk==null){
				fontk = smbPrefs.getBrowserFontScale();
			}
			
			String laytk = null;
			if(getIntent()!=null){
				laytk = getIntent().getStringExtra(layoutExtra);
			}
			if(laytk==null){
				laytk = smbPrefs.getBrowserLayout();
			}
			
			displayConfig.setFontScale(fontk);
			displayConfig.setLayout(laytk);
			
			//Reset other options
			displayConfig.setSortOrder(null);
			displayConfig.headerView = null;
			
			//Copy any other options to config
			if(from!=null){
				displayConfig.setFrom(from);
			}
		}
	}
	
	/**
	 * Despite its name, loads the connection preferences from the private "andsmb" store. The file
	 * filter is decided here only when the intent carries none of the three filter extras. A
	 * stored option of "false" in any case gives a filter matching ".*"; any other value,
	 * including none, clears the filter.
	 */
	protected void selectAll(){
		// Initialize preferences:
		smbPrefs = new ConnectionSettings();
		SharedPreferences storage = getSharedPreferences("andsmb", MODE_PRIVATE);
		smbPrefs.load(storage);
		
		//Handle settings:
		if(getIntent().getStringExtra("extensionfilterwl")==null &&
						getIntent().getStringExtra("extensionfilterbl")==null &&
						getIntent().getStringExtra("typefilter")==null){
			String fl = smbPrefs.getFileFilterOption();
			if(fl!=null && fl.equalsIgnoreCase("false")){
				fileFilter = new EntryFilter();
				fileFilter.setPattern(".*");
			}else{
				fileFilter = null;
			}
		}
	}
	
	@Override
	protected boolean isActionAllowed(List selections) {
		// No action is allowed until preferences have been loaded.
		if(smbPrefs!=null){
			return smbPrefs.isAllowed(selections);
		}
		return false;
	}
	
	@Override
	protected void sendItems(List items){
		//get local items among selection
		List localitems = new ArrayList();
		List remoteitems = new ArrayList();
		// onlydirs stays true only if every entry has type -1, or the list is empty; that case
		// goes unchanged to the base class.
		boolean onlydirs = true;
		for(java.util.Iterator it = items.iterator();it.hasNext();){
			FileEntry fi = (FileEntry) it.next();
			if(fi.getType()!=-1){
				// Types 1 and 2 are mapped to their local entry and kept only if that path exists
				// on disk; missing ones are logged and dropped. Every other type except -1 is
				// collected as remote.
				if(fi.getType()==2 || fi.getType()==1){
					FileEntry fe = ((FileSystemProvider) fileSystem).toEntry(fi);
					if(new File(fe.getPath()).exists()){
						localitems.add(fe);
					}else{
						DebugLog.error(logTag, "Missing file:"+fe.getPath());
					}
					onlydirs = false;
				}else{
					onlydirs = false;
					remoteitems.add(fi);
				}
			}
		}
		if(onlydirs){
			super.sendItems(items);
		}else{
			// Example: one existing type-2 entry plus one type-0 entry gives one local and one
			// remote item; nothing is sent yet. The whole current selection is saved and a confirm
			// dialog is shown with cacheUploadRequest, whose result re-sends it.
			if(remoteitems.size()>0){
				//Download remote items to cache first:
				pendingFiles = new ArrayList(selectedItems);
				showConfirmDialog(remoteitems, cacheUploadRequest, true, 
						getString(R.string.toolbar_download_label), getString(R.string.sync_process_prompt_message_send),
						getString(R.string.browser_menu_yes),getString(R.string.browser_menu_no));
			}else{
				super.sendItems(localitems);
				pendingFiles = null;
			}
		}	
	}
	
	@Override
	protected void openItem(FileEntry selection){
		// Null or type -1 selections go to the base behaviour; anything else is routed through
		// updateTitle as a one-item list.
		if(selection!=null && selection.getType()!=-1){
			ArrayList list = new ArrayList();
			list.add(selection);			
			updateTitle(list);
		}else{
			super.openItem(selection);
		}
	}
	
	/**
	 * Needs either a non-empty selections list or a non-empty current selection, and a local
	 * folder from the provider. Before the dialog shows, the local folder and the current
	 * selection are registered under the local and remote keys with the preferences. The buttons
	 * receive the request code, progress flag and target folder.
	 */
	private void showConfirmDialog(final List selections, final int what, final boolean progress, String title, String message, String buttplus, String buttminus){
		if((selections!=null && selections.size()>0) || (selectedItems!=null && selectedItems.size()>0)){
			
			final FileEntry fsroot = ((FileSystemProvider) fileSystem).getLocalFolder();
			if(fsroot!=null){
				ActionRegistry.getInstance().put(ActionRegistry.LOCAL_FILE_SYSTEM_CLASS, fsroot, smbPrefs);
				ActionRegistry.getInstance().putList(ActionRegistry.REMOTE_FILE_SYSTEM_CLASS, selectedItems, smbPrefs);
		
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setIcon(R.drawable.question32);
				builder.setTitle(title);
				builder.setMessage(message);
				builder.setPositiveButton(buttplus, new ConfirmListener(this, progress, selections, fsroot, what));
				builder.setNegativeButton(buttminus, new DismissListener(what));
				builder.show();
			}else{
				//internal error
				showError(getString(R.string.browser_menu_error_title),getString(R.string.toolbar_download_target_error));
			}
		}else{
			//nothing to do
			showError(getString(R.string.browser_menu_error_title),getString(R.string.browser_menu_selection_empty_error));
		}
	}
	
	/**
	 * Despite its name, opens SettingsActivity for the sync action on the saved alias and finishes
	 * this activity. The action string embeds the current time, so each launch has a different
	 * action. Any failure is logged and shown as a toast instead of propagating.
	 */
	private void deselectAll(){
		try{
			// Start settings activity:
			Intent intent = new Intent();
			intent.setAction("sync-"+System.currentTimeMillis());
			intent.putExtra("action_id", SettingsActivity.SYNC_ACTION_ID);
			intent.putExtra("smb_url", "alias://"+smbPrefs.getAlias());
			
			intent.setClassName(this, SettingsActivity.class.getName());
			startActivity(intent);
			finish();
			
		}catch(Exception e){
			DebugLog.error(logTag, e.getMessage(), e);
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Type 1 entries are passed to the action handler only if their local mapping is also type 1,
	 * with a MIME type taken from the original name. Types 0 and 3 open their local counterpart
	 * through super.openItem, which skips this class's openItem override and so does not prompt
	 * again. Other types do nothing.
	 */
	private void navigateTo(FileEntry fi){
		if(fi!=null && fi.getType()==1){
			FileEntry tt = ((FileSystemProvider) fileSystem).toEntry(fi);
			if(tt.getType()==1){
				//Preparing action to choose a directory
				String name = fi.getName();
				String mimetype = fileSystem.getMimeTypes().getContentTypeFor(name);
				((DocumentFileItem) tt).mimeType = mimetype;
				
				//Handle directory
				actionHandler.handle(tt);	
			}
		}else if(fi!=null && (fi.getType()==0 || fi.getType()==3)){
			// A file that the cache download has fetched: its local namesake is opened.
			DocumentFileItem fetched = ((FileSystemProvider) fileSystem).toEntry(fi);
			fetched.mimeType = fileSystem.getMimeTypes().getContentTypeFor(fetched.getName());
			super.openItem(fetched);
		}
	}
	
	/**
	 * Requires exactly one selected entry and shows an error otherwise. pendingFile is cleared
	 * first, so a previous entry is not reopened. Types 0 and 3 are stored and a cache download is
	 * confirmed; others go straight to navigateTo.
	 */
	private void updateTitle(List selections){
		//Task to get cache for selected file
		if(selections!=null && selections.size()==1){
			pendingFile = null;
			FileEntry fi = (FileEntry) selections.get(0);
			if(fi.getType()==0 || fi.getType()==3){
				//Handle file: get file and display
				pendingFile = fi;
				
				showConfirmDialog(selections, cacheDownloadRequest, true, 
						getString(R.string.toolbar_download_label), getString(R.string.sync_process_prompt_message_open),
						getString(R.string.browser_menu_yes),getString(R.string.browser_menu_no));
			}else{
				//Handle directory
				navigateTo(fi);
			}			
		}else{
			showError(getString(R.string.browser_menu_error_title),getString(R.string.browser_menu_selection_onlyone_error));
		}		
	}
	
	/**
	 * Both top-folder setters write OPTION_TOPFOLDER into the provider's options only for a
	 * non-empty preference, and need smbPrefs already loaded.
	 */
	protected void applyLocalTopFolder(FileSystem provider){
		//Initialize top folder:
		if(provider!=null){
			String localtop = smbPrefs.getLocalTopFolder();
			if(localtop!=null && localtop.length()>0){
				HashMap params = provider.getOptions();
				params.put("OPTION_TOPFOLDER", localtop);
			}
		}
	}
	
	protected void applyRemoteTopFolder(FileSystem provider){
		//Initialize top folder:
		if(provider!=null){
			String remotetop= smbPrefs.getRemoteTopFolder();
			if(remotetop!=null && remotetop.length()>0){
				HashMap params = provider.getOptions();
				params.put("OPTION_TOPFOLDER", remotetop);
			}
		}
	}
	
	@Override
	protected void refreshOptionsMenu(boolean update){
		super.refreshOptionsMenu(update);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(enhancedMode){
			MenuItem miDwl = menu.add(0, Menu.FIRST+29, 0, R.string.browser_menu_download);
			miDwl.setIcon(R.drawable.download32);
			miDwl.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			
			//add sync item unless sync mode is online
			String syncOnline = smbPrefs.getSyncMode();
			if(syncOnline==null || !syncOnline.equalsIgnoreCase("online")){
				MenuItem miSync = menu.add(0, Menu.FIRST+30, 0, R.string.settings_sync_button);
				miSync.setIcon(R.drawable.syncmi32);
				miSync.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		//Sync option:
		MenuItem mOpen = menu.findItem(Menu.FIRST+27);
    	if(mOpen!=null){
    		String syncOnline = smbPrefs.getSyncMode();
    		// Unlike onCreateOptionsMenu, this comparison is case-sensitive; true is returned
    		// whatever the base class returned.
    		if("online".equals(syncOnline)){
    			mOpen.setVisible(false);
    		}else{
    			mOpen.setVisible(true);
    		}
    	}
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// Open the current selection, which must hold exactly one entry.
		case Menu.FIRST+6:
			updateTitle(selectedItems);
			return true;
		case Menu.FIRST+29:
			//download selected items
			FileEntry dest = ((FileSystemProvider) fileSystem).getLocalFolder();
			// Example: three selected entries and a local folder at /sdcard/Download fill the two
			// message arguments with "3" and that path. A missing folder gives an empty path, and
			// showConfirmDialog then reports the error.
			String msg = MessageFormat.format(getString(R.string.toolbar_download_confirm),
					new Object[] {String.valueOf(selectedItems!=null ? selectedItems.size() : 0),dest!=null ? dest.getPath() : ""});
			//ask for confirmation
			showConfirmDialog(null,downloadRequest,false,getString(R.string.toolbar_download_label),msg,getString(R.string.browser_menu_yes),getString(R.string.browser_menu_no));
			return true;
		case Menu.FIRST+30:
			deselectAll();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugLog.debug(logTag, "onActivityResult");

		// Each branch refreshes the listing except the open-file return; the cache download branch
		// always clears pendingFile, whatever the result.
		if(requestCode==downloadRequest){
			if(resultCode==RESULT_OK){
				DebugLog.info(logTag, "Back from download: RESULT_OK");
			}else{
				DebugLog.info(logTag, "Back from download");
			}
			refreshCurrent();
		}else if(requestCode==cacheDownloadRequest){
			if(resultCode==RESULT_OK){
				DebugLog.info(logTag, "Back from cache download: RESULT_OK");
				if(pendingFile!=null){
					navigateTo(pendingFile);
				}
			}else{
				DebugLog.info(logTag, "Back from cache download: RESULT_KO");
			}
			pendingFile = null;
			refreshCurrent();
		}else if(requestCode == cacheUploadRequest){
			if(resultCode==RESULT_OK){
				DebugLog.info(logTag, "Back from cache download: RESULT_OK");
				if(pendingFiles!=null){				
					//Switch to local items:
					List tmplist = pendingFiles;
					// Each saved entry is marked type 2, in type for RemoteFile and in
					// documentType otherwise, before the list is passed again through sendItems.
					for(java.util.Iterator it = tmplist.iterator(); it.hasNext();){
						FileEntry item = (FileEntry) it.next();
						if(item instanceof RemoteFile){
							((RemoteFile) item).type = 2;
						}else{
							((DocumentFileItem) item).documentType = 2;
						}
					}
					//Get export intent
					sendItems(tmplist);
					pendingFiles = null;
				}
			}else{
				DebugLog.info(logTag, "Back from cache download: RESULT_KO");
			}
			refreshCurrent();
		}else if(requestCode == 0){
			//back from open file action
			DebugLog.info(logTag, "Back from open file");
		}
	}
	
	/**
	 * Display options are applied before super.initialize() builds the UI. After it, the title is
	 * reset, the status area is collapsed to zero height, and both bottom bars and the toolbar are
	 * hidden.
	 */
	@Override
	public void initialize() {
		
		//Reset local variables
		pendingFile = null;
		pendingFiles = null;
		
		//Initialize display:
		applyIntentOptions(null);
				
		//Display UI
		super.initialize();
	
		//Hide result path
		TextView title = (TextView) findViewById(R.id.browser_title);
		title.setText(titleResId);
		ScrollView status = (ScrollView) findViewById(R.id.scroll_status);
		status.getLayoutParams().height = 0;
		
		//Hide bottom buttons
		TableLayout bar = (TableLayout) findViewById(R.id.browser_bottomlinebar);
		bar.setVisibility(View.GONE);
		
		bar = (TableLayout) findViewById(R.id.browser_bottombar);
		bar.setVisibility(View.GONE);
		
		//Hide toolbar
		View toolbar = findViewById(R.id.browser_toolbar);
		toolbar.setVisibility(View.GONE);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		
		// Order matters: preferences load first, since the top-folder setters and createInstance
		// read smbPrefs. Both providers are wired into the unified file system before
		// super.onCreate() shows the UI. With enhancedMode off, none of this runs and smbPrefs
		// stays null.
		if(enhancedMode){
			
			//Load preferences
			selectAll();
			
			//Get remote icon provider.
			FileSystem remoteProvider = ActionRegistry.getInstance().createInstance(ActionRegistry.REMOTE_FILE_SYSTEM_CLASS, this, null, smbPrefs);
			applyRemoteTopFolder(remoteProvider);
		
			//Get local icon provider. 
			FileSystem localProvider = ActionRegistry.getInstance().createInstance(ActionRegistry.LOCAL_FILE_SYSTEM_CLASS, this, null, smbPrefs);
			applyLocalTopFolder(localProvider);
			
			//Initialize file system
			fileSystem = ActionRegistry.getInstance().createInstance(stateKey, this, null, smbPrefs);
			clipboard = ActionRegistry.getInstance().getOrCreateHolder(stateKey);
			
			//Set icon providers
			((FileSystemProvider) fileSystem).setRemoteProvider(remoteProvider);
			((FileSystemProvider) fileSystem).setLocalProvider(localProvider);
			((FileSystemProvider) fileSystem).setPreferences(smbPrefs);	
			
			//Set local activity
			((FileSystemProvider) fileSystem).setActivity(this);		
			((FileSystemProvider) fileSystem).setHandler(new Handler());	
						
		}
		
		//Display UI
		super.onCreate(savedInstanceState);
		
	}
	
}
