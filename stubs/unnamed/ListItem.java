package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: SimpleNamedItem. Called members only; it does nothing.
 */
public class ListItem {
    public ListItem(String a0, Object a1, boolean a2, int a3) {}
}
