/*
 * Wraps a Storage Access Framework document URI, linking each child back to its parent and caching
 * the display name and file check after their first query. listFiles reads child document IDs from
 * the provider and wraps each as a new TreeDocument. findFile searches those children by name, and
 * exists checks whether the document's own URI still returns rows.
 */
package unnamed;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;
import java.util.ArrayList;

public final class TreeDocument implements Serializable {
    /**
     * The context and uri are transient, so a deserialized instance keeps only its cached values
     * and parent chain.
     */
    public final transient Context context;
    public transient Uri uri;
    public String name;
    /**
     * Cache for isFile(): null means not yet queried.
     */
    public Boolean isFile;
    public Boolean isDirectory;
    public String mimeType;
    public Long lastModified;
    public Long size;
    public final TreeDocument parent;

    public TreeDocument(TreeDocument parent, Context context, Uri uri) {
        this.parent = parent;
        this.context = context;
        this.uri = uri;
        String uriString = this.uri.toString();
    }

    public TreeDocument createDirectory(String displayName) {
        // A null Uri from createDocument yields null instead of a TreeDocument.
        Uri result = ResourceIds.createDocument(context, uri, DocumentsContract.Document.MIME_TYPE_DIR, displayName);
        return (result != null) ? new TreeDocument(this, context, result) : null;
    }

    /**
     * Compares names exactly, and the first child in cursor order wins. Every child's getName may
     * query the provider once. displayName must not be null.
     */
    public TreeDocument findFile(String displayName) {
        for (TreeDocument doc : listFiles()) {
            if (displayName.equals(doc.getName())) {
                return doc;
            }
        }
        return null;
    }

    public boolean isFile() {
        // Only the first call queries; later calls return the cached value even if the document
        // changes.
        if (isFile != null) return isFile;
        final String mType = ApiIds.queryForString(context, uri, DocumentsContract.Document.COLUMN_MIME_TYPE);
        // A missing or empty MIME type gives false, just as the directory type does.
        isFile = !DocumentsContract.Document.MIME_TYPE_DIR.equals(mType) && !TextUtils.isEmpty(mType);
        return isFile;
    }

    public TreeDocument[] listFiles() {
        final Uri treeUri = uri;
        String documentId = DocumentsContract.getDocumentId(treeUri);
        int columnIndex = ResourceIds.columnIndex;
        Context ctx = context;
        ContentResolver resolver = ctx.getContentResolver();
        Uri childrenUri = DocumentsContract.buildChildDocumentsUriUsingTree(treeUri, documentId);
        ArrayList<Uri> results = new ArrayList<>();
        Cursor c = null;
        try {
            c = resolver.query(childrenUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            // Column 0 is the document ID, the only column requested.
            while (c.moveToNext()) {
                final String childId = c.getString(0);
                Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(treeUri, childId);
                results.add(documentUri);
            }
        } catch (Exception e) {
            // Any failure, including a null cursor, is logged, and the children collected so far
            // are still returned, possibly none.
            Log.w("unnamed.TreeDocument", "Failed query: " + e);
        } finally {
            if (c != null) {
                // Runtime failures on close propagate, checked ones are ignored.
                try {
                    ApiIds.closeCursor(c);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception ignored) {
                }
            }
        }
        Uri[] result = results.toArray(new Uri[results.size()]);
        TreeDocument[] resultFiles = new TreeDocument[result.length];
        for (int i = 0; i < result.length; i++) {
            // Children start with no cached name or isFile.
            TreeDocument df = new TreeDocument(this, ctx, result[i]);
            resultFiles[i] = df;
        }
        return resultFiles;
    }

    public String getName() {
        if (name != null) {
            return name;
        }
        // A null result is not cached, so the next call queries again.
        return name = ApiIds.queryForString(context, uri, DocumentsContract.Document.COLUMN_DISPLAY_NAME);
    }

    public boolean exists() {
        final Uri treeUri = uri;
        int columnIndex = ApiIds.columnIndex;
        ContentResolver resolver = context.getContentResolver();
        Cursor c = null;
        try {
            c = resolver.query(treeUri, new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID}, null, null, null);
            // The document exists if its URI returns at least one row; any exception falls through
            // to false.
            return c.getCount() > 0;
        } catch (Exception e) {
            Log.w("unnamed.TreeDocument", "Failed query: " + e);
        } finally {
            ApiIds.closeCursor(c);
        }
        return false;
    }

}
