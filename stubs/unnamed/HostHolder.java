package unnamed;

/**
 * Stand-in for a library type of the bundled libraries (ads SDK) that no served package provides.
 * Used only by library code of: DialogClickHandler2 (kind 7). Called members only; it does nothing.
 */
public class HostHolder {
    public android.content.Context context;
}
