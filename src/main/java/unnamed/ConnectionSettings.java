package unnamed;

import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.util.Xml;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The settings store of the application: the global options and every stored SMB connection,
 * kept in the private SharedPreferences "andsmb". Global keys are "smb.&lt;key&gt;"; the keys of one
 * connection are "smb.&lt;key&gt;[alias]". "smb.aliases" holds the connection names joined with ","
 * and "smb.alias" the current one. The same class is used under the names Bookmarks, SmbSettings,
 * SmbPreferences and DesignSpec in older code, whose getters are kept below.
 */
public class ConnectionSettings {

	private static final String TAG = "unnamed.ConnectionSettings";

	/** Retry counts by spinner position. */
	public static final Map<Integer, String> retryValues = new TreeMap<Integer, String>();
	/** Sync modes by spinner position (R.array.sync_types). */
	public static final Map<Integer, String> syncTypeValues = new TreeMap<Integer, String>();
	/** Sync schedules by list position (R.array.sync_schedules). */
	public static final Map<Integer, String> syncScheduleValues = new TreeMap<Integer, String>();
	/** Sync report modes by spinner position (R.array.sync_reports). */
	public static final Map<Integer, String> SYNC_REPORT_VALUES = new TreeMap<Integer, String>();
	/** Sync compare modes by spinner position (R.array.sync_compares). */
	public static final Map<Integer, String> SYNC_COMPARE_VALUES = new TreeMap<Integer, String>();

	static {
		retryValues.put(0, "0");
		retryValues.put(1, "1");
		retryValues.put(2, "2");
		retryValues.put(3, "3");
		retryValues.put(4, "5");
		retryValues.put(5, "10");
		syncTypeValues.put(0, "mirrorremote");
		syncTypeValues.put(1, "mirrorlocal");
		syncScheduleValues.put(0, "none");
		syncScheduleValues.put(1, "hourly");
		syncScheduleValues.put(2, "daily");
		syncScheduleValues.put(3, "weekly");
		SYNC_REPORT_VALUES.put(0, "none");
		SYNC_REPORT_VALUES.put(1, "error");
		SYNC_REPORT_VALUES.put(2, "always");
		SYNC_COMPARE_VALUES.put(0, "namesize");
		SYNC_COMPARE_VALUES.put(1, "namesizedate");
		SYNC_COMPARE_VALUES.put(2, "namesizedatenewest");
	}

	/**
	 * Parses "smb://host[:port][/path]" into a java.net.URL without needing a registered "smb"
	 * protocol handler; a URL without a host gives null.
	 */
	public static class UrlParser {
		private static final URLStreamHandler HANDLER = new URLStreamHandler() {
			@Override
			protected URLConnection openConnection(URL u) {
				throw new UnsupportedOperationException(u.toString());
			}
		};

		/**
		 * @param url the URL text
		 * @return the parsed URL, or null when it is malformed or has no host
		 */
		public URL parseUrl(String url) {
			if (url == null) {
				return null;
			}
			try {
				URL parsed = new URL(null, url, HANDLER);
				if (parsed.getHost() == null || parsed.getHost().length() == 0) {
					return null;
				}
				return parsed;
			} catch (MalformedURLException e) {
				return null;
			}
		}
	}

	/** The URL parser used by the connection editor. */
	public UrlParser urlParser = new UrlParser();

	// Connection list:
	/** Current connection name (suffix of its keys). */
	public String alias = "";
	/** Every stored connection name. */
	public ArrayList aliases = new ArrayList();
	/** Connections with both sync folders set. */
	public ArrayList syncAliases = new ArrayList();
	/** Per-load cache of values; cleared when a connection is deleted. */
	public HashMap settingsCache = new HashMap();

	// Connection:
	public String url = null;
	public String host = null;
	public int port = -1;
	public String username = null;
	public String password = null;
	public String domain = null;
	/** "true" to log in as guest. */
	public String anonymous = "false";
	public String share = null;
	/** "SMBJ" for the SMBJ client, otherwise jcifs. */
	public String impl = null;
	/** Charset name passed to the SMB client. */
	public String encoding = null;
	public String lmhosts = null;
	public String wins = null;
	public String baddr = null;
	public String connTimeout = null;
	public String retry = null;
	public String preserveLastModified = "false";
	public String ftpLocalDir = null;
	public String ftpRemoteDir = null;
	public String printerPath = null;
	public String keyPath = null;
	/** Name typed when the connection editor saved; not stored. */
	public String reportsPath = null;
	/** Folder bookmarks (paths). */
	public ArrayList paths = new ArrayList();

