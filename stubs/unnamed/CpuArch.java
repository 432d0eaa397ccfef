package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: MediaFileUtils. Called members only; it does nothing.
 */
public class CpuArch {
    public static CpuArch ARM64;
    public static CpuArch ARM7;
    public static CpuArch RISCV64;
    public static CpuArch UNKNOWN;
    public static CpuArch UNSUPPORTED;
    public static CpuArch X86;
    public static CpuArch X86_64;
    public Object name() { return null; }
    public int ordinal() { return 0; }
}
