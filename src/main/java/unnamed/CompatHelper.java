/*
 * Static one-line wrappers over platform calls: a class loader that searches its own source before
 * its parent, showing an activity over the lock screen, switching a WebView's text classifier to
 * the no-op one, and passing a Safe Browsing hit on to a WebViewClient.
 */
package unnamed;

import android.app.Activity;
import android.view.textclassifier.TextClassifier;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import dalvik.system.DelegateLastClassLoader;

public abstract class CompatHelper {
    public static void noOp() {
    }

    public static DelegateLastClassLoader makeDelegateClassLoader(String source, ClassLoader parent) {
        return new DelegateLastClassLoader(source, parent);
    }

    public static void setShowWhenLockedCompat(Activity activity) {
        activity.setShowWhenLocked(true);
    }

    public static void disableTextClassifier(WebView webView) {
        webView.setTextClassifier(TextClassifier.NO_OP);
    }

    public static void onSafeBrowsingHitCompat(WebViewClient client, WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse callback) {
        client.onSafeBrowsingHit(view, request, threatType, callback);
    }
}