	// Sync:
	/** Kind of the running sync ("SYNC" or "SYNC_SCHEDULED"); set by the sync engine, not stored. */
	public String syncType = null;
	/** Mirror mode, a value of syncTypeValues. */
	public String syncMode = null;
	public String syncLocalDir = null;
	public String syncRemoteDir = null;
	/** A value of syncScheduleValues. */
	public String syncSchedule = null;
	/** Hour offset of the schedule ("" for none). */
	public String syncInterval = null;
	public String includeDirectories = "false";
	public String discrepancies = "false";
	/** "wifi" or "". */
	public String networkCondition = "";
	/** "powerconnected" or "". */
	public String syncPower = null;
	/** "online" disables sync of this connection. */
	public String syncOnline = null;
	/** Time of the last sync in ms. */
	public String lastSync = null;
	/** Id of the home-screen widget bound to this connection, or "". */
	public String widgetId = null;
	public String syncCodeAlias = null;
	public String syncLabel = null;
	public ArrayList localFilters = new ArrayList();
	public ArrayList remoteFilters = new ArrayList();

	// Global options:
	public String homeDirPath = null;
	public String thumbnails = null;
	public String hiddenFiles = null;
	public String cpExtension = null;
	public String tip = null;
	public String layout = null;
	public String fontScale = null;
	public String syncReport = null;
	public String syncCompare = null;
	public String wakeLock = null;
	public String supportUid = null;
	public String supportInfo = null;
	public String sortOrder = null;
	public String viewMode = null;
	public String lastDir = null;
	public String concurrency = null;

	/** Keys of one connection, without the "[alias]" suffix. */
	private static final String[] CONNECTION_KEYS = { "smb.url", "smb.username", "smb.password", "smb.domain",
			"smb.anonymous", "smb.sharedir", "smb.impl", "smb.charset", "smb.lmhosts", "smb.wins", "smb.baddr",
			"smb.conntimeout", "smb.retry", "smb.preserve.lastmodified", "smb.localdir", "smb.remotedir",
			"smb.printer", "smb.keypath", "smb.bookmarks", "smb.sync.type", "smb.sync.localdir",
			"smb.sync.remotedir", "smb.sync.schedule", "smb.sync.schedule.offset",
			"smb.sync.includedirectories", "smb.sync.deletediscrepancies", "smb.sync.network", "smb.sync.power",
			"smb.sync.connectmode", "smb.sync.last.date", "smb.widget.id", "smb.widget.alias", "smb.widget.label", "smb.sync.localdir.excludes",
			"smb.sync.remotedir.excludes" };

	private static String suffix(String alias) {
		return alias != null && alias.length() > 0 ? "[" + alias + "]" : "";
	}

	private static ArrayList split(String value, String separator) {
		ArrayList list = new ArrayList();
		if (value != null) {
			StringTokenizer st = new StringTokenizer(value, separator);
			while (st.hasMoreTokens()) {
				list.add(st.nextToken());
			}
		}
		return list;
	}

	private static String join(List list, String separator) {
		StringBuilder sb = new StringBuilder();
		if (list != null) {
			for (Object o : list) {
				if (sb.length() > 0) {
					sb.append(separator);
				}
				sb.append(o);
			}
		}
		return sb.toString();
	}

	/**
	 * Joins connection names with ",".
	 * @param aliases names
	 * @return the joined names
	 */
	public static String joinAliases(List aliases) {
		return join(aliases, ",");
	}

	/**
	 * Loads the global options, the connection list and the current connection ("smb.alias").
	 * @param prefs the "andsmb" preferences
	 */
	public void load(SharedPreferences prefs) {
		loadAliases(prefs);
		load(prefs, prefs.getString("smb.alias", ""));
	}

