/*
 * An Android activity that lists the entries of a pluggable file system in a list or a grid, keeps
 * a selection of entries across folders and runs menu actions on that selection. onCreate creates
 * a UI handler and calls initialize. initialize gets the file system from the intent and restores
 * the selection, current folder and back history from ActionRegistry under stateKey. It then
 * builds an optional EntryFilter, wires the views and browses to the start folder through
 * ActionHandler. loadFolder lists a folder, flags entries that are already selected, applies the
 * filter and posts the result to the UI thread through titleView. runFileOperation disables the
 * view and hands longer work to a FileOperationThread, while selectedItems, currentFolder and
 * folderHistory are the state shared by all these handlers.
 */
package alretor.transfer.client.filechooser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Stack;

import alretor.andsmb.R;
import unnamed.ConnectionSettings;
import alretor.transfer.client.util.AdHelper;
import unnamed.ActionRegistry;
import unnamed.BrowserGridAdapter;
import unnamed.BrowserViewConfig;
import unnamed.BuildInfoHelper;
import unnamed.Clipboard;
import unnamed.DebugLog;
import unnamed.DispatchRunnable;
import unnamed.EntryAdapter;
import unnamed.EntryFilter;
import unnamed.FileEntry;
import unnamed.FileSystem;
import unnamed.ItemClickListener;
import unnamed.ItemLongClickListener;
import unnamed.ListEntryAdapter;
import unnamed.SizeFormatter;
import unnamed.StatusListener;

/**
 * The String constants are intent extra keys this screen reads in initialize. The int constants
 * are menu item ids counted up from Menu.FIRST, so each is distinct and positive.
 */
public class FileChooserActivity extends Activity {

    /**
     * File items to select
     */
    public static final String FILES_EXTRA = "files";

    /**
     * Initial folder to browse (optional)
     */
    public static final String INIT_FOLDER_EXTRA = "initfolder";

    /**
     * Display menu setting
     */
    public static final String DISPLAY_MENU_EXTRA = "displaymenu";

    /**
     * Sort menu setting ("disabled" hides the sort menu)
     */
    public static final String SORT_MENU_EXTRA = "sortmenu";

    /**
     * Type filter for files
     */
    public static final String TYPE_FILTER_EXTRA = "typefilter";

    /**
     * Folders only value
     */
    public static final String FOLDERS_ONLY_VALUE = "folders_only"; 

    /**
     * Extension filter white list
     */
    public static final String EXTENSION_FILTER_WL_EXTRA = "extensionfilterwl";

    /**
     * Extension filter black list
     */
    public static final String EXTENSION_FILTER_BL_EXTRA = "extensionfilterbl";
    
	/**
	 * Ids run consecutively from Menu.FIRST and onOptionsItemSelected switches on them, so a new
	 * id must not reuse a value already in this range; for example, MENU_PRINT is Menu.FIRST + 31.
	 */
	public static final int MENU_SELECT_ALL = Menu.FIRST;
	public static final int MENU_UNSELECT_ALL = Menu.FIRST + 1;
	public static final int MENU_RENAME = Menu.FIRST + 2;
	public static final int MENU_DELETE = Menu.FIRST + 3;
	/**
	 * No menu item in this class is created with this id or with the other ids named unused; they
	 * keep the offsets after them unchanged.
	 */
	public static final int MENU_UNUSED_5 = Menu.FIRST + 4;
	public static final int MENU_UNUSED_6 = Menu.FIRST + 5;
	public static final int MENU_OPEN = Menu.FIRST + 6;
	public static final int MENU_MKDIR = Menu.FIRST + 7;
	public static final int MENU_PERMISSION = Menu.FIRST + 8;
	public static final int MENU_COPY = Menu.FIRST + 9;
	public static final int MENU_REFRESH = Menu.FIRST + 10;
	public static final int MENU_CLEAR_SELECTION = Menu.FIRST + 11;
	public static final int MENU_SORT = Menu.FIRST + 12;
	public static final int MENU_SORT_BY_NAME = Menu.FIRST + 13;
	public static final int MENU_SORT_BY_SIZE = Menu.FIRST + 14;
	public static final int MENU_SORT_BY_DATE = Menu.FIRST + 15;
    public static final int MENU_EDIT = Menu.FIRST + 16;
    public static final int MENU_CUT = Menu.FIRST + 17;
    public static final int MENU_PASTE = Menu.FIRST + 18; 

	public static final int MENU_SEND = Menu.FIRST + 19;
	public static final int MENU_EXIT = Menu.FIRST + 20;
	public static final int MENU_DETAILS = Menu.FIRST + 21; 
	public static final int MENU_CUSTOM = Menu.FIRST + 22;
	public static final int MENU_SEARCH = Menu.FIRST + 23;
	public static final int MENU_UNUSED_25 = Menu.FIRST + 24;
	public static final int MENU_SHARE = Menu.FIRST + 25;
	public static final int MENU_UNSHARE = Menu.FIRST + 26;
	public static final int MENU_EXCLUDE_SYNC = Menu.FIRST + 27;
	public static final int MENU_UNUSED_29 = Menu.FIRST + 28;
	public static final int MENU_UNUSED_30 = Menu.FIRST + 29;
	public static final int MENU_UNUSED_31 = Menu.FIRST + 30;
	public static final int MENU_PRINT = Menu.FIRST + 31;

	/**
	 * Menu shortcuts
	 */
	public static final char SHORTCUT_SEARCH = 's';
	/**
	 * onCreateOptionsMenu sets these with setAlphabeticShortcut on the matching items. The search
	 * item gets no shortcut there, even though SHORTCUT_SEARCH exists.
	 */
	public static final char SHORTCUT_SELECT_ALL = 'a';
	public static final char SHORTCUT_UNSELECT_ALL = 'u';
	public static final char SHORTCUT_REFRESH = 'r';
	public static final char SHORTCUT_CLEAR = 'c';
	public static final char SHORTCUT_SEND = 'e';
	public static final char SHORTCUT_SHARE = 'l';
	public static final char SHORTCUT_EXIT = 'x';
	public static final char SHORTCUT_DETAILS = 'd';
	public static final char SHORTCUT_CUSTOM = 't';
	public static final char SHORTCUT_PRINT = 'p';

	/**
	 * Default value for flags
	 */
	private static final int DEFAULT_FLAG = 1;

	/**
	 * Layout options
	 */
	public static final int LAYOUT_DEFAULT = 0;
	/**
	 * Only LAYOUT_GRID is tested in this class: it selects the GridView in initialize and
	 * applyDisplaySettings, and every other mode uses the ListView.
	 */
	public static final int LAYOUT_THUMBNAIL = 1;
	public static final int LAYOUT_SMALL = 2;
	public static final int LAYOUT_GRID = 3;
	public static final int LAYOUT_DETAILED = 4;

	/**
	 * TAG for logging
	 */
	static final String LOG_TAG = FileChooserActivity.class.getName();

    /**
     * Key under which ActionRegistry stores this screen's selection, current folder and history
     * stack. It defaults to the runtime class name, so each subclass keeps separate saved state
     * unless the field is changed before initialize runs.
     */
    public String stateKey = getClass().getName();

    private AdHelper adHelper;

	protected int titleResId = R.string.browser_title_label;
	public TextView titleView = null;
	protected TextView leftTitleView = null;
	protected TextView rightTitleView = null;
	public AbsListView browserView = null;
	public EditText fileNameField = null;

