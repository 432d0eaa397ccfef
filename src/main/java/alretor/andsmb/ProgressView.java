/*
 * Shows transfer progress as a bar, a status line and select/cancel buttons, driven by
 * TransferListener callbacks. onFileListReady sets the file totals, and onFileStart resets
 * per-file counters and counts the file off. onProgress adds bytes and rebuilds the percent, label
 * and speed, and the end callbacks swap which button is enabled. Every widget change goes through
 * View.post, which runs it on the UI thread, so callbacks may arrive from a worker thread. Label
 * text comes from string resources chosen by setLabels and is filled with MessageFormat arguments;
 * compression progress keeps its own byte counters but shares the bar.
 */
package alretor.andsmb;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import alretor.transfer.client.smb.SMBTransfer;

import unnamed.ButtonEnabler;
import unnamed.Cancelable;
import unnamed.HttpWorker;
import unnamed.FileEntry;
import unnamed.ProgressBarUpdater;
import unnamed.StringBuilders;
import unnamed.TransferException;
import unnamed.TransferListener;

public class ProgressView extends LinearLayout implements
		TransferListener {
	public ProgressBar progressBar = null;
	public TextView infoText = null;
	public Button selectButton = null;
	public Button cancelButton = null;
	public final boolean showSpeed = true;
	public String currentFileName = null;
	public long bytesDone = 0;
	public long fileSize = 0;
	public long compressBytesDone = 0;
	public long compressTotal = 0;
	public long startTime = 0;
	public long lastUpdateTime = 0;
	/**
	 * Both counts are -1 until onFileListReady; onFileStart only counts down once they are
	 * positive.
	 */
	public long remainingFiles = (long) -1;
	public long totalFiles = (long) -1;
	/**
	 * MODE_UPLOAD is the only value ever assigned here; onFileStart decrements remainingFiles only
	 * in this mode.
	 */
	public int progressMode = MODE_UPLOAD;
	protected static final int MODE_UPLOAD = 1;
	public String startingLabel = null;
	public String progressLabel = null;
	public String speedLabel = null;
	public String doneLabel = null;
	public String completingLabel = null;
	public String cancelledLabel = null;
	public String completedLabel = null;
	public String failedLabel = null;
	/**
	 * Last computed speed text, appended unchanged between the 350 ms speed updates.
	 */
	public String speedText = null;
	public DecimalFormat speedFormat = null;
	/**
	 * Must be an SMBTransfer when set, because onProgress casts it to read totalBytes.
	 */
	public Cancelable controller = null;

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.progress, null, true);
		progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
		infoText = (TextView) view.findViewById(R.id.progress_info);
		selectButton = (Button) view.findViewById(R.id.progress_select);
		cancelButton = (Button) view.findViewById(R.id.progress_cancel);
		// Cancel starts disabled and is enabled only when a file or a scan starts.
		if (cancelButton != null) {
			cancelButton.setEnabled(false);
		}
		progressBar.setProgress(0);
		infoText.setText("");
		// Upload labels are the default until setLabels is called with another mode.
		setLabels(MODE_UPLOAD);
		speedText = "";
		// One decimal place: 12.345 KB/s is shown as 12.3.
		speedFormat = new DecimalFormat("0.0");
		this.addView(view, new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
	}

	/**
	 * Each setter wraps the change in a Runnable posted to the target view, so it runs later on
	 * the UI thread in posting order.
	 */
	private void setProgressValue(final int value) {
		ProgressBarUpdater updater = new ProgressBarUpdater(value, 0, this);		
		progressBar.post(updater);
	}

	private void setSelectButtonEnabled(final boolean enabled) {
		ButtonEnabler enabler = new ButtonEnabler(this, enabled, 1);
		selectButton.post(enabler);
	}

	private void setCancelButtonEnabled(final boolean enabled) {
		ButtonEnabler enabler = new ButtonEnabler(this, enabled, 0);
		cancelButton.post(enabler);
	}

	public void setTextValue(final String msg) {
		HttpWorker updater = new HttpWorker(this, msg, 12, false);		
		infoText.post(updater);
	}