	/**
	 * Loads the global options, the connection list and the connection stored under alias. Fields
	 * the editor reads as flags default to "false" (or "" for the network) when not stored.
	 * @param prefs the "andsmb" preferences
	 * @param alias connection name
	 */
	public void load(SharedPreferences prefs, String alias) {
		loadAliases(prefs);
		this.alias = alias != null ? alias : "";
		this.settingsCache.clear();
		homeDirPath = prefs.getString("smb.homedir", null);
		thumbnails = prefs.getString("smb.thumbnails", null);
		hiddenFiles = prefs.getString("smb.hiddenfiles", null);
		cpExtension = prefs.getString("smb.cpextension", null);
		tip = prefs.getString("smb.tip", null);
		layout = prefs.getString("smb.layout", null);
		fontScale = prefs.getString("smb.fontscale", null);
		syncReport = prefs.getString("smb.sync.report", null);
		syncCompare = prefs.getString("smb.sync.compare", null);
		wakeLock = prefs.getString("smb.wakelock", null);
		supportUid = prefs.getString("smb.support.uid", null);
		supportInfo = prefs.getString("smb.support.info", null);
		sortOrder = prefs.getString("smb.sortorder", null);
		viewMode = prefs.getString("smb.viewmode", null);
		lastDir = prefs.getString("smb.lastdir", null);
		concurrency = prefs.getString("smb.concurrency", null);

		String sfx = suffix(this.alias);
		setUrl(prefs.getString("smb.url" + sfx, null));
		username = prefs.getString("smb.username" + sfx, null);
		password = prefs.getString("smb.password" + sfx, null);
		domain = prefs.getString("smb.domain" + sfx, null);
		anonymous = prefs.getString("smb.anonymous" + sfx, "false");
		share = prefs.getString("smb.sharedir" + sfx, null);
		impl = prefs.getString("smb.impl" + sfx, null);
		encoding = prefs.getString("smb.charset" + sfx, null);
		lmhosts = prefs.getString("smb.lmhosts" + sfx, null);
		wins = prefs.getString("smb.wins" + sfx, null);
		baddr = prefs.getString("smb.baddr" + sfx, null);
		connTimeout = prefs.getString("smb.conntimeout" + sfx, null);
		retry = prefs.getString("smb.retry" + sfx, null);
		preserveLastModified = prefs.getString("smb.preserve.lastmodified" + sfx, "false");
		ftpLocalDir = prefs.getString("smb.localdir" + sfx, null);
		ftpRemoteDir = prefs.getString("smb.remotedir" + sfx, null);
		printerPath = prefs.getString("smb.printer" + sfx, null);
		keyPath = prefs.getString("smb.keypath" + sfx, null);
		paths = split(prefs.getString("smb.bookmarks" + sfx, null), "\n");
		syncMode = prefs.getString("smb.sync.type" + sfx, null);
		syncLocalDir = prefs.getString("smb.sync.localdir" + sfx, null);
		syncRemoteDir = prefs.getString("smb.sync.remotedir" + sfx, null);
		syncSchedule = prefs.getString("smb.sync.schedule" + sfx, null);
		syncInterval = prefs.getString("smb.sync.schedule.offset" + sfx, null);
		includeDirectories = prefs.getString("smb.sync.includedirectories" + sfx, "false");
		discrepancies = prefs.getString("smb.sync.deletediscrepancies" + sfx, "false");
		networkCondition = prefs.getString("smb.sync.network" + sfx, "");
		syncPower = prefs.getString("smb.sync.power" + sfx, null);
		syncOnline = prefs.getString("smb.sync.connectmode" + sfx, null);
		lastSync = prefs.getString("smb.sync.last.date" + sfx, null);
		widgetId = prefs.getString("smb.widget.id" + sfx, null);
		syncCodeAlias = prefs.getString("smb.widget.alias" + sfx, null);
		syncLabel = prefs.getString("smb.widget.label" + sfx, null);
		localFilters = split(prefs.getString("smb.sync.localdir.excludes" + sfx, null), "\n");
		remoteFilters = split(prefs.getString("smb.sync.remotedir.excludes" + sfx, null), "\n");
		syncType = null;
	}

	/** Same as {@link #load(SharedPreferences, String)}. */
	public void loadAlias(SharedPreferences prefs, String alias) {
		load(prefs, alias);
	}

	/** Same as {@link #load(SharedPreferences, String)}. */
	public void loadSettings(SharedPreferences prefs, String alias) {
		load(prefs, alias);
	}

