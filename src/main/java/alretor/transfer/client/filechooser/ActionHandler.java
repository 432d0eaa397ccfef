package alretor.transfer.client.filechooser;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import alretor.andsmb.R;
import alretor.andsmb.SearchActivity;
import unnamed.DebugLog;
import unnamed.DocumentFileItem;
import unnamed.FileEntry;
import unnamed.FileSystem;

/**
 * Runs the menu actions of a FileChooserActivity (browse, open, rename, copy, delete, make folder,
 * clipboard, search, send, details) on its file system. File system calls run off the UI thread;
 * the folder is then listed again.
 */
public class ActionHandler {

	private static final String TAG = "ActionHandler";

	public final FileChooserActivity activity;

	/**
	 * @param activity the chooser
	 */
	public ActionHandler(FileChooserActivity activity) {
		this.activity = activity;
	}

	/**
	 * Lists a folder (null for the roots).
	 */
	public void browse(FileEntry folder) {
		activity.runFileOperation(activity.getAdapterFor(activity.browserView, false), folder, 0);
	}

	/**
	 * Opens an entry: a file is handed to a viewer, anything else is listed.
	 */
	public void open(FileEntry item) {
		if (item != null && item.getType() == 0) {
			activity.openItem(item);
		} else {
			browse(item);
		}
	}

	/**
	 * Opens an entry prepared by the caller (a local folder with its MIME type set).
	 */
	public void handle(FileEntry item) {
		open(item);
	}

	/**
	 * Sends the entries through the share sheet.
	 */
	public void send(List items) {
		activity.sendItems(items);
	}

	/**
	 * Shows the path, size and date of an entry.
	 */
	public void showDetails(FileEntry item) {
		StringBuilder text = new StringBuilder();
		String path = activity.fileSystem.getDisplayPath(item);
		text.append(path != null ? path : item.getPath());
		if (item.getType() == 0) {
			text.append("\n").append(activity.sizeFormatter.format(Math.max(item.getSize(), 0L)));
		}
		if (item.getLastModified() > 0) {
			text.append("\n").append(DateFormat.getDateTimeInstance().format(new Date(item.getLastModified())));
		}
		activity.showAlertDialog(item.getName(), text.toString(), R.drawable.details24);
	}

