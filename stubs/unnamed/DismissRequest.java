package unnamed;

/**
 * Stand-in for an ads SDK overlay dismiss request.
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class DismissRequest {
    public String appId;
    public String sessionToken;
}