	/** Same as {@link #load(SharedPreferences, String)}. */
	public void loadProfile(SharedPreferences prefs, String alias) {
		load(prefs, alias);
	}

	/**
	 * Loads the connection list into aliases, and syncAliases (connections with both sync folders).
	 * @param prefs the "andsmb" preferences
	 */
	public void loadAliases(SharedPreferences prefs) {
		aliases = split(prefs.getString("smb.aliases", ""), ",");
		syncAliases = new ArrayList();
		for (Object a : aliases) {
			String sfx = suffix((String) a);
			String local = prefs.getString("smb.sync.localdir" + sfx, null);
			String remote = prefs.getString("smb.sync.remotedir" + sfx, null);
			if (local != null && local.length() > 0 && remote != null && remote.length() > 0) {
				syncAliases.add(a);
			}
		}
	}

	/**
	 * Writes the global options and, when alias is set, the connection under alias, adding it to
	 * the connection list and making it the current one.
	 * @param prefs the "andsmb" preferences
	 * @return true when written
	 */
	public boolean save(SharedPreferences prefs) {
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("smb.homedir", homeDirPath);
		editor.putString("smb.thumbnails", thumbnails);
		editor.putString("smb.hiddenfiles", hiddenFiles);
		editor.putString("smb.cpextension", cpExtension);
		editor.putString("smb.tip", tip);
		editor.putString("smb.layout", layout);
		editor.putString("smb.fontscale", fontScale);
		editor.putString("smb.sync.report", syncReport);
		editor.putString("smb.sync.compare", syncCompare);
		editor.putString("smb.wakelock", wakeLock);
		editor.putString("smb.support.uid", supportUid);
		editor.putString("smb.support.info", supportInfo);
		editor.putString("smb.sortorder", sortOrder);
		editor.putString("smb.viewmode", viewMode);
		editor.putString("smb.lastdir", lastDir);
		editor.putString("smb.concurrency", concurrency);
		if (alias != null && alias.length() > 0) {
			if (findAlias(alias) == null) {
				aliases.add(alias);
			}
			editor.putString("smb.aliases", joinAliases(aliases));
			editor.putString("smb.alias", alias);
			String sfx = suffix(alias);
			editor.putString("smb.url" + sfx, url);
			editor.putString("smb.username" + sfx, username);
			editor.putString("smb.password" + sfx, password);
			editor.putString("smb.domain" + sfx, domain);
			editor.putString("smb.anonymous" + sfx, anonymous);
			editor.putString("smb.sharedir" + sfx, share);
			editor.putString("smb.impl" + sfx, impl);
			editor.putString("smb.charset" + sfx, encoding);
			editor.putString("smb.lmhosts" + sfx, lmhosts);
			editor.putString("smb.wins" + sfx, wins);
			editor.putString("smb.baddr" + sfx, baddr);
			editor.putString("smb.conntimeout" + sfx, connTimeout);
			editor.putString("smb.retry" + sfx, retry);
			editor.putString("smb.preserve.lastmodified" + sfx, preserveLastModified);
			editor.putString("smb.localdir" + sfx, ftpLocalDir);
			editor.putString("smb.remotedir" + sfx, ftpRemoteDir);
			editor.putString("smb.printer" + sfx, printerPath);
			editor.putString("smb.keypath" + sfx, keyPath);
			editor.putString("smb.bookmarks" + sfx, join(paths, "\n"));
			editor.putString("smb.sync.type" + sfx, syncMode);
			editor.putString("smb.sync.localdir" + sfx, syncLocalDir);
			editor.putString("smb.sync.remotedir" + sfx, syncRemoteDir);
			editor.putString("smb.sync.schedule" + sfx, syncSchedule);
			editor.putString("smb.sync.schedule.offset" + sfx, syncInterval);
			editor.putString("smb.sync.includedirectories" + sfx, includeDirectories);
			editor.putString("smb.sync.deletediscrepancies" + sfx, discrepancies);
			editor.putString("smb.sync.network" + sfx, networkCondition);
			editor.putString("smb.sync.power" + sfx, syncPower);
			editor.putString("smb.sync.connectmode" + sfx, syncOnline);
			editor.putString("smb.sync.last.date" + sfx, lastSync);
			editor.putString("smb.widget.id" + sfx, widgetId);
			editor.putString("smb.widget.alias" + sfx, syncCodeAlias);
			editor.putString("smb.widget.label" + sfx, syncLabel);
			editor.putString("smb.sync.localdir.excludes" + sfx, join(localFilters, "\n"));
			editor.putString("smb.sync.remotedir.excludes" + sfx, join(remoteFilters, "\n"));
		}
		return editor.commit();
	}