	/**
	 * Asks to delete the entries; OK deletes them (folders with their content) and lists the
	 * folder again.
	 */
	public void delete(final List items) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.browser_menu_delete);
		builder.setMessage(MessageFormat.format(activity.getString(R.string.browser_menu_clipboard_content), activity.getString(R.string.browser_menu_delete), String.valueOf(items.size())));
		builder.setPositiveButton(R.string.browser_menu_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				final List entries = new ArrayList(items);
				run(new Runnable() {
					public void run() {
						for (Object entry : entries) {
							if (!activity.fileSystem.delete((FileEntry) entry, true)) {
								DebugLog.error(TAG, "Cannot delete: " + ((FileEntry) entry).getPath());
							}
						}
						activity.selectedItems.clear();
					}
				});
			}
		});
		builder.setNegativeButton(R.string.browser_menu_cancel, null);
		builder.show();
	}

	/**
	 * Asks for a new name and renames the entry.
	 */
	public void rename(final FileEntry item) {
		askName(R.string.browser_menu_rename, MessageFormat.format(activity.getString(R.string.browser_menu_rename_name), item.getName()), item.getName(), new NameListener() {
			public void onName(String name) {
				final DocumentFileItem target = targetOf(item, name, item.getType());
				final String error = MessageFormat.format(activity.getString(R.string.browser_menu_rename_error), item.getName());
				run(new Runnable() {
					public void run() {
						if (!activity.fileSystem.rename(item, target)) {
							activity.showError(activity.getString(R.string.browser_menu_rename), error);
						} else {
							activity.selectedItems.clear();
						}
					}
				});
			}
		});
	}

	/**
	 * Asks for a name and copies the entry under it in the current folder.
	 */
	public void copy(final FileEntry item) {
		askName(R.string.browser_menu_copy, MessageFormat.format(activity.getString(R.string.browser_menu_copy_name), item.getName()), item.getName(), new NameListener() {
			public void onName(String name) {
				final DocumentFileItem target = targetOf(item, name, item.getType());
				final String error = MessageFormat.format(activity.getString(R.string.browser_menu_copy_error), item.getName());
				run(new Runnable() {
					public void run() {
						if (!activity.fileSystem.copy(item, target)) {
							activity.showError(activity.getString(R.string.browser_menu_copy), error);
						}
					}
				});
			}
		});
	}

	/**
	 * Asks for a name and makes a folder of that name in the current folder.
	 */
	public void createFolder() {
		askName(R.string.browser_menu_mkdir, activity.getString(R.string.browser_menu_mkdir_name), "", new NameListener() {
			public void onName(String name) {
				final DocumentFileItem target = targetOf(null, name, 1);
				final String error = MessageFormat.format(activity.getString(R.string.browser_menu_mkdir_error), name);
				run(new Runnable() {
					public void run() {
						if (!activity.fileSystem.createDirectory(target)) {
							activity.showError(activity.getString(R.string.browser_menu_mkdir), error);
						}
					}
				});
			}
		});
	}

	/**
	 * Asks for the permission mode (octal, e.g. 644) and sets it on the entry.
	 */
	public void editPermissions(final FileEntry item) {
		askName(R.string.browser_menu_permission, MessageFormat.format(activity.getString(R.string.browser_menu_permission_name), item.getName()), "", new NameListener() {
			public void onName(final String mode) {
				run(new Runnable() {
					public void run() {
						try {
							activity.fileSystem.setPermissions(item, Integer.valueOf(Integer.parseInt(mode, 8)));
						} catch (Exception ex) {
							DebugLog.error(TAG, ex.getMessage(), ex);
							activity.showError(activity.getString(R.string.browser_menu_permission), activity.getString(R.string.browser_menu_permission_error));
						}
					}
				});
			}
		});
	}

	/**
	 * Asks for a command and runs it on the file system; its answer is shown.
	 */
	public void runCustomAction() {
		askName(R.string.browser_menu_custom, activity.getString(R.string.browser_menu_custom_name), "", new NameListener() {
			public void onName(final String command) {
				run(new Runnable() {
					public void run() {
						Object result = activity.fileSystem.readFile(command);
						if (result != null) {
							activity.showAlertDialog(activity.getString(R.string.browser_menu_custom), String.valueOf(result), R.drawable.details24);
						}
					}
				});
			}
		});
	}

	/**
	 * Marks or unmarks the entries as left out of the sync, then lists the folder again.
	 */
	public void excludeFromSync(final List items) {
		run(new Runnable() {
			public void run() {
				activity.fileSystem.toggleBookmarks(new ArrayList(items));
			}
		});
	}

	/**
	 * Shares the entries as links; the file system's answer is shown.
	 */
	public void share(final List items) {
		run(new Runnable() {
			public void run() {
				Object result = activity.fileSystem.prepareBatch(new ArrayList(items));
				if (result != null) {
					activity.showAlertDialog(activity.getString(R.string.browser_menu_share), String.valueOf(result), R.drawable.share24);
				}
			}
		});
	}

	/**
	 * Stops sharing the entries: shared again, which toggles them off.
	 */
	public void unshare(List items) {
		share(items);
	}

	/**
	 * Opens the search form on the folder.
	 */
	public void search(FileEntry folder) {
		if (folder == null) {
			return;
		}
		Intent intent = new Intent(activity, SearchActivity.class);
		intent.setData(Uri.parse(folder.getUri()));
		intent.putExtra("filesystemimpl", activity.stateKey);
		intent.putExtra("search_title", activity.getString(R.string.browser_menu_search));
		activity.startActivity(intent);
	}

	/**
	 * Puts the entries in the clipboard, to be copied (copy true) or moved on paste.
	 */
	public void addToClipboard(List items, String label, boolean copy) {
		activity.clipboard.items.clear();
		activity.clipboard.items.addAll(items);
		activity.clipboard.cutMode = !copy;
		activity.selectedItems.clear();
		Toast.makeText(activity, MessageFormat.format(activity.getString(R.string.browser_menu_clipboard_content), label, String.valueOf(items.size())), Toast.LENGTH_SHORT).show();
		activity.refreshCurrent();
	}

	/**
	 * Copies (or moves, after a cut) the clipboard's entries into the folder.
	 */
	public void paste(final FileEntry folder, String label) {
		final List entries = new ArrayList(activity.clipboard.items);
		final boolean move = activity.clipboard.cutMode;
		activity.clipboard.items.clear();
		run(new Runnable() {
			public void run() {
				FileSystem fs = activity.fileSystem;
				for (Object o : entries) {
					FileEntry entry = (FileEntry) o;
					String path = (folder != null ? folder.getPath() : "") + "/" + entry.getName();
					DocumentFileItem target = new DocumentFileItem(activity.normalizePath(path), entry.getName(), System.currentTimeMillis(), entry.getSize(), entry.getType());
					boolean done = move ? fs.rename(entry, target) : fs.copy(entry, target);
					if (!done) {
						DebugLog.error(TAG, "Cannot paste: " + entry.getPath());
					}
				}
			}
		});
	}

	/**
	 * The entry named name in the current folder (for rename, copy and make folder).
	 */
	private DocumentFileItem targetOf(FileEntry item, String name, int type) {
		FileEntry folder = activity.currentFolder;
		if (type == 1 && item == null && folder instanceof DocumentFileItem && ((DocumentFileItem) folder).document != null) {
			// Storage-access folders make their children by name.
			DocumentFileItem child = new DocumentFileItem(((DocumentFileItem) folder).document);
			child.subPath = name;
			return child;
		}
		String path = folder != null ? folder.getPath() : "/";
		long size = item != null ? item.getSize() : -1L;
		return new DocumentFileItem(activity.normalizePath(path + "/" + name), name, System.currentTimeMillis(), size, type);
	}

	/**
	 * Runs a file system job off the UI thread, then lists the current folder again.
	 */
	private void run(final Runnable job) {
		new Thread() {
			public void run() {
				try {
					job.run();
				} catch (Exception ex) {
					DebugLog.error(TAG, ex.getMessage(), ex);
				}
				activity.browserView.post(new Runnable() {
					public void run() {
						browse(activity.currentFolder);
					}
				});
			}
		}.start();
	}

	/** Receives the text typed in a name dialog. */
	private interface NameListener {
		void onName(String name);
	}

	/**
	 * Asks for a name (layout singletext_dialog); OK hands the typed text to the listener.
	 */
	private void askName(int title, String prompt, String initial, final NameListener listener) {
		View view = LayoutInflater.from(activity).inflate(R.layout.singletext_dialog, null);
		((TextView) view.findViewById(R.id.dialog_text)).setText(prompt);
		final EditText edit = (EditText) view.findViewById(R.id.dialog_edit);
		edit.setText(initial);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(title);
		builder.setView(view);
		builder.setPositiveButton(R.string.browser_menu_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				listener.onName(edit.getText().toString());
			}
		});
		builder.setNegativeButton(R.string.browser_menu_cancel, null);
		builder.show();
	}
}