	/**
	 * Display settings shared with the adapters: applyBrowserLayout and getAdapterFor give this
	 * same object to each new adapter. initialize stores the view's original background and
	 * divider in it.
	 */
	public BrowserViewConfig displayConfig = null;

	/**
	 * Created in initialize from the intent's filesystemimpl extra only while still null, so a
	 * subclass may assign its own before that.
	 */
	public FileSystem fileSystem = null;
	/**
	 * Selection that survives folder changes. Membership is tested with FileEntry.compareTo
	 * through findInList and removeFromList, not with equals. setSelectedItems can replace the
	 * whole list, for example with the list restored from ActionRegistry.
	 */
	public List selectedItems = null;

	/**
	 * Null means the roots are shown; loadFolder sets this on every load.
	 */
	public FileEntry currentFolder = null;
	/**
	 * Stays null when the intent has none of the filter extras, and loadFolder then keeps every
	 * entry.
	 */
	protected EntryFilter fileFilter = null;

	public ActionHandler actionHandler = null;

	/**
	 * Set only in initialize, from requestWindowFeature's result, so it is true only when the
	 * indeterminate progress feature was both requested and granted.
	 */
	public boolean progressBarEnabled = false;

	protected boolean showLoadingDialog = true;
	protected boolean sortMenuEnabled = true;
	protected boolean mkdirEnabled = true;
	protected boolean searchEnabled = true;
	/**
	 * Flags written as DEFAULT_FLAG == 1 start out true, because DEFAULT_FLAG is 1.
	 */
	protected boolean extraFlagN = DEFAULT_FLAG == 1;
	protected boolean extraFlagO = DEFAULT_FLAG == 1;
	protected boolean copyEnabled = DEFAULT_FLAG == 1;
	protected boolean extraFlagQ = DEFAULT_FLAG == 1;
	protected boolean exitMenuEnabled = false;
	protected boolean shareEnabled = DEFAULT_FLAG == 1;
	protected boolean excludeSyncEnabled = DEFAULT_FLAG == 1;
	/**
	 * Holds one of the MENU_SORT_BY_* ids; the sort menu cases set it before reloading the current
	 * folder.
	 */
	public int sortMode = MENU_SORT_BY_NAME;
	protected boolean extraFlagV = DEFAULT_FLAG == 1;
	protected int extraCountW = 0;
	/**
	 * While true, the Open item is left out of the options menu even when the file system supports
	 * it.
	 */
	protected boolean openMenuHidden = true;

	/**
	 * Must be set before the first initialize, because requestWindowFeature only takes effect
	 * before setContentView.
	 */
	protected boolean progressFeatureRequested = false;
	/**
	 * When true, initialize skips the selection, folder and history stored in ActionRegistry and
	 * uses the intent's values. The registry entries are then overwritten with the new state.
	 */
	protected boolean ignoreSavedState = false;

    /**
     * When non-null, an edit submenu with cut, copy and paste replaces the single copy item, and
     * copy and cut hand the whole selection to ActionHandler.addToClipboard.
     */
    protected Clipboard clipboard = null;

	protected boolean archiverEnabled = false;
	/**
	 * Base text sizes in pixels, read from the views only while still zero or below. updateTitle
	 * multiplies the left and right sizes by displayConfig.scale, so these bases must stay
	 * unscaled.
	 */
	public float titleTextSize = 0;
	protected float leftTitleTextSize = 0;
	protected float rightTitleTextSize = 0;
	protected boolean historyEnabled = true;
	/**
	 * Visited folders, pushed by navigateTo and popped by onKeyDown. initialize shares this stack
	 * through ActionRegistry.signatureKeys under stateKey, so a recreated screen keeps its back
	 * history.
	 */
	protected Stack folderHistory = null;
	protected boolean extraFlagBh = false;
	protected boolean extraFlagBi = false;
	protected boolean extraFlagBj = true;
	protected boolean extraFlagBk = false;

	/**
	 * Direction toggles that are flipped each time the matching sort is chosen from the menu.
	 */
	public boolean sizeSortReversed = true;
	public boolean dateSortReversed = true;
	public boolean nameSortReversed = true;

	/**
	 * When true, selecting an entry copies its name into fileNameField.
	 */
	public boolean fillNameOnSelect = false;

	/**
	 * When true, initialize neither requests window features nor calls setContentView, leaving the
	 * current layout in place.
	 */
	protected boolean layoutInitialized = false;
	/**
	 * Passed along with stateKey to every ActionRegistry call here, so saved state is scoped by
	 * both.
	 */
	protected ConnectionSettings designContext = null;

	/** Class key of the file system a subclass creates itself (SyncActivity). */
	protected String fileSystemImpl = null;
	/** False when a subclass runs a job instead of letting the user browse (SyncActivity). */
	protected boolean interactiveMode = true;
	/** True when the settings ask for the advanced mode. */
	protected boolean advancedMode = false;

	/**
	 * Created in onCreate before initialize, on the thread that runs onCreate.
	 */
	public Handler uiHandler = null;

	protected boolean adsAllowed = true;
	/**
	 * Guards loadAds against attaching a second ad view; initialize resets it just before calling
	 * loadAds.
	 */
	protected boolean adsShown = false;
	/**
	 * Only when true does applyDisplaySettings replace the browser background with the configured
	 * colour or image.
	 */
	protected boolean customBackground = false;
	
	/**
	 * Built in initialize from localized unit labels; updateTitle formats with it, so it must
	 * exist before any title update.
	 */
	public SizeFormatter sizeFormatter = null;
	
	int savedFirstVisible = -1;
	int savedTop = -1;
	int savedScrollX = -1;
	int savedScrollY = -1;
	int savedIndex = -1;
	int savedSelection = -1;

	/**
	 * The selection list, action handler, view config and history stack are created here, before
	 * onCreate, so initialize never finds them null.
	 */
	public FileChooserActivity() {
		super();
		selectedItems = new ArrayList();
		actionHandler = new ActionHandler(this);
		displayConfig = new BrowserViewConfig();
		folderHistory = new Stack();
	}

	String normalizePath(String path) {
		if (path != null) {
			path = path.replaceAll("///", "/");
			path = path.replaceAll("//", "/");
		}
		return path;
	}

    /**
     * Linear search that matches by compareTo == 0 rather than identity, so an entry from a fresh
     * listing finds the instance kept in the selection. Returns that stored element, or null for a
     * null list, a null item or no match.
     */
    private FileEntry findInList(List list, FileEntry item) {
        FileEntry ret = null;
        if (item != null && list != null) {
            for (Iterator iter = list.iterator(); iter.hasNext();) {
                FileEntry fi = (FileEntry) iter.next();
                if (fi.compareTo(item) == 0) {
                    ret = fi;
                    break;
                }
            }
        }
        return ret;
    }

