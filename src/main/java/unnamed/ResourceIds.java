package unnamed;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.util.Log;

/**
 * Small platform helpers for documents under a tree grant.
 */
public final class ResourceIds {

    /**
     * API level read before document queries (the value itself is not used by the callers).
     */
    public static final int columnIndex = Build.VERSION.SDK_INT;

    /**
     * API level read before document uris are built (the value itself is not used by the callers).
     */
    public static final int value = Build.VERSION.SDK_INT;

    /**
     * Creates a document below the parent document; null when the provider could not create it.
     */
    public static Uri createDocument(Context context, Uri parent, String mimeType, String displayName) {
        try {
            return DocumentsContract.createDocument(context.getContentResolver(), parent, mimeType, displayName);
        } catch (Exception e) {
            Log.e("ResourceIds", e.getMessage(), e);
            return null;
        }
    }
    /**
     * Shows an entry's thumbnail, or else its icon resource, in a browser icon view.
     */
    public static void applyIcon(FileSystem fileSystem, FileEntry entry, android.graphics.Bitmap bitmap, int resId, android.widget.ImageView imageView, android.app.Activity activity, BrowserViewConfig viewConfig) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        } else if (resId != -1) {
            imageView.setImageResource(resId);
        }
    }

    /**
     * Converts density-independent pixels to pixels.
     */
    public static int dpToPx(int dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Throws a NullPointerException when the value is null.
     * @param value the value checked
     * @return the value
     */
    public static Object checkNotNull(Object value) {
        if (value == null) {
            throw new NullPointerException("null reference");
        }
        return value;
    }

    /**
     * Throws a NullPointerException with the message when the value is null.
     * @param message the exception message
     * @param value the value checked
     * @return the value
     */
    public static Object checkNotNull(String message, Object value) {
        if (value == null) {
            throw new NullPointerException(message);
        }
        return value;
    }
    /**
     * Shows a loaded thumbnail of an entry in its icon view.
     */
    public static void loadInto(FileEntry entry, Context context, android.graphics.Bitmap bitmap, android.widget.ImageView imageView) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
