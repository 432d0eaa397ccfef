package unnamed;

/**
 * Stand-in for a library thread-priority holder (renamed). Used only by BrowserTask's helper kind 9,
 * whose constructor has no caller in the tree. Called members only.
 */
public class PriorityHolder {
    public int priority;
}
