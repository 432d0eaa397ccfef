package unnamed;

/**
 * Stand-in for the embedded HTTP server's response (a NanoHTTPD 1.x copy, renamed).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class Response {
    public Object data;
    public Object header;
    public Object mimeType;
    public Object status;
}
