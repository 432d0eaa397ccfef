package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class ReleaseNotification implements Runnable {
    public ReleaseNotification(TrackReleaseListener a0, int a1) {}
    public void run() {}
}
