package unnamed;

import android.util.Log;

/**
 * The app's logging, through android.util.Log. Debug and verbose messages are written only in
 * debug mode, which the About screen's long press turns on and off.
 */
public final class DebugLog {

	/**
	 * Debug mode flag.
	 */
	public static boolean debugMode = false;

	/**
	 * Log a debug message (debug mode only).
	 * @param tag log tag
	 * @param message message
	 */
	public static void log(String tag, String message) {
		debug(tag, message);
	}

	/**
	 * Log a debug message (debug mode only).
	 * @param tag log tag
	 * @param message message
	 */
	public static void debug(String tag, String message) {
		if (debugMode) {
			Log.d(tag, String.valueOf(message));
		}
	}

	/**
	 * Log a verbose message (debug mode only).
	 * @param tag log tag
	 * @param message message
	 */
	public static void verbose(String tag, String message) {
		if (debugMode) {
			Log.v(tag, String.valueOf(message));
		}
	}

	/**
	 * Log an information message.
	 * @param tag log tag
	 * @param message message
	 */
	public static void info(String tag, String message) {
		Log.i(tag, String.valueOf(message));
	}

	/**
	 * Log an error message.
	 * @param tag log tag
	 * @param message message
	 */
	public static void error(String tag, String message) {
		Log.e(tag, String.valueOf(message));
	}

	/**
	 * Log an error message with its cause.
	 * @param tag log tag
	 * @param message message
	 * @param t cause
	 */
	public static void error(String tag, String message, Throwable t) {
		Log.e(tag, String.valueOf(message), t);
	}

	/**
	 * Log an error message.
	 * @param tag log tag
	 * @param message message
	 */
	public static void logError(String tag, String message) {
		error(tag, message);
	}

	/**
	 * Null-safe text comparison.
	 * @param a text or null
	 * @param b text or null
	 * @return true when both are null or equal
	 */
	public static boolean matches(String a, String b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Value held by a wrapper, which may be null.
	 * @param value wrapped value
	 * @return the value, or null
	 */
	public static Object valueOrNull(Object value) {
		return value;
	}
}
