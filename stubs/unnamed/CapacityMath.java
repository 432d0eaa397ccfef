package unnamed;

/**
 * Stand-in for a type of the bundled media player library (ExoPlayer/Media3 internals, renamed).
 * Used only by library code of: CustomTabsBuilder. Called members only; it does nothing.
 */
public class CapacityMath {
    public static int expandedCapacity(int a0, int a1) { return 0; }
}
