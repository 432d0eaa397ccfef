package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class ErrorCatchingOutputStream extends java.io.OutputStream {
    public ErrorCatchingOutputStream(CustomTabsBuilder a0, java.io.FileOutputStream a1) {}
    public void write(int b) {}
}
