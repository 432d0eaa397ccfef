package unnamed;

/**
 * Stand-in for a library worker thread (renamed) started by DialogClickHandler kind 7, a library
 * branch that nothing in the app creates. Called members only; it does nothing.
 */
public class MediaScanListener extends Thread {
    public MediaScanListener(int kind, Object target) {
    }
}
