package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: BinaryDecoder, MediaFileUtils. Called members only; it does nothing.
 */
public class SeekReader {
    public byte[] data;
    public int position;
    public int readCount() { return 0; }
    public int readLength() { return 0; }
    public long readLong() { return 0L; }
    public int readSize() { return 0; }
    public int readUnsignedByte() { return 0; }
    public void skip(int a0) {}
}
