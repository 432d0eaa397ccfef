package unnamed;

/**
 * Stand-in for a type of the bundled libraries (renamed) that no served package provides.
 * Used only by library code of: ActionSetRequest, BinaryDecoder. Called members only; it does nothing.
 */
public class ActionSetBase {
    public ActionSetBase(Object a0) {}
    public ActionSetBase(java.util.Set a0) {}
    public void notifyListeners(Object a0) {}
}
