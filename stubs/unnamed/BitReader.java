package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class BitReader {
    public int bitsRemaining() { return 0; }
    public boolean readBit() { return false; }
    public int readBits(int a0) { return 0; }
    public void skipBit() {}
    public void skipBits(int a0) {}
}
