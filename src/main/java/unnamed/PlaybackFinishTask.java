package unnamed;

/**
 * Posted when a stream has played to its end: kind 0 ends the playback.
 */
public final class PlaybackFinishTask implements Runnable {
    public final MediaPlayback playback;
    public final int kind;

    public PlaybackFinishTask(MediaPlayback playback, int kind) {
        this.playback = playback;
        this.kind = kind;
    }

    @Override
    public final void run() {
        playback.active = false;
    }
}