	/**
	 * A tap (browseAllowed false) or long press on the item at the position: a file is selected or
	 * unselected, a folder is opened.
	 */
	public void handleItemSelection(int position, boolean rootsAllowed, boolean browseAllowed) {
		// Ignored while the view is disabled, which runFileOperation does for a background
		// operation, so taps cannot start a second one meanwhile.
		if(browserView.isEnabled()) {
			EntryAdapter adapter = getAdapterFor(browserView, false);
			if (adapter != null) {
				FileEntry item = (FileEntry) adapter.getItem(position);
				
				// Type 0 is always selectable, types 1 and 4 only when allowed
				boolean isBrowsable = false;
				int itemnType = item.getType();
				if(itemnType == 0) {
					isBrowsable = true;
				} else if(rootsAllowed && itemnType == 1) {
					isBrowsable = true;
				} else if(rootsAllowed && itemnType == 4) {
					isBrowsable = true;
				}
				// Any other type, including types 1 and 4 when rootsAllowed is false, goes to
				// runFileOperation with action 0 on a background thread.
				if(isBrowsable) {
					if(browseAllowed) {
						actionHandler.open(item);
					} else {
						// Tapping an entry that is already selected removes it. Removal matches by
						// compareTo, so the stored instance is removed even when item is a
						// different object.
						if (findInList(selectedItems, item) != null) {
							removeFromList(selectedItems, item);
							item.setSelected(false);
						} else {
							selectedItems.add(item);
							item.setSelected(true);
							if(fillNameOnSelect) {
								if (fileNameField != null) {
									fileNameField.setText(item.getName());
								}								
							}
						}
						// Redraws the rows so that the changed selected flag shows.
						adapter.notifyDataSetChanged();						
					}
				} else {
					runFileOperation(adapter, item, 0);
				}
			}
		}
	}

