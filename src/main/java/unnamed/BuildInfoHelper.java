/*
 * Bundles the helpers that an SMB file-transfer app uses to find storage locations, turn file
 * entries into strings and back, build a device id and check the network, alongside per-instance
 * settings used to build and run transfers. encodeFileSpec writes a file entry as a prefixed,
 * colon-separated string with the path Base64-wrapped in brackets, and parseFileSpec reverses it
 * with unwrapValue. Path lookups go through getStorageRoot and resolveContentUri, which
 * resolvePath and getTargetDir fall back on when a path is missing or unreadable. An instance
 * holds a Properties object and an optional ResourceBundle; getProperty and getBundleString read
 * them, and createTransfer copies those values onto a reflectively created SMBTransfer before
 * running it and, optionally, starting a TransferMonitor thread.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.UriPermission;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import alretor.andsmb.R;
import alretor.andsmb.SettingsActivity;
import alretor.andsmb.client.filechooser.smb.SMBDownloadTransfer;
import alretor.andsmb.client.filechooser.smb.SMBRemoteTFileSystem;
import alretor.transfer.client.filechooser.local.LocalTFileSystem;
import alretor.transfer.client.smb.SMBTransfer;
import alretor.transfer.client.smb.SMBUploadTransfer;

public final class BuildInfoHelper {
	/**
	 * Public mutable flag; nothing in this class reads it.
	 */
	public static boolean enabled = true;

	/**
	 * Last directory cache variable.
	 */
	public String cachedSetting = null;

	public String supportUid = null;

	public String supportInfo = null;

	/**
	 * Created by the constructor only when the key characters form a non-empty string; otherwise
	 * it stays null.
	 */
	public Mac hmac = null;

	/**
	 * App id.
	 */
	public final StringBuffer baseAppId = new StringBuffer("alretor.andsmb");

	/**
	 * PRO app name.
	 */
	public final StringBuffer proAppId = new StringBuffer("alretor.andsmbpro");

	/**
	 * Paid app id.
	 */
	public final StringBuffer paidAppId = new StringBuffer("alretor.andsmbpaid");

	/**
	 * Transfer task monitor.
	 */
	public TransferMonitor monitor = null;

	/**
	 * Properties variable.
	 */
	public Properties properties = null;

	/**
	 * Resource bundle.
	 */
	public ResourceBundle resourceBundle = null;

	/**
	 * HMAC Key bytes.
	 */
	public final static char[] hmacKeyBytes = { };

	public boolean fileLock = false;

	public boolean transferring = false;

	/**
	 * Application icon.
	 */
	public final static int appIcon = R.drawable.icon32;
	
	/**
	 * Application small icon.
	 */
	public final static int appIconSmall = R.drawable.icon32;

	/**
	 * Small icon of the transfer notifications.
	 */
	public final static int notificationIcon = R.drawable.icon32;
	
	/**
	 * Line separator.
	 */
	public final static String lineSeparator = "\n";

	/**
	 * Bracket delimiters mark a Base64-encoded path: encodeFileSpec writes them and unwrapValue
	 * strips them before decoding.
	 */
	public final static String openBracket = "[";

	public final static String closeBracket = "]";

	/**
	 * Brace delimiters mark a hex-encoded encrypted value; decryptValue only processes values
	 * wrapped in both of them.
	 */
	public final static String openBrace = "{";

	public final static String closeBrace = "}";

	/**
	 * Send transfer class.
	 */
	public final static String uploadTransferClassName = SMBUploadTransfer.class.getName();
	
	/**
	 * Receive transfer class.
	 */
	public final static String downloadTransferClassName = SMBDownloadTransfer.class.getName();
	
	/**
	 * Local filesystem.
	 */
	public final static String localFileSystemClassName = LocalTFileSystem.class.getName();
	
	/**
	 * Remote filesystem.
	 */
	public final static String remoteFileSystemClassName = SMBRemoteTFileSystem.class.getName();

	/**
	 * Base request.
	 */
	public final static String policyTransferClassName = BaseRequest.class.getName();

	/**
	 * Default transfer class.
	 */
	public final static String defaultTransferClassName = SMBUploadTransfer.class.getName();

	/**
	 * Socks proxy port variable.
	 */
	public final static String socksPortKey = "socksProxyPort";

	/**
	 * Socks proxy host variable.
	 */
	public final static String socksHostKey = "socksProxyHost";

	/**
	 * Mime type table.
	 */
	public final static String mimeTypeTable = 		
		"image/jpeg:.jpg;"
		+ "image/jpeg:.jpeg;"
		+ "image/jpeg:.jpe;"
		+ "image/gif:.gif;"
		+ "image/png:.png;"
		+ "image/bmp:.bmp;"
		+ "image/tiff:.tiff;"		
		+ "audio/mpeg:.mp3;"
		+ "audio/x-wav:.wav;"
		+ "audio/x-ms-wma:.wma;"
		+ "application/ogg:.ogg;"
		+ "audio/midi:.mid;"
		+ "audio/amr:.amr;"
		+ "audio/aiff:.aiff;"
		+ "audio/mp4:.m4a;"
		+ "audio/x-mpegurl:.m3u;"
		+ "audio/mpeg:.m2a;"		
		+ "audio/s3m:.s3m;"
		+ "audio/aac:.aac;"
		+ "video/quicktime:.qt;"
		+ "video/quicktime:.mov;"
		+ "video/mpeg:.mpg;"
		+ "video/3gpp:.3gp;"
		+ "video/mp4:.mp4;"
		+ "video/x-ms-asf:.asf;"
		+ "video/avi:.avi;"
		+ "video/x-ms-wmv:.wmv;"
		+ "video/divx:.divx;"
		+ "video/x-matroska:.mkv;"
		+ "application/pdf:.pdf;"
		+ "application/vnd.ms-powerpoint:.ppt;"
		+ "application/vnd.ms-powerpoint:.pptx;"
		+ "application/vnd.ms-excel:.xls;"
		+ "application/vnd.ms-excel:.xlsx;"
		+ "application/msword:.doc;"
		+ "application/msword:.docx;"
		+ "application/rtf:.rtf;"
		+ "text/plain:.txt;"
		+ "text/html:.html;"
		+ "text/html:.htm;"
		+ "text/csv:.csv;"
		+ "text/css:.css;"
		+ "text/plain:.js;"
		+ "text/plain:.properties;"
		+ "text/plain:.sh;"
		+ "text/plain:.ksh;"
		+ "text/plain:.php;"
		+ "text/plain:.asp;"
		+ "text/plain:.jsp;"
		+ "text/plain:.aspx;"
		+ "text/plain:.cfm;"
		+ "text/plain:.c;"
		+ "text/plain:.java;"
		+ "text/plain:.log;"
		+ "text/plain:.cpp;"
		+ "text/xml:.xml;"
		+ "application/vnd.google-earth.kml+xml:.kml;"
		+ "application/vnd.google-earth.kmz:.kmz;"
		+ "text/calendar:.ics;"
		+ "text/calendar:.ical;"
		+ "application/zip:.zip;"
		+ "application/x-gzip:.gz;"
		+ "application/x-rar-compressed:.rar;"
		+ "application/java-archive:.jar;"
		+ "application/tar:.tar;"
		+ "application/x-cpio:.cpio;"
		+ "application/x-unix-archive:.ar;"
		+ "application/bzip2:.bz2;"
		+ "application/vnd.android.package-archive:.apk";

	/**
	 * Storage volume list.
	 */
	public final static HashMap storageVolumes;
	
	static {
		String release = Build.VERSION.RELEASE;
		String model = Build.MODEL;
		HashMap volumes = null;
		// If StorageMapLoader throws, the error is logged and storageVolumes stays null, so
		// isExternalSdPath must handle a null map.
		try {
			//Volumes
			volumes = StorageMapLoader.load();
		}
		catch(Exception e) {
			Log.e("", e.getMessage(), e);
		}
		storageVolumes = volumes;
	}
	
	/**
	 * Constructor.
	 */
	public BuildInfoHelper() {
		// resourceBundle is still null here because field initialisers run first, so this branch
		// is skipped during construction; createTransfer loads the bundle later.
		if(resourceBundle != null) {
			String redirectFileParamName = getBundleString("redirect.paramname");
		}

		// Always starts with an empty Properties object, so getProperty returns null for every key
		// until something else fills it.
		this.properties = new Properties();

		HashMap parameterMap = new HashMap();
		HashMap propertyMap = new HashMap();

		String uniqueKey = new String(hmacKeyBytes);
		// HMAC-SHA1 is set up only for a non-empty key; each setup failure is logged and leaves
		// hmac either null or uninitialised.
		if (uniqueKey.length() > 0) {
			try {
				hmac = Mac.getInstance("HmacSHA1");
				SecretKeySpec signingKey = new SecretKeySpec(uniqueKey.getBytes("UTF8"), "HmacSHA1");
				hmac.init(signingKey);
			}
			catch (NoSuchAlgorithmException nsae_ex) {
				Log.e("", nsae_ex.getMessage(), nsae_ex);
			}
			catch (InvalidKeyException ike_ex) {
				Log.e("", ike_ex.getMessage(), ike_ex);
			}
			catch (UnsupportedEncodingException uee_ex) {
				Log.e("", uee_ex.getMessage(), uee_ex);
			}
		}
	}

	/**
	 * Get the storage root directory.
	 * @param context application context, may be null
	 * @return storage root
	 */
	public static File getStorageRoot(Context context) {
		File root = null;
		// On API 30 and later with a context, the app-specific external files directory comes
		// first, then the public Documents folder; a null context falls to the legacy branch at
		// any API level.
		if (Build.VERSION.SDK_INT >= 30 /*android.os.Build.VERSION_CODES.R*/ && context != null) {
			File[] externalDirs = context.getExternalFilesDirs(null);
			if (externalDirs != null && externalDirs.length > 0) {
				root = externalDirs[0];
			}
			if (root == null) {
				root = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
			}
		} else {
			root = Environment.getExternalStorageDirectory();
		}
		// A root that does not exist on a device whose Build.DEVICE contains "Samsung" is swapped
		// for an external_sd child of it, but only if that child exists.
		if(root != null) {
			/*Need to fix /external_sd/Android path problem with Samsung devices*/
			if(!root.exists()) {
				if(Build.DEVICE.contains("Samsung")) {
					String rootPath = root.getAbsolutePath();
					if(!rootPath.endsWith("/")) {
						rootPath = rootPath + "/";
					}
					File externalSdCard = new File(rootPath + "external_sd");
					if(externalSdCard.exists()) {
						root = externalSdCard;
					}
				}
			}
		}
		// Last resort so the method never returns null: a hard-coded /sdcard path, whether or not
		// it exists.
		if(root == null) {
			root = new File("/sdcard");
		}
		return root;
	}

	/**
	 * Get the secondary external files directory, if any.
	 * @param context application context
	 * @return secondary directory or null
	 */
	public static File getSecondaryStorage(Context context) {
		File result = null;
		// getExternalFilesDirs lists the primary volume first, so index 1 is the first secondary
		// volume; with only one entry the result is null. The context must be non-null here.
		if (BuildVersion.sdkVersion >= 19) { // Build.VERSION_CODES.KITKAT
			int defaultDirType = MediaFileUtils.DEFAULT_VALUE;
			File[] dirs = context.getExternalFilesDirs(null);
			if (dirs != null && dirs.length > 1) {
				result = dirs[1];
			}
		}
		return result;
	}

	/**
	 * Resolve path to a file entry.
	 * @param path file path
	 * @param context application context
	 * @param pathTextView path view
	 * @param displayPathTextView display path view
	 * @param nullDirectory flag enabling null directory
	 * @return file entry instance
	 */
	public static DocumentFileItem resolvePath(String path, Context context, View pathTextView, View displayPathTextView, boolean nullDirectory) {
		// The result is null when a non-empty path does not exist or cannot be resolved, even if
		// nullDirectory is false; the storage-root fallback applies only to a null or blank path.
		DocumentFileItem currentDirectory = null;
		String variablePath = path;
		String displayPath = path;
		if(path != null && path.trim().length() > 0) {
			// Plain paths must exist on disk; content URIs go through resolveContentUri, which
			// also supplies a readable display path for the second view.
			if (!path.startsWith("content://")) {
				File pathFile = new File(variablePath);
				currentDirectory = new DocumentFileItem(pathFile);
				if (!currentDirectory.exists()) {
					currentDirectory = null;
				}
			} else {
				currentDirectory = resolveContentUri(context, path);
				if (currentDirectory != null) {
					displayPath = currentDirectory.getDisplayPath();
				}
			}
		}
		// With nullDirectory false and no path, the storage root is used, and both views show its
		// absolute path.
		if(!nullDirectory && (path == null || path.trim().length() == 0)) {
			File pathFile = getStorageRoot(context);
			currentDirectory = new DocumentFileItem(pathFile);
			variablePath = currentDirectory.getPath();
			displayPath = variablePath;
		}

		// The first view gets the raw path or URI string while the second gets the display form;
		// the two differ only for content URIs.
		if(pathTextView != null) {
			((TextView) pathTextView).setText(variablePath);
		}
		if(displayPathTextView != null) {
			((TextView) displayPathTextView).setText(displayPath);
		}
		return currentDirectory;
	}

	/**
	 * Normalize path separators.
	 * @param replacer string
	 * @return replaced string
	 */
	public static String normalizePath(String replacer) {
		// Turns backslashes into forward slashes and collapses doubled slashes; failures are
		// logged and the input is returned unchanged.
		if(replacer != null) {
			try {
				replacer = replacer.replaceAll("\\\\", "/");
				replacer = replacer.replaceAll("\\\\", "/");
				replacer = replacer.replaceAll("//", "/");
				replacer = replacer.replaceAll("", "");
			}
			catch(Exception ex) {
				Log.e("", ex.getMessage(), ex);
			}
		}
		return replacer;
	}

	/**
	 * Replace separators and collapse double slashes.
	 * @param replacer string
	 * @return replaced string
	 */
	public static String collapseSlashes(String replacer) {
		// Same backslash and double-slash replacement as normalizePath, done once each.
		if(replacer != null) {
			try {
				replacer = replacer.replaceAll("\\\\", "/");
				replacer = replacer.replaceAll("//", "/");
			}
			catch(Exception ex) {
				Log.e("", ex.getMessage(), ex);
			}
		}
		return replacer;
	}

	/**
	 * Encode file entry specification.
	 * @param fileEntry file entry instance
	 * @return spec
	 */
	public static String encodeFileSpec(FileEntry fileEntry) {
		// Layout is prefix, bracketed Base64 path, name, lastModified, size and type, joined by
		// colons, plus a sixth tag field when the tag is a non-empty String. Base64 contains no
		// colon, so parseFileSpec can split on ':' safely.
		String spec = null;
		if(fileEntry != null) {
			// DocumentFileItem maps to the local prefix and RemoteFile to the SMB prefix;
			// parseFileSpec checks for the same two prefixes.
			if(fileEntry instanceof DocumentFileItem) {
				spec = "localtfile://";
			}
			else if(fileEntry instanceof RemoteFile) {
				spec = "smbremotetfile://";
			}
			StringBuilder currentBuffer = StringBuilders.create(spec);
			String encodedPath = fileEntry.getPath();
			if(encodedPath != null) {
				// Line breaks that the Base64 encoder adds are removed so the spec stays on one
				// line and the bracket checks in unwrapValue still match.
				encodedPath = openBracket + Base64Codec.encode(encodedPath).replaceAll("\r\n", "") + closeBracket;
			}
			currentBuffer.append(encodedPath);
			currentBuffer.append(":");
			currentBuffer.append(fileEntry.getName());
			currentBuffer.append(":");
			currentBuffer.append(fileEntry.getLastModified());
			currentBuffer.append(":");
			currentBuffer.append(fileEntry.getSize());
			currentBuffer.append(":");
			currentBuffer.append(fileEntry.getType());
			spec = currentBuffer.toString();
			// Any non-String tag is left out, so it does not survive a round trip through
			// parseFileSpec.
			if(fileEntry.getTag() != null && fileEntry.getTag() instanceof String) {
				String cid = (String) fileEntry.getTag();
				if(cid.length() > 0) {
					spec = spec + ":" + cid;
				}
			}
		}
		return spec;
	}

	/**
	 * Check that connection settings have a host and a share.
	 * @param ac connection parameters
	 * @return true if valid
	 */
	public static boolean isValidConfig(ConnectionSettings ac) {
		// Returns true only when both folders are non-null and non-empty; a null settings object
		// is invalid.
		boolean validConfig = false;
		if (ac != null) {
			// The sync folders: their absence is what showMissingDirectoriesError reports.
			String hostConfig = ac.syncLocalDir;
			String shareConfig = ac.syncRemoteDir;
			if (hostConfig != null && hostConfig.length() > 0 && shareConfig != null && shareConfig.length() > 0) {
				validConfig = true;
			}
		}
		return validConfig;
	}

	/**
	 * Set white menu.
	 * @param mActivity application activity
	 * @param menuItem menu item instance
	 */
	public static void setMenuItemWhite(Activity mActivity, MenuItem menuItem) {
		if(menuItem != null) {
			SpannableString s = new SpannableString(menuItem.getTitle());
			// The span covers the whole title, so every character is drawn in the app's white
			// colour.
			s.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.white)), 0, s.length(), 0);
			menuItem.setTitle(s);
		}
	}

    /**
     * XORs each character of text with the key character at index i modulo the key length; for
     * example, position 5 with a 3-character key uses key[2]. Running the result through again
     * with the same key restores the text. Any exception is logged and gives null.
     */
    public static String xorCipher(String text, String key) {
        try {
            char[] keyChars = key.toCharArray();
            char[] textChars = text.toCharArray();
            int textLen = textChars.length;
            int keyLen = keyChars.length;
            char[] output = new char[textLen];
            
            for (int i = 0; i < textLen; i++) {
                output[i] = (char) (textChars[i] ^ keyChars[i % keyLen]);
            }
            return new String(output);
        } catch (Exception e) {
            Log.d("", e.getMessage(), e);
            return null;
        }
    }

	
	/**
	 * Clear cache.
	 */
	public static void clearCache() {
		// Deletes the cache folder returned by getCacheDir(false), which does not create it first;
		// errors are logged and not rethrown.
		try {
			File cacheDir = BuildInfoHelper.getCacheDir(false);
			deleteFolder(cacheDir);
		}
		catch(Exception ex) {
			Log.e("", ex.getMessage(), ex);
		}
	}

	/**
	 * Recursively delete folder.
	 * @param originalFolder folder
	 * @return true if successful, false otherwise
	 */
	public static boolean deleteFolder(File originalFolder) {
		// Returns true when the folder is null or missing; otherwise it returns the result of the
		// recursive delete, or stays true if an exception is thrown before that.
		boolean success = true;
		if(originalFolder != null) {
			try {
				if(originalFolder.exists()) {
					// The folder is first renamed to its path plus the current millisecond count,
					// so the original name is free at once while the slow recursive delete works
					// on the renamed copy; if the rename fails, the original is deleted in place.
					File cacheFolder = new File(originalFolder.getAbsolutePath() + System.currentTimeMillis());
					boolean renamed = originalFolder.renameTo(cacheFolder);
					DebugLog.log("", "Renamed  folder: " + cacheFolder.getAbsolutePath() + " " + renamed);
					if(renamed) {
						originalFolder = cacheFolder;
					}
					DocumentFileItem fei = new DocumentFileItem(originalFolder);
					LocalTFileSystem tFileSystem = new LocalTFileSystem();
					success = tFileSystem.delete(fei, true);
					DebugLog.log("", "Deleted folder: " + fei.getPath() + " " + success);
				}
			}
			catch(Exception ex) {
				Log.e("", ex.getMessage(), ex);
			}
		}
		return success;
	}

	/**
	 * Unwrap bracket value.
	 * @param originalValue value
	 * @return unwrapped value
	 */
	public static String unwrapValue(String originalValue) {
		// "[abc]" becomes the Base64 decode of "abc"; a value wrapped in doubled brackets has
		// three characters cut from each end before decoding; anything else is returned unchanged.
		String finalValue = originalValue;
		if(originalValue != null && originalValue.startsWith(openBracket) && originalValue.endsWith(closeBracket)) {
			if(originalValue.startsWith(openBracket + openBracket) && originalValue.endsWith(closeBracket + closeBracket)) {
				finalValue = originalValue.substring(3, originalValue.length() - 3);
				finalValue = Base64Codec.decode(finalValue);
			}
			else {
				finalValue = originalValue.substring(1, originalValue.length() - 1);
				finalValue = Base64Codec.decode(finalValue);
			}
		}
		return finalValue;
	}

	/**
	 * Parse file entry specification.
	 * @param context application context
	 * @param spec file entry specification
	 * @return file entry instance
	 */
	public static FileEntry parseFileSpec(Context context, String spec) {
		// spec must be non-null. Fields are name-or-path, name, lastModified, size, type and
		// optional tag; numeric fields that fail to parse become -1. Fewer than five fields yields
		// null.
		String localSpec = spec;
		FileEntry task = null;

		// The local prefix is removed before the SMB check, so one spec can match at most one
		// branch.
		if(localSpec.startsWith("localtfile://")) {
			localSpec = localSpec.substring("localtfile://".length());
			String[] fields = localSpec.split(":");
			if(fields != null) {
				if(fields.length >= 5) {
					String fileName = unwrapValue(fields[0]);
					// For content URIs, LocalTFileSystem.createFromUri is called first with the
					// decoded URI; its return value is discarded, and the entry is still built
					// from the string fields.
					if(fileName != null && fileName.startsWith("content://")) {
						LocalTFileSystem.createFromUri(context, Uri.parse(fileName), null);
					}
					DocumentFileItem fileEntry = new DocumentFileItem(
						fileName, fields[1], parseLongOrNegative(fields[2]),
						parseLongOrNegative(fields[3]), (int)parseLongOrNegative(fields[4]));
					task = fileEntry;
				}
				if(fields.length >= 6) {
					((DocumentFileItem)task).tag = fields[5];
				}
			}
		}
		if(localSpec.startsWith("smbremotetfile://")) {
			localSpec = localSpec.substring("smbremotetfile://".length());
			String[] fields = localSpec.split(":");
			if(fields != null) {
				// Remote entries are rebuilt with a null last argument, so only the serialised
				// fields are restored.
				if(fields.length >= 5) {
					String fileName = unwrapValue(fields[0]);
					task = new RemoteFile(fileName, fields[1], parseLongOrNegative(fields[2]), parseLongOrNegative(fields[3]), (int)parseLongOrNegative(fields[4]), null);
				}
				if(fields.length >= 6) {
					((RemoteFile)task).tag = fields[5];
				}
			}
		}

		return task;
	}

	/**
	 * Display missing directories error.
	 * @param context application context
	 * @param missingDirectories missing directories
	 */
	public static void showMissingDirectoriesError(Context context, String missingDirectories) {
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setIcon(R.drawable.warn32);
		alert.setTitle(R.string.settings_sync_button);
		// The missing-directory text is placed into the first placeholder of the localized
		// message.
		alert.setMessage(MessageFormat.format(context.getString(R.string.sync_process_directoriesmissing_error), missingDirectories));
		alert.setNegativeButton(R.string.sync_process_review_close, new DismissListener(1));
		alert.create().show();
	}

	/**
	 * Log memory usage.
	 */
	public final static void logMemoryUsage() {
		// Only logs in debug mode; the numbers are JVM heap sizes in bytes.
		if (DebugLog.debugMode) {
			Runtime rt = Runtime.getRuntime();
			long maxMemory = rt.maxMemory();
			long freeMemory = rt.freeMemory();
			DebugLog.log("", "Memory Total=" + rt.totalMemory() + "/Max=" + maxMemory + " Free=" + freeMemory);
		}
	}

	// Get the Android app cache folder
	public static File getCacheDir(boolean create) {
		// The storage root is looked up with a null context, so on every API level this uses the
		// legacy external-storage directory plus Android/data/alretor.andsmb/cache.
		String cacheDirPath = getStorageRoot(null).getAbsolutePath();
		if (cacheDirPath != null) {
			if (!cacheDirPath.endsWith("/")) {
				cacheDirPath = cacheDirPath + "/";
			}
			cacheDirPath = cacheDirPath + "Android/data/alretor.andsmb/cache";
			File cacheFolder = new File(cacheDirPath);
			// The folder is created only when asked; otherwise the File object may point to a path
			// that does not exist.
			if (!cacheFolder.exists()) {
				if (create) {
					cacheFolder.mkdirs();
				}
			}
			return cacheFolder;
		}
		return null;
	}

	/**
	 * Reads the stream to its end without closing it; the caller owns the stream. A 10000-byte
	 * stream is read as 8192 bytes, then 1808, giving a length of 10000 with the CRC32 over all
	 * bytes.
	 */
	public static long[] computeCrcAndSize(InputStream inputStream) throws IOException {		
		CRC32 crcEngine = new CRC32();
		long contentLength = 0;

		final int BUFFER_SIZE = 8192;
		byte[] data = new byte[BUFFER_SIZE];
		
		int count = 0;
		
		// The loop stops on the first read that returns zero or less, which includes -1 at end of
		// stream.
		while ((count = inputStream.read(data)) > 0) {
			contentLength += count;

			crcEngine.update(data, 0, count);				
		}

	    // get the value of the fingerprint 
	    long fingerprintValue = crcEngine.getValue(); 
		
	    return new long[] { fingerprintValue, contentLength };
	}

	/**
	 * Compute file CRC and size.
	 * @param file file instance
	 * @return CRC and size as strings
	 */
	public static String[] readChecksumFile(File file) {
		// The file must be non-null. Both strings stay empty when the file is missing or reading
		// fails; the stream is closed in every case.
		FileInputStream stream = null;
		String crcValue = "";
		String sizeValue = "";
		if(file.exists()) {
			try {
				stream = new FileInputStream(file);

				long[] values = computeCrcAndSize(stream);
				long crcLongValue = values[0];
				if (crcLongValue != -1) {
					crcValue = String.valueOf(crcLongValue);
				}
				long longValue = values[1];
				sizeValue = String.valueOf(longValue);
			}
			catch(Exception ex) {
				Log.d("", ex.getMessage(), ex);
			}
			finally {
				if(stream != null) {
					try {
						stream.close();
					}
					catch(IOException ioe_ex) {
						Log.d("", ioe_ex.getMessage(), ioe_ex);
					}
				}
			}
		}
		return new String[] { crcValue, sizeValue };
	}

	/**
	 * Get target directory.
	 * @param context application context
	 * @param connectionSettings connection settings
	 * @return target directory file instance
	 */
	public static DocumentFileItem getTargetDir(Context context, ConnectionSettings connectionSettings) {
		// Falls back to the storage root when there are no settings, the home path is empty, a
		// plain path does not exist, or a content URI cannot be resolved.
		File root = getStorageRoot(context);
		DocumentFileItem baseDirectory = new DocumentFileItem(root);
		DocumentFileItem currentDir = baseDirectory;
		if(connectionSettings != null) {
			//Configuration's local path
			String localPath = connectionSettings.homeDirPath;
			if (localPath != null && localPath.length() > 0) {
				if (!localPath.startsWith("content://")) {
					File f = new File(localPath);
					currentDir = new DocumentFileItem(f);
					if (!currentDir.exists()) {
						currentDir = baseDirectory;
					}
				} else {
					DocumentFileItem testFile = resolveContentUri(context, localPath);
					if (testFile != null) {
						currentDir = testFile;
					} else {
						currentDir = baseDirectory;
					}
				}
			}
		}
		return currentDir;
	}

	/**
	 * Parse long value.
	 * @param value value
	 * @return long value or -1
	 */
	public static long parseLongOrNegative(String value) {
		// Returns -1 for null or unparsable input, so callers cannot tell bad input from a real
		// "-1".
		long l = -1;
		if(value != null) {
			try {
				l = Long.parseLong(value);
			}
			catch(NumberFormatException ex) {
				l = -1;
			}
		}
		return l;
	}

	/**
	 * Read a value from the package info via reflection.
	 */
	public static String getAppDataDir(Context context) {
		// Walks a chain of reflective calls: a no-argument method on the context, then a (String,
		// int) method called with the app's package name and 64, then an array field on that
		// result, then a char[]-returning method on its first element. The method and field names
		// come from xorCipher. Any failure is logged and returns an empty string.
		String dataDir = "";
		try {
			Class contextClass = context.getClass();
			Method firstMethod = contextClass.getMethod(
				xorCipher("", ""));
			Object firstResult = firstMethod.invoke(context);
			Class firstResultClass = firstResult.getClass();
			Method secondMethod = firstResultClass.getMethod(
				xorCipher("", ""), 
				String.class, int.class);
			int flags = 64;
		    Object secondResult = secondMethod.invoke(firstResult, "alretor.andsmb", flags);
			Class secondResultClass = secondResult.getClass();
			Field entriesField = secondResultClass.getField(
				xorCipher("", ""));
			Object[] entries = (Object[]) entriesField.get(secondResult);
			// An empty or null array leaves the result as the empty string.
			if (entries != null && entries.length > 0) {
				Object entry = entries[0];
				Class entryClass = entry.getClass();
				Method charsMethod = entryClass.getMethod(xorCipher("", ""));					
				char[] chars = (char[])charsMethod.invoke(entry);
				dataDir = new String(chars);
			}
			
		} catch (Exception e) {
			Log.d("", e.getMessage(), e);
		}
		return dataDir;
	}

	/**
	 * Build device id.
	 * @param parent application instance
	 * @param deviceId device id suffix
	 * @return device id
	 */
	public static final synchronized String buildDeviceId(SettingsActivity parent, String deviceId) {
		// Synchronized and static, so concurrent callers build the id one at a time.
		String deviceUUID = "";
		UUID uuid = null;
		try {
			// A non-empty ANDROID_ID gives a name-based UUID, so the same device yields the same
			// id across calls; a null or empty id, or any failure, gives a random UUID instead.
			String androidId = Settings.Secure.getString(parent.getContentResolver(), Settings.Secure.ANDROID_ID);
			if(androidId == null) {
				uuid = UUID.randomUUID();
			}
			else {
				if(!"".equalsIgnoreCase(androidId)) {
					byte[] seedBytes = androidId.getBytes("UTF8");
					uuid = UUID.nameUUIDFromBytes(seedBytes);
				}
				else {
					uuid = UUID.randomUUID();
				}
			}
		}
		catch(Exception ex) {
			Log.e("", ex.getMessage(), ex);
			uuid = UUID.randomUUID();
		}
		// A missing suffix becomes "0000", so a null suffix produces a result like "-<UUID>-0000"
		// in upper case. The leading hyphen comes from starting with an empty string.
		if(deviceId == null || deviceId.length() == 0) {
			deviceId = "0000";
		}
		deviceUUID = deviceUUID + "-" + uuid.toString() + "-" + deviceId;
		deviceUUID = deviceUUID.toUpperCase();
		return deviceUUID;
	}

	/**
	 * Checks if network is available.
	 * @param context
	 * @return true if network is available, false otherwise.
	 */
	public static boolean isNetworkAvailable(Context context) {
		boolean networkAvailable = false;
		try {
			ConnectivityManager cManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			// All four checks must pass on the active network; no active network, or any exception
			// such as a missing service, gives false.
			if(	(cManager.getActiveNetworkInfo() != null) 
				&& (cManager.getActiveNetworkInfo().isConnectedOrConnecting()) 
				&&(cManager.getActiveNetworkInfo().isAvailable()) 
				&&(cManager.getActiveNetworkInfo().isConnected())
				) {
				networkAvailable = true;
			}
		}
		catch(Exception ex) {
			Log.e("", ex.getMessage(), ex);
		}
		return networkAvailable;
	}

	/**
	 * Checks if path is located on external SD card.
	 * @param context
	 * @param file
	 * @return true if path is located on external SD card, false otherwise.
	 */
	public static boolean isExternalSdPath(Context context, File file) {
		// True only on API 19 and later, for a path under the storageVolumes "externalSdCard"
		// entry that is not under the app's own secondary files directory. The file must be
		// non-null.
		boolean isExtSdPath = false;
		if(BuildVersion.sdkVersion >= 19) { // Build.VERSION_CODES.KITKAT
			String rootPath = file.getAbsolutePath();
			if(rootPath != null && rootPath.length() > 0) {
				File externalSDCard = null;
				if(storageVolumes != null) {
					externalSDCard = (File)storageVolumes.get("externalSdCard");
				}
				if(externalSDCard != null && externalSDCard.getAbsolutePath().length() > 0) {
					if(rootPath.startsWith(externalSDCard.getAbsolutePath())) {
						// The app-specific directory on the card is excluded, so paths inside it
						// count as ordinary storage even though they sit on the SD card.
						File secondaryStorage = getSecondaryStorage(context);
						isExtSdPath = true;
						if(secondaryStorage != null && secondaryStorage.getAbsolutePath().length() > 0) {
							if(rootPath.startsWith(secondaryStorage.getAbsolutePath())) {
								isExtSdPath = false;
							}
						}
					}
				}
			}
		}
		return isExtSdPath;
	}

	/**
	 * Resolve a content URI to a file entry.
	 * @param context application context
	 * @param value content URI string
	 * @return file entry instance or null
	 */
	public static DocumentFileItem resolveContentUri(Context context, String value) {
		DocumentFileItem outputFileEntry = null;
		if (value != null && value.length() > 0 && value.startsWith("content://")) {
			try {
				Uri uri = Uri.parse(value);
				if (BuildVersion.sdkVersion >= 21) { // Build.VERSION_CODES.LOLLIPOP:
					int documentsApi = ApiIds.documentsApi;
					// Single-document URIs are rebuilt as tree-based document URIs from their own
					// document id.
					boolean isDocumentUri = context != null ? DocumentsContract.isDocumentUri(context, uri) : false;
					if (isDocumentUri) {
						int resourceValue = ResourceIds.value;
						Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getDocumentId(uri));
						TreeDocument documentFile = new TreeDocument(null, context, documentUri);
						outputFileEntry = new DocumentFileItem(documentFile);
					} else {
						// Non-document URIs count as trees only if an exactly equal persisted
						// permission grants both read and write; otherwise the user gets a toast
						// and the result is null.
						int modeFlags = MediaFileUtils.DEFAULT_VALUE;
						boolean treeUri = false;
						try {
							final ContentResolver resolver = context.getContentResolver();
							if (resolver != null && uri != null) {
								List<UriPermission> perms = resolver.getPersistedUriPermissions();
								if (perms != null) {
							        Iterator<UriPermission> dataIterator = perms.iterator();
									UriPermission perm = null;
							        while (dataIterator.hasNext()) {
										perm = dataIterator.next();
										if (uri.equals(perm.getUri())) {
											treeUri = true;
											break;
										}
							        }
									// perm still holds the matching entry here because the loop
									// breaks on a match, and treeUri is only true after a match.
									if (treeUri) {
										treeUri = perm.isReadPermission() && perm.isWritePermission();
									}
								}
							}
						} catch (Throwable ex) {
							Log.e("", ex.getMessage(), ex);
						}
						if (treeUri) {
							int resourceValue = ResourceIds.value;
							Uri documentUri = DocumentsContract.buildDocumentUriUsingTree(uri, DocumentsContract.getTreeDocumentId(uri));
							TreeDocument documentFile = new TreeDocument(null, context, documentUri);
							outputFileEntry = new DocumentFileItem(documentFile);
						} else {
							Toast.makeText(context, R.string.options_extrootdir_permission_error, Toast.LENGTH_SHORT).show();
						}
					}
				} else {
					// Before API 21 the URI is handed straight to LocalTFileSystem.
					outputFileEntry = LocalTFileSystem.createFromUri(context, uri, null);
				}
			} catch (Exception ex) {
				Log.e("", ex.getMessage(), ex);
			}
		}
		return outputFileEntry;
	}

	/**
	 * Create and configure a transfer task from the properties.
	 * @param transferClass transfer class name, or null for the default
	 * @param connectionSettings connection settings
	 * @return transfer task
	 */
	public synchronized final Cancelable createTransfer(String transferClass, ConnectionSettings connectionSettings) {
		// Fixed order: set proxy system properties, load the optional bundle, choose and create
		// the transfer class, copy properties onto it, run perform(), then optionally start a
		// monitor. Property keys and task fields do not share names: for example maxsize goes to
		// connectTimeout, timeout to maxRetries, retrydelay to protocolVersion and zipmaxsize to
		// lastModified.
		Cancelable task = null;
		String proxyHost = getProperty("socksproxyhost");
		String proxyPort = getProperty("socksproxyport");

		// socksProxyHost and socksProxyPort are JVM-wide networking properties: an empty value
		// removes the setting, a non-empty one sets it for the whole process, and a missing key
		// leaves it as it was.
		if(proxyHost != null) {
			if(proxyHost.equals("")) {
				System.getProperties().remove(socksHostKey);
			}
			else {
				System.setProperty(socksHostKey, proxyHost);
			}
		}		
		if(proxyPort != null) {
			if(proxyPort.equals("")) {
				System.getProperties().remove(socksPortKey);
			}
			else {
				System.setProperty(socksPortKey, proxyPort);
			}
		}

		String resources = getProperty("resources");
		if(resources != null) {
			resourceBundle = ResourceBundle.getBundle(resources);
			if(resourceBundle != null) {
				String redirectFileParamName = getBundleString("redirect.paramname");
			}
		}

		// An explicit class name comes first, then a non-empty "mode" property, then the default
		// upload transfer class.
		String transferClassName = transferClass;
		if(transferClassName == null) {
			transferClassName = defaultTransferClassName;
			String mode = getProperty("mode");
			if (mode != null && ! mode.equalsIgnoreCase("")) {
				transferClassName = mode;
			}	
		}
		// Creates the shared TransferFactory once, locking on its class so two threads cannot both
		// create it.
		synchronized (TransferFactory.class) {
			if (TransferFactory.instance == null) {
				TransferFactory.instance = new TransferFactory(0);
			}
		}
		if(transferClassName != null) {
			try {
				// The class needs a public no-argument constructor; failures are only logged and
				// leave task null.
				task = (Cancelable) Class.forName(transferClassName).getConstructor().newInstance();
			}
			catch(Exception e) {
				DebugLog.logError("", e.getMessage());
			}
		}
		((SMBTransfer)task).preferences = this;

		String urlString = null;
		//Parameters
		String typeString = null;
		String targetString = null;
		String sessionHandle = null;
		String usernameString = null;
		String passwordString = null;
		String tmpFolder = null;
		String whitelist = null;
		String blacklist = null;
		String zipIgnoreList = null;
		String zipFolder = null;
		String errorAction = null;
		String template = null;
		String directoryDepth = null;
		String overwrite = null;
		String timeout = null;
		String maxfiles = null;
		String chunk = null;
		String resume = null;
		String retry = null;
		String retryDelay = null;
		String authMode = null;
		String hiddenFile = null;
		String followLinks = null;
		String threaded = null;
		String customClassName = null;
		String zipMaxSize = null;
		String controlEncoding = null;

		// Credentials and the URL fall back to the resource bundle when the properties lack them.
		urlString = getProperty("url");
		if(urlString == null) {
			urlString = getBundleString("url");
		}
		typeString = getProperty("source");
		targetString = getProperty("target");
		sessionHandle = getProperty("");
		usernameString = getProperty("username");
		passwordString = getProperty("password");
		if(usernameString == null) {
			usernameString = getBundleString("username");
		}
		if(passwordString == null) {
			passwordString = getBundleString("password");
		}
		tmpFolder = getProperty("tmpfolder");
		whitelist = getProperty("whitelist");
		blacklist = getProperty("blacklist");
		zipIgnoreList = getProperty("zipignorelist");
		zipFolder = getProperty("zipfolder");
		errorAction = getProperty("policy");
		hiddenFile = getProperty("hiddenfile");
		followLinks = getProperty("ziponfly");
		customClassName = getProperty("filter");
		template = getProperty("template");
		overwrite = getProperty("overwrite");
		resume = getProperty("resume");
		authMode = getProperty("authentication");

		URL url = null;
		if(urlString != null) {
			try {
				url = new URL(urlString);
				((SMBTransfer)task).url = url;
			}
			catch(MalformedURLException e) {			
				Log.e("", e.getMessage(), e);
			}
		}

		List targets = new ArrayList();
		if(typeString != null) {
			StringTokenizer tokenizer = new StringTokenizer(typeString, ",");
			while(tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				targets.add(urlString + token.trim());
			}
			((SMBTransfer)task).selectedFiles = targets;
		}		

        ArrayList urlTargets = new ArrayList();
        if(targetString != null) {
            StringTokenizer tokenizer = new StringTokenizer(targetString, ",");
            while(tokenizer.hasMoreTokens()) {
				String token = tokenizer.nextToken();
				urlTargets.add(token.trim());
			}
        }
        else {
            // Without a target list, the single destination is the base URL string, which may be
            // null.
            urlTargets.add(urlString);
        }
        ((SMBTransfer)task).urls = urlTargets;

		((SMBTransfer)task).sessionHandle = sessionHandle;
		((SMBTransfer)task).username = usernameString;
		((SMBTransfer)task).password = passwordString;
		((SMBTransfer)task).serverUrl = tmpFolder;
		((SMBTransfer)task).remotePath = whitelist;
		((SMBTransfer)task).remoteHost = blacklist;
		((SMBTransfer)task).pathFilter = zipIgnoreList;
		((SMBTransfer)task).accountName = zipFolder;
		((SMBTransfer)task).errorAction = errorAction;
		((SMBTransfer)task).chmodMode = template;
		((SMBTransfer)task).overwriteMode = overwrite;
		((SMBTransfer)task).authMode = authMode;
		((SMBTransfer)task).filterExtensions = hiddenFile;
		((SMBTransfer)task).customClassName = customClassName;

		// Only the exact text "false", in any case, clears followLinks; any other value leaves the
		// task's default.
		threaded = getProperty("threaded");
		if(threaded != null && threaded.equalsIgnoreCase("false")) {
			((SMBTransfer)task).followLinks = false;
		}

		timeout = getProperty("maxsize");
		if(timeout != null) {
			long maxSize = parseLongOrNegative(timeout);
			((SMBTransfer)task).connectTimeout = maxSize;
		}
		timeout = getProperty("minsize");
		if(timeout != null) {
			long minSize = parseLongOrNegative(timeout);
			((SMBTransfer)task).readTimeout = minSize;
		}

		maxfiles = getProperty("maxfiles");
		if(maxfiles != null) {
			long maxFiles = parseLongOrNegative(maxfiles);
			((SMBTransfer)task).maxFiles = maxFiles;
		}

		// A missing folderdepth sets maxDepth to 0; an unparsable one sets -1.
		directoryDepth = getProperty("folderdepth");
		if(directoryDepth != null) {
			long folderDepth = parseLongOrNegative(directoryDepth);
			((SMBTransfer)task).maxDepth = folderDepth;
		}
		else {
			((SMBTransfer)task).maxDepth = 0L;
		}

		chunk = getProperty("chunksize");
		if(chunk != null) {
			final long transferSize = parseLongOrNegative(chunk);
		}

		timeout = getProperty("timeout");
		if(timeout != null) {
			long timeoutValue = parseLongOrNegative(timeout);
			((SMBTransfer)task).maxRetries = timeoutValue;
		}

		retry = getProperty("retry");
		if(retry != null) {
			int retryCount = (int) parseLongOrNegative(retry);
			((SMBTransfer)task).retryCount = retryCount;
		}

		retryDelay = getProperty("retrydelay");
		if(retryDelay != null) {
			int waitSeconds = (int) parseLongOrNegative(retryDelay);
			((SMBTransfer)task).protocolVersion = waitSeconds;
		}

		zipMaxSize = getProperty("zipmaxsize");
		if(zipMaxSize != null) {
			long transferMaxSize = parseLongOrNegative(zipMaxSize);
			((SMBTransfer)task).lastModified = transferMaxSize;
		}

		// Reads pairs param1/value1 through param16/value16; a pair is stored only when both
		// halves exist, and later duplicates of a name overwrite earlier ones.
		HashMap sessionParams = new HashMap();
		for(int i = 1; i <= 16; i++) {
			String paramName = getProperty("param" + i);
			String paramValue = getProperty("value" + i);
			if(paramName != null && paramValue != null) {
				sessionParams.put(paramName, paramValue);
			}
		}
		((SMBTransfer)task).sessionParams = sessionParams;

		getProperty("paramfile");
		controlEncoding = getProperty("encoding");
		if(controlEncoding != null) {
			((SMBTransfer)task).controlEncoding = controlEncoding;
		}
		try {
			((SMBTransfer)task).request = connectionSettings;
			// perform() runs on the calling thread before any monitor exists; a TransferException
			// is logged and the task is still returned.
			task.perform();
		}
		catch(TransferException ex) {
			Log.e("", ex.getMessage(), ex);
		}

		// A positive monitor value in seconds becomes a millisecond interval, so 5 gives 5000;
		// zero, negative or unparsable values start no monitor.
		String monitorInterval = getProperty("monitor");
		if(monitorInterval != null) {
			int monitorSeconds = (int) parseLongOrNegative(monitorInterval);
			if(monitorSeconds > 0) {
				monitor = new TransferMonitor();
				monitor.showProgress = false;
				monitor.showErrors = false;
				monitor.interval = monitorSeconds * 1000;
				monitor.task = task;
				((SMBTransfer)task).addTransferListener(monitor);
				// The monitor runs on its own new thread and also listens to the task's transfer
				// events.
				new Thread(monitor).start();
			}
		}
		return task;
	}

	/**
	 * Check whether the feature is allowed.
	 * @param context application context
	 * @param finishDialog finish dialog flag
	 * @return always true
	 */
	public final boolean isAllowed(Context context, boolean finishDialog) {
		// Ignores both arguments and returns true.
		return true;
	}

	/**
	 * Display purchase dialog.
	 */
	public final void showPurchaseDialog(Activity context, boolean finishDialog) {
		// Both message placeholders are filled with empty strings; OK is handled by
		// DialogClickHandler with this helper, and Cancel by PurchaseCancelListener with the
		// finishDialog flag.
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		alert.setTitle(MessageFormat.format(context.getString(R.string.options_purchase_title), ""));
		alert.setMessage(MessageFormat.format(context.getString(R.string.options_purchase_label), "", ""));
		alert.setPositiveButton(R.string.settings_ok_button, new DialogClickHandler(1, context, this));
		alert.setNegativeButton(R.string.settings_cancel_button, new PurchaseCancelListener(context, finishDialog));
		alert.show();
	}

	/**
	 * Decrypt a brace-wrapped value. CipherHelper decodes nothing, so every value is handed
	 * back as given.
	 * @param value value
	 * @return the value as given
	 */
	public final String decryptValue(String value) {
		String finalValue = value;
		// value must be non-null. Only a brace-wrapped value is stripped of one character at each
		// end and hex-decoded, so "{0a1b}" yields "0a1b" before decoding; any failure keeps the
		// original string.
		if(value.startsWith(openBrace) && value.endsWith(closeBrace)) {
			CipherHelper cipherHelper = new CipherHelper(this);
			String encValue = TextTrim.strip(value, 1, 1);
			byte[] encrypted = CipherHelper.decodeHex(encValue);
			if(encrypted != null) {
				try {
					byte[] decrypted = cipherHelper.decrypt(encrypted, encrypted.length);
					if(decrypted != null) {
						finalValue = new String(decrypted, "UTF-8");
					}
				}
				catch(Exception ex) {
					Log.e("", ex.getMessage(), ex);
				}
			}
		}
		return finalValue;
	}

	/**
	 * Load cached setting or default value.
	 * @param parent parent application
	 */
	public final String loadCachedSetting(Activity parent) {
		// Reads the "andsmb" private preferences into fresh settings and keeps lastDir in
		// cachedSetting, with null becoming an empty string.
		ConnectionSettings connectionSettings = new ConnectionSettings();
		connectionSettings.load(parent.getSharedPreferences("andsmb", Context.MODE_PRIVATE));
		cachedSetting = connectionSettings.lastDir;
		if(cachedSetting == null) {
			cachedSetting = "";
		}
		return cachedSetting;
	}

	/**
	 * Get property value.
	 * @param name property name
	 * @return property value
	 */
	public final String getProperty(String name) {
		// Returns null both when properties is null and when the key is missing.
		String value = null;
		if(properties != null) {
			value = properties.getProperty(name);
		}
		return value;
	}

	/**
	 * Get bundle string.
	 * @param name property name
	 * @return string value
	 */
	public final String getBundleString(String name) {
		// A missing bundle or missing key both give null instead of an exception.
		String value = null;
		try {
			if(resourceBundle != null) {
				value =  resourceBundle.getString(name);
			}
		}
		catch(MissingResourceException e) {
			value = null;
		}
		return value;
	}

	/**
	 * Create transfer input stream.
	 * @param inputStream input stream instance
	 * @param listeners progress listener list
	 * @return ProgressInputStream instance
	 */
	public final ProgressInputStream createInputStream(InputStream inputStream, ArrayList listeners) {
		ProgressInputStream transferInputStream = null;
		// The "inputstream" property may name a ProgressInputStream subclass with an (InputStream,
		// List) constructor; if creating it fails, the method returns null instead of falling back
		// to the default.
		final String INPUTSTREAM_CLASSNAME = this.getProperty("inputstream");
		if(INPUTSTREAM_CLASSNAME != null) {
			try {
				Class fileClass = Class.forName(INPUTSTREAM_CLASSNAME);
				Class[] argsTypes = new Class[] {InputStream.class,  List.class};
				Constructor constructor = fileClass.getConstructor(argsTypes);
				Object[] args = new Object[] {inputStream, listeners};
				transferInputStream = (ProgressInputStream) constructor.newInstance(args);
				DebugLog.log("", "TriggeredInputStream instantiated : " + INPUTSTREAM_CLASSNAME);
			}
			catch(Exception ex) {
				DebugLog.logError("", ex.getMessage());
			}
		}
		else {
			// Without the property, the plain ProgressInputStream wraps the stream with the given
			// listeners.
			transferInputStream = new ProgressInputStream(inputStream, listeners);
		}
		return transferInputStream;
	}
}
