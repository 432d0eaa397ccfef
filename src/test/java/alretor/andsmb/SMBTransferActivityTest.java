package alretor.andsmb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSystemClock;

import alretor.andsmb.modern.TransferForegroundService;
import unnamed.ActionRegistry;
import unnamed.ConnectionSettings;
import unnamed.DocumentFileItem;
import unnamed.RemoteFile;

/** Downloads, uploads, share-to and cancel through the transfer screen and its foreground service, against the local Samba share. */
@RunWith(RobolectricTestRunner.class)
public class SMBTransferActivityTest {
	/** Names of this run only: another JVM running this class at the same time deletes its own files, not these. */
	private static final String PREFIX = "dxfer" + ProcessHandle.current().pid() + "_";
	/**
	 * Set by setUp, or by each open() call for the service and controller; they always refer to
	 * the last screen opened.
	 */
	private Application app;
	private File local;
	private ServiceController<TransferForegroundService> service;
	private ActivityController<? extends SMBTransferActivity> controller;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Device-side folder for downloads and for upload sources, under the app's files
		// directory.
		local = new File(app.getFilesDir(), "dxfer");
		local.mkdirs();
		ConnectionSettings s = new ConnectionSettings();
		s.load(app.getSharedPreferences("andsmb", Context.MODE_PRIVATE), "dxfer");
		s.setUrl(SambaTestServer.URL);
		s.username = SambaTestServer.USER;
		s.password = SambaTestServer.PASSWORD;
		s.share = SambaTestServer.SHARE;
		s.impl = "SMBJ";
		s.save(app.getSharedPreferences("andsmb", Context.MODE_PRIVATE));
	}

	@After
	public void tearDown() {
		File[] files = SambaTestServer.SHARE_DIR.listFiles();
		if (files != null) {
			for (File f : files) {
				// Only top-level files with this run's prefix are deleted; these tests write no
				// folders on the share.
				if (f.getName().startsWith(PREFIX)) {
					f.delete();
				}
			}
		}
	}

	private static byte[] bytes(int size, long seed) {
		byte[] data = new byte[size];
		// A fixed seed gives the same bytes on each run, so a mismatch comes from the transfer and
		// not from the data.
		new Random(seed).nextBytes(data);
		return data;
	}

	/** Starts the screen with the intent (its service bound as Android would bind it). */
	private SMBTransferActivity open(Class<? extends SMBTransferActivity> cls, Intent intent) {
		service = Robolectric.buildService(TransferForegroundService.class).create();
		// The binder is registered before the activity is built, so the bind made during setup
		// connects to this service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, TransferForegroundService.class), service.get().onBind(null));
		controller = Robolectric.buildActivity(cls, intent).setup();
		return controller.get();
	}

	/**
	 * Runs the service the screen started until the run is finalized; midway runs once, as soon as
	 * bytes have moved. Until then the main thread runs one task at a time: idle() would keep
	 * running the transfer's progress posts, so the download could end before midway runs.
	 */
	private void serve(SMBTransferActivity screen, Runnable midway) throws Exception {
		Intent started = shadowOf(app).getNextStartedService();
		// Delivers the intent the screen passed to startService, with start id 1.
		service.withIntent(started).startCommand(0, 1);
		long end = System.currentTimeMillis() + 120000;
		ProgressView view = (ProgressView) screen.findViewById(R.id.progress_view);
		// First phase, only with a midway action: one queued main task per round, or when the
		// looper is idle 1 ms of clock and real time, until the progress view counts moved bytes;
		// then midway runs once.
		while (midway != null && !service.get().finalized && System.currentTimeMillis() < end) {
			if (view.bytesDone > 0) {
				midway.run();
				midway = null;
			} else if (!shadowOf(Looper.getMainLooper()).isIdle()) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			} else {
				ShadowSystemClock.advanceBy(Duration.ofMillis(1));
				Thread.sleep(1);
			}
		}
		// Second phase drains the looper in 100 ms steps until finalized, within the same 120
		// second deadline.
		while (!service.get().finalized && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		// Entering and leaving the service's monitor waits for finalizeExecution to leave its
		// synchronized block, so the final idle runs the outcome post.
		synchronized (service.get()) {
			// finalizeExecution sets finalized under this lock before it posts the outcome notification.
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The extras another app (or a script) gives the transfer screen, for the saved connection. */
	private Intent scripted(String command) {
		Intent intent = new Intent(app, SMBTransferActivity.class);
		// Names the saved connection and the command; each test adds the file and folder extras
		// that its command needs.
		intent.putExtra("ta_options", "ta_copy_extra");
		intent.putExtra("smb_url", "alias://dxfer");
		intent.putExtra("command_type", command);
		return intent;
	}

	private static String info(SMBTransferActivity activity) {
		return ((TextView) activity.findViewById(R.id.progress_info)).getText().toString();
	}

	@Test
	public void downloadsTwoFilesByteForByte() throws Exception {
		// a is 70000 and b 1234 bytes, so the expected TRANSFERSIZE is 71234 for a count of 2.
		byte[] a = bytes(70000, 1), b = bytes(1234, 2);
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "a.bin").toPath(), a);
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "b.bin").toPath(), b);
		// The SMB browser's selection (entries as smbj lists them) and the device folder, kept in
		// the registry under the connection as the browsers keep them; then its download button's intent.
		ConnectionSettings connection = new ConnectionSettings();
		connection.load(app.getSharedPreferences("andsmb", Context.MODE_PRIVATE));
		// The remote list is keyed by REMOTE_FILE_SYSTEM_CLASS and stored under the connection's
		// signature, the shape the browsers leave in the registry.
		java.util.HashMap lists = new java.util.HashMap();
		lists.put(ActionRegistry.REMOTE_FILE_SYSTEM_CLASS, new java.util.ArrayList(java.util.Arrays.asList(
				new RemoteFile(PREFIX + "a.bin", PREFIX + "a.bin", 0L, a.length, 0, null),
				new RemoteFile(PREFIX + "b.bin", PREFIX + "b.bin", 0L, b.length, 0, null))));
		ActionRegistry.getInstance().listsBySignature.put(ActionRegistry.signatureOf(connection), lists);
		// The target folder is registered as the local file system item for the same connection.
		ActionRegistry.getInstance().put(ActionRegistry.LOCAL_FILE_SYSTEM_CLASS, new DocumentFileItem(local), connection);
		Intent intent = new Intent(app, SMBTransferActivity.class);
		intent.putExtra("filesystemimplsrc", ActionRegistry.REMOTE_FILE_SYSTEM_CLASS);
		intent.putExtra("filesystemimpltarget", ActionRegistry.LOCAL_FILE_SYSTEM_CLASS);
		intent.putExtra("transfercontrollerimpl", ActionRegistry.DOWNLOAD_TRANSFER_CLASS);
		intent.putExtra("autocloseconnection", "false");
		SMBTransferActivity screen = open(SMBTransferActivity.class, intent);
		serve(screen, null);
		assertArrayEquals(a, Files.readAllBytes(new File(local, PREFIX + "a.bin").toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(local, PREFIX + "b.bin").toPath()));
		assertEquals(app.getString(R.string.progress_bar_download_title_label), screen.getTitle().toString());
		assertEquals(java.text.MessageFormat.format(app.getString(R.string.progress_bar_download_done_label), 2), info(screen));
		// progress_select finishes the screen with the summary extras: status, count and summed
		// size.
		screen.findViewById(R.id.progress_select).performClick();
		Intent result = shadowOf(screen).getResultIntent();
		assertTrue(screen.isFinishing());
		assertEquals("COMPLETED", result.getStringExtra("TRANSFERSTATUS"));
		assertEquals("2", result.getStringExtra("TRANSFERAMOUNT"));
		assertEquals(String.valueOf(a.length + b.length), result.getStringExtra("TRANSFERSIZE"));
	}

	@Test
	public void uploadsTwoDeviceFiles() throws Exception {
		byte[] a = bytes(50000, 3), b = bytes(10, 4);
		File fa = new File(local, PREFIX + "up1.bin"), fb = new File(local, PREFIX + "up2.bin");
		Files.write(fa.toPath(), a);
		Files.write(fb.toPath(), b);
		Intent intent = scripted("upload");
		// Uploads into the share's root; the device files are given as numbered extras local_file1
		// and local_file2.
		intent.putExtra("remote_folder", "/");
		intent.putExtra("local_file1", fa.getAbsolutePath());
		intent.putExtra("local_file2", fb.getAbsolutePath());
		SMBTransferActivity screen = open(SMBTransferActivity.class, intent);
		serve(screen, null);
		assertArrayEquals(a, Files.readAllBytes(new File(SambaTestServer.SHARE_DIR, fa.getName()).toPath()));
		assertArrayEquals(b, Files.readAllBytes(new File(SambaTestServer.SHARE_DIR, fb.getName()).toPath()));
		assertEquals(java.text.MessageFormat.format(app.getString(R.string.progress_bar_upload_done_label), 2), info(screen));
	}

	/** Shares the stream to the app as another app does, picks the saved connection and OK, and runs the upload. */
	private void share(android.net.Uri stream) throws Exception {
		// ACTION_SEND with EXTRA_STREAM is aimed at the pick screen, which first asks which saved
		// connection to use.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setClass(app, PickSMBTransferActivity.class);
		intent.setType("application/octet-stream");
		intent.putExtra(Intent.EXTRA_STREAM, stream);
		SMBTransferActivity screen = open(PickSMBTransferActivity.class, intent);
		android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowAlertDialog.getLatestDialog();
		assertEquals(app.getString(R.string.settings_server_list_prompt), shadowOf(dialog).getTitle().toString());
		// dxfer must be among the offered items; on failure the message lists them.
		int index = java.util.Arrays.asList(shadowOf(dialog).getItems()).indexOf("dxfer");
		assertTrue(java.util.Arrays.toString(shadowOf(dialog).getItems()), index >= 0);
		shadowOf(dialog).clickOnItem(index);
		dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the choice be applied before selectedAlias is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("alias://dxfer", ((PickSMBTransferActivity) screen).selectedAlias);
		serve(screen, null);
		// A single shared file gives an upload count of 1.
		assertEquals(java.text.MessageFormat.format(app.getString(R.string.progress_bar_upload_done_label), 1), info(screen));
	}

	@Test
	public void sharedFileLandsInTheChosenConnection() throws Exception {
		byte[] a = bytes(4000, 5);
		File fa = new File(local, PREFIX + "shared.bin");
		Files.write(fa.toPath(), a);
		share(android.net.Uri.fromFile(fa));
		assertArrayEquals(a, Files.readAllBytes(new File(SambaTestServer.SHARE_DIR, fa.getName()).toPath()));
	}

	@Test
	public void sharedContentUriLandsUnderItsOwnName() throws Exception {
		byte[] a = bytes(25000, 9);
		// A file name with a space, in a subfolder of the cache directory and served through the
		// FileProvider; the share must receive it under this same name.
		File fa = new File(app.getCacheDir(), "otherapp/" + PREFIX + "scan 2.png");
		fa.getParentFile().mkdirs();
		Files.write(fa.toPath(), a);
		// FileProvider keeps each authority's roots in a static cache, which may still hold an earlier test's data folder.
		java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
		// The cached roots are cleared through reflection before the content URI is built.
		roots.setAccessible(true);
		((java.util.Map) roots.get(null)).clear();
		share(androidx.core.content.FileProvider.getUriForFile(app, "alretor.andsmb.fileprovider", fa));
		assertArrayEquals(a, Files.readAllBytes(new File(SambaTestServer.SHARE_DIR, fa.getName()).toPath()));
	}

	@Test
	public void cancelMidwayIsShownOnScreenAndInTheNotification() throws Exception {
		// 40 MiB, so the run is still moving bytes when the midway cancel comes; the local copy
		// must then be shorter.
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "big.bin").toPath(), bytes(40 * 1024 * 1024, 6));
		Intent intent = scripted("download");
		intent.putExtra("local_folder", local.getAbsolutePath());
		intent.putExtra("remote_file1", PREFIX + "big.bin");
		final SMBTransferActivity screen = open(SMBTransferActivity.class, intent);
		serve(screen, new Runnable() {
			@Override
			public void run() {
				screen.findViewById(R.id.progress_cancel).performClick();
			}
		});
		String cancelled = app.getString(R.string.progress_bar_download_cancelled_label);
		assertEquals(cancelled, info(screen));
		android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification under DEFAULT_ID must show the same cancelled label as the screen.
		assertEquals(cancelled, shadowOf(nm).getNotification(TransferForegroundService.DEFAULT_ID).extras.getCharSequence(android.app.Notification.EXTRA_TEXT).toString());
		assertTrue(new File(local, PREFIX + "big.bin").length() < 40 * 1024 * 1024);
	}

	@Test
	public void aStartDuringARunIsStoppedWithTheRun() throws Exception {
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "big3.bin").toPath(), bytes(40 * 1024 * 1024, 9));
		Intent intent = scripted("download");
		intent.putExtra("local_folder", local.getAbsolutePath());
		intent.putExtra("remote_file1", PREFIX + "big3.bin");
		SMBTransferActivity screen = open(SMBTransferActivity.class, intent);
		// peek leaves the started intent queued for serve() to take; midway, the same intent is
		// sent again with start id 2.
		final Intent started = shadowOf(app).peekNextStartedService();
		serve(screen, new Runnable() {
			@Override
			public void run() {
				service.get().onStartCommand(started, 0, 2);
			}
		});
		// The second start leaves the run alone: the file arrives at full size, and the service
		// stops itself with id 2, the later start.
		assertEquals(40 * 1024 * 1024, new File(local, PREFIX + "big3.bin").length());
		assertEquals(2, shadowOf(service.get()).getStopSelfId());
	}

	@Test
	public void vanishedRemoteFileEndsWithTheFailedLabel() throws Exception {
		Intent intent = scripted("download");
		intent.putExtra("local_folder", local.getAbsolutePath());
		// No file with this name is written, so the run must fail.
		intent.putExtra("remote_file1", PREFIX + "gone.bin");
		SMBTransferActivity screen = open(SMBTransferActivity.class, intent);
		serve(screen, null);
		String failed = app.getString(R.string.progress_bar_download_failed_label);
		// Compares only the failed label's text before its first placeholder, then checks that the
		// file name appears in the message.
		assertTrue(info(screen), info(screen).startsWith(failed.substring(0, failed.indexOf('{'))));
		assertTrue(info(screen), info(screen).contains(PREFIX + "gone.bin"));
		screen.findViewById(R.id.progress_select).performClick();
		assertEquals("FAILED", shadowOf(screen).getResultIntent().getStringExtra("TRANSFERSTATUS"));
	}

	@Test
	public void closeUiReturnsTheResultsWhenTheRunEnds() throws Exception {
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "c.bin").toPath(), bytes(100, 7));
		Intent intent = scripted("download");
		// close_ui makes the screen finish by itself when the run ends, with no button press.
		intent.putExtra("close_ui", "true");
		intent.putExtra("local_folder", local.getAbsolutePath());
		intent.putExtra("remote_file1", PREFIX + "c.bin");
		SMBTransferActivity screen = open(SMBTransferActivity.class, intent);
		serve(screen, null);
		assertTrue(screen.isFinishing());
		assertEquals("COMPLETED", shadowOf(screen).getResultIntent().getStringExtra("TRANSFERSTATUS"));
		assertEquals("100", shadowOf(screen).getResultIntent().getStringExtra("TRANSFERSIZE"));
	}

	@Test
	public void leavingTheScreenMidwayCancelsTheTransfer() throws Exception {
		Files.write(new File(SambaTestServer.SHARE_DIR, PREFIX + "big2.bin").toPath(), bytes(40 * 1024 * 1024, 8));
		Intent intent = scripted("download");
		intent.putExtra("local_folder", local.getAbsolutePath());
		intent.putExtra("remote_file1", PREFIX + "big2.bin");
		final SMBTransferActivity screen = open(SMBTransferActivity.class, intent);
		serve(screen, new Runnable() {
			@Override
			public void run() {
				// The screen is paused, stopped and destroyed midway; the run must end cancelled
				// and leave a short file.
				controller.pause().stop().destroy();
				// The closed screen no longer gets the service's progress at once, as unbinding calls
				// no onServiceDisconnected on a device: only the service's own coordinator listens.
				assertEquals(List.of(service.get().transferCoordinator), List.copyOf(service.get().transferCoordinator.listeners));
			}
		});
		assertTrue(service.get().lastOutcome.cancelled);
		assertTrue(new File(local, PREFIX + "big2.bin").length() < 40 * 1024 * 1024);
	}

	@Test
	public void streamModeUsesTheProgressLayout() {
		// streamfile switches to the stream layout, which has no progress_view; these checks need
		// no service run.
		Intent intent = scripted("download");
		intent.putExtra("streamfile", "true");
		intent.putExtra("remote_file1", PREFIX + "song.mp3");
		SMBTransferActivity screen = open(SMBTransferActivity.class, intent);
		assertEquals(null, screen.findViewById(R.id.progress_view));
		assertEquals(app.getString(R.string.stream_title_label), screen.getTitle().toString());
		assertEquals(app.getString(R.string.stream_pause_label), ((TextView) screen.findViewById(R.id.progress_select)).getText().toString());
	}
}
