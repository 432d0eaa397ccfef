package unnamed;

/**
 * Stand-in for an ads SDK download task.
 * Used only by library code of: DialogClickHandler. Called members only; it does nothing.
 */
public class DownloadTask {
    public void fail(String a0) {}
}