	/**
	 * Clears the connection fields and the current alias, keeping the global options and the list.
	 */
	public void reset() {
		alias = "";
		setUrl(null);
		username = password = domain = share = impl = encoding = lmhosts = wins = baddr = null;
		connTimeout = retry = ftpLocalDir = ftpRemoteDir = printerPath = keyPath = null;
		anonymous = preserveLastModified = includeDirectories = discrepancies = "false";
		networkCondition = "";
		syncMode = syncLocalDir = syncRemoteDir = syncSchedule = syncInterval = syncPower = null;
		syncOnline = lastSync = widgetId = syncCodeAlias = syncLabel = syncType = null;
		paths = new ArrayList();
		localFilters = new ArrayList();
		remoteFilters = new ArrayList();
	}

	/** Same as {@link #reset()}. */
	public void clearAlias() {
		reset();
	}

	/** Same as {@link #reset()}. */
	public void clear() {
		reset();
	}

	/**
	 * @param name connection name
	 * @return the stored name equal to name, or null
	 */
	public String findAlias(String name) {
		for (Object a : aliases) {
			if (a.equals(name)) {
				return (String) a;
			}
		}
		return null;
	}

	/**
	 * @param name connection name
	 * @return this store when name is a stored connection, otherwise null
	 */
	public ConnectionSettings getAlias(String name) {
		return findAlias(name) != null ? this : null;
	}

	/** @return the current connection name */
	public String getAlias() {
		return alias;
	}

	/**
	 * Removes every remaining key that ends with the suffix of one connection.
	 * @param prefs the "andsmb" preferences
	 * @param editor the open editor of prefs
	 * @param sfx "[alias]"
	 */
	public void removeExtraSettings(SharedPreferences prefs, SharedPreferences.Editor editor, String sfx) {
		if (sfx == null || sfx.length() == 0) {
			return;
		}
		for (String key : prefs.getAll().keySet()) {
			if (key.endsWith(sfx)) {
				editor.remove(key);
			}
		}
	}

	/**
	 * Deletes every key of a connection and removes it from the list.
	 * @param prefs the "andsmb" preferences
	 * @param name connection name
	 * @return true when written
	 */
	public boolean deleteAlias(SharedPreferences prefs, String name) {
		loadAliases(prefs);
		String found = findAlias(name);
		if (found != null) {
			aliases.remove(found);
		}
		SharedPreferences.Editor editor = prefs.edit();
		removeExtraSettings(prefs, editor, suffix(name));
		settingsCache.clear();
		editor.putString("smb.aliases", joinAliases(aliases));
		String current = prefs.getString("smb.alias", "");
		if (current.equals(name)) {
			editor.putString("smb.alias", aliases.size() > 0 ? (String) aliases.get(aliases.size() - 1) : "");
		}
		return editor.commit();
	}

	/**
	 * Copies every key of a connection to a new name and adds it to the list. The widget binding is
	 * not copied.
	 * @param prefs the "andsmb" preferences
	 * @param name connection name
	 * @param copy new connection name
	 * @return true when written
	 */
	public boolean copyAlias(SharedPreferences prefs, String name, String copy) {
		loadAliases(prefs);
		String sfx = suffix(name);
		String copySfx = suffix(copy);
		SharedPreferences.Editor editor = prefs.edit();
		for (Map.Entry<String, ?> entry : prefs.getAll().entrySet()) {
			String key = entry.getKey();
			if (key.endsWith(sfx) && !key.startsWith("smb.widget.id") && entry.getValue() instanceof String) {
				editor.putString(key.substring(0, key.length() - sfx.length()) + copySfx, (String) entry.getValue());
			}
		}
		if (findAlias(copy) == null) {
			aliases.add(copy);
		}
		editor.putString("smb.aliases", joinAliases(aliases));
		return editor.commit();
	}

	/** @return the connection URL, e.g. "smb://host:port" */
	public String getUrl() {
		return url;
	}

