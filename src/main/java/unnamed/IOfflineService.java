/*
 * Binder interface for an offline service, extending IInterface so an implementation can be handed
 * across processes. The item operations take a Token and RequestData and report through an
 * ItemCallback or SessionListener instead of returning a value. Connection, state and settings
 * queries return their answers directly.
 */
package unnamed;

import android.os.IInterface;

import java.util.ArrayList;
import java.util.List;

public interface IOfflineService extends IInterface {
    void cancel(Token token);
    void clear();
    void connect();
    void deleteItem(Token token, RequestData request, String value, ItemCallback callback);
    void dispose(Token token);
    void disconnect();
    void fetchItems(Token token, RequestData request, String value, String extra, ItemCallback callback);
    ResultData getResult();
    Token getToken();
    SettingsInfo getSettings();
    SettingsInfo getConfig();
    InfoData getInfo();
    StateInfo getState();
    StatusInfo getStatus();
    Session getSession();
    boolean isConnected();
    boolean isReady();
    void loadItem(Token token, RequestData request, String value, ItemCallback callback);
    void pause(Token token);
    void queryItems(Token token, RequestData request, String value, ItemCallback callback);
    void refresh();
    void release();
    void removeListener(String value, RequestData request);
    void reportResults(Token token, ResultReporter reporter, ArrayList items);
    void resume(Token token);
    void setEnabled(boolean enabled);
    /**
     * startSession reports to a SessionListener, while startSessionWithCallback adds SizeOptions
     * and an extra string and reports to an ItemCallback.
     */
    void startSession(Token token, RequestData request, SessionListener listener, String value);
    void startSessionWithCallback(Token token, SizeOptions options, RequestData request, String value, String extra, ItemCallback callback);
    void submitRequest(Token token, RequestData request, String value, String extra, ItemCallback callback, RequestOptions options, ArrayList items);
    void syncItems(Token token, SessionListener listener, List items);
    void updateItem(Token token, SizeOptions options, RequestData request, String value, String extra, ItemCallback callback);
}
