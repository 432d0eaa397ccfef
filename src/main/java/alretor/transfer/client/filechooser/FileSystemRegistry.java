package alretor.transfer.client.filechooser;

import android.content.Context;

import java.util.HashMap;
import java.util.List;

import unnamed.ActionRegistry;
import unnamed.FileEntry;
import unnamed.FileSystem;

/**
 * The older TransferService's view of the chooser registry: selections and file systems are
 * those ActionRegistry keeps under the default signature.
 */
public final class FileSystemRegistry {
	/** Class key of the device file system. */
	public static final String LOCAL_FILESYSTEM = ActionRegistry.LOCAL_FILE_SYSTEM_CLASS;
	/** Class key of the SMB file system. */
	public static final String SMB_FILESYSTEM = ActionRegistry.REMOTE_FILE_SYSTEM_CLASS;
	/** Class key of the download transfer. */
	public static final String DOWNLOAD_CONTROLLER = ActionRegistry.DOWNLOAD_TRANSFER_CLASS;
	/** Class key of the upload transfer. */
	public static final String UPLOAD_CONTROLLER = ActionRegistry.UPLOAD_TRANSFER_CLASS;

	private static FileSystemRegistry instance = null;

	/**
	 * True while a TransferService is bound.
	 */
	public boolean serviceRunning = false;

	/**
	 * @return the registry
	 */
	public static synchronized FileSystemRegistry getInstance() {
		if (instance == null) {
			instance = new FileSystemRegistry();
		}
		return instance;
	}

	/**
	 * @param running whether a TransferService is bound
	 */
	public void setServiceRunning(boolean running) {
		serviceRunning = running;
	}

	/**
	 * @param key file-system class key
	 * @return the files selected under the key, or null
	 */
	public List getFiles(String key) {
		return ActionRegistry.getInstance().getList(key, null);
	}

	/**
	 * @param key file-system class key
	 * @return a new file system of that class, or null
	 */
	public FileSystem getFileSystem(String key) {
		return ActionRegistry.getInstance().createInstance(key, null, null, null);
	}

	/**
	 * @param key file-system class key
	 * @param files the files to select under the key (the transfer's source list)
	 */
	public void setFiles(String key, List files) {
		HashMap map = (HashMap) ActionRegistry.getInstance().listsBySignature.get(ActionRegistry.signatureOf(null));
		if (map == null) {
			map = new HashMap();
			ActionRegistry.getInstance().listsBySignature.put(ActionRegistry.signatureOf(null), map);
		}
		map.put(key, files);
	}

	/**
	 * @param key file-system class key
	 * @param info the folder kept under the key (the transfer's target folder)
	 */
	public void setFileInfo(String key, FileEntry info) {
		ActionRegistry.getInstance().put(key, info, null);
	}

	/**
	 * @param key file-system class key
	 * @param context the context
	 * @param properties the file system's options, or null
	 * @return a new file system of that class, or null
	 */
	public FileSystem createController(String key, Context context, HashMap properties) {
		return ActionRegistry.getInstance().createInstance(key, context, properties, null);
	}

	/**
	 * @return the open activities, each with its start time
	 */
	public HashMap getActivities() {
		return ActionRegistry.getInstance().activities;
	}
}
