/*
 * Sends a listener across a binder: handleEvent writes the listener interface into a request
 * parcel from the base class and sends it with code 4.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

public final class RemoteCallbackProxy extends RemoteProxyBase implements AdEventListener {

   public RemoteCallbackProxy(IBinder binder, String descriptor, int id) {
      super(binder, descriptor, id);
   }

   @Override
   public final void handleEvent(RemoteListener listener) {
      Parcel data = this.obtainRequest();
      ParcelWriter.writeInterface(data, listener);
      this.sendRequest(data, 4);
   }
}
