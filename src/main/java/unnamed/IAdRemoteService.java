/*
 * Binder interface (it extends IInterface) for a remote ad service. It offers getters for ad data,
 * state and identity, and setters for the request, listeners, callbacks, options, timeout and
 * debug mode. It also has two calls that start a connection or a session with a connector and a
 * connection callback.
 */
package unnamed;

import android.os.Bundle;
import android.os.IInterface;

public interface IAdRemoteService extends IInterface {
    AdInfo getAdInfo();

    Bundle getExtras();

    long getTimestamp();

    String getVersion();

    boolean isEnabled();

    void registerListener(Listener listener, boolean shouldStartSession);

    void removeListener(Listener listener);

    void setAdRequest(AdRequest adRequest);

    void setDebugMode(boolean enabled);

    void setListener(AdListener adListener);

    void setRequestHandler(RequestHandler requestHandler);

    void setTimeout(long timeoutMillis);

    String getPackageName();

    void setCallback(AdCallback adCallback);

    void setOptions(AdOptions adOptions);

    void startConnection(AdConnector adConnector, ConnectionCallback connectionCallback);

    void startSession(AdConnector adConnector, ConnectionCallback connectionCallback);

    AdSlot getSlot();
}
