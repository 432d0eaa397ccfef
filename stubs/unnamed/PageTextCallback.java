package unnamed;

/**
 * Stand-in for a type of the bundled ads SDK (Google Mobile Ads internals).
 * Used only by library code of: DispatchRunnable. Called members only; it does nothing.
 */
public class PageTextCallback implements android.webkit.ValueCallback {
    public PageTextCallback(DispatchRunnable a0, TextCapture a1, android.webkit.WebView a2, boolean a3) {}
    public Object onReceiveValue(String a0) { return null; }
    public void onReceiveValue(Object value) {}
}
