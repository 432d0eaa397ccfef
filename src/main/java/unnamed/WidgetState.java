package unnamed;

/**
 * What one sync widget shows: its connection, last sync time and status (resultCode 0 started,
 * 1 completed, 2 failed, -1 none).
 */
public final class WidgetState {
    public final int kind;
    public int widgetId;
    public Object bookmarkName;
    public Object syncCodeAlias;
    public Object syncLabel;
    public Object localPath;
    public long lastUpdateTime = -1L;
    public int resultCode = -1;

    public WidgetState(int kind) {
        this.kind = kind;
    }
}