	/** Same as {@link #getUrl()}. */
	public String getSmbUrl() {
		return url;
	}

	/**
	 * Sets the URL and the host and port parsed from it.
	 * @param url "smb://host[:port]"
	 * @return false when it has no host
	 */
	public boolean setUrl(String url) {
		this.url = url;
		URL parsed = urlParser.parseUrl(url);
		if (parsed == null) {
			host = null;
			port = -1;
			return false;
		}
		host = parsed.getHost();
		port = parsed.getPort();
		return true;
	}

	/** @param charset the charset name */
	public void setEncoding(String charset) {
		this.encoding = charset;
	}

	/** Same as {@link #setEncoding(String)}. */
	public void setCharset(String charset) {
		setEncoding(charset);
	}

	/**
	 * @param schedule a value of syncScheduleValues, or a number of ms
	 * @return its interval in ms, or 0 for none
	 */
	public static long scheduleInterval(String schedule) {
		if (schedule == null) {
			return 0L;
		}
		if (schedule.equals("hourly")) {
			return 3600000L;
		} else if (schedule.equals("daily")) {
			return 86400000L;
		} else if (schedule.equals("weekly")) {
			return 604800000L;
		}
		try {
			return Long.parseLong(schedule.trim());
		} catch (NumberFormatException e) {
			return 0L;
		}
	}

	/** Same as {@link #scheduleInterval(String)}. */
	public static long parseInterval(String schedule) {
		return scheduleInterval(schedule);
	}

	/**
	 * @param schedule a value of syncScheduleValues
	 * @return the hours a run may be placed at (0-23) for daily and weekly schedules, otherwise null
	 */
	public static int[] getSyncSchedules(String schedule) {
		if ("daily".equals(schedule) || "weekly".equals(schedule)) {
			int[] hours = new int[24];
			for (int i = 0; i < hours.length; i++) {
				hours[i] = i;
			}
			return hours;
		}
		return null;
	}

	/**
	 * Connections with a schedule ("none" and "" excluded) and, unless bypassDirectoriesCheck, both
	 * sync folders.
	 * @param prefs the "andsmb" preferences
	 * @param context caller
	 * @param bypassDirectoriesCheck true to skip the folder check
	 * @return connection names
	 */
	public ArrayList profileIds(SharedPreferences prefs, Context context, boolean bypassDirectoriesCheck) {
		loadAliases(prefs);
		ArrayList ids = new ArrayList();
		for (Object a : aliases) {
			String sfx = suffix((String) a);
			String schedule = prefs.getString("smb.sync.schedule" + sfx, null);
			if (schedule == null || schedule.length() == 0 || schedule.equals("none")) {
				continue;
			}
			if (bypassDirectoriesCheck || syncAliases.contains(a)) {
				ids.add(a);
			}
		}
		return ids;
	}

	/** Same as {@link #profileIds(SharedPreferences, Context, boolean)}. */
	public ArrayList loadScheduledAliases(SharedPreferences prefs, Service service, boolean bypassDirectoriesCheck) {
		return profileIds(prefs, service, bypassDirectoriesCheck);
	}

	/**
	 * @param prefs the "andsmb" preferences
	 * @param widgetId widget id
	 * @return connections bound to the widget
	 */
	public ArrayList getAliasesForWidget(SharedPreferences prefs, String widgetId) {
		loadAliases(prefs);
		ArrayList list = new ArrayList();
		for (Object a : aliases) {
			if (widgetId != null && widgetId.equals(prefs.getString("smb.widget.id" + suffix((String) a), null))) {
				list.add(a);
			}
		}
		return list;
	}

	/**
	 * @param list bookmarked paths
	 * @param path a path
	 * @return the list entry equal to path, or null
	 */
	public static String findPath(ArrayList list, String path) {
		if (list != null && path != null) {
			for (Object o : list) {
				if (path.equals(o)) {
					return (String) o;
				}
			}
		}
		return null;
	}

	/** Same as {@link #findPath(ArrayList, String)}. */
	public static String findEntry(ArrayList list, String path) {
		return findPath(list, path);
	}

	/**
	 * @param entry a listed entry
	 * @return true when its path is bookmarked
	 */
	public boolean apply(FileEntry entry) {
		return entry != null && findPath(paths, entry.getPath()) != null;
	}

