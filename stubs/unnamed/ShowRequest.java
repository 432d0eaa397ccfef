package unnamed;

/**
 * Stand-in for an ads SDK overlay show request.
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class ShowRequest {
    public String adField;
    public String appId;
    public int gravity;
    public float verticalMargin;
    public int width;
    public android.os.IBinder windowToken;
}
