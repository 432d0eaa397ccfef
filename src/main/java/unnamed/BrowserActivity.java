/*
 * Abstract Android activity that browses a FileSystem folder by folder, keeps a selection of
 * entries and hands menu actions on that selection to an ActionController. onCreate calls
 * initViews, which does several things in order. It builds the file system from the launch intent,
 * restores selection, history and start folder from the ActionRegistry singleton under tag and
 * sessionKey, sets up filters, builds the list or grid adapter and opens the start folder. Folder
 * loads go through loadFolder and a LoaderTask thread, and listChildren builds the entry list and
 * posts a ListUpdater to the UI thread. Item clicks go through toggleItem, and the options menu
 * built from the file system's supports codes is dispatched in onOptionsItemSelected.
 */
package unnamed;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.core.content.FileProvider;

import java.io.File;
import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;
import java.util.StringTokenizer;

import alretor.andsmb.R;
import alretor.andsmb.SearchActivity;
import alretor.transfer.client.filechooser.StatusBox;

// Browser activity
public abstract class BrowserActivity extends Activity {
   /**
    * Request code that onActivityResult reacts to. Any other code is ignored there, including the
    * code 1 passed by the send actions to startActivityForResult.
    */
   public static final int REQUEST_NONE = 0;
   
   // Key for saved state and file system lookup
   public String tag = getClass().getName();
   
   // Title resource
   public int titleRes = R.string.browser_title_label;
   /**
    * Set in initViews from the layout. The left and right title views show the entry count and
    * total size written by updateTitles, and the central one receives posted ListUpdater runnables
    * in listChildren.
    */
   public TextView titleView = null;// browser_title
   public TextView leftTitleView = null;// browser_title_left
   public TextView rightTitleView = null;// browser_title_right
   
   // Folder content view
   public AbsListView listView = null;
   
   // Current path textfield
   public EditText pathTextField = null;
   
   // Current browser view configuration
   public BrowserViewConfig viewConfig = null;
   
   // Current file system (interface)
   public FileSystem fileSystem = null;
   
   // Current selection
   public List selection = null;
   
   // Current folder name or null for root
   public FileEntry currentFolder = null;
   
   // Type filter
   public EntryFilter typeFilter = null;
   
   /**
    * Created in the constructor with a back-reference to this activity. Menu handlers reach the
    * activity again through its activity field.
    */
   public ActionController actionController = null;
   
   // Use indeterminate progress bar
   public final boolean useIndeterminateProgress = false;
   
   // Indicates progress dialog usage
   public boolean showProgressDialog = true;
   
   // Indicates sort menu usage
   public boolean showSortMenu = true;
   
   // Indicates create folder option usage
   public boolean showCreateFolder = true;
   
   // Indicates search option usage
   public boolean showSearch = true;
   
   // Indicates edit option usage
   public boolean showEdit = true;
   
   // Indicates delete option usage (set by subclasses, not read here)
   public boolean showDelete = true;
   
   // Indicates browse option usage (set by subclasses, not read here)
   public boolean showBrowse = true;
   
   // Indicates share option usage
   public final boolean showShare = true;
   
   // Indicates exclude sync option usage
   public final boolean showExcludeSync = true;
   
   // Sort mode (menu item id of the last chosen sort)
   public int sortMode = 14;
   
   // Open menu item is added only when false
   public boolean showOpen = true;
   
   // Do not load saved state if launched by intent
   public boolean ignoreSavedState = false;
   
   // Application internal clipboard
   public Clipboard clipboard = null;
   
   // Title text size
   public float titleTextSize = 0;
   
   // Left title text size
   public float leftTitleTextSize = 0;
   
   // Right title text size
   public float rightTitleTextSize = 0;
   
   /**
    * Handle back key to move to previous location
    */
   public boolean handleBackKey = true;
   
   // Folder history
   public Stack history = null;
   
   /**
    * When true, folders count in multiple selection
    */
   public boolean folderCountEnabled = false;
   
   /**
    * Initialized to true.
    */
   public boolean sortFlag = true;
   
   /**
    * Sort by size
    */
   public boolean sortBySize = true;
   
   /**
    * Sort by date
    */
   public boolean sortByDate = true;
   
   /**
    * Sort by name
    */
   public boolean sortByName = true;
   
   /**
    * Single selection to path bar
    */
   public boolean singleSelectText = false;
   
   /**
    * When true, the content view is already set
    */
   public boolean customLayout = false;
   
   /**
    * Session key for saved selection, folder and history
    */
   public ConnectionSettings sessionKey = null;
   
   /**
    * UI handler
    */
   public Handler handler = null;
   
   /**
    * Ads provider
    */
   public AdHolder2 adHolder;
   
   /**
    * Ads allowed
    */
   public boolean adsAllowed = true;
   
   /**
    * Ads loaded
    */
   public boolean adsLoaded = false;
   
   // Local copy
   public final String localCopyMode = "localcopy"; // "localcopy" "localmap" null
   
   /**
    * Size formatter
    */
   public SizeFormatter sizeFormatter = null;
   
   // Constructor
   public BrowserActivity() {
      // The constructor runs before onCreate, so it only sets plain fields and creates no views or
      // resources.
      super();
      // Starts empty. initViews may replace it with a list restored from the ActionRegistry or
      // built from the "files" extra, and that list object is then registered back in the
      // registry.
      this.selection = new ArrayList();
      
      // Set Action controller
      ActionController arc = new ActionController();
      // The controller casts this field back to BrowserActivity in the menu handlers, so it must
      // point to this activity.
      arc.activity = this;
      // Stays null until a handler such as delete or details stores a wait dialog created by
      // createWaitDialog.
      arc.progressDialog = null;
      this.actionController = arc;
      
      // Set default configuration
      BrowserViewConfig bvc = new BrowserViewConfig();
      // A scale of 1 leaves the title text sizes captured in initViews unchanged when updateTitles
      // multiplies them by it.
      bvc.scale = 1f;
      // Mode 1 selects the list layout, because initViews asks applyLayout for a grid only when
      // mode equals 3.
      bvc.mode = 1;
      bvc.headerView = null;
      bvc.footerView = null;
      bvc.divider = null;
      // Placeholder that initViews overwrites with the real divider height when the list layout is
      // in use.
      bvc.dividerHeight = -1;
      bvc.showDividers = true;
      this.viewConfig = bvc;
      // Visited folders, newest on top. initViews may swap this for a stack restored from the
      // registry, and onKeyDown pops it on back.
      this.history = new Stack();
   }
   
   // an item was clicked
   public static void toggleItem(BrowserActivity browserAct, int position, boolean selAllTypes, boolean openRequested) {
      // While a folder loads, loadFolder disables the list, so clicks are ignored until it is
      // enabled again.
      if(browserAct.listView.isEnabled()) {
         // Uses the adapter installed on the current view without recreating it, so position
         // indexes the entries the user sees.
         EntryAdapter adapter = browserAct.getBrowserAdapter(browserAct.listView, false);
         if(adapter != null) {
            FileEntry entry = (FileEntry)adapter.entries.get(position);
            // When true the entry is opened as a folder. Type 0 never is. With selAllTypes false
            // every other type is loaded. With selAllTypes true, types 1 and 4 also drop to the
            // select or open branch. Example: a type 1 entry loads as a folder when selAllTypes is
            // false, but is selected when it is true.
            boolean isSelectable = entry.getType() != 0 && (!selAllTypes || entry.getType() != 1) && (!selAllTypes || entry.getType() != 4);
            if(isSelectable) {
               // Block 0 is passed to the LoaderTask. Clear selection passes -1 instead.
               browserAct.loadFolder(adapter, entry, 0);
            } else if(openRequested) {
               // Reached only when the entry is not loaded as a folder and the caller asked for
               // open instead of selection.
               browserAct.actionController.open(entry);
            } else {
               // Membership is checked with compareTo through finder, not reference equality, so
               // an equal entry from an earlier listing counts as already selected.
               FileEntry result = finder(browserAct.selection, entry);
               if(result != null) {
                  remove(browserAct.selection, entry);
                  // The selected flag on the entry and its presence in the selection list are kept
                  // in step, and the adapter reads the flag when it redraws.
                  entry.setSelected(false);
               } else {
                  browserAct.selection.add(entry);
                  entry.setSelected(true);
                  // Only additions write the name into the path field. Removing an entry leaves
                  // the field as it was.
                  if(browserAct.singleSelectText && browserAct.pathTextField != null) {
                     browserAct.pathTextField.setText(entry.getName());
                  }
               }
               // Redraws the rows so the changed selected flag shows up. Clicks that load or open
               // a folder skip this.
               adapter.notifyDataSetChanged();
            }
         }
      }
   }
   
