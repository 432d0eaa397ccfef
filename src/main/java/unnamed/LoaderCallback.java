package unnamed;

/**
 * Posted when a LoaderTask found no thumbnail (kind 0) or failed to make one (kind 1): the icon
 * already shown stays.
 */
public final class LoaderCallback implements Runnable {
    public final LoaderTask task;
    public final int kind;

    /**
     * @param task the loader
     * @param kind 0 no thumbnail, 1 failure
     */
    public LoaderCallback(LoaderTask task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    @Override
    public final void run() {
        DebugLog.log("unnamed.LoaderTask", (this.kind == 0 ? "No thumbnail: " : "Thumbnail failed: ") + this.task.document.getPath());
    }
}
