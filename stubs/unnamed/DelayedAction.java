package unnamed;

/**
 * Stand-in for a library delayed action (renamed). Used only by BrowserTask's helper kind 6, whose
 * constructor has no caller in the tree. Called members only; it does nothing.
 */
public class DelayedAction implements Runnable {
    @Override
    public void run() {
    }
}
