/*
 * Adapts the session stub interface onto a SessionController. The constructor builds a
 * MultiRoleHolder around the network config and a client component, attaches the event listener to
 * the holder's ListenerState, fills a SessionSetup and hands it, with the core dispatcher, to the
 * controller. Messages go to the controller's submit. The query methods read the controller's
 * setup status or response while holding this object's lock and then the controller's lock.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;

public final class AdRemoteSession extends AbstractSessionStub {

  public final SessionController session;

  public AdRemoteSession(Context context, FetcherConfig fetcherConfig, SdkCore sdkCore,
      NetworkConfig networkConfig, AdEventListenerStub adEventListenerStub) {

    MultiRoleHolder accountScopeBundle =
        new MultiRoleHolder(networkConfig, (ClientComponent) fetcherConfig.clientSource.get());

    ((ListenerState) accountScopeBundle.state).listener.set(adEventListenerStub);

    SessionSetup builder = new SessionSetup();
    builder.fetcherConfig = fetcherConfig;
    builder.context = context;
    builder.roleHolder = accountScopeBundle;
    builder.sdkCore = sdkCore;
    builder.params = fetcherConfig.createParams();

    // The ListenerState that received the listener above is shared with sdkCore before the
    // controller is created with the core's dispatcher.
    sdkCore.listenerState = (ListenerState) accountScopeBundle.state;
    this.session = new SessionController(builder, sdkCore.dispatcher);
  }

  @Override
  public void sendMessage(RequestMessage message, int transferBehaviour) {
    synchronized (this) {
      session.submit(message, transferBehaviour);
    }
  }

  @Override
  public void sendMessage(RequestMessage message) {
    // Passes transfer behaviour 1 and, unlike the two-argument form, takes no lock on this object.
    session.submit(message, 1);
  }

  @Override
  public boolean isActive() {
    boolean active;
    synchronized (this) {
      SessionController controller = session;
      synchronized (controller) {
        // A missing status counts as inactive, so this returns false until the setup has a status.
        LoadStatus status = (LoadStatus) ((SessionSetup) controller.setup).status;
        active = status != null && status.active;
      }
    }
    return active;
  }

  @Override
  public String getAdUnitId() {
    String result;
    synchronized (this) {
      SessionController controller = session;
      synchronized (controller) {
        result = null;
        try {
          if (false) {
            throw (RemoteException) null;
          }
          // The result stays null when the controller has no response yet.
          ResponseInfo response = (ResponseInfo) controller.response;
          if (response != null) {
            result = response.text;
          }
        } catch (RemoteException e) {
          int level = AdLogger.level;
          AdLogger.warn("#007 Could not call remote method.", e);
        }
      }
    }
    return result;
  }

  @Override
  public String getAdInfo() {
    String result;
    synchronized (this) {
      SessionController controller = session;
      synchronized (controller) {
        result = null;
        try {
          if (false) {
            throw (RemoteException) null;
          }
          ResponseInfo response = (ResponseInfo) controller.response;
          if (response != null) {
            result = response.text;
          }
        } catch (RemoteException e) {
          int level = AdLogger.level;
          AdLogger.warn("#007 Could not call remote method.", e);
        }
      }
    }
    return result;
  }
}
