package alretor.andsmb;

import android.content.SharedPreferences;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import unnamed.ConnectionSettings;

/**
 * The local Samba server of the tests (samba/start.sh): share folder, account and URL, and the
 * helpers the tests share to set up connections and files for it.
 */
public final class SambaTestServer {
	/** Folder the share "share" serves. */
	public static final File SHARE_DIR = new File(System.getenv("SAMBA_BASE") != null ? System.getenv("SAMBA_BASE") : "/tmp/andsmb-samba", "share");
	/** Account. */
	public static final String USER = "smbuser";
	/** Password. */
	public static final String PASSWORD = "smbpass";
	/** Server URL, as a connection sets it. */
	public static final String URL = "smb://127.0.0.1";
	/** Share name. */
	public static final String SHARE = "share";

	private SambaTestServer() {
	}

	/** Saves the connection alias to this server (URL, account, share) the way the main screen saves it. */
	public static void saveConnection(SharedPreferences prefs, String alias) {
		ConnectionSettings s = new ConnectionSettings();
		s.load(prefs, alias);
		s.setUrl(URL);
		s.username = USER;
		s.password = PASSWORD;
		s.share = SHARE;
		s.save(prefs);
	}

	/**
	 * A sync connection (smbj, this account and share) as the connection editor fills it in: loaded
	 * from prefs, alias at url, syncMode between local and remote (a folder of the share). Not saved:
	 * the caller sets what else it needs, then calls save(prefs).
	 */
	public static ConnectionSettings syncConnection(SharedPreferences prefs, String alias, String url, String syncMode, File local, File remote) {
		ConnectionSettings settings = new ConnectionSettings();
		settings.load(prefs);
		settings.alias = alias;
		settings.setUrl(url);
		settings.share = SHARE;
		settings.username = USER;
		settings.password = PASSWORD;
		settings.impl = "SMBJ";
		settings.syncMode = syncMode;
		settings.syncLocalDir = local.getAbsolutePath();
		settings.syncRemoteDir = "/" + remote.getName();
		return settings;
	}

	/** Makes a new folder prefix + System.nanoTime() in the share, writable for the Samba account. */
	public static File newShareFolder(String prefix) {
		File dir = new File(SHARE_DIR, prefix + System.nanoTime());
		dir.mkdirs();
		dir.setWritable(true, false);
		return dir;
	}

	/** Writes text (UTF-8) to dir/name and makes the file writable for everyone (the Samba account too). */
	public static File write(File dir, String name, String text) throws IOException {
		File f = new File(dir, name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		}
		f.setWritable(true, false);
		return f;
	}

	/** As {@link #write(File, String, String)}, then sets the file's last-modified time to mtime. */
	public static File write(File dir, String name, String text, long mtime) throws IOException {
		File f = write(dir, name, text);
		f.setLastModified(mtime);
		return f;
	}

	/** Deletes f and, for a folder, all below it; null does nothing. */
	public static void deleteTree(File f) {
		if (f == null) {
			return;
		}
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