	/** Same as {@link #apply(FileEntry)}. */
	public boolean add(FileEntry entry) {
		return apply(entry);
	}

	/**
	 * A selection may be excluded from sync when it is not empty and this connection syncs.
	 * @param selection selected entries
	 * @return true when it may be excluded
	 */
	public boolean canExclude(List selection) {
		return selection != null && selection.size() > 0 && syncLocalDir != null && syncLocalDir.length() > 0
				&& syncRemoteDir != null && syncRemoteDir.length() > 0;
	}

	/** Same as {@link #canExclude(List)}. */
	public boolean isAllowed(List selection) {
		return canExclude(selection);
	}

	/**
	 * Writes every "andsmb" string setting as XML (the SharedPreferences file format).
	 * @param prefs the "andsmb" preferences
	 * @param out target
	 * @return the number of settings written
	 * @throws Exception on a write error
	 */
	public int exportTo(SharedPreferences prefs, OutputStream out) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(out, "UTF-8");
		serializer.startDocument("UTF-8", Boolean.TRUE);
		serializer.startTag(null, "map");
		int count = 0;
		for (Map.Entry<String, ?> entry : new TreeMap<String, Object>(prefs.getAll()).entrySet()) {
			if (entry.getValue() instanceof String) {
				serializer.startTag(null, "string");
				serializer.attribute(null, "name", entry.getKey());
				serializer.text((String) entry.getValue());
				serializer.endTag(null, "string");
				count++;
			}
		}
		serializer.endTag(null, "map");
		serializer.endDocument();
		out.flush();
		return count;
	}

	/**
	 * Reads settings written by {@link #exportTo(SharedPreferences, OutputStream)} into prefs.
	 * @param prefs the "andsmb" preferences
	 * @param in source
	 * @return the number of settings read
	 * @throws Exception on a read or format error
	 */
	public int importFrom(SharedPreferences prefs, InputStream in) throws Exception {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		SharedPreferences.Editor editor = prefs.edit();
		int count = 0;
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event == XmlPullParser.START_TAG && parser.getName().equals("string")) {
				String name = parser.getAttributeValue(null, "name");
				String value = parser.nextText();
				if (name != null) {
					editor.putString(name, value);
					count++;
				}
			}
		}
		if (!editor.commit()) {
			Log.e(TAG, "Import not saved");
		}
		return count;
	}

	// Getters used by the older choosers (SmbSettings / SmbPreferences):

	/** @return the user name */
	public String getUsername() { return username; }
	/** @return the password */
	public String getPassword() { return password; }
	/** @return the domain */
	public String getDomain() { return domain; }
	/** @return "true" for a guest login */
	public String getGuest() { return anonymous; }
	/** @return the charset */
	public String getEncoding() { return encoding; }
	/** @return the lmhosts path */
	public String getLmhosts() { return lmhosts; }
	/** @return the WINS address */
	public String getWinsServer() { return wins; }
	/** @return the connect timeout */
	public String getSmbTimeout() { return connTimeout; }
	/** @return null: no resolve order is stored, the client's default applies */
	public String getResolveOrder() { return null; }
	/** @return null: no advanced mode is stored */
	public String getAdvancedMode() { return null; }
	/** @return the hidden-files option */
	public String getShowHiddenFiles() { return hiddenFiles; }
	/** @return the hidden-files option */
	public String getFileFilterOption() { return hiddenFiles; }
	/** @return null: no sort field is stored, the browser's default applies */
	public String getSortField() { return null; }
	/** @return the sort order */
	public String getSortOrder() { return sortOrder; }
	/** @return the sync local folder */
	public String getSyncSource() { return syncLocalDir; }
	/** @return the sync remote folder */
	public String getSyncTarget() { return syncRemoteDir; }
	/** @return the browser font scale */
	public String getBrowserFontScale() { return fontScale; }
	/** @return the browser layout */
	public String getBrowserLayout() { return layout; }
	/** @return the local folder of the connection */
	public String getLocalTopFolder() { return ftpLocalDir; }
	/** @return the remote folder of the connection */
	public String getRemoteTopFolder() { return ftpRemoteDir; }
	/** @return "online" when sync is off for this connection */
	public String getSyncMode() { return syncOnline; }
}
