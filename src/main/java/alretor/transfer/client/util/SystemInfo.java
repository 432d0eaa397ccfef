package alretor.transfer.client.util;

import android.content.Context;
import android.os.Build;

import java.io.File;

/**
 * Device and storage information for the debug log.
 */
public final class SystemInfo {

	/**
	 * Describe the device and the app's storage folders.
	 * @param context application context
	 * @param debugMode debug mode flag, reported with the rest
	 * @return the report text
	 */
	public String report(Context context, boolean debugMode) {
		StringBuilder sb = new StringBuilder();
		sb.append("Device: ").append(Build.MANUFACTURER).append(' ').append(Build.MODEL);
		sb.append(", Android ").append(Build.VERSION.RELEASE).append(" (API ").append(Build.VERSION.SDK_INT).append(')');
		sb.append(", debug: ").append(debugMode);
		sb.append(", files: ").append(context.getFilesDir());
		File[] dirs = context.getExternalFilesDirs(null);
		for (int i = 0; dirs != null && i < dirs.length; i++) {
			sb.append(", external files ").append(i).append(": ").append(dirs[i]);
		}
		return sb.toString();
	}
}
