package unnamed;

/**
 * Stand-in for the embedded HTTP server's server class (a NanoHTTPD 1.x copy, renamed; its session is HttpWorker kind 11, which nothing creates).
 * Used only by library code of: HttpWorker. Called members only; it does nothing.
 */
public class WebServer {
    public static int BUFFER_SIZE;
    public static java.text.SimpleDateFormat DATE_FORMAT;
    public Response serve(String a0, String a1, java.util.Properties a2, java.util.Properties a3, java.util.Properties a4) { return null; }
}
