package unnamed;

import android.media.MediaPlayer;
import android.os.Handler;
import android.util.Log;
import android.widget.ProgressBar;

import java.io.File;

/**
 * Plays a file while it is still being downloaded (stream mode of SMBTransferActivity): the
 * player is fed from the growing local copy and resumed from where it stopped until the whole
 * file is there (BrowserTask kind 7).
 */
public final class MediaPlayback {
    private static final String TAG = "alretor.andsmb.SMBTransferActivity";

    /**
     * The local copy being downloaded.
     */
    public static final class StreamBuffer {
        public final File file;

        public StreamBuffer(File file) {
            this.file = file;
        }

        /** Bytes written so far. */
        public final long getDownloaded() {
            return file.length();
        }
    }

    public final StreamBuffer buffer;
    public final long totalSize;
    public final Handler handler;
    public final ProgressBar progressBar;
    public MediaPlayer player = null;
    public volatile boolean active = true;

    public MediaPlayback(StreamBuffer buffer, long totalSize, Handler handler, ProgressBar progressBar) {
        this.buffer = buffer;
        this.totalSize = totalSize;
        this.handler = handler;
        this.progressBar = progressBar;
    }

    /** Starts a prepared player. */
    public static void handlePrepared(MediaPlayback playback, MediaPlayer mediaPlayer) {
        if (playback.active) {
            mediaPlayer.start();
        }
    }

    /** Plays the buffer from the given position (ms). */
    public final void resumeFrom(StreamBuffer source, int position) {
        try {
            if (player == null) {
                player = new MediaPlayer();
            } else {
                player.reset();
            }
            player.setDataSource(source.file.getAbsolutePath());
            player.setOnPreparedListener(new PlayerPreparedListener(this, position));
            player.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage(), e);
        }
    }

    /** Shows the progress: primary (percent) and secondary; -1 leaves a value as it is. */
    public final void updateProgress(int secondary, int primary) {
        if (progressBar != null) {
            if (primary >= 0) {
                progressBar.setProgress(primary);
            }
            if (secondary >= 0) {
                progressBar.setSecondaryProgress(secondary);
            }
        }
    }

    /** Stops playing (back key). */
    public final void stop() {
        active = false;
        release();
    }

    /** Frees the player. */
    public final synchronized void release() {
        if (player != null) {
            try {
                player.release();
            } catch (Exception e) {
                Log.e(TAG, e.getMessage(), e);
            }
            player = null;
        }
    }
}