	/**
	 * Adds every entry of type 0 or 1 in the current adapter that is not yet selected. Selections
	 * made in other folders stay as they are.
	 */
	private void selectAll() {
		EntryAdapter adapter = getAdapterFor(browserView, false);
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				FileEntry item = (FileEntry) adapter.getItem(i);
				int itemnType = item.getType();
				if(itemnType == 0 || itemnType == 1) {
					if (findInList(selectedItems, item) == null) {
						selectedItems.add(item);
						item.setSelected(true);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

    /**
     * Removes only the first element that compares equal to item, and reports whether it found
     * one. Removing through the ListIterator keeps the loop free of
     * ConcurrentModificationException.
     */
    private boolean removeFromList(List list, FileEntry item) {
        boolean ret = false;
        if (item != null && list != null) {
            for (ListIterator iter = list.listIterator(); iter.hasNext();) {
                FileEntry fi = (FileEntry) iter.next();
                if (fi.compareTo(item) == 0) {
                    iter.remove();
                    ret = true;
                    break;
                }
            }
        }
        return ret;
    }

	/**
	 * Records the folder in the history and loads it, returning the loaded entries; the result is
	 * an empty list when the entry's type is not one of those listed below.
	 */
	List navigateTo(FileEntry currentItem) {
		List newSelection = new ArrayList();

		// Manage history
		if (historyEnabled) {
			// A folder is pushed only when it differs from the top of the stack, so reloading the
			// same folder adds no extra step for the back key. On an empty stack anything is
			// pushed, null included, and a null is never pushed on top of another null.
			if (!folderHistory.isEmpty()) {
				FileEntry lastSelected = (FileEntry) folderHistory.peek();
				if (lastSelected != null) {
					if (lastSelected.compareTo(currentItem) != 0) {
						folderHistory.push(currentItem);
					}
				} else {
					if (currentItem != null) {
						folderHistory.push(currentItem);
					}
				}
			} else {
				folderHistory.push(currentItem);
			}
		}

		if (currentItem != null) {
			DebugLog.verbose(LOG_TAG, "Selecting: " + currentItem.getPath());
	        // Only these entry types are listed. For any other type nothing is loaded and the
	        // empty list is returned, although the history push above has already happened.
	        if (currentItem.getType() == 1 || currentItem.getType() == 2 || currentItem.getType() == 3 || currentItem.getType() == -1 || currentItem.getType() == 7 || currentItem.getType() == 8 || currentItem.getType() == 4 || currentItem.getType() == 6 || currentItem.getType() == 5) {
	            newSelection = loadFolder(currentItem);
	        }
		} else {
			DebugLog.verbose(LOG_TAG, "Selecting roots");
        	newSelection = loadFolder(currentItem);
		}

		return newSelection;
	}

	/**
	 * Unselects only entries of types 0 and 1 shown in the current folder. Entries selected in
	 * other folders stay in selectedItems, whereas clearSelection empties it completely.
	 */
	private void deselectAll() {
		EntryAdapter adapter = getAdapterFor(browserView, false);
		if (adapter != null) {
			for (int i = 0; i < adapter.getCount(); i++) {
				FileEntry item = (FileEntry) adapter.getItem(i);
				int itemnType = item.getType();
				if(itemnType == 0 || itemnType == 1) {
					if (findInList(selectedItems, item) != null) {
						removeFromList(selectedItems, item);
						item.setSelected(false);
					}
				}
			}
			adapter.notifyDataSetChanged();
		}
	}

	private List getRootItems() {
        List items = fileSystem.listRoots();
        return items;
	}

    /**
     * View updates are posted to titleView's queue rather than made here, so the caller may be a
     * background thread. A null parent from fileSystem.getParent means the roots view, and
     * currentFolder then becomes null.
     */
    private List loadFolder(FileEntry folder) {
		List items = null;
		FileEntry _parent = fileSystem.getParent(folder);

		if (_parent != null) {
			items = new ArrayList();
            // Unless the folder is a top folder, an up entry built from the parent comes first in
            // the list.
            if (fileSystem.isTopFolder(folder)) {
            } else { 
                FileEntry p = fileSystem.getUpEntry(_parent);
                    if (p != null) {
                    items.add(p);
                }
            }
            for (FileEntry item : (List<FileEntry>)fileSystem.listFiles(folder)) {
            	// Entries equal to a selected one are flagged, so the selection still shows after
            	// leaving a folder and coming back.
            	FileEntry existing = findInList(selectedItems, item);
            	if (existing != null) {
            		item.setSelected(true);
            	}
                // The filter applies only to listed entries; the up entry added above is never
                // filtered.
                if(fileFilter != null) {
                	if(fileFilter.accept(item)) {
                		items.add(item);
                	}
                } else {
                	items.add(item);
                }
            }

			// currentFolder is set before the post runs, so code reading it right after loadFolder
			// sees the new folder even before the view updates.
			currentFolder = folder;
			// Update browser from UI thread
			titleView.post(new LoadFolderRunnable(this, items));					
		} else {
			items = getRootItems();
			currentFolder = null;
			// Update browser from UI thread
			titleView.post(new RootsRunnable(this, items));					
		}
        // Saves the folder under stateKey so that initialize can restore it later; for the roots
        // the saved value is null.
        ActionRegistry.getInstance().put(stateKey, currentFolder, designContext);
		return items;
	}

	/**
	 * Shows a count of size minus one on the left and a summed size on the right. For example,
	 * four items with types 1, 0 (size 100), 0 (size -1) and 1 give a count of 3 and a total of
	 * 100. Negative sizes count as 0 and type 1 sizes are skipped. With one item or none, the
	 * empty label is shown and the total stays 0.
	 */
	void updateTitle(List items) {
		if (leftTitleView != null && rightTitleView != null) {
			long totalSize = 0;
			if (items != null && items.size() > 1) {
	            for (Iterator iter = items.iterator(); iter.hasNext();) {
	                FileEntry item = (FileEntry) iter.next();
	                if (item.getType() != 1) {
	                	long l = item.getSize();
	                	if(l < 0) {
	                		l = 0;
	                	}
	                    totalSize += l;
	                }
	            }
	            String _name = getString(R.string.browser_title_label_left);
	            // Exactly two items leave one entry besides the first, so the singular string is
	            // used.
	            if(items.size() == 2) {
		            _name = getString(R.string.browser_title_label_left_one);	            	
	            }
	            _name = MessageFormat.format(_name, (Integer.valueOf(items.size() - 1)));
	            leftTitleView.setText(_name);
			} else {
	            leftTitleView.setText(getResources().getString(R.string.browser_title_label_left_empty));			
	        }
			String in = getString(R.string.browser_title_label_right);
			in = MessageFormat.format(in, sizeFormatter.format(totalSize));
			rightTitleView.setText(in);
			// Scales from the stored base sizes each time, so repeated calls do not compound the
			// scale.
			if (displayConfig != null) {
				leftTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTitleTextSize * displayConfig.scale);
				rightTitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTitleTextSize * displayConfig.scale);
			}
		}
	}

	/**
	 * Returns the adapter behind a ListView or GridView, or null for a null target or any other
	 * view. With reset true and a GridView, a new BrowserGridAdapter on the same entries and the
	 * current displayConfig is installed and returned. For a ListView, reset has no effect.
	 */
	public EntryAdapter getAdapterFor(View target, boolean reset) {
		EntryAdapter current = null;
		if (target != null) {
			if (target instanceof ListView) {
				current = (EntryAdapter) ((ListView) target).getAdapter();
			} else if (target instanceof GridView) {
				current = (EntryAdapter) ((GridView) target).getAdapter();
				if (reset) {
					EntryAdapter adapter = new BrowserGridAdapter(this, fileSystem);
					adapter.setEntries(current.entries);
					adapter.viewConfig = displayConfig;
					((GridView) target).setAdapter(adapter);
					current = adapter;
				}
			}
		}
		return current;
	}

	/**
	 * Order matters: the file system must exist before the FILES_EXTRA paths become entries and
	 * before the status listener is added. The views and sizeFormatter must be ready before
	 * browseTo at the end loads the first folder.
	 */
	public void initialize() {
		if (!layoutInitialized) {
			if (progressFeatureRequested) {
				progressBarEnabled = requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
			}
			setContentView(R.layout.browser);
		}
		// Show back button
		if(getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
				getActionBar().setDisplayShowTitleEnabled(false);
		}

        // Create file system
        Intent intent = getIntent();

        if (fileSystem == null) {
            fileSystem = ActionRegistry.getInstance().createInstance(intent.getStringExtra("filesystemimpl"), this, (HashMap) intent.getSerializableExtra("filesystemimpl.properties"), null);
        }
        // Restore selection
        List items = ActionRegistry.getInstance().getList(stateKey, designContext);
        // A saved selection takes precedence; the FILES_EXTRA paths are read only when nothing was
        // saved or saved state is ignored.
        if (items != null && !ignoreSavedState) {
            setSelectedItems(items);
        } else {
			// Initialize selected items
			ArrayList sharedFiles = intent.getStringArrayListExtra(FILES_EXTRA);
			if (sharedFiles != null && fileSystem != null) {
				items = fileSystem.createFromPaths(sharedFiles);
				setSelectedItems(items);
			}
		}
        // Writes the chosen selection back under stateKey so a later initialize with saved state
        // can restore it.
        ActionRegistry.getInstance().putList(stateKey, selectedItems, designContext);
        // Restore current folder
        FileEntry curFolder = ActionRegistry.getInstance().getEntry(stateKey, designContext);
        // Without a saved folder, INIT_FOLDER_EXTRA gives the start; if that is absent too,
        // curFolder stays null, which navigateTo treats as the roots.
        if (curFolder == null || ignoreSavedState) {
	        // Initial folder
			String initFolder = intent.getStringExtra(INIT_FOLDER_EXTRA);
			if (initFolder != null) {
				curFolder = fileSystem.createEntry(initFolder);
			}
	    }
        // Restore history
        Stack hist = (Stack) ActionRegistry.getInstance().signatureKeys.get(stateKey);
        if (hist != null && !ignoreSavedState) {
            folderHistory = hist; 
        }
        // The stack in use, restored or new, is written back under stateKey.
        ActionRegistry.getInstance().signatureKeys.put(stateKey, folderHistory);

		String typeFilter = intent.getStringExtra(TYPE_FILTER_EXTRA);
		String extFilterWl = intent.getStringExtra(EXTENSION_FILTER_WL_EXTRA);
		String extFilterBl = intent.getStringExtra(EXTENSION_FILTER_BL_EXTRA);
		// A filter is built only when at least one of the three extras is present. The
		// folders-only value is compared ignoring case and sets mode 1.
		if (displayConfig != null && (typeFilter != null || extFilterWl != null || extFilterBl != null)) {
			fileFilter = new EntryFilter();
			if (typeFilter != null && typeFilter.equalsIgnoreCase(FOLDERS_ONLY_VALUE)) {
			    fileFilter.mode = 1;
			}
			if (extFilterWl != null) {
				fileFilter.parseWhitelist(extFilterWl);
			}
			if (extFilterBl != null) {
				fileFilter.parseBlacklist(extFilterBl);
			}
		}

		String sortMenuPref = intent.getStringExtra(SORT_MENU_EXTRA);
		if (sortMenuPref != null) {
			// Only "disabled", in any case, changes the setting; any other value leaves the sort
			// menu on.
			if (sortMenuPref.equalsIgnoreCase("disabled")) {
				sortMenuEnabled = false;
			}
		}

		// File system status messages reach the StatusBox inside the scroll view through a
		// StatusListener.
		StatusBox status = (StatusBox) findViewById(R.id.status);
		status.setScrollView((ScrollView) findViewById(R.id.scroll_status));
        if (fileSystem != null) {
            fileSystem.addListener(new StatusListener(this, status));
        }

		sizeFormatter = new SizeFormatter(getResources().getString(R.string.browser_size_b_label), getResources().getString(R.string.browser_size_kb_label), getResources().getString(R.string.browser_size_mb_label), getResources().getString(R.string.browser_size_gb_label), new DecimalFormat(getResources().getString(R.string.browser_size_format)));

		titleView = (TextView) findViewById(R.id.browser_title);
		// The size is read only while unset, so a later initialize does not take a size
		// updateTitle has already scaled as its base.
		if (titleTextSize <= 0) {
			titleTextSize = titleView.getTextSize();
		}

		leftTitleView = (TextView) findViewById(R.id.browser_title_left);
		if (leftTitleTextSize <= 0) {
			leftTitleTextSize = leftTitleView.getTextSize();
		}

		rightTitleView = (TextView) findViewById(R.id.browser_title_right);
		if (rightTitleTextSize <= 0) {
			rightTitleTextSize = rightTitleView.getTextSize();
		}
		
		// The layout follows displayConfig.mode, and only LAYOUT_GRID gives the grid.
		boolean thumbnailEnabled = (displayConfig.mode == FileChooserActivity.LAYOUT_GRID);
		applyBrowserLayout(thumbnailEnabled);

		// The view's own background and divider are kept so that applyDisplaySettings can restore
		// them when no custom value is set.
		displayConfig.defaultBackground = browserView.getBackground();
		if (browserView != null) {
			if (browserView instanceof ListView) {
				displayConfig.divider = ((ListView) browserView).getDivider();
				displayConfig.dividerHeight = ((ListView) browserView).getDividerHeight();
			}
		}

		fileNameField = (EditText) findViewById(R.id.bottomlinebar_textfield_id);

        // Reset so that loadAds may attach an ad view to the freshly set up layout.
        adsShown = false;
        loadAds();

        // Navigate
        browseTo(curFolder);
	}

	/**
	 * Goes through showAlertDialog, which posts a DispatchRunnable to browserView, so it may be
	 * called from a background thread.
	 */
	protected void showError(String title, String text) {
		showAlertDialog(title, text, R.drawable.alert32);
	}

    protected void showAlertDialog(String title, String text, int icon) {
        browserView.post(new DispatchRunnable(this, title, text, 1, false));
    }

    protected void browseTo(FileEntry item) {
        actionHandler.browse(item);
    }

    /**
     * Puts the screen into a busy state before starting a FileOperationThread with the action
     * code. The browser view is disabled so handleItemSelection ignores taps, and the spinner and
     * optional loading dialog are shown. The thread receives the dialog and the adapter. Action 0
     * comes from tapping an entry that is not browsable, and -1 from clearSelection.
     */
    protected void runFileOperation(EntryAdapter adapter, FileEntry item, int action) {
    	refreshOptionsMenu(false);
    	browserView.setEnabled(false);
    	if (progressBarEnabled) {
    		setProgressBarIndeterminateVisibility(true);
    	}

    	ProgressDialog progress = null;
    	if (showLoadingDialog) {
    		progress = showLoadingDialog();
    	}

    	FileOperationThread thread = new FileOperationThread(this, item, adapter, action, progress);
    	thread.start();
    }

	/**
	 * Only true rebuilds the menu through invalidateOptionsMenu; with false, as runFileOperation
	 * passes, nothing happens here.
	 */
	protected void refreshOptionsMenu(boolean create) {
		if (create) {
			invalidateOptionsMenu();
		}
	}

	/**
	 * Returns true for any input here; onPrepareOptionsMenu uses it to enable the
	 * exclude-from-sync item, and subclasses can override it.
	 */
	protected boolean isActionAllowed(List listitem) {
		return true;
	}

	protected void sendItems(List items) {
		if (items.size() == 1) {
			FileEntry item = (FileEntry) items.get(0);
			// Send only items of type 0
			if (item.getType() == 0) {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				Uri uri = Uri.parse(item.getUri());
				DebugLog.info(LOG_TAG, "Send: " + uri + " (*/*)");
				sendIntent.putExtra(Intent.EXTRA_STREAM, uri);
				sendIntent.setType("*/*");
				// A failure to start the chooser is caught and shown as an error instead of ending
				// the activity.
				try {
					startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.browser_menu_send)), 1);
				} catch(Exception ex) {
					DebugLog.error(LOG_TAG, "Cannot send", ex);
					showError(getString(R.string.browser_menu_send_error), ex.getMessage());
				}				
			} else {
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_send_error));
			}			
		} else {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> imageUris = new ArrayList<Uri>();
			for (Iterator iter = items.iterator(); iter.hasNext();) {
				FileEntry item = (FileEntry) iter.next();
				if (item.getType() == 0) {
					imageUris.add(Uri.parse(item.getUri()));
				}
			}
			if (imageUris.size() > 0) {
				sendIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
				sendIntent.setType("*/*");
				try {
					startActivityForResult(Intent.createChooser(sendIntent, getResources().getString(R.string.browser_menu_send)), 1);
				} catch(Exception ex) {
					DebugLog.error(LOG_TAG, "Cannot send", ex);
					showError(getString(R.string.browser_menu_send_error), ex.getMessage());
				}				
			} else {
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_send_error));
			}
		}
	}

	/**
	 * Virtual entries are opened with their path as data and no type. Other entries need a MIME
	 * type, and without one an error is shown. Request code 0 makes onActivityResult reload the
	 * current folder when the viewer returns RESULT_OK.
	 */
	protected void openItem(FileEntry item) {
		boolean allowed = false;
		Intent itemIntent = new Intent();
		itemIntent.setAction(Intent.ACTION_VIEW);
		String type = item.getMimeType();
		DebugLog.info(LOG_TAG, "Open: " + item.getPath() + " (" + item.getMimeType() + ")");
		if(item.isVirtual()) {
			itemIntent.setData(Uri.parse(item.getPath()));
			allowed = true;
		} else {
			if (type != null) {
				itemIntent.setDataAndType(Uri.parse(item.getUri()), type);
				allowed = true;
			}
		}
		if (allowed) {
			try {
				// Archives are sent by explicit class name to the archiver activity, with title
				// and icon extras, only when archiverEnabled is set.
				if (ArchiveUtils.isArchive(type) && archiverEnabled) {
					itemIntent.putExtra("archiver_title", "archiver_uncompress");
					itemIntent.putExtra("archiver_icon", R.drawable.question32);
					itemIntent.setClassName(this, "alretor.andexplorer.ArchiverActivity");
				}
				startActivityForResult(itemIntent, 0);
			} catch(Exception ex) {
				DebugLog.error(LOG_TAG, "Cannot open", ex);
				showError(getString(R.string.browser_menu_open_error), ex.getMessage());
			}				
		} else {
			showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_open_error));
		}
	}
	/**
	 * Switches the ViewFlipper to the grid or the list and gives the chosen view a fresh adapter
	 * with no entries and the shared displayConfig, so entries must be loaded afterwards. Both
	 * views get the same listener codes: 2 for a click and 3 for a long press.
	 */
	protected void applyBrowserLayout(boolean thumbnailEnabled) { 
		DebugLog.debug(LOG_TAG, "applyBrowserLayout:" + thumbnailEnabled);
		ViewFlipper flipper = (ViewFlipper) findViewById(R.id.browser_viewflipper_id);
		if (thumbnailEnabled) {
			// Grid view
			browserView = (GridView) findViewById(R.id.browser_grid);
			if (browserView != null) {
				GridView browserGridView = (GridView) browserView;
				BrowserGridAdapter gridAdapter = new BrowserGridAdapter(this, fileSystem);
				gridAdapter.setEntries(null);
				gridAdapter.viewConfig = displayConfig;
				browserGridView.setAdapter(gridAdapter);
				// ViewFlipper shows a child by position, so the view's index is looked up first.
				flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.browser_grid)));
				browserGridView.setOnItemClickListener(new ItemClickListener(this, 2));
				browserGridView.setOnItemLongClickListener(new ItemLongClickListener(this, 3));
			}
		} else {

			browserView = (ListView) findViewById(R.id.browser_list);
			if (browserView != null) {
				ListView browserListView = (ListView) browserView;
				ListEntryAdapter listAdapter = new ListEntryAdapter(this, fileSystem);
				listAdapter.setEntries(null);
				listAdapter.viewConfig = displayConfig;
				browserListView.setAdapter(listAdapter);
				flipper.setDisplayedChild(flipper.indexOfChild(findViewById(R.id.browser_list)));
				browserListView.setOnItemClickListener(new ItemClickListener(this, 2));
				browserListView.setOnItemLongClickListener(new ItemLongClickListener(this, 3));
			}
		}
	}

	/**
	 * Replaces the list object itself, so code still holding the previous list does not see later
	 * changes.
	 */
	public void setSelectedItems(List selection) {
		selectedItems = selection;
	}

	/**
	 * Brings the view in line with displayConfig: it swaps list and grid when the mode changed,
	 * sets dividers and, with customBackground, replaces the background. It ends by returning the
	 * adapter, which is a fresh one for a grid. An exception is logged, and the adapter is still
	 * returned.
	 */
	protected EntryAdapter applyDisplaySettings() {
		try {
			if (displayConfig != null && browserView != null) {

				// Change Layout if needed
				if (displayConfig.mode == LAYOUT_GRID) {
					// GridView expected
					if (browserView instanceof ListView) {
						applyBrowserLayout(true);
					}
				} else {
					// ListView expected
					if (browserView instanceof GridView) {
						applyBrowserLayout(false);
					}
				}

				if (browserView instanceof ListView) {
					Integer dividerColor = displayConfig.dividerColor;
					// A configured divider colour gives a 1px coloured divider. Otherwise the
					// saved original divider returns, with height 1 when the saved height is
					// negative.
					if (dividerColor != null) {
						((ListView) browserView).setDivider(new ColorDrawable(dividerColor));
						((ListView) browserView).setDividerHeight(1);
					} else {
						((ListView) browserView).setDivider(displayConfig.divider);
						int h = displayConfig.dividerHeight;
						if (h >= 0) {
							((ListView) browserView).setDividerHeight(h);
						} else {
							((ListView) browserView).setDividerHeight(1);
						}
					}
				}

				if (customBackground) {
					// Recycle previous background
					Drawable oldBd = browserView.getBackground();
					// The old bitmap is recycled to free its memory, except when it is the one
					// inside ImageUtils.defaultBackground, which later calls may set on the view
					// again.
					if (oldBd != null && oldBd instanceof BitmapDrawable) {
						BitmapDrawable old = (BitmapDrawable) oldBd;
						Bitmap oldBitmap = old.getBitmap();
						if (oldBitmap != null) {
							if (ImageUtils.defaultBackground != null) {
								if (oldBitmap != ImageUtils.defaultBackground.getBitmap()) {
									DebugLog.debug(LOG_TAG, "Recycling: " + oldBitmap);
									oldBitmap.recycle();
								}
							} else {
								DebugLog.debug(LOG_TAG, "Recycling: " + oldBitmap);
								oldBitmap.recycle();
							}
						}
					}
					Integer bgc = displayConfig.backgroundColor;
					if (bgc != null) {
						browserView.setBackgroundColor(bgc);
					}
					String bgImage = displayConfig.backgroundImage;
					if (bgImage != null) {
						boolean bgImageRepeat = false;
						boolean bgImageStretch = false;
						// Mode 2: repeat, mode 3: stretch
						if (displayConfig.backgroundImageMode == 2) {
							bgImageRepeat = true;
						} else if (displayConfig.backgroundImageMode == 3) {
							bgImageStretch = true;
						}
						BitmapDrawable b = null;
						if (bgImage.startsWith("content://")) {
							b = ImageUtils.loadBitmapDrawable(bgImage, this, bgImageRepeat, true, bgImageStretch, bgc, browserView.getWidth(), browserView.getHeight());
						} else {
							b = ImageUtils.loadBitmapDrawable("file://" + bgImage, this, bgImageRepeat, true, bgImageStretch, bgc, browserView.getWidth(), browserView.getHeight());
						}
						browserView.setBackgroundDrawable(b);
						// A cache colour hint of 0 keeps list scrolling from painting a solid
						// colour over the image.
						browserView.setCacheColorHint(0);
					} else {
						// With no image, the shared default background is used; failing that, the
						// original background is restored only when no colour was set, so a colour
						// set above is kept.
						if (ImageUtils.defaultBackground != null) {
							browserView.setBackgroundDrawable(ImageUtils.defaultBackground);
							browserView.setCacheColorHint(0);
						} else {
							if (bgc == null) {
								browserView.setBackgroundDrawable(displayConfig.defaultBackground);
							}
						}
					}
				}
			}
		} catch(Exception ex) {
			DebugLog.error(LOG_TAG, ex.getMessage(), ex);
		}

		// With reset true a grid gets a new adapter on the current entries, so cells pick up the
		// new settings.
		return getAdapterFor(browserView, true);
	}

	/**
	 * Ads attach only when the static BuildInfoHelper.enabled is set, this screen allows them and
	 * none are attached yet. The static flag is shared with every other reader.
	 */
	protected void loadAds() {
        BuildInfoHelper settings = new BuildInfoHelper();
        // enabled is the negation of isAllowed, so ads show when isAllowed returns false.
        BuildInfoHelper.enabled = !settings.isAllowed((Context) this, false);
        DebugLog.debug(LOG_TAG, "Load ads: " + BuildInfoHelper.enabled + "/" + adsShown);
        // Check if ads enabled
        if (BuildInfoHelper.enabled && adsAllowed && !adsShown) {
        	adsShown = true;
        	LinearLayout layout = (LinearLayout) findViewById(R.id.browser_layout_id);
        	adHelper = new AdHelper(1);
        	adHelper.attach(this, layout);
        }		
	}
	public List getSelectedItems() {
		return selectedItems;
	}

	/**
	 * A failing show is logged, and the dialog is still returned, so callers always get a non-null
	 * dialog.
	 */
	protected ProgressDialog showLoadingDialog() {
		ProgressDialog progress = new ProgressDialog(this);
		progress.setMessage(getString(R.string.browser_menu_loading));
		progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		try {
			progress.show();
		} catch(Exception ex) {
			DebugLog.error(LOG_TAG, ex.getMessage(), ex);
		}
		return progress;
	}

	/**
	 * Empties the whole selection across all folders, then runs action -1 on the current folder in
	 * the background.
	 */
	public void clearSelection() {
		selectedItems.clear();
		EntryAdapter adapter = getAdapterFor(browserView, false);
		if (adapter != null) {
			runFileOperation(adapter, currentFolder, -1);
		}
	}

	public void refreshCurrent() {
		actionHandler.browse(currentFolder);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        DebugLog.debug(LOG_TAG, "onActivityResult");
        if (requestCode == 0) {
        	if (resultCode == RESULT_OK) {
        		DebugLog.info(LOG_TAG, "Open completed: Update current directory");
        		actionHandler.browse(currentFolder);
        	} else {
        		DebugLog.info(LOG_TAG, "Back from open");
        	}
        }
    }

    @Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
        DebugLog.debug(LOG_TAG, "onCreate: " + this);

		// Create UI handler 
		uiHandler = new Handler();
			
        // Initialize
        initialize();
	}
	/**
	 * Items depend on fileSystem.supports with numeric capability codes combined with this
	 * screen's flags, and no items are added when there is no file system. onPrepareOptionsMenu
	 * then adjusts the built menu before each display.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		DebugLog.debug(LOG_TAG, "onCreateOptionsMenu: " + this);
		
		if (fileSystem != null) {
			if (fileSystem.supports(1)) {
				menu.add(Menu.NONE, MENU_RENAME, Menu.NONE, R.string.browser_menu_rename).setIcon(R.drawable.rename24);				
			}
			if (fileSystem.supports(5)) {
				menu.add(Menu.NONE, MENU_DELETE, Menu.NONE, R.string.browser_menu_delete).setIcon(R.drawable.delete32);				
			}
			if (fileSystem.supports(0) && mkdirEnabled) {
				menu.add(Menu.NONE, MENU_MKDIR, Menu.NONE, R.string.browser_menu_mkdir).setIcon(R.drawable.mkdir24);				
			}
			if (fileSystem.supports(7)) {
				menu.add(Menu.NONE, MENU_PERMISSION, Menu.NONE, R.string.browser_menu_permission).setIcon(R.drawable.permission24);				
			}
			// With a clipboard, the edit submenu holds cut, copy and paste in group 1; without
			// one, a single copy item copies one entry directly.
			if (fileSystem.supports(3) && copyEnabled) {
					if (clipboard != null) {
						SubMenu subSortMenu = menu.addSubMenu(Menu.NONE, MENU_EDIT, Menu.NONE, R.string.browser_menu_edit);
						subSortMenu.setIcon(R.drawable.copy24);
						subSortMenu.add(1, MENU_CUT, Menu.NONE, R.string.browser_menu_cut);
						subSortMenu.add(1, MENU_COPY, Menu.NONE, R.string.browser_menu_copy);
						subSortMenu.add(1, MENU_PASTE, Menu.NONE, R.string.browser_menu_paste);
					} else {
						menu.add(Menu.NONE, MENU_COPY, Menu.NONE, R.string.browser_menu_copy).setIcon(R.drawable.copy24);
					}
			}
			if (fileSystem.supports(9) && !openMenuHidden) {
				MenuItem openItem = menu.add(Menu.NONE, MENU_OPEN, Menu.NONE, R.string.browser_menu_open);
		    	openItem.setIcon(R.drawable.play32);
				openItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			if (fileSystem.supports(13) && searchEnabled) {
				MenuItem sItem = menu.add(Menu.NONE, MENU_SEARCH, Menu.NONE, R.string.browser_menu_search);
		        sItem.setIcon(R.drawable.search32);
		        sItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
			}
			// The three sort choices share group 2 inside the sort submenu.
			if (sortMenuEnabled){
				SubMenu subSortMenu = menu.addSubMenu(Menu.NONE, MENU_SORT, Menu.NONE, R.string.browser_menu_sort);
				subSortMenu.setIcon(R.drawable.sortasc24);
				subSortMenu.add(2, MENU_SORT_BY_NAME, Menu.NONE, R.string.browser_menu_sort_by_name);
				subSortMenu.add(2, MENU_SORT_BY_SIZE, Menu.NONE, R.string.browser_menu_sort_by_size);
				subSortMenu.add(2, MENU_SORT_BY_DATE, Menu.NONE, R.string.browser_menu_sort_by_date);
			}
			// Details, refresh, select all, unselect all and clear selection are added whenever a
			// file system exists, whatever it supports.
			MenuItem detMenu = menu.add(Menu.NONE, MENU_DETAILS, Menu.NONE, R.string.browser_menu_details);
			detMenu.setIcon(R.drawable.details24);
			detMenu.setAlphabeticShortcut(SHORTCUT_DETAILS);
			if (fileSystem.supports(12)) {
				MenuItem emailMenu = menu.add(Menu.NONE, MENU_SEND, Menu.NONE, R.string.browser_menu_send);
				emailMenu.setIcon(R.drawable.send24);
				emailMenu.setAlphabeticShortcut(SHORTCUT_SEND);
			}
			if (fileSystem.supports(15) && shareEnabled) {
				MenuItem shareMenu = menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.browser_menu_share);
				shareMenu.setIcon(R.drawable.share24);
				shareMenu.setAlphabeticShortcut(SHORTCUT_SHARE);
			}
			if (fileSystem.supports(16)) {
				menu.add(Menu.NONE, MENU_UNSHARE, Menu.NONE, R.string.browser_menu_unshare).setIcon(R.drawable.share24);				
			}
			if (fileSystem.supports(10)) {
				MenuItem propMenu = menu.add(Menu.NONE, MENU_CUSTOM, Menu.NONE, R.string.browser_menu_custom);
				propMenu.setAlphabeticShortcut(SHORTCUT_CUSTOM);
			}
			if (fileSystem.supports(18)) {
				MenuItem sItem = menu.add(Menu.NONE, MENU_PRINT, Menu.NONE, R.string.browser_menu_print);
				sItem.setAlphabeticShortcut(SHORTCUT_PRINT);
			}
			if (fileSystem.supports(17) && excludeSyncEnabled) {
				menu.add(Menu.NONE, MENU_EXCLUDE_SYNC, Menu.NONE, R.string.browser_menu_excludesync).setIcon(R.drawable.syncall32);
			}
			MenuItem refrItem = menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.browser_menu_refresh);
			refrItem.setIcon(R.drawable.refresh24);
			refrItem.setAlphabeticShortcut(SHORTCUT_REFRESH);

	        MenuItem selItem = menu.add(Menu.NONE, MENU_SELECT_ALL, Menu.NONE, R.string.browser_menu_select);
	        selItem.setIcon(R.drawable.selectall24);
	        selItem.setAlphabeticShortcut(SHORTCUT_SELECT_ALL);
			MenuItem deselItem = menu.add(Menu.NONE, MENU_UNSELECT_ALL, Menu.NONE, R.string.browser_menu_unselect);
			deselItem.setAlphabeticShortcut(SHORTCUT_UNSELECT_ALL);
			MenuItem clearItem = menu.add(Menu.NONE, MENU_CLEAR_SELECTION, Menu.NONE, R.string.browser_menu_clear);
			clearItem.setAlphabeticShortcut(SHORTCUT_CLEAR);
			if(exitMenuEnabled) {
				MenuItem exItem = menu.add(Menu.NONE, MENU_EXIT, Menu.NONE, R.string.browser_menu_exit);
				exItem.setAlphabeticShortcut(SHORTCUT_EXIT);
		        exItem.setIcon(R.drawable.exit24);
			}
		}
		return true; 
	}

	@Override
	public void onDestroy() {
		// The ad view is detached before super.onDestroy, while the layout can still be looked up.
		if(adHelper != null) {
	    	LinearLayout layout = (LinearLayout) findViewById(R.id.browser_layout_id);
	    	adHelper.detach(layout);
		}
        super.onDestroy();		
        DebugLog.debug(LOG_TAG, "onDestroy: " + this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The top of folderHistory is the folder on screen, so it is popped and then the previous
        // one is popped and browsed. For example, with [A, B, C] and C shown, C and B are popped
        // and B is browsed; if that reaches navigateTo, B is pushed back, giving [A, B]. With one
        // entry or none, the key goes to the superclass's default handling.
        if (historyEnabled && keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
        	if (folderHistory.isEmpty()) {
        		// No previous folder
        		super.onKeyDown(keyCode, event);
        	} else {
        		// Back to previous folder
        		folderHistory.pop();
        		if (folderHistory.isEmpty()) {
        			super.onKeyDown(keyCode, event);
        		} else {
            		FileEntry prev = (FileEntry) folderHistory.pop();
            		DebugLog.debug(LOG_TAG, "Back to: " + prev);
            		actionHandler.browse(prev);
        		}
        	}
        	// Returns true for every first back press while history is on, even when the key was
        	// also passed to the superclass.
        	return true;
        }
        return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Actions on one target (rename, permissions, details, open, copy without clipboard) need
		// exactly one selected entry. Actions on many (delete, send, share, unshare, exclude,
		// clipboard copy and cut) need at least one. Otherwise an error dialog is shown.
		boolean handled = true;
		switch (item.getItemId()) {
		case MENU_SELECT_ALL: {
			selectAll();
			break;
		}
		case MENU_UNSELECT_ALL: {
			deselectAll();
			break;
		}
		case MENU_DELETE: {
			if(selectedItems != null && selectedItems.size() > 0) {
				actionHandler.delete(selectedItems);
			} else {
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
			}
			break;
		}
		case MENU_RENAME: {
			if(selectedItems != null && selectedItems.size() == 1) {
				actionHandler.rename((FileEntry) selectedItems.get(0));
			} else{
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_onlyone_error));
			}
			break;
		}
		case MENU_PERMISSION: {
			if(selectedItems != null && selectedItems.size() == 1) {
				actionHandler.editPermissions((FileEntry) selectedItems.get(0));
			} else{
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_onlyone_error));
			}
			break;
		}
		// Each sort choice flips that kind's direction and reloads the current folder, so picking
		// the same sort twice reverses the order.
		case MENU_SORT_BY_NAME: {
			sortMode = MENU_SORT_BY_NAME;
			nameSortReversed = !nameSortReversed;
			actionHandler.browse(currentFolder);
			break;
		}
		case MENU_SORT_BY_SIZE: {
			sortMode = MENU_SORT_BY_SIZE;
			actionHandler.browse(currentFolder);
			sizeSortReversed = !sizeSortReversed;
			break;
		}
		case MENU_SORT_BY_DATE: {
			sortMode = MENU_SORT_BY_DATE;
			actionHandler.browse(currentFolder);
			dateSortReversed = !dateSortReversed;
			break;
		}
		case MENU_SEND: {
			if(selectedItems != null && selectedItems.size() > 0) {
				actionHandler.send(selectedItems);
			} else {
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
			}
			break;
		}
		case android.R.id.home: {
			finish();
			break;
		}
		case MENU_EXIT: {
			finish();
			break;
		}
		case MENU_REFRESH: {
			actionHandler.browse(currentFolder);
			break;
		}
		case MENU_CLEAR_SELECTION: {
			clearSelection();
			break;
		}
		case MENU_CUSTOM: {
			actionHandler.runCustomAction();
			break;
		}
        case MENU_DETAILS: {
            // Show details
			if(selectedItems != null && selectedItems.size() == 1) {
				actionHandler.showDetails((FileEntry) selectedItems.get(0));
			} else{
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_onlyone_error));
			}
            break;
        }
		// Creates the folder through ActionHandler; the selection is not consulted.
		case MENU_MKDIR: {
			actionHandler.createFolder();
			break;
		}
		case MENU_OPEN: {
			if(selectedItems != null && selectedItems.size() == 1) {
				FileEntry selected = (FileEntry) selectedItems.get(0);
				actionHandler.open(selected);
			} else{
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_onlyone_error));
			}
			break;
		}
		case MENU_EXCLUDE_SYNC: {
			if(selectedItems != null && selectedItems.size() > 0) {
				actionHandler.excludeFromSync(selectedItems);
			} else {
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
			}
			break;
		}
		case MENU_COPY: {
		    if(clipboard != null) {
				if(selectedItems != null && selectedItems.size() > 0) {
					actionHandler.addToClipboard(selectedItems, getString(R.string.browser_menu_copy), true);
				} else {
					showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
				}
		    } else {
				if(selectedItems != null && selectedItems.size() == 1) {
					FileEntry selected = (FileEntry) selectedItems.get(0);
					actionHandler.copy(selected);
				} else{
					showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_onlyone_error));
				}		    	
		    }
			break;
		}
		case MENU_CUT: {
		    if(clipboard != null) {
				if(selectedItems != null && selectedItems.size() > 0) {
					actionHandler.addToClipboard(selectedItems, getString(R.string.browser_menu_cut), false);
				} else {
					showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
				}
		    }
			break;
		}
		// Pasting targets currentFolder, which is null while the roots are shown.
		case MENU_PASTE: {
		    if(clipboard != null) {
			    actionHandler.paste(currentFolder, getString(R.string.browser_menu_paste));
		    }
			break;
		}
        case MENU_SHARE: {
            if(selectedItems != null && selectedItems.size() > 0) {
            	actionHandler.share(selectedItems);
            } else {
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
			}
            break;
        }
        case MENU_UNSHARE: {
            if(selectedItems != null && selectedItems.size() > 0) {
            	actionHandler.unshare(selectedItems);
            } else {
				showError(getString(R.string.browser_menu_error_title), getString(R.string.browser_menu_selection_empty_error));
			}
            break;
        }
        case MENU_SEARCH: {
            actionHandler.search(currentFolder);
            break;
        }
		// Unknown ids, such as the submenu headers, go to the superclass, whose result is
		// returned.
		default: {
			handled = super.onOptionsItemSelected(item);
		}
		}
		return handled;
	}
	@Override
    public void onPause() {
    	// Ads pause before super.onPause, and onResume resumes them after super.onResume.
    	if(adHelper != null) {
        	adHelper.pause();
    	}
        super.onPause();
        DebugLog.debug(LOG_TAG, "onPause: " + this);
    }
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		
		// Edit menu
	    if(clipboard != null) {
	        MenuItem mi = menu.findItem(MENU_PASTE);
	        if (mi != null) {
	        	int count = clipboard.items.size();
	        	if(count > 0) {
			        String pasteTitle = getString(R.string.browser_menu_clipboard_content);
					pasteTitle = MessageFormat.format(pasteTitle, getString(R.string.browser_menu_paste), String.valueOf(count));
					mi.setTitle(pasteTitle);
	        		mi.setEnabled(true);
	        	} else {
	        		mi.setTitle(getString(R.string.browser_menu_paste));
	        		mi.setEnabled(false);	        		
	        	}
	        }
	    }

		MenuItem sMenu = menu.findItem(MENU_SEARCH);
		if (sMenu != null) {
			// Search is only visible inside a real folder, so it is hidden on the roots and in
			// virtual folders.
			if (currentFolder != null && !currentFolder.isVirtual()) {
		        sMenu.setEnabled(true);
		        sMenu.setVisible(true);
			} else {
		        sMenu.setEnabled(false);
		        sMenu.setVisible(false);
			}
		}

		// Enable excludesync item depending on the selection
		MenuItem excluOp = menu.findItem(MENU_EXCLUDE_SYNC);
        // Enabled state comes from isActionAllowed on the current selection, which always yields
        // true in this class.
        if (excluOp != null) {
            excluOp.setEnabled(isActionAllowed(selectedItems));
        }

		return true;
	}
	@Override
    public void onRestart() {
    	super.onRestart();
        DebugLog.debug(LOG_TAG, "onRestart: " + this);
    }
	@Override
    public void onResume() {
        super.onResume();
        if (adHelper != null) {
        	adHelper.resume();
        }
        DebugLog.debug(LOG_TAG, "onResume: " + this);
    }
	@Override
    public void onStart() {
        super.onStart();
        DebugLog.debug(LOG_TAG, "onStart: " + this);
    }
	@Override
    public void onStop() {
        super.onStop();
        DebugLog.debug(LOG_TAG, "onStop: " + this);
    }
}
