/*
 * Checks how ConnectionSettings keeps per-alias connection data in the "andsmb" SharedPreferences
 * file: copying and deleting an alias, the values a never-saved alias loads, and which aliases
 * count as scheduled or belong to a widget. Tests build state with stored(), which loads an alias,
 * fills fields and saves; every read and write goes through prefs(), so each save is visible to
 * the next load.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Rules of the settings store the editor, the browser and the sync engine share. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionSettingsTest {

	/**
	 * One file name for all helpers and tests, so a ConnectionSettings saved in one place loads
	 * back in another.
	 */
	private static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("andsmb", Context.MODE_PRIVATE);
	}

	private static ConnectionSettings stored(String alias) {
		ConnectionSettings s = new ConnectionSettings();
		// save takes no alias, so the alias given to load here is the one the fields below are
		// written under.
		s.load(prefs(), alias);
		s.setUrl("smb://127.0.0.1");
		s.share = "share";
		s.syncLocalDir = "/tmp/l";
		s.syncRemoteDir = "/r";
		s.syncSchedule = "daily";
		// Widget "7" is what getAliasesForWidget looks up later, and copyAlias is expected not to
		// carry it over.
		s.widgetId = "7";
		s.save(prefs());
		return s;
	}

	@Test
	public void duplicateCopiesEveryKeyAndDeleteRemovesThem() {
		stored("one");
		new ConnectionSettings().copyAlias(prefs(), "one", "two");
		ConnectionSettings copy = new ConnectionSettings();
		copy.load(prefs(), "two");
		assertEquals("127.0.0.1", copy.host);
		assertEquals("/tmp/l", copy.syncLocalDir);
		// Every other value is copied, but the widget binding stays null on the copy.
		assertNull(copy.widgetId);
		assertTrue(copy.aliases.contains("one") && copy.aliases.contains("two"));

		new ConnectionSettings().deleteAlias(prefs(), "two");
		// Stored keys carry the alias as a bracketed suffix, so any key ending in "[two]" would be
		// a leftover of the deleted copy.
		for (String key : prefs().getAll().keySet()) {
			assertFalse(key, key.endsWith("[two]"));
		}
		ConnectionSettings left = new ConnectionSettings();
		left.load(prefs());
		assertEquals(1, left.aliases.size());
		// The instance initializer loads alias "one"; its share must survive deleting the copy.
		assertEquals("share", new ConnectionSettings() {{ load(prefs(), "one"); }}.share);
	}

	@Test
	public void newConnectionLoadsNonNullFlags() {
		ConnectionSettings s = new ConnectionSettings();
		// An alias with nothing stored must still load flags as the string "false" and the network
		// condition as "", never null.
		s.load(prefs(), "1700000000000");
		assertEquals("false", s.anonymous);
		assertEquals("false", s.preserveLastModified);
		assertEquals("false", s.includeDirectories);
		assertEquals("false", s.discrepancies);
		assertEquals("", s.networkCondition);
	}

	@Test
	public void scheduledAliasesNeedScheduleAndFolders() {
		stored("sched");
		ConnectionSettings s = new ConnectionSettings();
		s.load(prefs(), "nosched");
		s.setUrl("smb://127.0.0.1");
		s.syncSchedule = "none";
		s.save(prefs());
		// Only "sched" qualifies: "nosched" has schedule "none" and no sync folders.
		assertEquals(java.util.Arrays.asList("sched"), s.profileIds(prefs(), RuntimeEnvironment.getApplication(), false));
		// 24 h × 60 min × 60 s × 1000 ms = 86400000 ms.
		assertEquals(86400000L, ConnectionSettings.scheduleInterval("daily"));
		assertEquals(java.util.Arrays.asList("sched"), s.getAliasesForWidget(prefs(), "7"));
	}
}