// Events:
	
	@Override
	public final void onCancelled() {
		// Cancellation disables cancel and re-enables select, the same end state as completion and
		// failure.
		if (cancelledLabel != null) {
			setTextValue(cancelledLabel);
		}
		if (cancelButton != null) {
			setCancelButtonEnabled(false);
		}
		if (selectButton != null) {
			setSelectButtonEnabled(true);
		}
	}

	@Override
	public final void onCompleted(ArrayList lResults) {
		// doneLabel gets the count of files started, totalFiles - remainingFiles: with 5 total and
		// 0 remaining it reports 5.
		if (doneLabel != null) {
			setTextValue(MessageFormat.format(doneLabel, (int) (totalFiles
					- remainingFiles)));
		}

		if (selectButton != null) {
			setSelectButtonEnabled(true);
		}
		if (cancelButton != null) {
			setCancelButtonEnabled(false);
		}
	}

	@Override
	public final void onFileCompleted(FileEntry cObject) {
		if (completedLabel != null && cObject != null) {
			setTextValue(MessageFormat.format(completedLabel, cObject.getName()));
		}		
		// Clearing the name stops onProgress from building progress text until the next file
		// starts.
		currentFileName = null;
	}

	@Override
	public final void onFileListReady(ArrayList theFiles, long nTotalFileSize) {
		if (theFiles != null) {
			// A second argument other than -1 overrides the list size as the file count: 40 with a
			// 3-entry list gives totalFiles 40.
			if (nTotalFileSize != (long) -1) {
				totalFiles = nTotalFileSize;
			} else {
				totalFiles = theFiles.size();
			}
			remainingFiles = totalFiles;
			progressMode = MODE_UPLOAD;
		}
	}

	@Override
	public final void onFileStart(FileEntry cObject,
			long fileSize) {
		bytesDone = 0;
		this.fileSize = fileSize;
		currentFileName = cObject.getName();
		// The count drops as each file starts, so with 3 files the first one shows 2 remaining.
		if (totalFiles > 0 && remainingFiles > 0
				&& progressMode == MODE_UPLOAD) {
			remainingFiles--;
		}

		setProgressValue(0);
		setTextValue("");
		// Arguments are {0} percent, {1} name, {2} remaining and {3} total, matching progressLabel
		// in onProgress.
		String labelText = startingLabel != null ? startingLabel : progressLabel;
		if (labelText != null) {
			setTextValue(MessageFormat.format(labelText, String.valueOf(0),
					currentFileName, String.valueOf(remainingFiles), String
							.valueOf(totalFiles)));
		}
		if (showSpeed) {
			startTime = System.currentTimeMillis();
			// Zero lets the first onProgress pass the 350 ms check and compute speed at once.
			lastUpdateTime = 0;
		}
		if (cancelButton != null) {
			setCancelButtonEnabled(true);
		}		
		if (selectButton != null) {
			setSelectButtonEnabled(false);
		}
	}

	@Override
	public final void onFilesScanning(Object cList) {
		if(cList!=null && cList instanceof List) {
			List cListing = (List)cList;
			if(cListing!=null) {
				Iterator it = cListing.iterator();
				while(it.hasNext()) {
					Object cCurrent = it.next();
					if(cCurrent instanceof FileEntry) {
						FileEntry cCurrentEntry = (FileEntry)cCurrent;
						// Only the first FileEntry of type 1 triggers the waiting message and
						// button switch; the loop then stops.
						if(cCurrentEntry.getType()==1) {
							String sMessage = getStringResource(R.string.browser_menu_count_wait);	
							setTextValue(sMessage);
							if (cancelButton != null) {
								setCancelButtonEnabled(true);
							}		
							if (selectButton != null) {
								setSelectButtonEnabled(false);
							}
							break;
						}
					}
				}
			}
		}
	}

	@Override
	public final void onProgress(long nIncrement) {
		// Negative increments add nothing but still refresh the bar and text.
		if (nIncrement >= 0) {
			bytesDone = bytesDone + nIncrement;
		}
		// Percent is rounded: 512 of 2048 bytes gives 25.
		double percent = (100.0 * bytesDone / (double) fileSize) * 1.0;
		int percentDone = (int) Math.round(percent);
		setProgressValue(percentDone);
		String speedMessage = null;
		if (progressLabel != null && currentFileName != null) {
			speedMessage = MessageFormat.format(progressLabel, String
					.valueOf(percentDone), currentFileName, String
					.valueOf(remainingFiles), String.valueOf(totalFiles));
			if (showSpeed) {
				long currentTime = System.currentTimeMillis();
				// Speed is recomputed at most every 350 ms; in between, the previous speedText is
				// appended.
				if (currentTime - lastUpdateTime >= 350) {
					lastUpdateTime = currentTime;
					long deltaTime = currentTime - startTime;
					long initialBytesDone = 0;
					// The controller's totalBytes, clamped at 0, is subtracted from bytesDone
					// before dividing by time since onFileStart: bytesDone 3,145,728, totalBytes
					// 1,048,576 and 2,000 ms give 1,048,576 B/s, shown as 1024.0 KB/s.
					if(controller!=null) {
						initialBytesDone = ((SMBTransfer)controller).totalBytes;
						if(initialBytesDone<=0) {
							initialBytesDone = 0;
						}
					}
					double deltaBytes = (double)(bytesDone-initialBytesDone);
					double bytesPerSeconds = 0;
					if (deltaTime > 0) {
						bytesPerSeconds = (deltaBytes * 1000) / (double) deltaTime;
					}
					double kbPerSeconds = bytesPerSeconds / 1024.0;
					if (speedLabel != null) {
						String speedUnit = speedFormat.format(kbPerSeconds);
						speedText = MessageFormat.format(speedLabel,
								speedUnit);
					}
				}
				speedMessage = StringBuilders.create(speedMessage).append(speedText)
						.toString();
			}
		}
		// At 100 percent the completing label replaces the progress and speed text.
		if (completingLabel != null && percentDone == 100) {
			speedMessage = completingLabel;
		}
		// speedMessage stays null when progressLabel or currentFileName is null and the completing
		// case does not apply.
		setTextValue(speedMessage);
	}

	@Override
	public final void onTransferFailed(TransferException cObject) {
		if (failedLabel != null) {
			String sMessage = cObject.getMessage();
			String sDetails = cObject.details;
			// Missing details become empty so the second placeholder does not print "null".
			if(sDetails==null) {
				sDetails = "";
			}
			setTextValue(MessageFormat.format(failedLabel, sMessage, sDetails));
		}

		if (cancelButton != null) {
			setCancelButtonEnabled(false);
		}
		if (selectButton != null) {
			setSelectButtonEnabled(true);
		}
	}
	
	public final void showCompressFailed(TransferException cObject) {
		// Only select is re-enabled; cancel keeps its state.
		if (selectButton != null) {
			setSelectButtonEnabled(true);
		}
		String sMessage = getStringResource(R.string.progress_bar_compress_failed_label);
		if (sMessage != null ) {			
			setTextValue(MessageFormat.format(sMessage, cObject.getMessage()));
		}
	}

	public final void showCompressStarting(FileEntry cEntry, long nbytestotal) {
		if (selectButton != null) {
			// Both buttons are off during compression, so it cannot be cancelled from this view.
			setSelectButtonEnabled(false);
		}
		if (cancelButton != null) {
			setCancelButtonEnabled(false);
		}		
		this.compressBytesDone  = 0;
		this.compressTotal = nbytestotal;
		setProgressValue(0);
		String sMessage = getStringResource(R.string.progress_bar_compress_starting_label);
		if (sMessage != null ) {			
			setTextValue(MessageFormat.format(sMessage, cEntry.getName()));
		}
	}	

	public final void updateCompressProgress(long nIncrement) {
		if (nIncrement >= 0) {
			compressBytesDone = compressBytesDone + nIncrement;
		}
		// Same rounding as onProgress: 300 of 1,200 bytes compressed gives 25.
		double percent = (100.0 * compressBytesDone / (double) compressTotal) * 1.0;
		int percentDone = (int) Math.round(percent);
		setProgressValue(percentDone);	
	}

	public final String getStringResource(int id) {
		return getResources().getString(id);
	}

	public final void setLabels(int mod) {
		// Any mode other than MODE_UPLOAD loads the download label set.
		if (mod == MODE_UPLOAD) {
			startingLabel = getStringResource(R.string.progress_bar_upload_starting_label);
			progressLabel = getStringResource(R.string.progress_bar_upload_label);
			doneLabel = getStringResource(R.string.progress_bar_upload_done_label);
			completingLabel = getStringResource(R.string.progress_bar_upload_completing_label);
			speedLabel = getStringResource(R.string.progress_bar_upload_speed_label);
			cancelledLabel = getStringResource(R.string.progress_bar_upload_cancelled_label);
			completedLabel = getStringResource(R.string.progress_bar_upload_completed_label);
			failedLabel = getStringResource(R.string.progress_bar_upload_failed_label);
		} else {
			startingLabel = getStringResource(R.string.progress_bar_download_starting_label);
			progressLabel = getStringResource(R.string.progress_bar_download_label);
			doneLabel = getStringResource(R.string.progress_bar_download_done_label);
			completingLabel = getStringResource(R.string.progress_bar_download_completing_label);
			speedLabel = getStringResource(R.string.progress_bar_download_speed_label);
			cancelledLabel = getStringResource(R.string.progress_bar_download_cancelled_label);
			completedLabel = getStringResource(R.string.progress_bar_download_completed_label);
			failedLabel = getStringResource(R.string.progress_bar_download_failed_label);
		}
	}

	public void setController(Cancelable cCont) {
		// Read by onProgress to offset the speed computation.
		controller = cCont;
	}
}
