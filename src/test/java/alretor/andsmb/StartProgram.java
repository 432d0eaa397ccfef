package alretor.andsmb;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program in its host: launches SplashActivity as the launcher does, prints what it
 * shows, waits past its 1.5 s, follows it to the main screen and prints that screen.
 * Run: mvn -q test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false [-Dconnections=a,b]
 * where -Dconnections names connections (to smb://127.0.0.1, share "share") saved in prefs "andsmb"
 * before the start, as the connection editor stores them.
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

	@Test
	public void start() throws Exception {
		String saved = System.getProperty("connections", "");
		if (!saved.isEmpty()) {
			android.content.SharedPreferences.Editor e = org.robolectric.RuntimeEnvironment.getApplication()
					.getSharedPreferences("andsmb", android.content.Context.MODE_PRIVATE).edit().putString("smb.aliases", saved);
			for (String a : saved.split(",")) {
				e.putString("smb.url[" + a + "]", "smb://127.0.0.1").putString("smb.sharedir[" + a + "]", "share");
			}
			e.commit();
		}
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		System.out.println("[splash] " + ((TextView) splash.findViewById(R.id.splash_text)).getText());
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof unnamed.SmbWorker) {
				t.join(10000);
			}
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Intent next = shadowOf(splash).getNextStartedActivity();
		System.out.println("[splash] after 1.5 s starts " + next.getComponent().getClassName());
		SettingsActivity main = Robolectric.buildActivity(SettingsActivity.class, next).setup().get();
		ListView list = main.listView;
		System.out.println("[main screen] " + main.getTitle() + ": " + list.getAdapter().getCount() + " connection(s)");
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			System.out.println("  " + list.getAdapter().getItem(i));
		}
	}
}
