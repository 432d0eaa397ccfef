/*
 * Background thread whose job depends on which constructor built it. In mode 0 it updates the
 * browser's navigation history, lists the children of an entry (or the roots when the entry is
 * null), and sorts them by the browser's chosen field and direction. It then posts the list to the
 * list view. In mode 1 it builds a small video thumbnail and posts either the bitmap or a
 * LoaderCallback to the supplied handler. The shared fields hold different types per mode, and run
 * casts them back based on mode.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LoaderTask extends Thread {

    public final int mode; // 0: list a directory, 1: load a video thumbnail
    public final FileEntry document;
    /**
     * Holds the BrowserActivity in mode 0 and the target ImageView in mode 1.
     */
    public final KeyEvent.Callback browser;
    /**
     * Holds the EntryAdapter in mode 0 and the Context in mode 1.
     */
    public final Object context;
    public final int requestId;
    /**
     * Holds the ProgressDialog in mode 0 and the Handler in mode 1.
     */
    public final Object handler;

    public LoaderTask(BrowserActivity browser, FileEntry document, EntryAdapter entryAdapter, int requestId, ProgressDialog progressDialog) {
        this.mode = 0;
        this.browser = browser;
        this.document = document;
        this.context = entryAdapter;
        this.requestId = requestId;
        this.handler = progressDialog;
    }

    public LoaderTask(FileEntry entry, FileSystem mounter, Context context, Handler handler, ImageView imageView, int requestId) {
        this.mode = 1;
        this.document = entry;
        this.context = context;
        this.handler = handler;
        this.browser = imageView;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        // Any mode other than 0 takes the thumbnail path.
        switch (this.mode) {
            case 0: {
                EntryAdapter adapter = (EntryAdapter) this.context;
                BrowserActivity browser = (BrowserActivity) this.browser;
                List list = new ArrayList<>();
                // History changes only when handleBackKey is set. The entry is pushed when history
                // is empty (even a null entry), when the top is null and the entry isn't, or when
                // the top compares unequal to the entry. This way, reopening the folder already on
                // top adds nothing.
                if (browser.handleBackKey) {
                    boolean b;
                    if (browser.history.isEmpty()) {
                        b = true;
                    } else {
                        b = false;
                    }
                    if (!b) {
                        Comparable peek = (FileEntry) browser.history.peek();
                        if (peek == null) {
                            if (this.document != null) {
                                browser.history.push(this.document);
                            }
                        } else if (peek.compareTo(this.document) != 0) {
                            browser.history.push(this.document);
                        }
                    } else {
                        browser.history.push(this.document);
                    }
                }
                // A null document means the top level, so the roots are listed.
                if (this.document == null) {
                    if (DebugLog.debugMode) {
                        Log.v("", "Selecting roots");
                    }
                    list = browser.listChildren(this.document);
                } else {
                    String message = "Selecting: " + this.document.getPath();
                    if (DebugLog.debugMode) {
                        Log.v("", message);
                    }
                    // Only types -1 and 1 through 8 are listed. Any other type, such as 0, gives
                    // an empty list.
                    if (this.document.getType() != 1 && this.document.getType() != 2 && this.document.getType() != 3 && this.document.getType() != -1 && this.document.getType() != 7 && this.document.getType() != 8 && this.document.getType() != 4 && this.document.getType() != 6 && this.document.getType() != 5) {
                        list = new ArrayList<>();
                    } else {
                        list = browser.listChildren(this.document);
                    }
                }
                // Sort mode 15 sorts on field 1 using the size direction flag, and 16 sorts on
                // field 2 using the date flag. Any other value sorts on field 0 using the name
                // flag.
                int sortMode = browser.sortMode;
                if (sortMode == 15) {
                    adapter.comparator.sortField = 1;
                    adapter.comparator.ascending = browser.sortBySize;
                } else if (sortMode == 16) {
                    adapter.comparator.sortField = 2;
                    adapter.comparator.ascending = browser.sortByDate;
                } else {
                    adapter.comparator.sortField = 0;
                    adapter.comparator.ascending = browser.sortByName;
                }
                try {
                    // The comparator defines ascending order, and a descending request is met by
                    // reversing after the sort. If sorting throws, the error is logged and the
                    // list is still posted.
                    Collections.sort(list, adapter.comparator);
                    if (!adapter.comparator.ascending) {
                        Collections.reverse(list);
                    }
                } catch (Exception e) {
                    int requestNone = BrowserActivity.REQUEST_NONE;
                    Log.e("", e.getMessage(), e);
                }
                // The list is handed back through the list view's post, so it is applied on the
                // view's thread rather than on this worker thread.
                browser.listView.post(new HttpWorker(this, list, 5, false));
                break;
            }
            default: {
                Handler handler = (Handler) this.handler;
                Context context = (Context) this.context;
                try {
                    // MINI_KIND gives a frame thumbnail, which is then cropped and scaled to 120
                    // by 72 dp in pixels. OPTIONS_RECYCLE_INPUT lets extractThumbnail recycle the
                    // larger bitmap.
                    Bitmap tempBitmap = ThumbnailUtils.createVideoThumbnail(document.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
                    // A null or zero-sized frame posts LoaderCallback with 0, and any exception
                    // posts it with 1. A good frame whose cropped result is null or zero-sized
                    // posts nothing.
                    if (tempBitmap != null && tempBitmap.getWidth() > 0 && tempBitmap.getHeight() > 0) {
                        Bitmap microBitmap = ThumbnailUtils.extractThumbnail(tempBitmap, ResourceIds.dpToPx(120, context), ResourceIds.dpToPx(72, context), ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                        if (microBitmap != null && microBitmap.getWidth() > 0 && microBitmap.getHeight() > 0) {
                            handler.post(new HttpWorker(this, microBitmap, 17, false));
                        }
                    } else {
                        handler.post(new LoaderCallback(this, 0));
                    }
                } catch (Exception e) {
                    handler.post(new LoaderCallback(this, 1));
                }
                break;
            }
        }
    }
}
