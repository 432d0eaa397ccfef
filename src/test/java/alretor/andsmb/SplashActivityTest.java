/*
 * Launches SplashActivity the way the launcher does, then checks its text, the cache clean and the
 * timed hand-over to SettingsActivity. The cache age is set through the cache folder's modified
 * time: a folder dated eight days back is cleaned, and one dated one day back is kept.
 */
package alretor.andsmb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.BuildInfoHelper;
import unnamed.SmbWorker;

/** The start: splash text, the weekly cache clean, and the main screen 1.5 s later. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	/** Makes the cache folder with one file, dated daysBack days ago. */
	private static File cacheWithFile(int daysBack) throws Exception {
		File cache = BuildInfoHelper.getCacheDir(true);
		File file = new File(cache, "thumb.png");
		assertTrue(file.createNewFile() || file.exists());
		// The long literal keeps the product from overflowing int. Eight days is 691,200,000 ms,
		// but an int product would wrap from 25 days on, because 25 × 86,400,000 = 2,160,000,000.
		assertTrue(cache.setLastModified(System.currentTimeMillis() - daysBack * 86400000L));
		return file;
	}

	/** Launches the splash as the launcher does and waits for its worker thread. */
	static SplashActivity launch() throws Exception {
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// The cache clean runs on an SmbWorker thread; joining it (up to 10 s per thread) makes
		// the file check below deterministic.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof SmbWorker) {
				t.join(10000);
			}
		}
		return splash;
	}

	@Test
	public void showsLabelCleansWeekOldCacheAndOpensMainScreen() throws Exception {
		File cached = cacheWithFile(8);
		SplashActivity splash = launch();
		assertEquals("Loading AndSMBPro 5.0…", ((TextView) splash.findViewById(R.id.splash_text)).getText().toString());
		assertFalse(cached.exists());
		// Nothing is started until the 1.5 s delay on the main looper has passed.
		assertEquals(null, shadowOf(splash).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(SettingsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void keepsCacheCleanedYesterday() throws Exception {
		File cached = cacheWithFile(1);
		launch();
		assertTrue(cached.exists());
	}
}
