/*
 * Runs folder synchronizations for one or more saved connection aliases and reports progress to
 * registered listeners and to a home-screen widget through broadcasts. handleCommand reads the
 * intent, picks the aliases, and calls initSync for each one. initSync checks the network, power
 * and schedule conditions and then calls startTransfer. startTransfer opens a second connection
 * and hands both sides to performSync, which compares the folders, may wait for a user answer,
 * runs the copies through runTransfers and stores the last-sync time. The per-run fields
 * (currentIntent, scheduled, anonymous, reports, syncParams, transferController) are reset or set
 * by handleCommand and read by the later steps, so the steps must run in that order on one thread;
 * execute drives the whole path synchronously for a caller.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

import alretor.andsmb.R;
import alretor.andsmb.widget.SyncMediumAppWidgetProvider;
import alretor.transfer.client.filechooser.local.LocalTFileSystem;
import alretor.transfer.client.smb.SMBTransfer;

public class SyncService extends TransferServiceBase {

	public static final int UNSET = 0;
	private static final String TAG = "unnamed.SyncService";
	private static final String ACTION_SYNC_STARTED = "alretor.andsmb.SyncService.action.SYNC_STARTED";
	private static final String ACTION_SYNC_STOPPED = "alretor.andsmb.SyncService.action.SYNC_STOPPED";
	private static final String ACTION_SYNC_FAILED = "alretor.andsmb.SyncService.action.SYNC_FAILED";
	private static final String EXTRA_SMB_URL = "smb_url";

	/**
	 * Listeners get every SyncEvent through notifyListeners. The copy-on-write list lets execute
	 * add and remove its listener while another thread may be iterating over the list.
	 */
	public final CopyOnWriteArrayList listeners3 = new CopyOnWriteArrayList();
	/**
	 * Set at the start of handleCommand and read again by startTransfer to build the remote
	 * connection, so startTransfer depends on handleCommand having run first.
	 */
	public Intent currentIntent = null;
	/**
	 * Collects the FileSelection of each alias in a multi-alias run. In a single-alias run it is
	 * filled only when the notification report extra is "true"; otherwise it stays null.
	 */
	public ArrayList reports = null;
	/**
	 * True for a scheduler-triggered run. initSync then honours each alias's schedule, and
	 * handleCommand does not send the started broadcast itself.
	 */
	public boolean scheduled = false;
	/**
	 * Holds only the sync report setting under "smb.sync.report" and stays null when that setting
	 * is empty; it is passed along with most SyncEvents.
	 */
	public HashMap syncParams = null;
	public TransferCallback transferListener = null;
	/**
	 * Volatile because cancelActiveTransfer may read it from another thread while runTransfers
	 * sets it on the worker thread.
	 */
	public volatile Cancelable transferController;
	/**
	 * Raw value of the "syncnotificationreport" extra, stored by onStartCommand and checked in
	 * handleCommand's single-alias branch.
	 */
	public String notificationReport = null;

	public SyncService(ForegroundHost host) {
		super(host);
	}

	/**
	 * Start of the schedule slot that contains {@code time}, shifted by {@code offset} hours
	 * and converted from local time to UTC.
	 */
	public static long nextSlotTime(long time, long interval, long offset) {
		// The offset is given in hours and reduced modulo the interval, so with a daily interval
		// an offset of 26 becomes 2 hours (7,200,000 ms).
		long offsetMillis = offset * 3600000L % interval;
		long slot = time - time % interval + offsetMillis;
		Calendar calendar = Calendar.getInstance();
		int zoneOffset = calendar.get(Calendar.ZONE_OFFSET);
		// The zone and DST offsets come from the current time, not from the given time. Example:
		// daily interval, offset 2, zone UTC+1 without DST gives the epoch day start plus
		// 7,200,000 minus 3,600,000, which is 01:00 UTC or 02:00 local. The result can be later
		// than the given time when the offset is large.
		return slot - (calendar.get(Calendar.DST_OFFSET) + zoneOffset);
	}

	@Override
	public final void onCreate() {
		super.onCreate();
	}

	@Override
	public final void onStartCommand(Intent intent) {
		String schedule = intent.getStringExtra("syncschedule");
		boolean forcedSchedule = schedule == null || !schedule.equalsIgnoreCase("true");
		// The field is kept for handleCommand; the two booleans computed here are not read later.
		notificationReport = intent.getStringExtra("syncnotificationreport");
		boolean forcedAlias = notificationReport == null || !notificationReport.equalsIgnoreCase("true");
		super.onStartCommand(intent);
	}

	@Override
	public final void handleCommand(Intent intent) {
		Log.i(TAG, "processWakefulWork started on (" + this + ")");

		try {
			// Later steps read currentIntent, so it has to be set before loadSettings and the
			// connection setup.
			currentIntent = intent;
			loadSettings(intent);
			// Removes any notification left from a previous foreground run before the new run
			// starts.
			if (foregroundId > 0) {
				androidx.core.app.NotificationManagerCompat.from(service).cancel(foregroundId);
			}

			// The callback created here is reused by performSync and runTransfers, which point it
			// at the current mirror and selection.
			connection = createConnection(intent, settings);
			connection.addListener(transferListener = new TransferCallback(this));
			// These fields persist between commands, so they are cleared here; otherwise a forced
			// or scheduled flag from an earlier run would leak into this one.
			scheduled = false;
			anonymous = false;
			reports = null;
			syncParams = null;
			String report = settings.syncReport;
			if (report != null && report.length() > 0) {
				syncParams = new HashMap();
				syncParams.put("smb.sync.report", report);
			}

			String syncAll = intent.getStringExtra("syncall");
			String syncSchedule = intent.getStringExtra("syncschedule");
			String syncForced = intent.getStringExtra("syncforced");
			String smbUrl = intent.getStringExtra(EXTRA_SMB_URL);
			List aliases = null;
			// "syncall" picks every configured alias; "syncschedule" below replaces that list with
			// the scheduled aliases and wins when both extras are set.
			if (syncAll != null && syncAll.equalsIgnoreCase("true")) {
				aliases = settings.syncAliases;
			}

			if (syncSchedule != null && syncSchedule.equalsIgnoreCase("true")) {
				scheduled = true;
				SharedPreferences prefs = service.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
				aliases = settings.loadScheduledAliases(prefs, service, false);
			}

			// A forced run sets anonymous, and initSync then skips its power-connected check for
			// this run.
			if (syncForced != null && syncForced.equalsIgnoreCase("true")) {
				anonymous = true;
			}

			String alias;
			if (smbUrl != null && smbUrl.startsWith("alias://")) {
				alias = smbUrl.substring("alias://".length(), smbUrl.length());
			} else {
				alias = null;
			}

			ServiceState transferEvent = state;
			// An empty alias list does nothing at all: no broadcast, no per-alias work, and no
			// summary event with code 10.
			if (aliases != null) {
				if (aliases.size() > 0) {
					ListIterator iterator = aliases.listIterator();
					reports = new java.util.ArrayList();

					while (true) {
						// When the list is exhausted, the summary SyncEvent with code 10 carries
						// every collected report.
						if (!iterator.hasNext()) {
							notifyListeners(new SyncEvent(10, reports, transferEvent, syncParams));
							break;
						}

						String aliasName = null;

						try {
							aliasName = (String) iterator.next();
							// Scheduled runs send the started broadcast from initSync, and only
							// for aliases whose schedule actually fires.
							if (!scheduled) {
								this.sendSyncBroadcast(this.service, ACTION_SYNC_STARTED, null, aliasName);
							}

							// A selection with a non-null rootPath is still stored in reports but
							// is announced with the failed action.
							FileSelection fileSelection = this.initSync(aliasName, this.scheduled);
							if (fileSelection != null) {
								reports.add(fileSelection);
								String actionName = ACTION_SYNC_STOPPED;
								java.util.ArrayList selectionList = new java.util.ArrayList();
								selectionList.add(fileSelection);
								if (fileSelection.rootPath != null) {
									actionName = ACTION_SYNC_FAILED;
								}

								this.sendSyncBroadcast(this.service, actionName, selectionList, aliasName);
							} else if (!this.scheduled) {
								this.sendSyncBroadcast(this.service, ACTION_SYNC_FAILED, null, aliasName);
							}
						} catch (Exception exc) {
							Log.e(TAG, exc.getMessage(), exc);
							this.notifyListeners(new SyncEvent(exc.toString()));
							exc.getMessage();
							this.sendSyncBroadcast(this.service, ACTION_SYNC_FAILED, null, aliasName);
						}
					}
				}
			} else {
				// The single-alias path always sends the started broadcast first, even when the
				// alias is null.
				try {
					this.sendSyncBroadcast(this.service, ACTION_SYNC_STARTED, null, alias);
					FileSelection fileSelection = this.initSync(alias, this.scheduled);
					java.util.ArrayList selectionList = new java.util.ArrayList();
					String actionName = ACTION_SYNC_FAILED;
					if (fileSelection != null) {
						selectionList.add(fileSelection);
						if (fileSelection.rootPath == null) {
							actionName = ACTION_SYNC_STOPPED;
						} else {
							actionName = ACTION_SYNC_FAILED;
						}
					}

					this.notifyListeners(new SyncEvent(9, selectionList, transferEvent, syncParams));
					// reports is filled here only on request, because closeSyncService and
					// listeners may read it.
					if (this.notificationReport != null && this.notificationReport.equalsIgnoreCase("true")) {
						reports = selectionList;
					}

					this.sendSyncBroadcast(this.service, actionName, selectionList, alias);
				} catch (Exception exc) {
					Log.e(TAG, exc.getMessage(), exc);
					this.notifyListeners(new SyncEvent(exc.toString()));
					exc.getMessage();
					this.sendSyncBroadcast(this.service, ACTION_SYNC_FAILED, null, alias);
				}
			}
		} finally {
			// Runs even when an exception escapes, so listeners always receive the closing event
			// with code 0.
			closeSyncService();
		}

		Log.i(TAG, "processWakefulWork completed on (" + this + ")");
	}

	/**
	 * Returns null when the alias, its directories or its local folder are missing, or when a
	 * condition or schedule blocks the sync. Otherwise it returns the selection from
	 * startTransfer. The syncType marker appends "_SCHEDULED" for scheduler runs.
	 */
	public final FileSelection initSync(String alias, boolean scheduled) throws Exception {
		FileSelection selection = null;
		if (alias != null && alias.length() > 0) {
			ConnectionSettings connectionSettings = new ConnectionSettings();

			Context context = service;
			connectionSettings.load(context.getSharedPreferences("andsmb", Context.MODE_PRIVATE), alias);
			String syncType = "SYNC";
			String scheduleFlag = "";
			if (scheduled) {
				scheduleFlag = "_SCHEDULED";
			}

			syncType = syncType + scheduleFlag;
			connectionSettings.syncType = syncType;

			String localPath = connectionSettings.syncLocalDir;
			String remotePath = connectionSettings.syncRemoteDir;
			// Both the local and the remote directory must be non-empty; an alias without them is
			// treated as having no sync configured.
			if (localPath != null && localPath.length() > 0 && remotePath != null && remotePath.length() > 0) {
				StringBuilder message = new StringBuilder();
				message.append("Init sync for ");
				message.append(connectionSettings.alias);
				message.append(" (");
				message.append(connectionSettings.syncMode);
				message.append(")");
				message.append(scheduled ? " [scheduler]" : "");
				String logMessage = message.toString();
				Log.i(TAG, logMessage);

				DocumentFileItem localRoot = LocalTFileSystem.createFromPath(localPath, context, null, null);
				if (localRoot.exists()) {
					RemoteFile remoteRoot = new RemoteFile(remotePath, remotePath, -1L, -1L, 1, null);
					// The root directory always ends with a slash, so "/share/docs" becomes
					// "/share/docs/".
					remoteRoot.rootDir = remotePath.endsWith("/") ? remotePath : remotePath + "/";
					String networkSetting = connectionSettings.networkCondition;
					String powerSetting = connectionSettings.syncPower;
					String onlineSetting = connectionSettings.syncOnline;
					// An online setting of "online" only logs a failure. Control then falls
					// through to return the still-null selection without notifying listeners.
					if ("online".equals(onlineSetting)) {
						Log.e(TAG, "Init sync failed for " + connectionSettings.alias + " (" + connectionSettings.syncMode + ") " + onlineSetting);
					} else {
						if ("wifi".equals(networkSetting)) {
							boolean debugBuild = DebugLog.debugMode;
							boolean isWifi = false;
							try {
								NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
								if (activeNetwork != null) {
									// Both Wi-Fi and WiMAX count as Wi-Fi. A failed lookup leaves
									// isWifi false, which blocks the sync.
									isWifi = activeNetwork.getType() == ConnectivityManager.TYPE_WIFI || activeNetwork.getType() == ConnectivityManager.TYPE_WIMAX;
								}
							} catch (Exception exc) {
								Log.e(TAG, exc.getMessage(), exc);
							}

							if (!isWifi) {
								String networkMessage = "Init sync failed for " + connectionSettings.alias + " (" + connectionSettings.syncMode + ") " + networkSetting + " network not available";
								Log.e(TAG, networkMessage);
								String errorMessage = context.getString(R.string.sync_settings_wifi_error);
								SyncEvent wifiEvent = new SyncEvent(errorMessage);
								this.notifyListeners(wifiEvent);
								return null;
							}
						}

						// Forced runs bypass this check. The power condition is tested after the
						// network condition, so a run that fails both reports only the network
						// error.
						if (!this.anonymous && "powerconnected".equals(powerSetting)) {
							boolean debugBuild = DebugLog.debugMode;
							boolean charging = false;

							try {
								IntentFilter batteryFilter = new IntentFilter("android.intent.action.BATTERY_CHANGED");
								// Passing a null receiver returns the last sticky battery intent
								// without registering anything. Status values 2 and 5 are the
								// platform's charging and full states.
								Intent batteryStatus = context.registerReceiver(null, batteryFilter, 2);
								if (batteryStatus != null) {
									int status = batteryStatus.getIntExtra("status", -1);
									if (status == 2 || status == 5) {
										charging = true;
									}
								}
							} catch (Exception exc) {
								Log.e(TAG, exc.getMessage(), exc);
							}

							if (!charging) {
								String powerMessage = "Init sync failed for " + connectionSettings.alias + " (" + connectionSettings.syncMode + ") " + powerSetting + " power not connected";
								Log.e(TAG, powerMessage);
								String powerError = context.getString(R.string.sync_settings_charging_error);
								SyncEvent powerEvent = new SyncEvent(powerError);
								this.notifyListeners(powerEvent);
								return null;
							}
						}

						// A manual run starts at once; only scheduled runs consult the schedule,
						// lastSync and offset.
						if (!scheduled) {
							selection = this.startTransfer(localRoot, remoteRoot, connectionSettings);
						} else {
							String syncSchedule = connectionSettings.syncSchedule;
							// An empty schedule or "none" means the alias is never synced by the
							// scheduler.
							if (syncSchedule != null && syncSchedule.length() > 0 && !syncSchedule.equals("none")) {
								long lastSync = -1L;
								String lastSyncText = connectionSettings.lastSync;
								if (lastSyncText != null) {
									try {
										lastSync = Long.parseLong(lastSyncText);
									} catch (NumberFormatException e) {
										lastSync = -1L;
									}
								}

								// A missing, unparsable or negative lastSync counts as 0, so an
								// alias that has never synced is due immediately in elapsed mode.
								if (lastSync < 0L) {
									lastSync = 0L;
								}

								long interval = ConnectionSettings.scheduleInterval(syncSchedule);
								if (interval <= 0L) {
									StringBuilder invalidBuilder = new StringBuilder();
									invalidBuilder.append("Invalid sync schedule (");
									invalidBuilder.append(syncSchedule);
									invalidBuilder.append(") for ");
									invalidBuilder.append(connectionSettings.alias);
									String invalidMessage = invalidBuilder.toString();
									Log.i(TAG, invalidMessage);
								} else {
									long now = System.currentTimeMillis();
									SimpleDateFormat formatter = new SimpleDateFormat("EEE MMM dd yyyy HH:mm:ss Z", Locale.US);
									String offsetText = connectionSettings.syncInterval;
									long offset = -1L;
									if (offsetText != null) {
										try {
											offset = Long.parseLong(offsetText);
										} catch (NumberFormatException e) {
											offset = -1L;
										}
									}

									// A missing or negative offset becomes -1, which selects
									// elapsed-time mode; an offset of 0 or more selects slot mode.
									if (offset < 0L) {
										offset = -1L;
									}

									int offsetSign = Long.compare(offset, 0L);
									if (offsetSign >= 0) {
										StringBuilder nextSlotMessage = new StringBuilder();
										nextSlotMessage.append("Sync#2 previous slot: ");
										long nextSlot = nextSlotTime(now, interval, offset);
										nextSlotMessage.append(formatter.format(Long.valueOf(nextSlot)));
										Log.i(TAG, nextSlotMessage.toString());
									} else {
										StringBuilder elapsedMessage = new StringBuilder();
										elapsedMessage.append("Sync#1 time elapsed: ");
										elapsedMessage.append((now - lastSync) / 1000L);
										elapsedMessage.append(" seconds");
										Log.i(TAG, elapsedMessage.toString());
									}

									interval = ConnectionSettings.scheduleInterval(syncSchedule);
									boolean runSync = false;
									if (interval > 0L) {
										// Slot mode runs once per slot. For example, with a daily
										// schedule, offset 2, the slot at 02:00, now at 09:00 and
										// lastSync yesterday, it runs; the saved lastSync of 09:00
										// then exceeds the slot, so the alias is skipped until the
										// next day's slot.
										if (offsetSign >= 0) {
											long slot = nextSlotTime(now, interval, offset);
											if (slot < now && lastSync < slot) {
												runSync = true;
											}
										} else if (now - lastSync >= interval) {
											runSync = true;
										}
									}

									if (runSync) {
										StringBuilder triggerBuilder = new StringBuilder();
										triggerBuilder.append("Trigger sync schedule (");
										triggerBuilder.append(syncSchedule);
										triggerBuilder.append(" with offset ");
										triggerBuilder.append(offset);
										triggerBuilder.append(") for ");
										triggerBuilder.append(connectionSettings.alias);
										triggerBuilder.append(". Previous was on ");
										triggerBuilder.append(formatter.format(new Date(lastSync)));
										String scheduleInfo = triggerBuilder.toString();
										Log.i(TAG, scheduleInfo);
										if (this.reports != null) {
											this.reports.size();
										}

										// The started broadcast is sent only when the schedule
										// fires, to pair with handleCommand skipping it for
										// scheduled runs.
										this.sendSyncBroadcast(context, ACTION_SYNC_STARTED, null, alias);
										selection = this.startTransfer(localRoot, remoteRoot, connectionSettings);
									} else {
										StringBuilder skipBuilder = new StringBuilder();
										skipBuilder.append("Skip sync schedule (");
										skipBuilder.append(syncSchedule);
										skipBuilder.append(" with offset ");
										skipBuilder.append(offset);
										skipBuilder.append(") for ");
										skipBuilder.append(connectionSettings.alias);
										skipBuilder.append(". Previous was on ");
										skipBuilder.append(formatter.format(new Date(lastSync)));
										String skipInfo = skipBuilder.toString();
										Log.i(TAG, skipInfo);
									}
								}
							} else {
								StringBuilder noScheduleBuilder = new StringBuilder();
								noScheduleBuilder.append("No sync schedule for ");
								noScheduleBuilder.append(connectionSettings.alias);
								String noScheduleInfo = noScheduleBuilder.toString();
								Log.i(TAG, noScheduleInfo);
							}
						}
					}

					return selection;
				} else {
					StringBuilder local = new StringBuilder();
					local.append("Init sync failed for ");
					local.append(connectionSettings.alias);
					local.append(" (");
					local.append(connectionSettings.syncMode);
					local.append(")");
					local.append(" ");
					String syncTarget = localRoot.getPath();
					local.append(syncTarget);
					local.append(" not found");
					String localNotFound = local.toString();
					Log.e(TAG, localNotFound);
					return null;
				}
			} else {
				StringBuilder message = new StringBuilder();
				message.append("No sync for ");
				message.append(connectionSettings.alias);
				String noSyncInfo = message.toString();
				Log.i(TAG, noSyncInfo);
				return null;
			}
		} else {
			Log.i(TAG, "No sync alias");
			return null;
		}
	}

	public final FileSelection startTransfer(DocumentFileItem localFolder, RemoteFile remoteFolder, ConnectionSettings settings) throws Exception {
		FileSystem conn = null;

		FileSelection selection;
		try {
			String subfolders = settings.includeDirectories;
			String delete = settings.discrepancies;
			boolean includeSubfolders = subfolders != null && subfolders.equalsIgnoreCase("true");
			boolean deleteExtra = delete != null && delete.equalsIgnoreCase("true");
			// Any mode other than "mirrorlocal", including null and "mirrorremote", gives mode 1.
			int syncMode = 1;
			String modeValue = settings.syncMode;
			if (modeValue != null) {
				if (modeValue.equals("mirrorlocal")) {
					syncMode = 0;
				} else {
					modeValue.equals("mirrorremote");
				}
			}

			// Null, "namesize" and unknown values all give compare mode 1; "namesizedate" gives 2
			// and "namesizedatenewest" gives 3.
			int compareMode = 1;
			String compare = settings.syncCompare;
			if (compare != null && !compare.equals("namesize")) {
				if (compare.equals("namesizedate")) {
					compareMode = 2;
				} else if (compare.equals("namesizedatenewest")) {
					compareMode = 3;
				} else {
					compareMode = 1;
				}
			}

			// This connection becomes the remote side, while the connection field opened in
			// handleCommand is passed as the local side.
			conn = createSmbConnection(currentIntent, settings);
			SyncCoordinator localFilter = null;
			SyncCoordinator remoteFilter = null;
			// Only the filter list matching the mode is built, and it is copied into a new list,
			// so each sync works on its own filter list.
			if (syncMode == 0) {
				localFilter = new SyncCoordinator(3);
				java.util.ArrayList locals = new java.util.ArrayList();
				locals.addAll(settings.localFilters);
				localFilter.state = locals;
			} else if (syncMode == 1) {
				remoteFilter = new SyncCoordinator(3);
				java.util.ArrayList remotes = new java.util.ArrayList();
				remotes.addAll(settings.remoteFilters);
				remoteFilter.state = remotes;
			}

			selection = performSync(connection, localFolder, conn, remoteFolder, syncMode, includeSubfolders, deleteExtra, compareMode, localFilter, remoteFilter, settings.alias, settings);
		} finally {
			// The remote connection is closed whether or not performSync throws.
			disconnect(conn, true);
		}

		return selection;
	}

	public final void cancelActiveTransfer() {
		// The volatile field is read once, so a concurrent reset to null between the check and the
		// cancel has no effect.
		Cancelable controller = transferController;
		if (controller != null) {
			// On the main thread the cancel is handed to a new named thread, so a blocking cancel
			// does not run on the main thread.
			if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
				(new Thread(new HttpWorker(null, controller, 18, false), "andsmb-modern-sync-cancel")).start();
			} else {
				// Throwable is caught so that a failing cancel is only logged and never reaches
				// the caller.
				try {
					controller.cancel();
				} catch (Throwable cancel) {
					Log.e(TAG, "Unable to cancel active sync transfer controller", cancel);
				}
			}
		}
	}

	public final void closeSyncService() {
		DebugLog.debug(TAG, "closeSyncService: notifying destroy for " + this);

		// Only notifies listeners with code 0; stopping the service is left to whoever owns the
		// foreground service.
		this.notifyListeners(new SyncEvent(0, null, null, state, null, syncParams));
		DebugLog.debug(TAG, "closeSyncService: parent stopSelf deferred to foreground owner.");
	}

	public final void saveLastSync(ConnectionSettings settings) {
		// Locks the service instance, the same lock held by performSync and runTransfers.
		synchronized (this) {
			long now = System.currentTimeMillis();
			SharedPreferences prefs = service.getSharedPreferences("andsmb", Context.MODE_PRIVATE);
			if (prefs != null) {
				// Reloads the stored entry for the alias first, so the write starts from the
				// persisted values and changes only the lastSync timestamp in epoch milliseconds.
				settings.load(prefs, settings.alias);
				settings.lastSync = String.valueOf(now);
				settings.save(prefs);
			}

			StringBuilder logMessage = new StringBuilder();
			logMessage.append("Last sync saved on: ");
			logMessage.append(new Date(now));
			logMessage.append(" for ");
			logMessage.append(settings.alias);
			logMessage.append(" (");
			logMessage.append(settings.syncMode);
			logMessage.append(")");
			Log.i(TAG, logMessage.toString());
		}

	}

	public final void runTransfers(FolderMirror mirror, FileSelection fileSelection) {
		// Called from performSync while it already holds this lock; the lock is reentrant, so this
		// works on the same thread.
		synchronized (this) {
			notifyListeners(new SyncEvent(3, mirror, fileSelection));
			int syncMode = mirror.syncMode;
			// Mode 1 calls applyLocalChanges and mode 0 calls applyRemoteChanges; other modes
			// apply nothing but still send events 3 and 4.
			if (syncMode == 1) {
				mirror.applyLocalChanges(fileSelection);
			} else if (syncMode == 0) {
				mirror.applyRemoteChanges(fileSelection);
			}

			this.notifyListeners(new SyncEvent(4, mirror, fileSelection));
			// A cancellation during the apply step skips all copies.
			if (mirror.cancelled) {
				return;
			} else {
				// Clears the last user answer before a transfer, so a stale answer is not taken as
				// the reply to a prompt during the transfer.
				state.action = -1;
				if (mirror.syncMode == 1) {
					// Mode 1 downloads the right-hand entries and mode 0 uploads the left-hand
					// targets; an empty list starts no transfer and sends no transfer events.
					if (fileSelection.rightEntries.size() > 0) {
						ConnectionSettings connectionSettings = mirror.remoteFolder.getRequest();
						Cancelable remoteTransfer = createSmbTransfer(ActionRegistry.DOWNLOAD_TRANSFER_CLASS, connectionSettings);
						((SMBTransfer) remoteTransfer).addTransferListener(transferListener);
						// The transfer runs on this thread, so the run ends (lastSync, reports, the
						// connection closed) only after it.
						((SMBTransfer) remoteTransfer).followLinks = false;
						// Kept for cancelActiveTransfer.
						transferController = remoteTransfer;

						ServiceState transferEvent = state;
						notifyListeners(new SyncEvent(7, mirror, fileSelection, transferEvent, remoteTransfer, syncParams));

						TransferServiceBase.prepareTransfer(remoteTransfer, mirror.localFolder, mirror.remoteFolder, mirror.remoteRoot, mirror.localRoot, fileSelection.rightEntries, "sync", null);

						ServiceState currentState = state;
						// A status of 0 means the state expects an answer, so the thread blocks in
						// waitForAction before sending the finished event.
						if (currentState.status == 0) {
							waitForAction(currentState);
						}

						transferEvent = state;
						this.notifyListeners(new SyncEvent(8, mirror, fileSelection, transferEvent, remoteTransfer, syncParams));
					}
				} else if (mirror.syncMode == 0 && fileSelection.leftTargets.size() > 0) {
					ConnectionSettings connectionSettings = mirror.remoteFolder.getRequest();
					Cancelable remoteTransfer = createSmbTransfer(ActionRegistry.UPLOAD_TRANSFER_CLASS, connectionSettings);
					((SMBTransfer) remoteTransfer).addTransferListener(transferListener);
					((SMBTransfer) remoteTransfer).followLinks = false;
					transferController = remoteTransfer;

					ServiceState transferEvent = state;
					notifyListeners(new SyncEvent(5, mirror, fileSelection, transferEvent, remoteTransfer, syncParams));

					TransferServiceBase.prepareSyncTransfer(remoteTransfer, mirror.localFolder, mirror.remoteFolder, mirror.remoteRoot, mirror.localRoot, fileSelection.leftTargets, "sync");

					ServiceState afterUI = state;
					if (afterUI.status == 0) {
						this.waitForAction(afterUI);
					}

					transferEvent = state;
					this.notifyListeners(new SyncEvent(6, mirror, fileSelection, transferEvent, remoteTransfer, syncParams));
				}
			}
		}
	}

	public final FileSelection performSync(FileSystem local, DocumentFileItem localFolder, FileSystem remote, RemoteFile remoteFolder, int syncMode, boolean syncSubfolders, boolean deleteExtra, int compareMode, SyncCoordinator localFilter, SyncCoordinator remoteFilter, String syncName, ConnectionSettings settings) throws Exception {
		FileSelection fileSelection = null;
		// Holds the instance lock for the whole compare-and-transfer step, so two syncs on one
		// service never overlap.
		synchronized (this) {
			FolderMirror mirror = new FolderMirror();
			mirror.cancelled = false;
			mirror.localFolder = local;
			mirror.remoteFolder = remote;
			mirror.localRoot = localFolder;
			mirror.remoteRoot = remoteFolder;
			mirror.syncMode = syncMode;
			mirror.deleteExtra = deleteExtra;
			mirror.syncSubfolders = syncSubfolders;
			mirror.compareMode = compareMode;
			mirror.localFilter = localFilter;
			mirror.remoteFilter = remoteFilter;
			mirror.context = service;
			mirror.lastName = syncName;
			fileSelection = new FileSelection();
			fileSelection.rootName = syncName;

			// The shared callback is pointed at this run's selection and mirror, so its progress
			// goes to the current alias.
			TransferCallback listener = transferListener;
			listener.selection = fileSelection;
			listener.mirror = mirror;
			if (remote != null) {
				remote.addListener(listener);
			}

			Handler handler = (Handler) state.handler;
			if (handler != null) {
				remote.setHandler(handler);
			}

			Context context = (Context) state.context;
			if (context != null) {
				remote.setContext(context);
			}

			this.notifyListeners(new SyncEvent(1, mirror, null));
			BuildInfoHelper.logMemoryUsage();
			// The folder comparison may take long; memory usage is logged before and after it.
			ScanResult result = mirror.computeStatus();
			BuildInfoHelper.logMemoryUsage();
			// A cancelled scan returns the named but otherwise empty selection and does not save
			// lastSync.
			if (mirror.cancelled) {
				return fileSelection;
			}

			fileSelection.rootFile = localFolder;
			fileSelection.config = remoteFolder;
			fileSelection.lastModified = result.remoteCount;
			fileSelection.totalSize = result.localCount;
			fileSelection.reset();
			// reset clears earlier contents before distribute sorts the scan entries into sides
			// according to the mode.
			fileSelection.distribute(syncMode, result.entries);

			// Clears the answer before event 2, because a listener may set a new answer in
			// response to that event.
			state.action = -1;
			this.notifyListeners(new SyncEvent(2, mirror, fileSelection, state, null, syncParams));

			ServiceState transferEvent = state;
			int currentState = transferEvent.status;
			// Statuses other than 0 or 1 run the transfers without asking. Statuses 0 and 1 wait
			// for a user answer first.
			if (currentState != 0 && currentState != 1) {
				this.runTransfers(mirror, fileSelection);
				this.saveLastSync(settings);
			} else {
				// The answer is read under the state's own lock, so a value set from another
				// thread is seen.
				this.waitForAction(transferEvent);
				int stateValue;
				ServiceState afterUI = this.state;
				synchronized (afterUI) {
					stateValue = afterUI.action;
				}

				// Answer 1 runs the transfers. Any other answer skips them, but lastSync is still
				// saved, so a declined sync counts as done for scheduling.
				if (stateValue == 1) {
					this.runTransfers(mirror, fileSelection);
					this.saveLastSync(settings);
				} else {
					ServiceState answerState = state;
					synchronized (answerState) {
						stateValue = answerState.action;
					}

					if (stateValue == 0) {
						this.saveLastSync(settings);
					} else {
						this.saveLastSync(settings);
					}
				}
			}
		}

		return fileSelection;
	}

	public final void sendSyncBroadcast(Context context, String action, java.util.ArrayList selection, String alias) {
		DebugLog.debug(TAG, "Send broadcast: ".concat(action));
		Intent intent = new Intent(action);
		// The intent names the widget provider class explicitly, so only that receiver gets it.
		intent.setClass(service, SyncMediumAppWidgetProvider.class);
		long now = System.currentTimeMillis();
		intent.putExtra("reportsdate", (new Date(now)).toLocaleString());
		// A non-empty selection is packed as reports under a class-wide lock. Otherwise only the
		// alias string is put under the same "reports" key, and a null alias adds nothing.
		if (selection != null && selection.size() > 0) {
			synchronized (SyncService.class) {
				ParcelUtil.putReports(intent, selection, true);
			}
		} else if (alias != null) {
			intent.putExtra("reports", alias);
		}

		context.sendBroadcast(intent);
	}

	public final void notifyListeners(SyncEvent event) {
		// Iterates over a snapshot, so listeners added or removed during a callback do not affect
		// this pass.
		java.util.Iterator iterator = listeners3.iterator();

		while (iterator.hasNext()) {
			SyncEventListener listener = (SyncEventListener) iterator.next();
			if (listener != null) {
				try {
					listener.onSyncEvent(event);
				} catch (RuntimeException e) {
					Log.w(TAG, "Sync listener callback failed; continuing", e);
				}
			}
		}

	}

	public final SyncResult2 execute(SyncRequest request) {
		// The facade listener records the result or message from the events so this call can
		// return it.
		FacadeListener listener = new FacadeListener(this);
		Intent intent = new Intent();
		intent.putExtras(new Bundle(request.extras));

		Log.i(TAG, "execute: facade start action=" + request.action + " source=" + request.source);
		// addIfAbsent keeps the same listener from being registered twice.
		listeners3.addIfAbsent(listener);

		try {
			// Both steps run on the calling thread, so this call blocks until every alias is done,
			// including any waits for user answers.
			this.onStartCommand(intent);
			this.handleCommand(intent);
			SyncResult2 result;
			// An explicit result comes first, then a message, then a default message.
			if (listener.result != null) {
				result = listener.result;
			} else if (listener.message != null) {
				result = SyncResult2.fromMessage(listener.message);
			} else {
				result = SyncResult2.fromMessage("Sync completed without an explicit synchronization result.");
			}

			StringBuilder resultMessage = new StringBuilder();
			resultMessage.append("execute: facade result success=");
			resultMessage.append(result.success);
			resultMessage.append(" cancelled=");
			resultMessage.append(result.cancelled);
			resultMessage.append(" timedOut=");
			resultMessage.append(result.timedOut);
			resultMessage.append(" message=");
			resultMessage.append(result.message);
			Log.i(TAG, resultMessage.toString());
			return result;
		} finally {
			// Always unregisters the listener and drops the transfer handle, so a later
			// cancelActiveTransfer does not reach a finished transfer.
			listeners3.remove(listener);
			transferController = null;
			DebugLog.debug(TAG, "execute: facade cleanup complete.");
		}

	}
}
