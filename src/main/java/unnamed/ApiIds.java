package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

/**
 * Platform level and content provider (SAF document) column queries.
 */
public final class ApiIds {
    /** The platform API level. */
    public static final int apiLevel = Build.VERSION.SDK_INT;
    /** First API level with the documents provider (KitKat). */
    public static final int documentsApi = Build.VERSION_CODES.KITKAT;
    /** Index of the first column of a one-column query. */
    public static final int columnIndex = 0;

    /**
     * @param context a context
     * @param uri a document
     * @param column a column name
     * @return the column's text for the document, or null (no row, null value or any failure)
     */
    public static String queryForString(Context context, Uri uri, String column) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
            if (c != null && c.moveToFirst() && !c.isNull(columnIndex)) {
                return c.getString(columnIndex);
            }
        } catch (Exception e) {
            Log.w("unnamed.ApiIds", "Failed query: " + e);
        } finally {
            closeCursor(c);
        }
        return null;
    }

    /**
     * @param context a context
     * @param uri a document
     * @param column a column name
     * @param defaultValue returned when there is no value
     * @return the column's number for the document, or defaultValue
     */
    public static long queryForLong(Context context, Uri uri, String column, long defaultValue) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(uri, new String[] { column }, null, null, null);
            if (c != null && c.moveToFirst() && !c.isNull(columnIndex)) {
                return c.getLong(columnIndex);
            }
        } catch (Exception e) {
            Log.w("unnamed.ApiIds", "Failed query: " + e);
        } finally {
            closeCursor(c);
        }
        return defaultValue;
    }

    /**
     * Closes a cursor; null and failures are ignored.
     *
     * @param c a cursor
     */
    public static void closeCursor(Cursor c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                Log.w("unnamed.ApiIds", "Close: " + e);
            }
        }
    }
}