   // update titles
   public static void updateTitles(BrowserActivity browserAct, ArrayList entries) {
      // Runs on the UI thread from a posted ListUpdater because it writes to views.
      BrowserViewConfig viewConfig = browserAct.viewConfig;
      if(browserAct.leftTitleView != null && browserAct.rightTitleView != null) {
         // Sum of the sizes of every entry whose type is not 1. Negative sizes count as 0.
         // Example: sizes 100, -5 and a type 1 entry of 4096 give 100.
         long rightTitle = 0L;
         // The count shown is size minus one, so the first entry is not counted as content. With
         // one entry or none the empty label is shown and the size stays 0.
         if(entries.size() > 1) {
            FileEntry[] arr = (FileEntry[])entries.toArray(new FileEntry[0]);
            int size = arr.length;
            int index = 0;
            while(index < size) {
               FileEntry fileEntry = arr[index];
               if(fileEntry != null && fileEntry.getType() != 1) {
                  long fileEntrySize = fileEntry.getSize();
                  if(fileEntrySize < 0) {
                     fileEntrySize = 0;
                  }
                  rightTitle += fileEntrySize;
               }
               index++;
            }
            
            String label = browserAct.getString(R.string.browser_title_label_left);
            // Exactly two entries means one counted item, so the singular label is used.
            if(entries.size() == 2) {
               label = browserAct.getString(R.string.browser_title_label_left_one);
            }
            // Display folders count
            browserAct.leftTitleView.setText(MessageFormat.format(label, (entries.size() - 1)));
         } else {
            // Reached for zero or one entry, and the right title then shows a size of 0.
            browserAct.leftTitleView.setText(browserAct.getResources().getString(R.string.browser_title_label_left_empty));
         }
         // Display formatted size
         String rightTitleText = MessageFormat.format(browserAct.getString(R.string.browser_title_label_right), browserAct.sizeFormatter.format(rightTitle));
         // sizeFormatter must already exist, which initViews ensures before any folder is opened.
         browserAct.rightTitleView.setText(rightTitleText);
         // The base sizes are the pixel sizes captured in initViews, so scaling here is not
         // compounded across calls. Example: a base of 40 px with scale 1.5 gives 60 px.
         if(viewConfig != null) {
            // Set view scale
            browserAct.leftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (browserAct.leftTitleTextSize * viewConfig.scale));
            browserAct.rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (browserAct.rightTitleTextSize * viewConfig.scale));
         }
      }
   }
   
   // normalize path
   public static String normalizePath(BrowserActivity browserAct, String path) {
      // Collapses triple slashes first and then doubles, so runs of two to four slashes end up as
      // one. Example: "a////b" becomes "a//b" and then "a/b".
      return path.replaceAll("///", "/").replaceAll("//", "/");
   }
   
   // Find entry in list
   public static FileEntry finder(List list, FileEntry target) {
      // Returns the first element whose compareTo against target is 0, or null when there is none
      // or when the list or target is null.
      FileEntry fileEntry = null;
      if(target != null && list != null) {
         Iterator iter = list.iterator();
         do {
            if(iter.hasNext()) {
               FileEntry candidate = (FileEntry)iter.next();
               // Non-matching elements go back to the loop test, and a match falls through to be
               // stored and then break. An exhausted iterator also breaks with the result still
               // null.
               if(candidate.compareTo(target) != 0) {
                  continue;
               }
               fileEntry = candidate;
            }
            break;
         } while(true);
         
      }
      return fileEntry;
   }
   
   // Remove from list
   public static void remove(List list, FileEntry target) {
      if(list != null) {
         // Uses a ListIterator so the match can be removed while walking the list without a
         // ConcurrentModificationException.
         ListIterator iter = list.listIterator();
         while(iter.hasNext()) {
            FileEntry fileEntry = (FileEntry)iter.next();
            if(fileEntry.compareTo(target) == 0) {
               iter.remove();
               // Only the first element comparing equal is removed. Callers check with finder
               // first, and select all never adds an equal entry twice.
               break;
            }
         }
         
      }
   }
   
   // Apply layout according to mode
   public final void applyLayout(boolean useGridLayout) {
      AbsListView layout = null;
      DebugLog.debug("unnamed.BrowserActivity", "applyBrowserLayout:" + useGridLayout);
      // The flipper holds both the grid and the list. Only the chosen child is shown, and the
      // other keeps whatever adapter it had.
      ViewFlipper flipper = (ViewFlipper)findViewById(R.id.browser_viewflipper_id);
      BrowserViewConfig viewConf = this.viewConfig;
      // Replaces listView with the chosen view. If the layout lacks that id, listView becomes
      // null.
      if(useGridLayout) {
         layout = (GridView)findViewById(R.id.browser_grid);
         this.listView = layout;
         if(layout != null) {
            // Each call installs a fresh adapter, so switching layouts drops the entries until the
            // next folder load fills it.
            EntryAdapter adapter = new BrowserGridAdapter(this, this.fileSystem);
            adapter.viewConfig = viewConf;
            ((GridView)this.listView).setAdapter(adapter);
            // The child index is looked up by view rather than fixed, so the order of children in
            // the layout file does not matter.
            flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.browser_grid)));
            ((GridView)this.listView).setOnItemClickListener(new ItemClickListener(this, 0));
            ((GridView)this.listView).setOnItemLongClickListener(new ItemLongClickListener(this, 0));
         }
      } else {
         // Listeners get 1 for the list and 0 for the grid, so the shared listener classes know
         // which view type they serve.
         layout = (ListView)findViewById(R.id.browser_list);
         this.listView = layout;
         if(layout != null) {
            EntryAdapter adapter = new ListEntryAdapter(this, this.fileSystem);
            adapter.viewConfig = viewConf;
            ((ListView)this.listView).setAdapter(adapter);
            flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.browser_list)));
            ((ListView)this.listView).setOnItemClickListener(new ItemClickListener(this, 1));
            ((ListView)this.listView).setOnItemLongClickListener(new ItemLongClickListener(this, 1));
         }
      }
   }
   
   // Whether exclude sync is allowed for the given selection
   public boolean canExcludeSync(List list) {
      // Returns true for any selection. onPrepareOptionsMenu uses the result to enable the exclude
      // sync item.
      boolean verCheck = true;
      return verCheck;
   }
   
   // Post error
   public void showError(String title, String error) {
      // Routed through postError so callers may be on any thread.
      this.postError(title, error);
   }
   
   public final void postError(final String title, final String error) {
      // Posting to the list view runs DispatchRunnable on the UI thread. listView must be set,
      // which applyLayout does in initViews.
      this.listView.post(new DispatchRunnable(this, title, error, 1, false));
   }
   
   /**
    * Creates and shows a dialog indicating that the content is currently loading in a mode where the progress isn't determined.
    *
    * @return The created progress dialog.
    */
   public final ProgressDialog showLoadingDialog() {
      // The spinner style suits loads whose length is unknown.
      ProgressDialog progressDialog = new ProgressDialog(this);
      progressDialog.setMessage(this.getString(R.string.browser_menu_loading));
      progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      try {
         // Showing a dialog after the activity is destroyed throws, so it is skipped then. Any
         // other failure is logged.
         if(!isDestroyed()) {
            progressDialog.show();
         }
      } catch(Exception e) {
         Log.e("unnamed.BrowserActivity", e.getMessage(), e);
      }
      // The dialog is returned even when it was not shown, so callers can still dismiss it.
      return progressDialog;
   }
   
   public final EntryAdapter getBrowserAdapter(View view, boolean recreate) {
      // Returns null for a null view or a view that is neither a ListView nor a GridView.
      EntryAdapter adapter = null;
      if(view != null) {
         // For a ListView the recreate flag is ignored and the installed adapter is returned.
         if(view instanceof ListView) {
            adapter = (EntryAdapter)((ListView)view).getAdapter();
         } else if(view instanceof GridView) {
            adapter = (EntryAdapter)((GridView)view).getAdapter();
            // Recreating builds a new grid adapter sharing the same entries list and the current
            // viewConfig, and installs it on the grid.
            if(recreate) {
               EntryAdapter gridAdapter = new BrowserGridAdapter(this, this.fileSystem);
               // Copy content from provided adapter
               if(adapter.entries != null) {
                  // The entries list object is shared, not copied, so both adapters see the same
                  // list.
                  gridAdapter.entries = adapter.entries;
               }
               gridAdapter.viewConfig = this.viewConfig;
               ((GridView)view).setAdapter(gridAdapter);
               adapter = gridAdapter;
            }
         }
      }
      return adapter;
   }
   
   // Return ressource URI from file
   public final Uri getUriFor(FileEntry fileEntry) {
      // Starts as the entry's own URI. Later steps replace it with a cached copy, a local file
      // path or a FileProvider URI when they succeed.
      Uri uri;
      Uri tempUri = Uri.parse(fileEntry.getUri());
      uri = tempUri;
      // Only DocumentFileItem entries get local copy or mapping. Other entries keep their URI
      // until the API level step.
      if(this.localCopyMode != null && fileEntry instanceof DocumentFileItem) {
         DocumentFileItem docItem = (DocumentFileItem)fileEntry;
         File cacheDir = null;
         TreeDocument document = docItem.document;
         // Without a backing document, the URI passes straight to the API level step.
         if(document != null) {
            // In "localcopy" mode the document is copied into the "saf" subfolder of the cache
            // directory under its own name. The cache URI is used only when copy reports
            // success. Otherwise the original URI is kept.
            if(this.localCopyMode.equals("localcopy")) {
               StringBuilder stringbuilder = new StringBuilder();
               // The cache folder is "saf" under the cache root, with a slash added when the root
               // lacks one. Example: root "/data/cache" gives "/data/cache/saf".
               File cacheRoot = BuildInfoHelper.getCacheDir(true);
               if(cacheRoot != null && cacheRoot.exists()) {
                  String cachePath = cacheRoot.getAbsolutePath();
                  if(cachePath != null) {
                     if(!cachePath.endsWith("/")) {
                        cachePath = cachePath.concat("/");
                     }
                     cachePath = cachePath.concat("saf");
                     cacheDir = new File(cachePath);
                     if(!cacheDir.exists()) {
                        cacheDir.mkdirs();
                     }
                  }
               }
               // The copy is named after the entry, so two documents with the same name share one
               // cache file.
               String cacheFile = stringbuilder.append(cacheDir.getAbsolutePath()).append("/").append(docItem.getName()).toString();
               String filePath = BuildInfoHelper.normalizePath(cacheFile);
               // Mirrors the source entry's metadata so the file system can copy into it.
               DocumentFileItem cacheEntry = new DocumentFileItem(filePath, docItem.getName(), docItem.getLastModified(), docItem.getSize(), docItem.getType(), docItem.iconRes, docItem.virtualFlag, docItem.mimeType);
               // Any existing cache file is deleted first, so the copy always writes a fresh file.
               boolean cacheExists = cacheEntry.exists();
               if(cacheExists) {
                  boolean forceDel = false;
                  this.fileSystem.delete(cacheEntry, forceDel);
               }
               // When the copy reports failure, the original URI stays in use.
               if(this.fileSystem.copy(fileEntry, cacheEntry)) {
                  uri = Uri.parse(cacheEntry.getUri());
               }
            } else if(this.localCopyMode.equals("localmap")) {
               File localStorage = null;
               String localPath = document.mimeType;
               if(localPath == null) {
                  Context context = document.context;
                  Uri documentUri = document.uri;
                  int vers = ApiIds.apiLevel;
                  try {
                     String docID;
                     // Only the external storage documents provider is mapped. Document ids there
                     // look like "volume:relative/path".
                     if("com.android.externalstorage.documents".equals(documentUri.getAuthority())) {
                        docID = DocumentsContract.getDocumentId(documentUri);
                        // Example: id "primary:Download/a.txt" gives type "primary" and relative
                        // path "Download/a.txt", joined under the storage root.
                        String[] split = docID.split(":");
                        String type = split[0];
                        // "primary" maps to the device storage root. Any other volume maps to the
                        // "externalSdCard" entry of storageVolumes.
                        if("primary".equalsIgnoreCase(type)) {
                           File rootFile = BuildInfoHelper.getStorageRoot(context);
                           if(rootFile.exists()) {
                              String filePath = rootFile.getAbsolutePath() + "/" + split[1];
                              File localFile = new File(BuildInfoHelper.normalizePath(filePath));
                              if(localFile.exists()) {
                                 localPath = localFile.getAbsolutePath();
                              }
                           }
                        } else {
                           // When storageVolumes is null or lacks that key, no mapping happens and
                           // localPath stays null.
                           if(BuildInfoHelper.storageVolumes != null) {
                              localStorage = (File)BuildInfoHelper.storageVolumes.get("externalSdCard");
                           }
                           if(localStorage != null && localStorage.exists()) {
                              String filePath = localStorage.getAbsolutePath() + "/" + split[1];
                              File localFile = new File(BuildInfoHelper.normalizePath(filePath));
                              if(localFile.exists()) {
                                 localPath = localFile.getAbsolutePath();
                              }
                           }
                        }
                     }
                  } catch(Exception exc) {
                  }
                  // A null result is stored as well, so the lookup is tried again on the next
                  // call.
                  document.mimeType = localPath;
               }
               // A mapped path replaces the URI with a file URI, which the API level step below
               // may turn into a FileProvider URI.
               if(localPath != null) {
                  File localFile = new File(localPath);
                  Uri fileUri = Uri.fromFile(localFile);
                  tempUri = Uri.parse(fileUri.toString());
                  uri = tempUri;
               }
            }
         }
      }
      // From API 30 on, files under the application's own data folder are shared as content URIs
      // through the FileProvider authority.
      if(Build.VERSION.SDK_INT >= 30) {
         try {
            File targetFile = new File(uri.getPath());
            String absPath = targetFile.getAbsolutePath();
            // The test is on the path text, so uri.getPath() must give a file system path for the
            // match to apply.
            boolean inAppData = absPath.contains("Android/data/alretor.andsmb");
            if(inAppData) {
               Context appContext = this.getApplicationContext();
               // Throws IllegalArgumentException when the file is outside the provider's
               // configured paths. The catch below handles that.
               tempUri = FileProvider.getUriForFile(appContext, "alretor.andsmb.fileprovider", targetFile);
               uri = tempUri;
            } else {
               DebugLog.info("unnamed.BrowserActivity", uri.toString());
            }
         } catch(Exception e) {
            Log.e("unnamed.BrowserActivity", e.getMessage(), e);
            String errorMsg = e.getMessage();
            // A blank or null message is only logged. Otherwise HttpWorker runs on the UI thread
            // with code 4 to show it.
            if(errorMsg != null && !errorMsg.trim().isEmpty()) {
               // Show error message box
               this.runOnUiThread(new HttpWorker(this, errorMsg, 4, false));
            }
         }
      }
      return uri;
   }
   
   public void openFolder(FileEntry fileEntry) {
      // All folder navigation goes through the controller's refresh, including the start folder
      // opened at the end of initViews.
      this.actionController.refresh(fileEntry);
   }
   
   public final void loadAds() {
      // The global flag is set to the inverse of isAllowed and checked below.
      BuildInfoHelper.enabled = true ^ (new BuildInfoHelper()).isAllowed(this, false);
      DebugLog.debug("unnamed.BrowserActivity", "Load ads: " + BuildInfoHelper.enabled + "/" + this.adsLoaded);
      // Returns early when the global flag is off, this activity disallows ads, or a banner is
      // already loaded. initViews resets adsLoaded just before calling this.
      if(!BuildInfoHelper.enabled || !this.adsAllowed || this.adsLoaded) {
         return;
      }
      // Set before the banner is built, so a failed attempt is not retried by later calls.
      this.adsLoaded = true;
      LinearLayout layout = (LinearLayout)findViewById(R.id.browser_layout_id);
      AdHolder2 holder = new AdHolder2(2, false);
      this.adHolder = holder;
      DebugLog.debug("unnamed.BrowserActivity", "Provider: 1");
      if(layout != null) {
         try {
            // The unit id comes from decryptValue on a constant. Any failure up to the load
            // request is logged and stops the method.
            String adUnitId = (new BuildInfoHelper()).decryptValue("{E62EADE645AB9B8BC8ABBC4A910FE8BFE8DBCAEE0167E8B01B33AE22BFFD9841B4C73689B8A193F9}");
            BaseBannerView fixedAd = new BannerView(this);
            holder.adView = fixedAd;
            fixedAd.setAdUnitId(adUnitId);
            ((BannerView)holder.adView).setAdSize(BannerSize.BANNER);
            layout.addView((BannerView)holder.adView);
            // The request is built from a builder before loadAd is called on the banner added to
            // the layout.
            BannerRequestBuilder builder = new BannerRequestBuilder(3);
            BannerRequest adRequest = new BannerRequest(builder);
            ((BannerView)holder.adView).loadAd(adRequest);
         } catch(Exception e) {
            Log.e("unnamed.BrowserActivity", e.getMessage(), e);
            return;
         }
      }
   }
   
   public final List listChildren(FileEntry fileEntry) {
      List list;
      // A null parent is read as the root level, and the method then lists the file system roots
      // instead.
      FileEntry parent = this.fileSystem.getParent(fileEntry);
      if(parent != null) {
         // Outside the root list, the parent's getUpEntry result goes first whenever fileEntry
         // is not a root.
         list = new ArrayList();
         // Top folders get no up entry, so their listing has only children.
         boolean isChild = this.fileSystem.isTopFolder(fileEntry);
         if(!isChild) {
            FileEntry fileEntryParent = this.fileSystem.getUpEntry(parent);
            if(fileEntryParent != null) {
               list.add(fileEntryParent);
            }
         }
         Iterator iterator = this.fileSystem.listFiles(fileEntry).iterator();
         while(iterator.hasNext()) {
            FileEntry child = (FileEntry)iterator.next();
            // Marks children that are already in the selection, so a reload keeps the check state.
            FileEntry selectedMatch = finder(this.selection, child);
            if(selectedMatch != null) {
               child.setSelected(true);
            }
            EntryFilter filter = this.typeFilter;
            // Without a filter every child is kept. With one, a child is kept only when no rule
            // below excludes it.
            if(filter != null) {
               // Folders only mode hides files
               boolean include = !(filter.mode == 1 && child.getType() == 0);
               // The white list checks files (type 0) only, so folders always pass it.
               if(filter.whitelistSpec != null) {
                  // Files must match the white list
                  boolean match = true;
                  if(child.getType() == 0) {
                     String name = child.getName();
                     ArrayList whitelist = filter.whitelist;
                     if(whitelist != null) {
                        match = EntryFilter.matches(whitelist, name);
                     }
                  }
                  if(!match) {
                     include = false;
                  }
               }
               // The black list checks both files and folders (types 0 and 1). Other types always
               // pass it.
               if(filter.blacklistSpec != null) {
                  // Files and folders matching the black list are hidden
                  boolean match = false;
                  if(child.getType() == 0 || child.getType() == 1) {
                     String name = child.getName();
                     ArrayList blacklist = filter.blacklist;
                     if(blacklist != null) {
                        match = EntryFilter.matches(blacklist, name);
                     }
                  }
                  if(match) {
                     include = false;
                  }
               }
               if(include) {
                  list.add(child);
               }
               continue;
            }
            list.add(child);
         }
         // currentFolder is updated before the UI post, so menu preparation and refresh see the
         // new folder even before the list redraws.
         this.currentFolder = fileEntry;
         // The ListUpdater gets a copy, so the posted update does not share the list returned to
         // the caller.
         ArrayList listCopy = new ArrayList(list);
         // Post update UI items
         this.titleView.post(new ListUpdater(this, listCopy, 0));
      } else {
         // At root level the roots list is returned as the file system gave it, and the UI gets a
         // copy with updater mode 1.
         List rootFileEntries = this.fileSystem.listRoots();
         list = rootFileEntries;
         this.currentFolder = null;
         ArrayList rootsCopy = new ArrayList(list);
         this.titleView.post(new ListUpdater(this, rootsCopy, 1));
      }
      // Stores the current folder, null at root, under tag and sessionKey. initViews reads it back
      // when the activity is created again.
      ActionRegistry.getInstance().put(this.tag, this.currentFolder, this.sessionKey);
      return list;
   }
   
   public void loadFolder(EntryAdapter adapter, FileEntry fileEntry, int block) {
      // Disable menu when any folder is loading
      this.invalidateMenu(false);
      // The list stays disabled while the task runs, and toggleItem ignores clicks meanwhile.
      this.listView.setEnabled(false);
      if(this.useIndeterminateProgress) {
         setProgressBarIndeterminateVisibility(true);
      }
      // Stays null when showProgressDialog is false, so LoaderTask must allow a missing dialog.
      ProgressDialog progressDialog = null;
      if(this.showProgressDialog) {
         progressDialog = this.showLoadingDialog();
      }
      // The load runs on LoaderTask's own thread with the adapter to fill, the block value and the
      // dialog to close.
      LoaderTask loadTask = new LoaderTask(this, fileEntry, adapter, block, progressDialog);
      loadTask.start();
   }
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      DebugLog.debug("unnamed.BrowserActivity", "onActivityResult");
      // Only REQUEST_NONE results are handled. The send chooser uses code 1 and so returns here
      // without a refresh.
      if(requestCode != REQUEST_NONE) {
         return;
      }
      // A successful return reloads the current folder, since the opened item may have changed its
      // content.
      if(resultCode == RESULT_OK) {
         Log.i("unnamed.BrowserActivity", "Open completed: Update current directory");
         this.actionController.refresh(this.currentFolder);
      } else {
         Log.i("unnamed.BrowserActivity", "Back from open");
      }
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      DebugLog.debug("unnamed.BrowserActivity", "onCreate: " + this);
      // Created on the UI thread before initViews, so runnables posted through it run on that
      // thread.
      this.handler = new Handler();// uiHandler
      // initViews must follow super.onCreate because it sets the content view and reads the
      // intent.
      this.initViews();
   }
   
   // Menu item ids are the numeric values handled in onOptionsItemSelected
   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      // Item ids added here are the ids switched on in onOptionsItemSelected. Group 1 is the edit
      // submenu and group 2 the sort submenu.
      super.onCreateOptionsMenu(menu);
      DebugLog.debug("unnamed.BrowserActivity", "onCreateOptionsMenu: " + this);
      // Create menu items
      if(this.fileSystem != null) {
         // Each supports code enables one action. Rename uses 1, delete 5, create folder 0,
         // permissions 7, edit 3, open 9, search 13, send 12, share 15, unshare 16, custom 10,
         // print 18 and exclude sync 17.
         if(this.fileSystem.supports(1)) {
            // Rename
            MenuItem item1 = menu.add(0, 3, 0, R.string.browser_menu_rename);
            BuildInfoHelper.setMenuItemWhite(this, item1);
            item1.setIcon(R.drawable.rename24);
         }
         if(this.fileSystem.supports(5)) {
            // Delete
            MenuItem deleteEl = menu.add(0, 4, 0, R.string.browser_menu_delete);
            BuildInfoHelper.setMenuItemWhite(this, deleteEl);
            deleteEl.setIcon(R.drawable.delete32);
         }
         if(this.fileSystem.supports(0) && this.showCreateFolder) {
            // Create folder
            MenuItem mkdirEl = menu.add(0, 8, 0, R.string.browser_menu_mkdir);
            BuildInfoHelper.setMenuItemWhite(this, mkdirEl);
            mkdirEl.setIcon(R.drawable.mkdir24);
         }
         // FS supports permissions
         if(this.fileSystem.supports(7)) {
            MenuItem permEl = menu.add(0, 9, 0, R.string.browser_menu_permission);
            BuildInfoHelper.setMenuItemWhite(this, permEl);
            permEl.setIcon(R.drawable.permission24);
         }
         if(this.fileSystem.supports(3) && this.showEdit) {
            // With a clipboard, cut, copy and paste move through it. Without one, a single copy
            // item duplicates inside the file system.
            if(this.clipboard != null) {
               // Edit sub menu
               SubMenu editMenu = menu.addSubMenu(0, 17, 0, R.string.browser_menu_edit);
               BuildInfoHelper.setMenuItemWhite(this, editMenu.getItem());
               editMenu.setIcon(R.drawable.copy24);
               MenuItem editEl = editMenu.add(1, 18, 0, R.string.browser_menu_cut);
               BuildInfoHelper.setMenuItemWhite(this, editEl);
               editEl = editMenu.add(1, 10, 0, R.string.browser_menu_copy);
               BuildInfoHelper.setMenuItemWhite(this, editEl);
               editEl = editMenu.add(1, 19, 0, R.string.browser_menu_paste);
               BuildInfoHelper.setMenuItemWhite(this, editEl);
            } else {
               // Copy
               MenuItem editEl = menu.add(0, 10, 0, R.string.browser_menu_copy);
               BuildInfoHelper.setMenuItemWhite(this, editEl);
               editEl.setIcon(R.drawable.copy24);
            }
         }
         // Open is added only when showOpen is false.
         if(this.fileSystem.supports(9) && this.showOpen == false) {
            // Open
            MenuItem openEl = menu.add(0, 7, 0, R.string.browser_menu_open);
            BuildInfoHelper.setMenuItemWhite(this, openEl);
            openEl.setIcon(R.drawable.play32);
            openEl.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         }
         if(this.fileSystem.supports(13) && this.showSearch) {
            // Search
            MenuItem searchEl = menu.add(0, 24, 0, R.string.browser_menu_search);
            BuildInfoHelper.setMenuItemWhite(this, searchEl);
            searchEl.setIcon(R.drawable.search32);
            searchEl.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
         }
         // Sort options are ids 14, 15 and 16, matching sortMode values. Each choice flips its
         // ascending or descending flag.
         if(this.showSortMenu) {
            // Submenu sort
            SubMenu sortMenu = menu.addSubMenu(0, 13, 0, R.string.browser_menu_sort);
            BuildInfoHelper.setMenuItemWhite(this, sortMenu.getItem());
            sortMenu.setIcon(R.drawable.sortasc24);
            // Sort by name
            MenuItem sortnameEl = sortMenu.add(2, 14, 0, R.string.browser_menu_sort_by_name);
            BuildInfoHelper.setMenuItemWhite(this, sortnameEl);
            // Sort by size
            MenuItem sortsizeEl = sortMenu.add(2, 15, 0, R.string.browser_menu_sort_by_size);
            BuildInfoHelper.setMenuItemWhite(this, sortsizeEl);
            // Sort by date
            MenuItem sortdateEl = sortMenu.add(2, 16, 0, R.string.browser_menu_sort_by_date);
            BuildInfoHelper.setMenuItemWhite(this, sortdateEl);
         }
         // Details
         MenuItem detailsEl = menu.add(0, 22, 0, R.string.browser_menu_details);
         // Details, refresh, select, unselect and clear appear whenever a file system exists,
         // whatever its supports codes.
         BuildInfoHelper.setMenuItemWhite(this, detailsEl);
         detailsEl.setIcon(R.drawable.details24);
         detailsEl.setAlphabeticShortcut('d');
         if(this.fileSystem.supports(12)) {
            // System share
            MenuItem sendEl = menu.add(0, 20, 0, R.string.browser_menu_send);
            BuildInfoHelper.setMenuItemWhite(this, sendEl);
            sendEl.setIcon(R.drawable.send24);
            sendEl.setAlphabeticShortcut('e');
         }
         if(this.fileSystem.supports(15) && this.showShare) {
            MenuItem shareEl = menu.add(0, 26, 0, R.string.browser_menu_share);
            BuildInfoHelper.setMenuItemWhite(this, shareEl);
            shareEl.setIcon(R.drawable.share24);
            shareEl.setAlphabeticShortcut('l');
         }
         if(this.fileSystem.supports(16)) {
            MenuItem unshareEl = menu.add(0, 27, 0, R.string.browser_menu_unshare);
            BuildInfoHelper.setMenuItemWhite(this, unshareEl);
            unshareEl.setIcon(R.drawable.share24);
         }
         if(this.fileSystem.supports(10)) {
            MenuItem customEl = menu.add(0, 23, 0, R.string.browser_menu_custom);
            BuildInfoHelper.setMenuItemWhite(this, customEl);
            customEl.setAlphabeticShortcut('t');
         }
         if(this.fileSystem.supports(18)) {
            MenuItem printEl = menu.add(0, 32, 0, R.string.browser_menu_print);
            BuildInfoHelper.setMenuItemWhite(this, printEl);
            printEl.setAlphabeticShortcut('p');
         }
         if(this.fileSystem.supports(17) && this.showExcludeSync) {
            MenuItem excludeEl = menu.add(0, 28, 0, R.string.browser_menu_excludesync);
            BuildInfoHelper.setMenuItemWhite(this, excludeEl);
            excludeEl.setIcon(R.drawable.syncall32);
         }
         // Refresh
         MenuItem refreshElement = menu.add(0, 11, 0, R.string.browser_menu_refresh);
         BuildInfoHelper.setMenuItemWhite(this, refreshElement);
         refreshElement.setIcon(R.drawable.refresh24);
         refreshElement.setAlphabeticShortcut('r');
         // Select
         MenuItem selectEl = menu.add(0, 1, 0, R.string.browser_menu_select);
         BuildInfoHelper.setMenuItemWhite(this, selectEl);
         selectEl.setIcon(R.drawable.selectall24);
         selectEl.setAlphabeticShortcut('a');
         // Unselect
         MenuItem unselectEl = menu.add(0, 2, 0, R.string.browser_menu_unselect);
         BuildInfoHelper.setMenuItemWhite(this, unselectEl);
         unselectEl.setAlphabeticShortcut('u');
         // Clear
         MenuItem clearEl = menu.add(0, 12, 0, R.string.browser_menu_clear);
         BuildInfoHelper.setMenuItemWhite(this, clearEl);
         clearEl.setAlphabeticShortcut('c');
      }
      return true;
   }
   
   @Override
   public void onDestroy() {
      // The banner is destroyed before super.onDestroy while the view hierarchy still exists.
      if(this.adHolder != null) {
         LinearLayout layout = (LinearLayout)findViewById(R.id.browser_layout_id);
         BaseBannerView adView = (BannerView)this.adHolder.adView;
         if(adView != null) {
            adView.destroy();
         }
      }
      super.onDestroy();
      DebugLog.debug("unnamed.BrowserActivity", "onDestroy: " + this);
   }
   
   // Back key returns to the previous folder in history
   @Override
   public final boolean onKeyDown(final int keyCode, final KeyEvent event) {
      // Only the first key down event counts, so a held back key does not pop several folders.
      if(handleBackKey && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
         // With no history the default back handling runs, and true is returned to consume the
         // event.
         if(this.history.isEmpty()) {
            super.onKeyDown(keyCode, event);
            return true;
         }
         // The top of the stack is the folder on screen and is dropped first.
         this.history.pop();
         if(this.history.isEmpty()) {
            super.onKeyDown(keyCode, event);
            return true;
         }
         // Example: history A, B, C with C on top pops C, then pops B and refreshes B. Because B
         // is popped rather than just read, refresh is left to put the folder back on the stack.
         FileEntry history = (FileEntry)this.history.pop();
         DebugLog.debug("unnamed.BrowserActivity", "Back to: " + history);
         this.actionController.refresh(history);
         return true;
      }
      return super.onKeyDown(keyCode, event);
   }
   
   // Handles the browser menu items; unknown items go to the base class
   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      ActionController actionControl = this.actionController;
      // Handlers check the selection size themselves and report empty or multi-entry selections
      // through showError.
      switch (item.getItemId()) {
         case android.R.id.home:
            finish(); // return to main activity
            return true;
            
         case 4: {
            // Delete
            if((this.selection != null) && (this.selection.size() > 0)) {
               // The live selection list is passed, not a copy.
               List deleteEntries = this.selection;
               BrowserActivity browserActivity = (BrowserActivity)actionControl.activity;
               // With folder counting on, a wait dialog shows while CountTask type 0 counts before
               // the delete. Otherwise confirmDelete is asked straight away with the number of
               // entries.
               if(browserActivity.folderCountEnabled) {
                  actionControl.progressDialog = actionControl.createWaitDialog(browserActivity.getString(R.string.browser_menu_count_wait), 0);
                  actionControl.progressDialog.show();
                  int countType = 0;
                  (new CountTask(countType, actionControl, deleteEntries)).start();
               } else {
                  int len = deleteEntries.size();
                  actionControl.confirmDelete(len, 0, deleteEntries);
               }
               return true;
            }
            showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
            return true;
         }
            
         case 3: {
            // Rename
            if((this.selection != null) && (this.selection.size() == 1)) {
               // Rename needs exactly one selected entry. Its current name fills both the prompt
               // and the edit field.
               FileEntry renameEntry = (FileEntry)this.selection.get(0);
               
               Context context = (BrowserActivity)actionControl.activity;
               // inflate from resource
               View view1 = LayoutInflater.from(context).inflate(R.layout.singletext_dialog, null);
               TextView textview1 = (TextView)view1.findViewById(R.id.dialog_text);
               String namePattern = context.getString(R.string.browser_menu_rename_name);
               Object[] formatArgs = new Object[] { renameEntry.getName() };
               String promptText = MessageFormat.format(namePattern, formatArgs);
               textview1.setText(promptText);
               EditText nameField = (EditText)view1.findViewById(R.id.dialog_edit);
               // name
               nameField.setText(renameEntry.getName());
               
               AlertDialog.Builder dialogbuilder1 = new AlertDialog.Builder(context);
               dialogbuilder1.setTitle(R.string.browser_menu_rename);
               // set custom layout
               dialogbuilder1.setView(view1);
               // set positive button: Yes message
               dialogbuilder1.setPositiveButton(R.string.browser_menu_ok, new RenameListener(actionControl, nameField, renameEntry, 0));
               // set negative button: No message
               dialogbuilder1.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(3));
               // display alert dialog
               dialogbuilder1.show();
            } else {
               this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_onlyone_error));
            }
            return true;
         }
            
         case 8: {
            // Create folder
            ActionController controller = this.actionController;
            BrowserActivity hostActivity = (BrowserActivity)controller.activity;
            // Create folder and custom command share the singletext_dialog layout. MkdirListener
            // gets the whole view and uses mode 0 here and mode 1 for the custom command.
            View view1 = LayoutInflater.from((Context)hostActivity).inflate(R.layout.singletext_dialog, null);
            TextView textView = (TextView)view1.findViewById(R.id.dialog_text);
            String dialogText = hostActivity.getString(R.string.browser_menu_mkdir_name);
            textView.setText(dialogText);
            AlertDialog.Builder builder2 = new AlertDialog.Builder(hostActivity);
            builder2.setTitle(R.string.browser_menu_mkdir);
            // set custom layout
            builder2.setView(view1);
            // set positive button: Yes message
            builder2.setPositiveButton(R.string.browser_menu_ok, new MkdirListener(controller, view1, 0));
            // set negative button: No message
            builder2.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(13));
            builder2.show();
            return true;
         }
            
         case 23: {
            // Custom command
            ActionController controller = this.actionController;
            final Context hostContext = (BrowserActivity)controller.activity;
            View view3 = LayoutInflater.from(hostContext).inflate(R.layout.singletext_dialog, (ViewGroup)null);
            TextView textView1 = (TextView)view3.findViewById(R.id.dialog_text);
            String text = hostContext.getString(R.string.browser_menu_custom_name);
            textView1.setText(text);
            AlertDialog.Builder builder3 = new AlertDialog.Builder(hostContext);
            builder3.setTitle(R.string.browser_menu_custom);
            // set custom layout
            builder3.setView(view3);
            // set positive button: Yes message
            builder3.setPositiveButton(R.string.browser_menu_ok, new MkdirListener(controller, view3, 1));
            // set negative button: No message
            builder3.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(14));
            builder3.show();
            return true;
         }
            
         case 10: {
            // Copy
            if(this.clipboard != null) { // Copy to clipboard
               if((this.selection != null) && (this.selection.size() > 0)) { // Handle selection
                  String copyLabel = this.getString(R.string.browser_menu_copy);
                  // The third argument true marks a copy. The cut handler passes false, so a later
                  // paste moves the entries.
                  actionControl.addToClipboard(this.selection, copyLabel, true);
                  return true;
               }
               // Selection empty
               this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_empty_error));
               return true;
            }
            // Copy (duplicate) in FS
            if((this.selection != null) && (this.selection.size() == 1)) {
               // Without a clipboard, copy means duplicating one entry inside the same file
               // system, with a prompt for the new name.
               FileEntry entry = (FileEntry)this.selection.get(0);
               BrowserActivity hostActivity = (BrowserActivity)actionControl.activity;
               View view4 = LayoutInflater.from(hostActivity).inflate(R.layout.singletext_dialog, null);
               TextView textView2 = (TextView)view4.findViewById(R.id.dialog_text);
               textView2.setText(MessageFormat.format(hostActivity.getString(R.string.browser_menu_copy_name), new Object[] { entry.getName() }));
               final EditText editText = (EditText)view4.findViewById(R.id.dialog_edit);
               editText.setText(entry.getName());
               
               AlertDialog.Builder dialogbuilder5 = new AlertDialog.Builder((Context)hostActivity);
               dialogbuilder5.setTitle(R.string.browser_menu_copy);
               // set custom layout
               dialogbuilder5.setView(view4);
               // set positive button: Yes message
               dialogbuilder5.setPositiveButton(R.string.browser_menu_ok, new RenameListener(actionControl, editText, entry, 1));
               // set negative button: No message
               dialogbuilder5.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(4));
               // display alert dialog
               dialogbuilder5.show();
               return true;
            }
            this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_onlyone_error));
            return true;
         }
            
         case 9: {
            // Permissions
            if((this.selection != null) && (this.selection.size() == 1)) {
               FileEntry entry = (FileEntry)this.selection.get(0);
               BrowserActivity hostActivity = (BrowserActivity)actionControl.activity;
               View view4 = LayoutInflater.from(hostActivity).inflate(R.layout.unixpermissions, (ViewGroup)null);
               TextView textView2 = (TextView)view4.findViewById(R.id.browser_menu_permission_name_id);
               String namePattern = hostActivity.getString(R.string.browser_menu_permission_name);
               Object[] formatArgs = new Object[] { entry.getName() };
               String nameText = MessageFormat.format(namePattern, formatArgs);
               textView2.setText(nameText);
               // checkAccess takes a class first (0 owner, 1 group, 2 other) and a right second (0
               // read, 1 write, 2 execute), matching the nine checkboxes pre-checked here.
               if(entry.checkAccess(0, 0)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_owner_read_id)).setChecked(true);
               }
               if(entry.checkAccess(0, 1)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_owner_write_id)).setChecked(true);
               }
               if(entry.checkAccess(0, 2)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_owner_execute_id)).setChecked(true);
               }
               if(entry.checkAccess(1, 0)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_group_read_id)).setChecked(true);
               }
               if(entry.checkAccess(1, 1)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_group_write_id)).setChecked(true);
               }
               if(entry.checkAccess(1, 2)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_group_execute_id)).setChecked(true);
               }
               if(entry.checkAccess(2, 0)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_other_read_id)).setChecked(true);
               }
               if(entry.checkAccess(2, 1)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_other_write_id)).setChecked(true);
               }
               if(entry.checkAccess(2, 2)) {
                  ((CheckBox)view4.findViewById(R.id.browser_menu_permission_other_execute_id)).setChecked(true);
               }
               AlertDialog.Builder dialogbuilder4 = new AlertDialog.Builder((Context)hostActivity);
               dialogbuilder4.setTitle(R.string.browser_menu_permission);
               // set custom layout
               dialogbuilder4.setView(view4);
               // set positive button: Yes message
               dialogbuilder4.setPositiveButton(R.string.browser_menu_ok, new PermissionListener(actionControl, view4, entry, 1));
               // set negative button: No message
               dialogbuilder4.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(11));
               // display alert dialog
               dialogbuilder4.show();
               return true;
            }
            this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_onlyone_error));
            return true;
         }
            
         case 28: {
            // Exclude from sync
            if((this.selection != null) && (this.selection.size() > 0)) {
               List excludeEntries = this.selection;
               // Exclude sync always counts first with CountTask type 1 behind a wait dialog,
               // whatever folderCountEnabled says.
               this.actionController.progressDialog = this.actionController.createWaitDialog(((BrowserActivity)this.actionController.activity).getString(R.string.browser_menu_excludesync_wait), 0);
               this.actionController.progressDialog.show();
               (new CountTask(1, this.actionController, excludeEntries)).start();
               return true;
            }
            this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_empty_error));
            return true;
         }
            
         case 22: {
            // Details of the single selected entry
            if((this.selection != null) && (this.selection.size() == 1)) {
               FileEntry detailsEntry = (FileEntry)this.selection.get(0);
               // Only a folder (type 1) with folder counting on gets the background BrowserTask 2.
               // Other entries show details at once with the size and -1 for the two counts.
               if(detailsEntry.getType() == 1) {
                  BrowserActivity browserActivity = (BrowserActivity)actionControl.activity;
                  if(browserActivity.folderCountEnabled) {
                     actionControl.progressDialog = actionControl.createWaitDialog(browserActivity.getString(R.string.browser_menu_count_wait), 0);
                     actionControl.progressDialog.show();
                     (new BrowserTask(2, actionControl, detailsEntry)).start();
                     return true;
                  }
               }
               actionControl.showDetails(detailsEntry, detailsEntry.getSize(), -1L, -1L);
               return true;
            }
            this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_onlyone_error));
            return true;
         }
            
         case 24: {
            // Start search in current folder
            FileEntry searchFolder = this.currentFolder;
            BrowserActivity hostActivity = (BrowserActivity)actionControl.activity;
            Intent intent = new Intent();
            // At root level currentFolder is null and the intent carries no data URI.
            if(searchFolder != null) {
               intent.setData(Uri.parse(searchFolder.getUri()));
            }
            intent.setClassName(hostActivity, SearchActivity.class.getName());
            // The search activity gets the tag under "filesystemimpl", the same key initViews
            // reads to build its file system through the registry.
            intent.putExtra("filesystemimpl", hostActivity.tag);
            hostActivity.startActivity(intent);
            return true;
         }
            
         case 20: {
            // Send
            if((this.selection != null) && (this.selection.size() > 0)) {
               List sendEntries = this.selection;
               BrowserActivity hostActivity = (BrowserActivity)this.actionController.activity;
               // A single entry uses ACTION_SEND and must be a file (type 0). A single folder
               // shows the send error.
               if(sendEntries.size() == 1) {
                  FileEntry entry = (FileEntry)sendEntries.get(0);
                  if(entry.getType() == 0) {
                     Intent intent = new Intent();
                     intent.setAction("android.intent.action.SEND");
                     Uri send_uri1 = hostActivity.getUriFor(entry);
                     Log.i("unnamed.BrowserActivity", "Send: " + send_uri1 + " (*/*)");
                     // Read and write grants let the receiving app open content or FileProvider
                     // URIs returned by getUriFor.
                     intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                     intent.putExtra(Intent.EXTRA_STREAM, send_uri1);
                     intent.setType("*/*");
                     try {
                        hostActivity.startActivityForResult(Intent.createChooser(intent, hostActivity.getResources().getString(R.string.browser_menu_send)), 1);
                     } catch(Exception e) {
                        Log.e("unnamed.BrowserActivity", "Cannot send", e);
                        hostActivity.showError(hostActivity.getString(R.string.browser_menu_send_error), e.getMessage());
                     }
                  } else {
                     hostActivity.showError(hostActivity.getString(R.string.browser_menu_error_title), hostActivity.getString(R.string.browser_menu_send_error));
                  }
                  
               } else {
                  // With several entries only files are sent and folders are skipped. Example: two
                  // files and a folder send two URIs.
                  Intent intent_s = new Intent();
                  intent_s.setAction("android.intent.action.SEND_MULTIPLE");
                  // Collect URIs
                  ArrayList uris = new ArrayList();
                  Iterator iter = sendEntries.iterator();
                  while(iter.hasNext()) {
                     FileEntry entry = (FileEntry)iter.next();
                     if(entry.getType() == 0) {
                        Uri send_uri = hostActivity.getUriFor(entry);
                        uris.add(send_uri);
                     }
                  }
                  // If every selected entry was a folder, nothing is sent and the send error is
                  // shown.
                  if(uris.size() > 0) {
                     intent_s.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                     intent_s.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                     // Add the uris in the intent
                     intent_s.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                     intent_s.setType("*/*");
                     try {
                        hostActivity.startActivityForResult(Intent.createChooser(intent_s, hostActivity.getResources().getString(R.string.browser_menu_send)), 1);
                     } catch(Exception e) {
                        Log.e("unnamed.BrowserActivity", "Cannot send", e);
                        hostActivity.showError(hostActivity.getString(R.string.browser_menu_send_error), e.getMessage());
                     }
                  } else {
                     hostActivity.showError(hostActivity.getString(R.string.browser_menu_error_title), hostActivity.getString(R.string.browser_menu_send_error));
                  }
               }
               return true;
            }
            this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_empty_error));
            return true;
         }
            
         case 21:
            finish();
            return true;
            
         case 26: {
            // Share
            if((this.selection == null) || (this.selection.size() <= 0)) {
               this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_empty_error));
               return true;
            }
            List shareEntries = this.selection;
            ActionController controller = this.actionController;
            BrowserActivity hostActivity = (BrowserActivity)controller.activity;
            
            // Mode 0 of ShareMenuClickListener views the share link and mode 1 sends it. Both work
            // on the live selection.
            new AlertDialog.Builder((Context)hostActivity).
            setTitle(R.string.browser_menu_share).
            setMessage("").
            setPositiveButton(R.string.browser_menu_share_link_view, new ShareMenuClickListener(0, controller, shareEntries)).
            setNeutralButton(R.string.browser_menu_share_link_send, new ShareMenuClickListener(1, controller, shareEntries)).
            setNegativeButton(R.string.browser_menu_cancel, new DismissListener(8)).
            show();
            return true;
         }
            
         case 27: {
            // Unshare
            if((this.selection != null) && (this.selection.size() > 0)) {
               List unshareEntries = this.selection;
               ActionController controller = this.actionController;
               Context hostContext = (BrowserActivity)controller.activity;
               // This test repeats the outer check, so it always passes here.
               if((unshareEntries != null) && (unshareEntries.size() > 0)) {
                  int unshareCount = unshareEntries.size();
                  
                  new AlertDialog.Builder(hostContext).
                  setTitle(R.string.browser_menu_unshare).
                  setMessage(MessageFormat.format(hostContext.getString(R.string.browser_menu_unshare_confirm), new Object[] {
                  String.valueOf(unshareCount)
                  })).
                  setPositiveButton(R.string.browser_menu_ok, new ShareMenuClickListener(2, controller, unshareEntries)).
                  setNegativeButton(R.string.browser_menu_cancel, new DismissListener(9)).
                  show();
                  return true;
               }
               return true;
            }
            this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_empty_error));
            return true;
         }
            
         case 18: {
            // Cut to clipboard
            if(this.clipboard != null) {
               if((this.selection != null) && (this.selection.size() > 0)) {
                  // Add to Clipboard to move later in paste
                  String cutLabel = this.getString(R.string.browser_menu_cut);
                  boolean copy = false;
                  this.actionController.addToClipboard(this.selection, cutLabel, copy);
                  return true;
               }
               this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_empty_error));
               return true;
            }
            return true;
         }
            
         case 19: {
            // Paste from clipboard
            if(this.clipboard != null) {
               FileEntry entryCurrFolder = this.currentFolder;
               String message = this.getString(R.string.browser_menu_paste);
               BrowserActivity browserPaste = (BrowserActivity)actionControl.activity;
               Clipboard clipboardval = browserPaste.clipboard;
               if(clipboardval != null) {
                  int clipBoardCount = clipboardval.items.size();
                  // Pasting needs a current folder (not root) and at least one clipboard item.
                  // Otherwise the item quietly does nothing.
                  if(entryCurrFolder != null && clipBoardCount > 0) { // Confirm paste in browser
                     AlertDialog.Builder builder = new AlertDialog.Builder(browserPaste);
                     builder.setTitle(message);
                     
                     // The message arguments are the action label, the item count as a string and
                     // the target folder's display path.
                     String messageText = MessageFormat.format(browserPaste.getString(R.string.browser_menu_paste_clipboard_confirm), message, String.valueOf(clipBoardCount), entryCurrFolder.getDisplayPath());
                     builder.setMessage(messageText);
                     
                     builder.setPositiveButton(R.string.browser_menu_ok, new DialogClickHandler2(0, actionControl, entryCurrFolder));
                     builder.setNegativeButton(R.string.browser_menu_cancel, new DismissListener(6));
                     builder.show();
                     return true;
                  }
               }
            }
            return true;
         }
            
         case 11:
            // Refresh with a null currentFolder goes back through the controller for the root
            // level.
            actionControl.refresh(this.currentFolder); // refresh curr folder
            return true;
            
         case 7: {
            // Open
            if((this.selection != null) && (this.selection.size() == 1)) { // Handle selection in this activity
               actionControl.open((FileEntry)this.selection.get(0));
               return true;
            }
            this.showError(this.getString(R.string.browser_menu_error_title), this.getString(R.string.browser_menu_selection_onlyone_error));
            return true;
         }
            
         case 1: {
            // Select all
            EntryAdapter arrayAdapter = this.getBrowserAdapter(this.listView, false);
            if(arrayAdapter != null) {
               // Only files and folders (types 0 and 1) are selected. finder stops duplicates, so
               // running select all twice changes nothing.
               for(int i = 0; i < arrayAdapter.entries.size(); i++) {
                  FileEntry entry = (FileEntry)arrayAdapter.entries.get(i);
                  if(entry.getType() == 0 || entry.getType() == 1) {
                     FileEntry fileEntry = finder(this.selection, entry);
                     if(fileEntry == null) {
                        this.selection.add(entry);
                        entry.setSelected(true);
                     }
                  }
               }
               arrayAdapter.notifyDataSetChanged();
            }
            return true;
         }
            
         case 2: {
            // Unselect all
            EntryAdapter arrayAdapter = this.getBrowserAdapter(this.listView, false);
            if(arrayAdapter != null) {
               // Removes only the listed file and folder entries from the selection. Selected
               // entries from other folders stay.
               for(int i = 0; i < arrayAdapter.entries.size(); i++) {
                  FileEntry entry = (FileEntry)arrayAdapter.entries.get(i);
                  if(entry.getType() == 0 || entry.getType() == 1) {
                     FileEntry fileEntry = finder(this.selection, entry);
                     if(fileEntry != null) {
                        remove(this.selection, entry);
                        entry.setSelected(false);
                     }
                  }
               }
               arrayAdapter.notifyDataSetChanged();
            }
            return true;
         }
            
         case 12: {
            // Clear selection and reload
            this.selection.clear();
            EntryAdapter arrayAdapter = this.getBrowserAdapter(this.listView, false);
            if(arrayAdapter != null) {
               this.loadFolder(arrayAdapter, this.currentFolder, -1);
            }
            return true;
         }
            
         case 14:
            // Sort by name flips its ascending or descending flag and reloads the folder. Size and
            // date below do the same for their own flags.
            this.sortMode = 14;
            this.sortByName = !this.sortByName;
            actionControl.refresh(this.currentFolder);
            return true;
            
         case 15:
            this.sortMode = 15;
            actionControl.refresh(this.currentFolder);
            this.sortBySize = !this.sortBySize;
            return true;
            
         case 16:
            this.sortMode = 16;
            actionControl.refresh(this.currentFolder);
            this.sortByDate = !this.sortByDate;
            return true;
            
         default:
            return super.onOptionsItemSelected(item);
      }
   }
   
   @Override
   public final void onPause() {
      if(this.adHolder != null) {
         // The banner is paused with the activity and resumed in onResume. Both skip when no ads
         // were loaded.
         BaseBannerView adView = (BannerView)this.adHolder.adView;
         if(adView != null) {
            adView.pause();
         }
      }
      super.onPause();
      DebugLog.debug("unnamed.BrowserActivity", "onPause: " + this);
   }
   
   // Update menu item states before the menu is shown
   @Override
   public final boolean onPrepareOptionsMenu(final Menu menu) {
      super.onPrepareOptionsMenu(menu);
      // Update paste item
      if(this.clipboard != null) {
         // The paste item exists only in the edit submenu, which is added when a clipboard exists.
         // Its title shows the clipboard count and it is enabled only when items are waiting.
         MenuItem menuItem = menu.findItem(19);
         if(menuItem != null) {
            int count = this.clipboard.items.size();
            if(count > 0) {
               // Set title to "Paste (x)"
               menuItem.setTitle(MessageFormat.format(this.getString(R.string.browser_menu_clipboard_content), this.getString(R.string.browser_menu_paste), String.valueOf(count)));
               BuildInfoHelper.setMenuItemWhite(this, menuItem);
               menuItem.setEnabled(true);
            } else {
               // Paste
               menuItem.setTitle(this.getString(R.string.browser_menu_paste));
               BuildInfoHelper.setMenuItemWhite(this, menuItem);
               menuItem.setEnabled(false);
            }
         }
      }
      // Search item state
      MenuItem menuItem = menu.findItem(24);
      if(menuItem != null) {
         // Search is shown only inside a folder below the top level. It is hidden at root and in
         // top folders.
         if(this.currentFolder != null && !this.fileSystem.isTopFolder(this.currentFolder)) {
            // Enable search item
            menuItem.setEnabled(true);
            BuildInfoHelper.setMenuItemWhite(this, menuItem);
            menuItem.setVisible(true);
         } else {
            // Disable search item
            menuItem.setEnabled(false);
            BuildInfoHelper.setMenuItemWhite(this, menuItem);
            menuItem.setVisible(false);
         }
      }
      // Exclude sync
      MenuItem excludeEl = menu.findItem(28);
      if(excludeEl != null) {
         // Enabling follows canExcludeSync on the current selection, which returns true for any
         // list here.
         boolean canExclude = this.canExcludeSync(this.selection);
         excludeEl.setEnabled(canExclude);
         BuildInfoHelper.setMenuItemWhite(this, excludeEl);
      }
      return true;
   }
   
   @Override
   public void onRestart() {
      super.onRestart();
      DebugLog.debug("unnamed.BrowserActivity", "onRestart: " + this);
   }
   
   @Override
   public final void onResume() {
      super.onResume();
      if(this.adHolder != null) {
         BaseBannerView adView = (BannerView)this.adHolder.adView;
         if(adView != null) {
            adView.resume();
         }
      }
      DebugLog.debug("unnamed.BrowserActivity", "onResume: " + this);
   }
   
   @Override
   public final void onStart() {
      super.onStart();
      DebugLog.debug("unnamed.BrowserActivity", "onStart: " + this);
   }
   
   @Override
   public final void onStop() {
      super.onStop();
      DebugLog.debug("unnamed.BrowserActivity", "onStop: " + this);
   }
   
   // Invalidates menu items
   public void invalidateMenu(boolean invalidate) {
      // Only true triggers a menu rebuild. loadFolder passes false, so a load alone does not
      // rebuild it.
      if(invalidate) {
         invalidateOptionsMenu();
      }
   }
   
   public void initViews() {
      // Subclasses that set customLayout must have called setContentView already, since the
      // lookups below need the browser ids.
      if(!this.customLayout) {
         setContentView(R.layout.browser);
      }
      ActionBar actionBar = getActionBar();
      if(actionBar != null) {
         getActionBar().setDisplayHomeAsUpEnabled(true);
         getActionBar().setDisplayShowTitleEnabled(false);
      }
      Intent intent = getIntent();
      // A file system already set, for example by a subclass, is kept. Otherwise the registry
      // builds one from the "filesystemimpl" class name and its properties map.
      if(this.fileSystem == null) {
         ActionRegistry registry = ActionRegistry.getInstance();
         // Create a new FS instance from the launch intent
         this.fileSystem = intent != null
               ? registry.createInstance(intent.getStringExtra("filesystemimpl"), this, (HashMap)intent.getSerializableExtra("filesystemimpl.properties"), null)
               : null;
      }
      // Restoring state happens in a fixed order. The file system must exist before this point
      // because createFromPaths and createEntry below both use it. A saved selection wins unless
      // ignoreSavedState is set. In that case the "files" extra is resolved instead.
      List list = ActionRegistry.getInstance().getList(this.tag, this.sessionKey);
      // A saved selection is kept unless the launch intent asks to ignore saved state. Then the
      // "files" extra is resolved by createFromPaths instead.
      if(list != null && !this.ignoreSavedState) {
         this.selection = list;
      } else {
         ArrayList<String> filePaths = intent.getStringArrayListExtra("files");
         if(filePaths != null && this.fileSystem != null) {
            this.selection = this.fileSystem.createFromPaths(filePaths);
         }
      }
      ActionRegistry registry = ActionRegistry.getInstance();
      String tag = this.tag;
      List fileEntries = this.selection;
      String signature = ActionRegistry.signatureOf(this.sessionKey);
      // Registers the selection list object under the session signature and tag, so a later
      // getList returns this same list and later changes are shared with it.
      HashMap map = (HashMap)registry.listsBySignature.get(signature);
      if(map == null) {
         map = new HashMap();
         registry.listsBySignature.put(signature, map);
      }
      map.put(tag, fileEntries);
      ActionRegistry registry2 = ActionRegistry.getInstance();
      FileEntry fileEntry = registry2.getEntry(this.tag, this.sessionKey);
      // The saved folder is used unless missing or ignored. Then "initfolder" names the start
      // folder. If neither exists, openFolder receives null.
      if(fileEntry == null || this.ignoreSavedState) {
         String fsdir = intent.getStringExtra("initfolder");
         if(fsdir != null) {
            fileEntry = this.fileSystem.createEntry(fsdir);
         }
      }
      ActionRegistry registry3 = ActionRegistry.getInstance();
      Stack stack = (Stack)registry3.signatureKeys.get(this.tag);
      // A saved history stack replaces the new one unless saved state is ignored. Either way the
      // stack in use is registered again under the tag.
      if(stack != null && !this.ignoreSavedState) {
         this.history = stack;
      }
      ActionRegistry registry4 = ActionRegistry.getInstance();
      registry4.signatureKeys.put(this.tag, this.history);
      
      String typeFilterSpec = intent.getStringExtra("typefilter");
      
      // filter white/black lists
      String whitelistSpec = intent.getStringExtra("extensionfilterwl");
      String blacklistSpec = intent.getStringExtra("extensionfilterbl");
      
      BrowserViewConfig browserViewConfig = this.viewConfig;
      // A filter is built only when at least one filter extra is present. Type "folders_only" (any
      // case) sets mode 1, which hides files.
      if(browserViewConfig != null && (typeFilterSpec != null || whitelistSpec != null || blacklistSpec != null)) {
         this.typeFilter = new EntryFilter();
         if(typeFilterSpec != null && typeFilterSpec.equalsIgnoreCase("folders_only")) {
            this.typeFilter.mode = 1;
         }
         if(whitelistSpec != null) {
            this.typeFilter.whitelistSpec = whitelistSpec;
            ArrayList whitelist = new ArrayList();
            this.typeFilter.whitelist = whitelist;
            
            // The white list is split on commas and trimmed. Example: "jpg, png" gives "jpg" and
            // "png". Black list parsing is left to parseBlacklist.
            StringTokenizer tokenizer = new StringTokenizer((String)this.typeFilter.whitelistSpec, ",");
            while(tokenizer.hasMoreElements()) {
               String token = (String)tokenizer.nextElement();
               whitelist.add(token.trim());
            }
         }
         if(blacklistSpec != null) {
            this.typeFilter.parseBlacklist(blacklistSpec);
         }
      }
      
      String sortMenuOption = intent.getStringExtra("sortmenu");
      // "disabled" in any case hides the sort submenu.
      if(sortMenuOption != null && sortMenuOption.equalsIgnoreCase("disabled")) {
         this.showSortMenu = false;
      }
      
      // Enable status message
      StatusBox statusBox = (StatusBox)findViewById(R.id.status);
      // The status box scrolls inside its ScrollView. The file system's StatusListener writes
      // messages into it.
      statusBox.setScrollView((ScrollView)this.findViewById(R.id.scroll_status));
      if(this.fileSystem != null) {
         this.fileSystem.addListener(new StatusListener(this, statusBox));
      }
      
      // Create size formatter
      String bLabel = this.getResources().getString(R.string.browser_size_b_label);
      String kbLabel = this.getResources().getString(R.string.browser_size_kb_label);
      String mbLabel = this.getResources().getString(R.string.browser_size_mb_label);
      String gbLabel = this.getResources().getString(R.string.browser_size_gb_label);
      DecimalFormat decimalFormat = new DecimalFormat(this.getResources().getString(R.string.browser_size_format));
      // Labels and number pattern come from resources, so sizes in the titles follow the current
      // locale's strings.
      this.sizeFormatter = new SizeFormatter(bLabel, kbLabel, mbLabel, gbLabel, decimalFormat, 0);
      
      // Set title
      this.titleView = (TextView)findViewById(R.id.browser_title);
      // Base text sizes are taken from the views only when still 0 or less. A subclass may preset
      // them, and updateTitles scales these bases.
      if(this.titleTextSize <= 0) {
         this.titleTextSize = this.titleView.getTextSize();
      }
      // Set left title
      this.leftTitleView = (TextView)findViewById(R.id.browser_title_left);
      if(this.leftTitleTextSize <= 0) {
         this.leftTitleTextSize = this.leftTitleView.getTextSize();
      }
      // Set right title
      this.rightTitleView = (TextView)findViewById(R.id.browser_title_right);
      if(this.rightTitleTextSize <= 0) {
         this.rightTitleTextSize = this.rightTitleView.getTextSize();
      }
      
      // Apply layout (mode 3 is the grid layout)
      this.applyLayout(browserViewConfig.mode == 3);
      
      this.listView.getBackground();
      // For the list layout the default divider and its height are saved into the view config,
      // replacing the -1 placeholder.
      if(this.listView != null && this.listView instanceof ListView) {
         browserViewConfig.divider = ((ListView)this.listView).getDivider();
         browserViewConfig.dividerHeight = ((ListView)this.listView).getDividerHeight();
      }
      this.pathTextField = (EditText)findViewById(R.id.bottomlinebar_textfield_id);
      // Reset so loadAds may build a banner for this view hierarchy.
      this.adsLoaded = false;
      this.loadAds();
      // Load initial folder
      this.openFolder(fileEntry);
   }
}
