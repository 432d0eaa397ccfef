package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Build;

/**
 * The platform's API level.
 */
public final class BuildVersion {

	/**
	 * API level of the running platform (Build.VERSION.SDK_INT).
	 */
	public static final int sdkVersion = Build.VERSION.SDK_INT;

	/**
	 * Asks the media scanner to index a downloaded file.
	 * @param context a context
	 * @param entry the local entry; its path is scanned
	 */
	public static void scanFile(Context context, FileEntry entry) {
		MediaScannerConnection.scanFile(context, new String[] {entry.getPath()}, null, null);
	}
}
