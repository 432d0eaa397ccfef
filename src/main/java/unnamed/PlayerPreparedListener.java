/*
 * Prepared callback that logs the thread and player. While the playback is active, it either seeks
 * to the stored position or passes the player to MediaPlayback.handlePrepared.
 */
package unnamed;

import android.media.MediaPlayer;

public final class PlayerPreparedListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayback playback;
    public final int seekPosition;

    public PlayerPreparedListener(MediaPlayback playback, int seekPosition) {
        this.playback = playback;
        this.seekPosition = seekPosition;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        MediaPlayback playback = this.playback;
        StringBuilder sb = new StringBuilder("[");
        sb.append(Thread.currentThread().getName());
        sb.append("] Player prepared (");
        sb.append(mediaPlayer);
        sb.append(")");
        DebugLog.debug("", sb.toString());
        if (playback.active) {
            // A positive position returns right after seekTo, so handlePrepared is not called
            // here. Zero or negative positions go straight to handlePrepared.
            if (this.seekPosition > 0) {
                mediaPlayer.seekTo(this.seekPosition);
                return;
            }
            MediaPlayback.handlePrepared(playback, mediaPlayer);
        }
    }
}
